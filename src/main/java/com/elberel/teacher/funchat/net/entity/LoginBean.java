package com.elberel.teacher.funchat.net.entity;

import com.elberel.teacher.funchat.Profile.entity.Language;

import java.io.Serializable;
import java.util.List;

/**
 * Serialized with a fixed serialVersionUID, so retyping or renaming fields breaks reading saved
 * copies. create_time is in seconds but update_time in milliseconds. is_examine is a string here.
 * tch_tags ends with a comma: "1,2,5,".split(",") gives ["1","2","5"] because trailing empty
 * strings are dropped. account is a two-decimal balance held as a float, so compare with a
 * tolerance.
 */
public class LoginBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //唯一id	qpy_id	string	审核需要生成user表userid
    public String qpy_id;

    //老师等待审核（1开启等待提示，0不提示）
    public String is_examine;

    //    用户id	id	int	users表id
    public int id;

    //    电子邮箱	email	string
    public String email;

    //    名称	nickname	string
    public String nickname;

    //    头像	avatar	string
    public String avatar;

    //    积分兑换评率	rate	string	例如1元=100分，数据1:100
    public String rate;

    //onlie_type		在线类型
    public static final int ONLINE_TRUE = 1;
    public static final int NEED_LOG_TRUE = 2;

    /**
     * last_online_type holds LAST_ONLINE_IN_APP (1) or LAST_ONLINE_IN_PC (2).
     */
    public static final int LAST_ONLINE_IN_APP = 1;
    public static final int LAST_ONLINE_IN_PC = 2;

//    在线状态	is_online	int
//    0代表下线
//    1在线可聊天
//    2闲时
//    3忙时
//    4隐身
    public int is_online;
    //    平均星级	star	double	后台计算平均数
    public float star;
    //    累计在线时长	total_online	long	秒
    public long total_online;

    //用户状态(1主播, 0默认未提交, 2考核中, 3审核失败, 4用户自主停用, 5账号被系统停用, 6账号被系统删除)
    public int status;
    //设置聊天的价格  数据范围:[1,  *](正整数)
    public float price;
    //生日	birthday	date	2016-05-05
    public String birthday;
    //    国家	country	int   255 国家code
    public String country;
    //    省份/地区  数据范围:[1, *](正整数)
    public int province;
    //    城市     数据范围:[1, *](正整数)
    public int city;
    //    手机号	mobile	string
    public String mobile;
    //    等级	level_name	string
    public String level_name;
    //   个性标签 string ,分割数据为 1,2,5,
    public String tch_tags;

    //    独白    sign	string
    public String sign;
    /**
     * Starts as null. Code joining it with avatar must allow for that.
     */
    public String avatar_prefix = null;
    //作品	pics	array   之前为老师背景墙
    public List<String> pics;
    //   注册时间	create_time 	long	秒
    public long create_time;
    //   更新时间	update_time 	long	毫秒
    public long update_time;
    //    1 资料完善
    public int is_complete;


    //    语言	language	array
    public List<Language> language;

    //   男女	sex	int	0男1女
    public int sex;

    //personal dialog
    public int tch_id;

    //老师登录类型
    public int tch_type;

    //select lesson
    public String lessonID;
    /**
     * lessonID (string) and lessonId (int) differ only in case. Setting one leaves the other
     * unchanged.
     */
    public int lessonId;

    //用户Token
    public String token;

    //    涉及时间	token_expire	long	s
    public long token_expire;
    /**
     * token_expire and refresh_token_expire count seconds. Multiply by 1000 before comparing with
     * System.currentTimeMillis().
     */
    public long lesson_expire;

    //    刷新token	refresh_token	string
    public String refresh_token;

    //    刷新Token时间	refresh_token_expire	long	s
    public long refresh_token_expire;

    /**
     * regron stays null unless it is set.
     */
    public Regron regron;

    //推广信息
    //发送地址	invite_url	string	推广地址
    public String invite_url;

    //用户余额，保留2位小数	account	float
    public float account;

    //提现账户	with_account  String	Paypal账户
    public String with_account;

    //老师得佣金是否已经放出	account_check	int
    public int account_check;

//    所属区域语言	country_en	string
//    中文	country_cn	string

    public String country_en;
    /**
     * Country names as text, separate from the country code field.
     */
    public String country_cn;

    public String msg_prefix;
    public int uc_id;
    //last_online_type	上次在线渠道
    public int last_online_type;

    /**
     * Leaves every field at its default: numbers 0, objects null, except the initialized ones.
     */
    public LoginBean() {
    }

    @Override
    public String toString() {
        return "LoginBean{" +
                "lessonId=" + lessonId +
                ", id=" + id +
                ", email='" + email + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pics=" + pics +
                ", sex=" + sex +
                ", mobile='" + mobile + '\'' +
                ", level_name='" + level_name + '\'' +
                ", country='" + country + '\'' +
                ", province=" + province +
                ", city=" + city +
                ", sign='" + sign + '\'' +
                ", avatar='" + avatar + '\'' +
                ", price=" + price +
                ", is_online=" + is_online +
                ", star=" + star +
                ", total_online=" + total_online +
                ", status=" + status +
                ", birthday='" + birthday + '\'' +
                ", language=" + language +
                ", create_time=" + create_time +
                ", update_time=" + update_time +
                ", is_examine='" + is_examine + '\'' +
                ", is_complete=" + is_complete +
                ", tch_id=" + tch_id +
                ", country_en='" + country_en + '\'' +
                ", country_cn='" + country_cn + '\'' +
                ", token='" + token + '\'' +
                ", lessonID='" + lessonID + '\'' +
                ", token_expire=" + token_expire +
                ", lesson_expire=" + lesson_expire +
                ", refresh_token='" + refresh_token + '\'' +
                ", refresh_token_expire=" + refresh_token_expire +
                ", regron=" + regron +
                ", invite_url='" + invite_url + '\'' +
                ", account=" + account +
                ", with_account='" + with_account + '\'' +
                ", account_check=" + account_check +
                ", avatar_prefix='" + avatar_prefix + '\'' +
                ", msg_prefix='" + msg_prefix + '\'' +
                ", uc_id=" + uc_id +
                ", last_online_type=" + last_online_type +
                '}';
    }
}
