/*
 * Maps one row of the MessageGroupDb table through xUtils annotations: one conversation summary
 * per own uid and peer uid pair. Each row holds the title and type plus the newest message's
 * content, id, style, state, time and image. MessageGroupDbFactory creates and refreshes these
 * rows from MessageDb objects. The STYLE, STATE and TYPE constants name the integer codes that
 * MessageDbFactory writes into messages, which are then copied here.
 */
package com.elberel.teacher.funchat.database.msg;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

@Table(name = "MessageGroupDb")
public class MessageGroupDb implements Serializable {

    /**
     * Fixed value so serialized instances stay readable as long as the class shape does.
     */
    private static final long serialVersionUID = 21L;

    private final static String TAG = "MessageGroupDb";

    /**
     * These match the setStyle values used in MessageDbFactory: 1 text, 2 picture, 3 video call.
     */
    public static final int STYLE_TXT = 1;//消息风格-文字
    public static final int STYLE_PIC = 2;//消息风格-图片
    public static final int STYLE_VIDEO_CALL = 3;//消息风格-视频通话

    /**
     * State codes; MessageDbFactory gives new messages 2, 5 or 6, and call notices 8, 9 or 10.
     */
    public static final int STATE_EDIT = 1;//消息状态-编辑态
    public static final int STATE_SENDING = 2;//消息状态-正在发送
    public static final int STATE_SEND_OK = 3;//消息状态-发送成功
    public static final int STATE_SEND_FAIL = 4;//消息状态-发送失败
    public static final int STATE_DOWNLOADING = 5;//消息状态-正在下载
    public static final int STATE_RECEIVED = 6;//消息状态-已收到
    public static final int STATE_DOWNLOAD_FAIL = 7;//消息状态-下载失败
    public static final int STATE_ON_CALL = 8;//视频通话状态-正在进行
    public static final int STATE_CALL_END = 9;//视频通话状态-通话结束
    public static final int STATE_CALL_MISS = 10;//视频通话状态-未接来电

    /**
     * MessageDbFactory writes 1 for general system notices and 2 for user chats and
     * appointment-assistant messages.
     */
    public static final int TYPE_ONLINE_NOTICE = 0;//聊天概要类型-联系人上线
    public static final int TYPE_SYSTEM = 1;//聊天概要类型-系统消息
    public static final int TYPE_USER = 2;//聊天概要类型-和用户的信息

    /**
     * MessageGroupDbFactory builds this as own uid, "t" and peer uid, e.g. "42t7", so each pair
     * gets a single row.
     */
    @Column(column = "id")
    @Id
    @Unique
    @NotNull
    private String id;//主键,由"自己uid+t+对方uid"组成

    @Column(column = "uid")
    private int uid;//自己uid

    /**
     * Stored under the column name "tid", so queries on the peer must use that name, not
     * "peerUid".
     */
    @Column(column = "tid")
    private int peerUid;//对方uid

    @Column(column = "type")
    private int type;//聊天概要所属类型

    @Column(column = "title")
    private String title;//标题

    /**
     * Milliseconds, copied from the message's createTime.
     */
    @Column(column = "recentMsgTime")
    private long recentMsgTime;//最近的一条信息更新时间

    @Column(column = "recentMsgContent")
    private String recentMsgContent;//最近的一条消息内容

    @Column(column = "recentMsgId")
    private String recentMsgId;//最近的一条消息id

    @Column(column = "recentMsgStyle")
    private int recentMsgStyle;//最近的一条消息样式

    /**
     * MessageGroupDbFactory fills this with the peer's avatar URL, not a picture from the message.
     */
    @Column(column = "recentMsgImg")
    private String recentMsgImg;//最近的一条消息图片url

    @Column(column = "recentMsgState")
    private int recentMsgState;//消息状态

    /**
     * Copied from the message, which takes it from CyvabexDataHelper.getPeerAppType.
     */
    @Column(column = "peerAppType")
    private int peerAppType;//是什么app的

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRecentMsgTime() {
        return recentMsgTime;
    }

    public void setRecentMsgTime(long recentMsgTime) {
        this.recentMsgTime = recentMsgTime;
    }

    public String getRecentMsgContent() {
        return recentMsgContent;
    }

    public void setRecentMsgContent(String recentMsgContent) {
        this.recentMsgContent = recentMsgContent;
    }

    public String getRecentMsgId() {
        return recentMsgId;
    }

    public void setRecentMsgId(String recentMsgId) {
        this.recentMsgId = recentMsgId;
    }

    public int getRecentMsgStyle() {
        return recentMsgStyle;
    }

    public void setRecentMsgStyle(int recentMsgStyle) {
        this.recentMsgStyle = recentMsgStyle;
    }

    public String getRecentMsgImg() {
        return recentMsgImg;
    }

    public void setRecentMsgImg(String recentMsgImg) {
        this.recentMsgImg = recentMsgImg;
    }

    public int getRecentMsgState() {
        return recentMsgState;
    }

    public void setRecentMsgState(int recentMsgState) {
        this.recentMsgState = recentMsgState;
    }

    public int getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(int peerUid) {
        this.peerUid = peerUid;
    }

    public int getPeerAppType() {
        return peerAppType;
    }

    public void setPeerAppType(int peerAppType) {
        this.peerAppType = peerAppType;
    }

    /**
     * Lists every persisted field; the factories log it after each change.
     */
    @Override
    public String toString() {
        return "MessageGroupDb{" +
                "id='" + id + '\'' +
                ", uid=" + uid +
                ", peerUid=" + peerUid +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", recentMsgTime=" + recentMsgTime +
                ", recentMsgContent='" + recentMsgContent + '\'' +
                ", recentMsgId='" + recentMsgId + '\'' +
                ", recentMsgStyle=" + recentMsgStyle +
                ", recentMsgImg='" + recentMsgImg + '\'' +
                ", recentMsgState=" + recentMsgState +
                ", peerAppType=" + peerAppType +
                '}';
    }

}
