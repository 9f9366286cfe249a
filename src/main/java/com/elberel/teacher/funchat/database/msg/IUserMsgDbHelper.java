package com.elberel.teacher.funchat.database.msg;

import java.util.List;

/**
 * Messages are addressed by String ids, like the id primary key of MessageDb. The same MsgDbHelper
 * instance also serves the group interfaces, so changes through either interface act on one
 * object.
 */
public interface IUserMsgDbHelper {

    /**
     * 保存或者更新用户消息
     *
     * @param userMsg
     * @return
     */
    public boolean saveOrUpdateUserMsg(MessageDb userMsg);

    /**
     * 删除用户消息
     *
     * @param msgId
     * @return
     */
    public boolean deleteUserMsg(String msgId);

    /**
     * 更新用户消息的状态
     *
     * @param msgId
     * @param state
     * @return
     */
    public boolean updateUserMsgState(String msgId, int state);

    /**
     * 用户已读消息
     *
     * @param myId
     * @param peerId
     * @param type
     * @return
     */
    public boolean setUserMsgReaded(int myId, int peerId, int type);

    /**
     * 获取用户消息
     *
     * @param msgId
     * @return
     */
    public MessageDb getMessageDb(String msgId);

    /**
     * 获取最近的的消息
     *
     * @param myId
     * @param peerId
     * @param style
     * @param num
     * @return
     */
    public List<MessageDb> getRecentUserMessageList(int myId, int peerId, int style, int num);

    /**
     * 获取用户消息
     *
     * @param myId
     * @param peerId
     * @param num
     * @param from
     * @param time
     * @return
     */
    public List<MessageDb> getUserMessageList(int myId, int peerId, int num, int from, long time);

    /**
     * 获取进入编辑状态的消息
     *
     * @param myId
     * @param peerId
     * @param type
     * @return
     */
    public MessageDb getEditMsg(int myId, int peerId, int type);

}
