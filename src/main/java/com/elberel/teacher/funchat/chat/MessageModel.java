/*
 * Holds the display data of one chat message as plain fields with getters and setters and no logic
 * of its own; every field stays null, 0 or false until a setter fills it.
 */
package com.elberel.teacher.funchat.chat;

/**
 * One row of the chat list, built from a MessageDb.
 */
public class MessageModel {

    /**
     * Set by the caller; nothing here checks it for null or for duplicates.
     */
    private String msgId;
    /**
     * 1 received text, 2 sent text, 3 received picture, 4 sent picture, 5 call.
     */
    private int msgType;
    /**
     * The MessageDb state: 2 sending, 3 sent, 4 failed.
     */
    private int msgState;
    private String msgText;
    private String avatarUrl;
    private String picUrl;
    private String thumbPicUrl;
    private String picPath;
    private String thumbPicPath;
    /**
     * callState, createTime and progress are stored exactly as given, with no range or unit
     * applied here.
     */
    private int callState;
    private long createTime;
    private boolean readed;
    private int progress;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns the value stored by setMsgState; the state is read under the name getMsgStatus.
     */
    public int getMsgStatus() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * picUrl and picPath, like their thumb counterparts, are separate fields; setting one leaves
     * the other unchanged.
     */
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setThumbPicUrl(String thumbPicUrl) {
        this.thumbPicUrl = thumbPicUrl;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getThumbPicPath() {
        return thumbPicPath;
    }

    public void setThumbPicPath(String thumbPicPath) {
        this.thumbPicPath = thumbPicPath;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Any int is accepted; no bounds are enforced here.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
