/*
 * Keeps a conversation summary (MessageGroupDb) in step with the newest MessageDb of a chat.
 * createUserMessageGroupDb builds a fresh summary. copyUserMessageDb refreshes an existing one
 * only when its owner and peer match the message, and falls back to creation when none exists.
 * updateUserMessageDb overwrites an existing summary without that check. Each method rejects a
 * message with no id, and each picks the peer's avatar as recentMsgImg.
 */
package com.elberel.teacher.funchat.database.msg;

import com.welvonor.publicutils.log.AppLog;

public class MessageGroupDbFactory {

    private static final String TAG = "MessageGroupDbFactory";

    /**
     * 根据messageDb生成一个新的messageGroupDb
     *
     * @param selfUid       自己uid
     * @param peerUid       对方uid
     * @param messageDb     消息
     * @return  聊天概要
     */
    public static MessageGroupDb createUserMessageGroupDb(int selfUid, long peerUid, MessageDb
            messageDb) {
        AppLog.d(TAG, "createUserMessageGroupDb,messageDb:" + messageDb);
        // A missing message or message id gives null, so callers must handle a null summary.
        if (messageDb == null || messageDb.getId() == null) {
            AppLog.e(TAG, "createUserMessageGroupDb,param error");
            return null;
        }
        MessageGroupDb messageGroupDb = new MessageGroupDb();
        // Only the id uses the peerUid argument, e.g. 42 and 7 give "42t7"; the stored peerUid
        // field is taken from the message.
        messageGroupDb.setId(selfUid + "t" + peerUid);
        messageGroupDb.setRecentMsgContent(messageDb.getContent());
        messageGroupDb.setRecentMsgId(messageDb.getId());
        messageGroupDb.setRecentMsgStyle(messageDb.getStyle());
        messageGroupDb.setRecentMsgState(messageDb.getState());
        messageGroupDb.setRecentMsgTime(messageDb.getCreateTime());
        messageGroupDb.setPeerUid(messageDb.getPeerUid());
        messageGroupDb.setType(messageDb.getType());
        messageGroupDb.setTitle(messageDb.getTitle());
        messageGroupDb.setUid(selfUid);
        messageGroupDb.setPeerAppType(messageDb.getPeerAppType());
        // The peer's avatar sits in toAvatarUrl on sent messages and in avatarUrl on received
        // ones, so the summary always shows the peer.
        if (messageDb.isSendMsg()) {
            messageGroupDb.setRecentMsgImg(messageDb.getToAvatarUrl());
        } else {
            messageGroupDb.setRecentMsgImg(messageDb.getAvatarUrl());
        }
        AppLog.d(TAG, "createUserMessageGroupDb,messageGroupDb:" + messageGroupDb);
        return messageGroupDb;
    }

    /**
     * 将messageDb的数据填充到messageGroupDb
     *
     * @param messageGroupDb    聊天概要Db
     * @param messageDb         消息
     * @return  聊天概要
     */
    public static MessageGroupDb copyUserMessageDb(MessageGroupDb messageGroupDb,
                                                   MessageDb messageDb) {
        AppLog.d(TAG, "copyUserMessageDb,messageDb:" + messageDb);
        // Unlike the other two methods, a bad message returns the given summary unchanged rather
        // than null.
        if (messageDb == null || messageDb.getId() == null) {
            AppLog.e(TAG, "copyUserMessageDb,param error");
            return messageGroupDb;
        }
        if (messageGroupDb == null) {
            // With no existing summary, a new one is created keyed by the message's own and peer
            // uids.
            return createUserMessageGroupDb(messageDb.getSelfUid(), messageDb.getPeerUid(),
                    messageDb);
        }
        // A summary belonging to another owner or peer is returned untouched, so one chat's
        // message cannot overwrite another chat's row.
        if (messageGroupDb.getUid() != messageDb.getSelfUid() ||
                messageGroupDb.getPeerUid() != messageDb.getPeerUid()) {
            AppLog.e(TAG, "copyUserMessageDb,param error");
            return messageGroupDb;
        }
        // Id, uid and peerUid are kept, so the row's key stays the same.
        messageGroupDb.setRecentMsgContent(messageDb.getContent());
        messageGroupDb.setRecentMsgId(messageDb.getId());
        messageGroupDb.setRecentMsgStyle(messageDb.getStyle());
        messageGroupDb.setRecentMsgState(messageDb.getState());
        messageGroupDb.setRecentMsgTime(messageDb.getCreateTime());
        messageGroupDb.setType(messageDb.getType());
        messageGroupDb.setTitle(messageDb.getTitle());
        if (messageDb.isSendMsg()) {
            messageGroupDb.setRecentMsgImg(messageDb.getToAvatarUrl());
        } else {
            messageGroupDb.setRecentMsgImg(messageDb.getAvatarUrl());
        }
        messageGroupDb.setPeerAppType(messageDb.getPeerAppType());
        AppLog.d(TAG, "copyUserMessageDb,messageGroupDb:" + messageGroupDb);
        return messageGroupDb;
    }

    /**
     * 根据待保存到数据库中的messageDb更新数据库中已存在的messageGroupDb数据,
     * oriMessageGroupDb中messageDb没有的信息保持不变
     *
     * @param oriMessageGroupDb     已存在的聊天概要Db
     * @param messageDb             消息
     * @return          聊天概要
     */
    public static MessageGroupDb updateUserMessageDb(MessageGroupDb oriMessageGroupDb,
                                                     MessageDb messageDb) {
        AppLog.d(TAG, "updateUserMessageDb,messageDb:" + messageDb);
        // Both a bad message and a missing summary give null here, instead of passing the summary
        // through or creating one.
        if (messageDb == null || messageDb.getId() == null) {
            AppLog.e(TAG, "updateUserMessageDb,param error");
            return null;
        }
        if (oriMessageGroupDb == null) {
            AppLog.e(TAG, "updateUserMessageDb,oriMessageGroupDb is null");
            return null;
        }
        // No owner check is made, uid and peerUid are overwritten from the message, and type is
        // left as it was; copyUserMessageDb, by contrast, does update type.
        oriMessageGroupDb.setRecentMsgContent(messageDb.getContent());
        oriMessageGroupDb.setRecentMsgId(messageDb.getId());
        oriMessageGroupDb.setRecentMsgStyle(messageDb.getStyle());
        oriMessageGroupDb.setRecentMsgTime(messageDb.getCreateTime());
        oriMessageGroupDb.setPeerUid(messageDb.getPeerUid());
        oriMessageGroupDb.setTitle(messageDb.getTitle());
        oriMessageGroupDb.setUid(messageDb.getSelfUid());
        oriMessageGroupDb.setRecentMsgState(messageDb.getState());
        if (messageDb.isSendMsg()) {
            oriMessageGroupDb.setRecentMsgImg(messageDb.getToAvatarUrl());
        } else {
            oriMessageGroupDb.setRecentMsgImg(messageDb.getAvatarUrl());
        }
        oriMessageGroupDb.setPeerAppType(messageDb.getPeerAppType());
        AppLog.d(TAG, "updateUserMessageDb,oriMessageGroupDb:" + oriMessageGroupDb);
        return oriMessageGroupDb;
    }

}
