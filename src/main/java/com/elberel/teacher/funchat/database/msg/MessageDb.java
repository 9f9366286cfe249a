/*
 * Defines one stored chat message as a row of the MessageDb table, mapped field by field through
 * xUtils column annotations. The integer codes for type, style, app type and state are declared as
 * constants here but stored as plain ints, so nothing checks that a stored value is one of them.
 * One row serves both directions: isSendMsg tells whether the local user sent the message, and the
 * local path, remote URL and progress fields describe an attached file while it is sent or
 * downloaded. DataBaseHelperManager alters this table in raw SQL by column name, not by field
 * name.
 */
package com.elberel.teacher.funchat.database.msg;

import android.support.annotation.Keep;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

/**
 * 消息基本信息表
 */

@Table(name = "MessageDb")
@Keep
public class MessageDb implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
	 * changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 21L;

	/** 消息类型：在线通知 */
	public static final int TYPE_ONLINE_NOTICE = 0;
	/** 消息类型：系统消息 */
	public static final int TYPE_SYSTEM = 1;
	/** 消息类型：用户消息 */
	public static final int TYPE_USER = 2;

	/**
	 * Values for style. The field is 0 until setStyle is called, and none of these constants uses
	 * 0.
	 */
	public static final int STYLE_TXT = 1;
	public static final int STYLE_PIC = 2;
	public static final int STYLE_VIDEO_CALL = 3;

	//app类型
	public static final int APP_TYPE_QL = 0;
	/**
	 * Values for peerAppType. The version 1 upgrade adds that column with default 0 and the
	 * version 2 upgrade resets it to 0, so upgraded rows read as APP_TYPE_QL.
	 */
	public static final int APP_TYPE_PY = 1;
	public static final int APP_TYPE_SE = 2;

	/** 消息状态：进入编辑状态 */
	public static final int STATE_EDIT = 1;
	/** 消息状态：发送中 */
	public static final int STATE_SENDING = 2;
	/** 消息状态：发送成功 */
	public static final int STATE_SEND_OK = 3;
	/** 消息状态：发送失败 */
	public static final int STATE_SEND_FAIL = 4;
	/** 消息状态：下载中 */
	public static final int STATE_DOWNLOADING = 5;
	/** 消息状态：已收到 */
	public static final int STATE_RECEIVED = 6;
	/** 消息状态：下载失败 */
	public static final int STATE_DOWNLOAD_FAIL = 7;
	/** 消息状态：在通话中 */
	public static final int STATE_ON_CALL = 8;
	/** 消息状态：通话已经结束 */
	public static final int STATE_CALL_END = 9;
	/** 消息状态：未接收 */
	public static final int STATE_CALL_MISS = 10;

	/**
	 * Primary key: a string that must be non-null and unique, so a message needs its id set before
	 * it is saved.
	 */
	@Column(column = "id")
	@Id
	@Unique
	@NotNull
	private String id;

	/**
	 * Stored under the column uid, so raw SQL against this table must use uid rather than the
	 * field name.
	 */
	@Column(column = "uid")
	private int selfUid;

	/**
	 * Added by the upgrade from version 1, where older rows get 0 from the column default.
	 */
	@Column(column = "peerAppType")
	private int peerAppType;

	/**
	 * The peer's id is stored under the column tid.
	 */
	@Column(column = "tid")
	private int peerUid;

	/**
	 * Starts at -1, so a message whose type was never set matches none of the TYPE constants 0 to
	 * 2.
	 */
	@Column(column = "type")
	private int type = -1;

	@Column(column = "toId")
	private String toId;		//消息发给某个人uid

	@Column(column = "fromId")
	private String fromId;		//消息来自某个人uid

	@Column(column = "fromNickName")
	private String fromNickName;

	@Column(column = "toNickName")
	private String toNickName;

	@Column(column = "style")
	private int style;

	@Column(column = "title")
	private String title;			//消息列表中显示的标题

	@Column(column = "content")
	private String content;			//消息内容(文字等)

	@Column(column = "localThumbPicPath")
	private String localThumbPicPath;		//本地小图(本地合成图)的路径

	@Column(column = "localFilePath")
	private String localFilePath;			//发送消息或者下载成功时的原始文件路径

	@Column(column = "fileUrl")
	private String fileUrl;			//大图(原图)的地址

	@Column(column = "thumbPicUrl")
	private String thumbPicUrl;		//七牛图片处理后的大图的下载地址

	@Column(column = "createTime")
	private long createTime;

	/**
	 * Holds one of the STATE constants: 1 is edit, 2 to 4 cover sending, 5 to 7 cover downloading
	 * and 8 to 10 cover calls. It is 0 until set.
	 */
	@Column(column = "state")
	private int state;

	@Column(column = "avatarUrl")
	private String avatarUrl;		//本人头像的url

	@Column(column = "toAvatarUrl")
	private String toAvatarUrl;		//用户头像的url

	@Column(column = "isReaded")
	private boolean isReaded;

	@Column(column = "isSendMsg")
	private boolean isSendMsg;		//是否是发送消息(true-本人发送的消息,false-对方发送的消息)

	@Column(column = "progress")
	private int progress;		//发送文件的进度

	/**
	 * No-argument constructor through which the ORM can create an instance before filling its
	 * columns from a row.
	 */
	public MessageDb() {}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSelfUid() {
		return selfUid;
	}

	public void setSelfUid(int selfUid) {
		this.selfUid = selfUid;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public int getPeerUid() {
		return peerUid;
	}

	public void setPeerUid(int peerUid) {
		this.peerUid = peerUid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getThumbPicUrl() {
		return thumbPicUrl;
	}

	public void setThumbPicUrl(String thumbPicUrl) {
		this.thumbPicUrl = thumbPicUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public boolean isSendMsg() {
		return isSendMsg;
	}

	public void setIsSendMsg(boolean isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getLocalThumbPicPath() {
		return localThumbPicPath;
	}

	public void setLocalThumbPicPath(String localThumbPicPath) {
		this.localThumbPicPath = localThumbPicPath;
	}

	public String getToAvatarUrl() {
		return toAvatarUrl;
	}

	public void setToAvatarUrl(String toAvatarUrl) {
		this.toAvatarUrl = toAvatarUrl;
	}

	public int getPeerAppType() {
		return peerAppType;
	}

	public void setPeerAppType(int peerAppType) {
		this.peerAppType = peerAppType;
	}

	/**
	 * Lists every column field, including the message content and the local file paths.
	 */
	@Override
	public String toString() {
		return "MessageDb{" +
				"id='" + id + '\'' +
				", selfUid=" + selfUid +
				", peerUid=" + peerUid +
				", peerAppType=" + peerAppType +
				", toId='" + toId + '\'' +
				", fromId='" + fromId + '\'' +
				", fromNickName='" + fromNickName + '\'' +
				", toNickName='" + toNickName + '\'' +
				", type=" + type +
				", style=" + style +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", localThumbPicPath='" + localThumbPicPath + '\'' +
				", localFilePath='" + localFilePath + '\'' +
				", fileUrl='" + fileUrl + '\'' +
				", thumbPicUrl='" + thumbPicUrl + '\'' +
				", createTime=" + createTime +
				", state=" + state +
				", avatarUrl='" + avatarUrl + '\'' +
				", isReaded=" + isReaded +
				", isSendMsg=" + isSendMsg +
				", progress=" + progress +
				", toAvatarUrl='" + toAvatarUrl + '\'' +
				'}';
	}
}
