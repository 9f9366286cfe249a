package com.elberel.teacher.funchat.database.msg;

import java.util.List;

/**
 * Saving a group takes a MessageDb, not a MessageGroupDb, so the group row is built from a single
 * message. Reads return MessageGroupDb, whose table also gains peerAppType in the version-1
 * upgrade.
 */
public interface IUserMsgGroupDbHelper {

    /**
     * 保存或者更新用户消息分组
     *
     * @param userMsg
     * @return
     */
    public boolean saveOrUpdateUserMsgGroup(MessageDb userMsg);

    /**
     * 删除用户消息分组
     *
     * @param msgId
     * @return
     */
    public boolean deleteUserMsgGroup(String msgId);

    /**
     * 获取一个用户消息分组
     *
     * @param myId
     * @param peerId
     * @return
     */
    public MessageGroupDb getUserMsgGroupDb(int myId, int peerId);

    /**
     * 获取用户消息分组列表
     *
     * @param myId
     * @param num
     * @param time
     * @return
     */
    public List<MessageGroupDb> getUserMsgGroupList(int myId, int num, long time);

    /**
     * 获取用户消息组最近的列表
     *
     * @param myId
     * @param num
     * @return
     */
    public List<MessageGroupDb> getRecentUserMsgGroupList(int myId, int num);

    /**
     * 获取用户消息组的数量
     *
     * @param myId
     * @return
     */
    public int getUserMsgGroupNum(int myId);

    /**
     * 获取用户消息的数量
     *
     * @param myId
     * @return
     */
    public int getUserMsgNum(int myId);

    /**
     * 获取指定用户的未读消息数量
     *
     * @param myId
     * @param peerId
     * @param type
     * @return
     */
    public int getUnreadUserMsgCount(int myId, int peerId, int type);

    /**
     * 获取总的未读用户消息数量
     *
     * @param myId
     * @return
     */
    public int getAllUnreadUserMsgCount(int myId);
}
