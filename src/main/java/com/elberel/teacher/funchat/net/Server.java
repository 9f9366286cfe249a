/*
 * Central list of endpoint addresses for the teacher client. Nearly all are BASE_URL plus a fixed
 * path, mostly under /teacher, and are built once when the class initializes. A few are absolute
 * addresses. getUrl appends form-encoded parameters to an address that already holds a query
 * string.
 */
package com.elberel.teacher.funchat.net;

import com.elberel.teacher.funchat.FunChatTeacherApplication;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Server {

    //微信消息登录
    public static final String URL_WECHAT_GET_AUTH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?nicetalk=1";
    /**
     * Both external OAuth addresses already carry a query parameter, which lets getUrl append more
     * pairs after an ampersand.
     */
    public static final String URL_WECHAT_GET_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?nicetalk=1";

    /**
     * Every relative endpoint below is concatenated from this value during static initialization,
     * so all of them share one server root.
     */
    public static final String BASE_URL = FunChatTeacherApplication.REQ_ADDR_PER;

    /**
     * Path spellings mix underscores with run-together words, as in schedule_save beside
     * cancelschedule; each constant must match its server route exactly as written.
     */
    public static final String GET_COMMON_DATA = BASE_URL + "/teacher/common";


    //获取腾讯签名
    public static final String GET_TXSIGN_URL = BASE_URL + "/teacher/tencentsign";
    //接单状态接口
    public static final String SET_LINE_URL = BASE_URL + "/teacher/setonline";
    //购买信息获取接口
    public static final String GET_ORDER_URL = BASE_URL + "/teacher/lesson_opened";
    //获得课时表
    public static final String GET_SCHEDULE_LIST_URL = BASE_URL + "/teacher/schedulelist";
    //取消排课
    public static final String CANCELE_SCHEDU_URL = BASE_URL + "/teacher/cancelschedule";
    //保存排课
    public static final String SAVE_SCHEDU_URL = BASE_URL + "/teacher/schedule_save";
    //获取模板列表接口
    public static final String GET_SCHEDULE_MODELIST_URL = BASE_URL + "/teacher/schedule_modellist";

    //登录注册
    public static final String LOGIN_URL = BASE_URL + "/teacher/login";
    /**
     * Logout, registration and password reset each have their own route beside LOGIN_URL, all
     * under /teacher.
     */
    public static final String LOGOUT_URL = BASE_URL + "/teacher/logout";
    public static final String REGIST_URL = BASE_URL + "/teacher/regist";
    public static final String RESET_PASSWORD_URL = BASE_URL + "/teacher/resetpassword";
    //上传头像
    public static final String UPLOAD_AVATAR_URL = BASE_URL + "/teacher/uploadavatar";

    /**
     * Photo upload is a separate route from UPLOAD_AVATAR_URL above; removing a photo goes to
     * DLETE_PIC_URL further down.
     */
    public static final String UPLOAD_PHOTO_URL = BASE_URL + "/teacher/uploadpic";
    public static final String EDIT_USER_INFO_URL = BASE_URL + "/teacher/edit";

    /**
     * The price is written through set_price and read through price_level, two distinct routes.
     */
    public static final String EDIT_TEACHER_PRICE = BASE_URL + "/teacher/set_price";
    public static final String GET_TEACHER_PRICE = BASE_URL + "/teacher/price_level";


    //删除图片
    public static final String DLETE_PIC_URL = BASE_URL + "/teacher/deletepic";


    //获取用户信息
    public static final String GET_USER_DETAIL_URL = BASE_URL + "/teacher/show";
    //方式推送消息到透传接口
    public static final String SEND_JPUSH_INFO_URL = BASE_URL + "/teacher/pushinfo";
    //优惠券券
    public static final String GET_MY_COUPON_URL = BASE_URL + "/teacher/coupon";
    //获取用户余额
    public static final String GET_USER_BALANCE = BASE_URL + "/teacher/getaccount";
    //绑定支付宝
    public static final String BIND_ACCOUNT = BASE_URL + "/teacher/bindaccount";
    //领取提现
    public static final String GET_TIXIAN_AMOUNT = BASE_URL + "/teacher/withdraw";
    //获得收益账单
    public static final String GET_EARING_DETAILS = BASE_URL + "/teacher/bill";
    //课程信息
    public static final String GET_COURSE_DETAIL = BASE_URL + "/teacher/courseinfo";
    //获取课程评论
    public static final String GET_COURSE_COMMENT = BASE_URL + "/teacher/coursereview";
    //提现历史列表查询
    public static final String GET_TIXIAN_HISTORY = BASE_URL + "/teacher/withdraw_cash";
    //修改支付信息
    public static final String CHANGE_BIND_ACCOUNT = BASE_URL + "/teacher/bindaccount";
    //通话记录列表
    public static final String GET_CHAT_HISTORY_URL = BASE_URL + "/teacher/calls";
    //课程评论列表
    public static final String GET_REVIEW_URL = BASE_URL + "/teacher/comments";
    //密码修改
    public static final String MOD_PSD_URL = BASE_URL + "/teacher/modifypassword";
    //呼叫取消接口
    public static final String CANCEL_CALLS_URL = BASE_URL + "/teacher/callcancel";
    //开始通话上传开始时间
    public static final String BEGIN_CALLS_URL = BASE_URL + "/teacher/callbegin";
    //结束通话上传结束时间
    public static final String END_CALLS_URL = BASE_URL + "/teacher/callend";
    //意见反馈
    public static final String TCH_EEEDBACK_URL = BASE_URL + "/teacher/feedback";
    //接收系统呼叫请求
    public static final String RECEIVE_MATCH_URL = BASE_URL + "/teacher/receivematch";


    //语言接口
    public static final String URL_GET_LANGUAGE = BASE_URL + "/teacher/getlanguage";
    /**
     * Adding, deleting and changing a language each use their own route, next to URL_GET_LANGUAGE
     * above.
     */
    public static final String URL_ADD_LANGUAGE = BASE_URL + "/teacher/addlanguage";
    public static final String URL_DELETE_LANGUAGE = BASE_URL + "/teacher/dellanguage";
    public static final String URL_CHANGE_LANGUAGE = BASE_URL + "/teacher/changelanguage";
    public static final String URL_GET_QINIU_TOKEN = BASE_URL + "/teacher/qiniutoken";
    public static final String URL_UPLOAD_VIDEO = BASE_URL + "/teacher/uploadvideo";


    /**
     * URL_REFRESH_TOKEN just below is the one route under /teacher_auth instead of /teacher.
     */
    public static final String URL_UPLOAD_LOG = BASE_URL + "/teacher/uploadlog";
    //选择国家列表
    public static final String URL_GET_COUNTRIES_LIST = BASE_URL + "/teacher/country";
    //刷新token接口
    public static final String URL_REFRESH_TOKEN = BASE_URL + "/teacher_auth/refreshtoken";
    //支付提现信息核实
    public static final String CHECK_IS_EXAMINE = BASE_URL + "/teacher/is_examine";
    //个人信息校验
    public static final String UPDATE_PROFILE_COMPLETE = BASE_URL + "/teacher/is_complete";

    /**
     * Reporting a student posts to tchfeedback, a different route from the general feedback
     * constant TCH_EEEDBACK_URL.
     */
    public static final String REPORT_A_STUDENT = BASE_URL + "/teacher/tchfeedback";

    /**
     * Version lookup route, built from BASE_URL like the others.
     */
    public static final String GET_APP_VERSION = BASE_URL + "/teacher/version";

    /**
     * Video removal route, the counterpart to URL_UPLOAD_VIDEO above.
     */
    public static final String URL_DEL_VIDEO = BASE_URL + "/teacher/delvideo";
    //获取总聊天时长
    public static final String GET_TOTAL_CHATTIME = BASE_URL + "/teacher/getcalltime";
    //新版通话记录
    public static final String GET_CHAT_HISTORY_ITEM_BY_CID = BASE_URL + "/teacher/getcall";
    //第三方登陆
    public static final String THIRD_LOADING = BASE_URL + "/teacher/thirdlogin";

    //获取系统通知
    public static final String URL_GET_NOTIFY = BASE_URL + "/teacher/sysmsgs";

    //记录用户的登录时间
    public static final String URL_LAST_ACTIVITY = BASE_URL + "/teacher/lastactivity";

    //教师评价课程
    public static final String URL_TEACHER_TCHEVALCALL = BASE_URL + "/teacher/tchevalcall";

    //获取教师登录状态
    public static final String URL_TEACHER_CHONLINE = BASE_URL + "/teacher/gettchonline";

    //通知服务端H5页面已经验证了 tid
    public static final String URL_TEACHER_CALLPROCESS = BASE_URL + "/teacher/callprocess";

    //获取当前是否已经有课程开始的接口
    public static final String URL_TEACHER_GETMYCALLID = BASE_URL + "/teacher/getmycallid";
    //通过cid 获取通话信息
    public static final String URL_TEACHER_GETCALLINFO = BASE_URL + "/teacher/getcallinfo";
    //连接H5通信;返回 Action 和 tid
    public static final String URL_TEACHER_CONNECTCALL = BASE_URL + "/teacher/connectcall";

    //教师获取我购买的 UGC课程列表
    public static final String URL_TEACHER_GETUGCCOURSELIST = BASE_URL + "/teacher/lesscourselist";

    //获取可被CS选择的 SF 课程列表
    public static final String URL_TEACHER_GETCOURSELIST = BASE_URL + "/teacher/courselist";
    /**
     * Section list route, kept beside URL_TEACHER_GETCOURSELIST, which lists the courses
     * themselves.
     */
    public static final String URL_TEACHER_GETCOURSESELLIST = BASE_URL + "/teacher/course_section_list";

    //教师预览UGC课程
    public static final String URL_TEACHER_PREVIEW_LESSON = BASE_URL + "/teacher/prevlesson";

    //获取CS选择过后的课程信息
    public static final String URL_TEACHER_GETPICKCOURSELIST = BASE_URL + "/teacher/pickcourselist";

    //老师获取某一课的课时信息
    public static final String URL_TEACHER_COURSELESSON = BASE_URL + "/teacher/courselesson"; //?tid={tid}&lid={lid}
    /**
     * 选择、反选课程API
     * siteSwitch :1 表示 CS 选择了本课程，0 表示 CS 取消了本课程
     **/
    public static final String URL_PICK_COURSE = BASE_URL + "/teacher/pickcourse";
    /**
     * coursecancel is a route separate from URL_PICK_COURSE, whose siteSwitch value already covers
     * deselecting.
     */
    public static final String URL_DISABLE_COURSE = BASE_URL + "/teacher/coursecancel";

    //通过 tid、lid 获取学生 uid、课程名称、课时号、课时名称、课时描述、课时时长、上课时间。
    public static final String GET_S_UCID = BASE_URL + "/teacher/getstuucid";

    //CS获取老师的偏好
    public static final String URL_TEACHER_GETPREFERENCES = BASE_URL + "/teacher/getpreferences";

    //获取UGC课程分类
    public static final String URL_TEACHER_GETCATEGORYLIST = BASE_URL + "/teacher/lesscoursecategory";

    // 教师 可传课程类别属性
    public static final String URL_TEACHER_GETTAGS = BASE_URL + "/teacher/gettchtags";


    //各模块使用的webview地址
    public static final String HTML_URL = BASE_URL + "/web/html5";
    //我的收益/常见问题
    public static final String HTML5_MY_EARNING_FAQS = BASE_URL + "/web/help";
    //设置/关于我们
    public static final String HTML5_SETTING_ABOUT_US = BASE_URL + "/user/about";
    //了解更多
    public static final String HTML5_LEARN_MORE = "http://www.app.example";
    //帮助/教师指南
    public static final String HTML5_HELP_TUTOR_GUIDE = BASE_URL + "/web/guide";
    /**
     * Agreement page under /teacher; HTML5_SETTING_ABOUT_US above and TEACHER_COMMENT_URL below
     * use the /user prefix instead.
     */
    public static final String HTML5_AGREEMENT = BASE_URL + "/teacher/agreement";

    /**
     * Absolute address outside BASE_URL, so it stays the same whatever server root is configured;
     * HTML5_LEARN_MORE above is likewise absolute.
     */
    public static final String HTML5_PRIVACY_PROTECT = "https://wap.app.example/privacyTeacher"; // 隐私保护
    //充值/了解更多
    public static final String HTML5_LEARN_MORE2 = BASE_URL + "/teacher/platformmore?type=2";


    /**
     * Ranking list route; RANKINGS_PRAISE_URL below posts a like on its own route.
     */
    public static final String RANKINGS_URL = BASE_URL + "/teacher/ranking_list";


    //点赞
    public static final String RANKINGS_PRAISE_URL = BASE_URL + "/teacher/like";

    //教师详情页面
    public static final String TEACHER_DETAIL_URL = BASE_URL + "/teacher/view_tch";

    //教师点评接口
    public static final String TEACHER_COMMENT_URL = BASE_URL + "/user/tchcomments";

    //获取验证码
    public static final String GET_VERIFICATIOJN_CODE_URL = BASE_URL + "/teacher/sendcode";
    //绑定支付宝
    public static final String BIND_ALIPAY_URL = BASE_URL + "/teacher/bindaccount";

    /**
     * BIND_ACCOUNT, CHANGE_BIND_ACCOUNT and BIND_ALIPAY_URL all resolve to the same bindaccount
     * route, while this one uses bindqpy. Editing one of those three constants does not move the
     * other two.
     */
    public static final String BIND_QPY_URL = BASE_URL + "/teacher/bindqpy";
    //教师创建UGC 课程
    public static final String CREATE_COURSE = BASE_URL + "/teacher/lesscourseadd";
    // 获取UGC课程详情页
    public static final String UGC_COURSE_DETAILE = BASE_URL + "/teacher/lesscoursedetail";
    // 获取UGC课程详情页下面评论
    public static final String UGC_COURSE_DETAILE_COMMENT = BASE_URL + "/teacher/lessoncomment";
    // 提交卖出UGC课程，生成价单
    public static final String UGC_COURSE_SELL = BASE_URL + "/teacher/lesscoursbuy";
    // 教师可以看到自己课程的购买学生列表
    public static final String UGC_COURSE_BUYER = BASE_URL + "/teacher/lesson_buy_list";

    //获取拉黑列表
    public static final String GET_BLOCKED_LIST = BASE_URL + "/teacher/blockedlist";
    //移除指定拉黑用户id
    public static final String UNBLOCK = BASE_URL + "/teacher/blocked";
    //搜寻手机对应的账号是否有权限加人黑名单
    public static final String IS_BLOCKED = BASE_URL + "/teacher/isblocked";
    //提交通话数据
    public static final String POST_CALLLOG = BASE_URL + "/teacher/callLog";

    /**
     * Joins the address and the UTF-8 form-encoded pairs with an ampersand, so the address should
     * already contain a question mark. For example, an address ending in ?nicetalk=1, given the
     * single pair a=1, ends in ?nicetalk=1&a=1. An empty list leaves a trailing ampersand, and
     * spaces become plus signs.
     */
    public static String getUrl(String url, List<NameValuePair> paramsList) {
        return url + "&" + URLEncodedUtils.format(paramsList, "utf-8");
    }

}
