/*
 * Stores chat messages and the per-conversation summary rows through an xUtils DbUtils handle, for
 * user chats (type 2) and system messages (type 1). Queries use either the Selector builder or raw
 * SQL; raw cursors are turned into MessageDb or MessageGroupDb objects by private helpers that
 * also close them. A user conversation is keyed by own uid, peer uid (column tid) and peerAppType,
 * and rows with state 1 act as drafts that getEditMsg and saveOrUpdateUserMsg trim to one per
 * conversation. Deleting a message rewrites the group summary from the newest remaining message,
 * while deleting a group also removes all of its messages. Database exceptions are caught and
 * turned into null, 0 or false, and a null handle makes most methods return at once.
 */
package com.elberel.teacher.funchat.database.msg;

import android.database.Cursor;
import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgDbHelper implements IUserMsgDbHelper,
        IUserMsgGroupDbHelper, ISysMsgGroupDbHelper {

    private static final String TAG = "MsgDbHelper";
    /**
     * Shared database handle for all reads and writes; when it is null, most methods return early
     * without touching storage.
     */
    private DbUtils mDbUtils;

    public MsgDbHelper(DbUtils dbUtils) {
        mDbUtils = dbUtils;
    }

    /**
     * Maps each row of a raw MessageDb query to a new MessageDb, reading columns by name, and
     * closes the cursor on every path. With isReverse it walks from the last row back to the
     * first, so a query ordered by createTime desc comes out oldest-first: rows with times 30, 20,
     * 10 give a list of 10, 20, 30.
     */
    private List<MessageDb> getChatMessageListFromCursor(Cursor cursor, boolean isReverse) {
        List<MessageDb> resultList = new ArrayList<MessageDb>();
        // A null or empty cursor yields an empty list rather than null, so callers' size checks
        // still work.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return resultList;
        }

        if (isReverse) {
            cursor.moveToLast();
        } else {
            cursor.moveToFirst();
        }
        // The loop stops when the cursor moves past the end in the direction of travel: before the
        // first row when reversing, after the last row otherwise.
        while (true) {
            if (isReverse) {
                if (cursor.isBeforeFirst()) {
                    break;
                }
            } else {
                if (cursor.isAfterLast()) {
                    break;
                }
            }

            MessageDb resultMessage = new MessageDb();
            resultMessage.setId(cursor.getString(cursor.getColumnIndex("id")));
            resultMessage.setSelfUid(cursor.getInt(cursor.getColumnIndex("uid")));
            resultMessage.setPeerUid(cursor.getInt(cursor.getColumnIndex("tid")));
            resultMessage.setToId(cursor.getString(cursor.getColumnIndex("toId")));
            resultMessage.setFromId(cursor.getString(cursor.getColumnIndex("fromId")));
            resultMessage.setFromNickName(cursor.getString(cursor.getColumnIndex("fromNickName")));
            resultMessage.setToNickName(cursor.getString(cursor.getColumnIndex("toNickName")));
            resultMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
            resultMessage.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
            resultMessage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            resultMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
            resultMessage.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
            resultMessage.setThumbPicUrl(cursor.getString(cursor.getColumnIndex("thumbPicUrl")));
            resultMessage.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
            resultMessage.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            resultMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
            resultMessage.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
            resultMessage.setToAvatarUrl(cursor.getString(cursor.getColumnIndex("toAvatarUrl")));
            resultMessage.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
            resultMessage.setLocalThumbPicPath(cursor.getString(cursor.getColumnIndex("localThumbPicPath")));
            resultMessage.setPeerAppType(cursor.getInt(cursor.getColumnIndex("peerAppType")));

            // Booleans are stored as integers; only 1 counts as true and any other value becomes
            // false.
            int isReaded = cursor.getInt(cursor.getColumnIndex("isReaded"));
            if (isReaded == 1) {
                resultMessage.setReaded(true);
            } else {
                resultMessage.setReaded(false);
            }

            int isSendMsg = cursor.getInt(cursor.getColumnIndex("isSendMsg"));
            if (isSendMsg == 1) {
                resultMessage.setIsSendMsg(true);
            } else {
                resultMessage.setIsSendMsg(false);
            }

            resultList.add(resultMessage);

            if (isReverse) {
                cursor.moveToPrevious();
            } else {
                cursor.moveToNext();
            }
        }
        // The cursor is closed here, so callers must not use it after this helper returns.
        cursor.close();

        return resultList;
    }

    /**
     * Rebuilds each row as a MessageDb with readed forced to true and writes it back through
     * saveOrUpdateMsg, one save per row, then closes the cursor. The stored isReaded column is not
     * read at all; isSendMsg is copied over as an integer flag.
     */
    private void setChatMessageListReadedFromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        cursor.moveToLast();
        while (true) {
            if (cursor.isBeforeFirst()) {
                break;
            }

            MessageDb resultMessage = new MessageDb();
            resultMessage.setId(cursor.getString(cursor.getColumnIndex("id")));
            resultMessage.setSelfUid(cursor.getInt(cursor.getColumnIndex("uid")));
            resultMessage.setPeerUid(cursor.getInt(cursor.getColumnIndex("tid")));
            resultMessage.setToId(cursor.getString(cursor.getColumnIndex("toId")));
            resultMessage.setFromId(cursor.getString(cursor.getColumnIndex("fromId")));
            resultMessage.setFromNickName(cursor.getString(cursor.getColumnIndex("fromNickName")));
            resultMessage.setToNickName(cursor.getString(cursor.getColumnIndex("toNickName")));
            resultMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
            resultMessage.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
            resultMessage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            resultMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
            resultMessage.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
            resultMessage.setThumbPicUrl(cursor.getString(cursor.getColumnIndex("thumbPicUrl")));
            resultMessage.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localFilePath")));
            resultMessage.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            resultMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
            resultMessage.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
            resultMessage.setToAvatarUrl(cursor.getString(cursor.getColumnIndex("toAvatarUrl")));
            resultMessage.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
            resultMessage.setLocalThumbPicPath(cursor.getString(cursor.getColumnIndex("localThumbPicPath")));
            resultMessage.setPeerAppType(cursor.getInt(cursor.getColumnIndex("peerAppType")));
            // Forced to true whatever the row held, which is the whole effect setUserMsgReaded
            // relies on.
            resultMessage.setReaded(true);

            int isSendMsg = cursor.getInt(cursor.getColumnIndex("isSendMsg"));
            if (isSendMsg == 1) {
                resultMessage.setIsSendMsg(true);
            } else {
                resultMessage.setIsSendMsg(false);
            }

            // The boolean from saveOrUpdateMsg is not checked, so the loop goes on to the next row
            // even when one save fails.
            saveOrUpdateMsg(resultMessage);

            cursor.moveToPrevious();
        }
        cursor.close();
    }

    /**
     * Forward-only counterpart for MessageGroupDb rows, with the same empty-cursor and close
     * rules; rows keep the query's order, so a desc query stays newest-first.
     */
    private List<MessageGroupDb> getMessageGroupListFromCursor(Cursor cursor) {
        List<MessageGroupDb> resultList = new ArrayList<MessageGroupDb>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return resultList;
        }

        cursor.moveToFirst();
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            }

            MessageGroupDb resultMsgGroup = new MessageGroupDb();
            resultMsgGroup.setId(cursor.getString(cursor.getColumnIndex("id")));
            resultMsgGroup.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            resultMsgGroup.setPeerUid(cursor.getInt(cursor.getColumnIndex("tid")));
            resultMsgGroup.setType(cursor.getInt(cursor.getColumnIndex("type")));
            resultMsgGroup.setRecentMsgContent(cursor.getString(cursor.getColumnIndex("recentMsgContent")));
            resultMsgGroup.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            resultMsgGroup.setRecentMsgId(cursor.getString(cursor.getColumnIndex("recentMsgId")));
            resultMsgGroup.setRecentMsgStyle(cursor.getInt(cursor.getColumnIndex("recentMsgStyle")));
            resultMsgGroup.setRecentMsgImg(cursor.getString(cursor.getColumnIndex("recentMsgImg")));
            resultMsgGroup.setRecentMsgTime(cursor.getLong(cursor.getColumnIndex("recentMsgTime")));
            resultMsgGroup.setRecentMsgState(cursor.getInt(cursor.getColumnIndex("recentMsgState")));
            resultMsgGroup.setPeerAppType(cursor.getInt(cursor.getColumnIndex("peerAppType")));

            resultList.add(resultMsgGroup);

            cursor.moveToNext();
        }
        cursor.close();

        return resultList;
    }

    /**
     * Loads every message of one conversation (uid, peerAppType, tid), of any type or state, and
     * passes the list to deleteAll. Returns false for a null handle, a uid of 0 or a DbException;
     * deleteUserMsgGroup calls it before removing the group row.
     */
    private boolean deleteUserMsgs(int userId, int peerAppType, int peerId) {
        if (mDbUtils == null) {
            AppLog.e(TAG, "deleteUserMsgs,param error.");
            return false;
        }

        // A uid of 0 is treated as no user here, the same check the public methods make.
        if (userId == 0) {
            AppLog.e(TAG, "deleteUserMsgs,uid error.");
            return false;
        }

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = mDbUtils.findAll(Selector.from(MessageDb.class)
                    .where("uid", "=", userId)
                    .and("peerAppType", "=", peerAppType)
                    .and("tid", "=", peerId));
            AppLog.d(TAG, "deleteUserMsgs,msgs:" + messageDbList);
            mDbUtils.deleteAll(messageDbList);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public List<MessageDb> getUserMessageList(int userId, int peerAppType, int peerId, int count, long beforeTime) {
        // Invalid ids, a non-positive count or a non-positive beforeTime give null, not an empty
        // list, so callers must null-check.
        if (mDbUtils == null || userId == 0 || peerId == 0) {
            return null;
        }

        if (count <= 0) {
            return null;
        }

        if (beforeTime <= 0) {
            return null;
        }

        AppLog.d(TAG, "getUserMessageList,userId:" + userId);
        AppLog.d(TAG, "getUserMessageList,count:" + count);
        AppLog.d(TAG, "getUserMessageList,beforeTime:" + beforeTime);
        AppLog.d(TAG, "getUserMessageList,peerAppType:" + peerAppType);

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = mDbUtils.findAll(Selector.from(MessageDb.class)
                    .where("uid", "=", userId)
                    .and("createTime", "<", beforeTime)
                    .and("tid", "=", peerId)
                    .and("peerAppType", "=", peerAppType)
                    .and("type", "=", 2)
                    .and("state", "!=", 1)
                    .orderBy("createTime", true)
                    .limit(count));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageDbList != null) {
            // Reversed in place, so the list stays the one the query produced.
            Collections.reverse(messageDbList);
        }
        AppLog.d(TAG, "getUserMessageList,msgList:" + messageDbList);

        return messageDbList;
    }

    @Override
    public List<MessageDb> getRecentUserMessageList(int userId, int peerAppType, int peerId, int count) {
        if (mDbUtils == null || userId == 0) {
            return null;
        }

        if (count <= 0) {
            return null;
        }

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = getChatMessageListFromCursor(mDbUtils.execQuery("select * from " + "MessageDb" + " where " +
                    "uid" + " =" + userId + " and " + "tid" + " = " + peerId +
                    " and " + "peerAppType" + " = " + peerAppType + " and " + "type" + " = " + 2 +
                    " and " + "state" + " != " + 1 +
                    " order by " + "createTime" + " desc" +
                    " limit(" + count + ")"), true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "getRecentUserMessageList,msgList:" + messageDbList);

        return messageDbList;
    }

    @Override
    public MessageDb getMessageDb(String msgId) {
        if (mDbUtils == null || TextUtils.isEmpty(msgId)) {
            return null;
        }

        AppLog.d(TAG, "getMessageDb,msgId:" + msgId);
        MessageDb messageDb = null;
        try {
            messageDb = mDbUtils.findById(MessageDb.class, msgId);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "getMessageDb,messageDb:" + messageDb);
        return messageDb;
    }

    @Override
    public MessageDb getEditMsg(int userId, int peerAppType, int peerId) {
        if (mDbUtils == null || userId == 0) {
            return null;
        }

        try {
            List<MessageDb> messageDbList = getChatMessageListFromCursor(mDbUtils.execQuery("select * from " + "MessageDb" + " where " +
                    "uid" + " =" + userId + " and " + "tid" + " = " + peerId +
                    " and " + "peerAppType" + " = " + peerAppType + " and " + "type" + " = " + 2 +
                    " and " + "state" + " = " + 1 +
                    " order by " + "createTime" + " desc"), false);
            AppLog.d(TAG, "getRecentUserMessageList,msgList:" + messageDbList);

            if (messageDbList != null && messageDbList.size() > 0) {
                //保留最新的草稿，删除其余的
                MessageDb editMsg = messageDbList.get(0);
                // The kept draft is removed from the list first so that deleteAll does not delete
                // it as well.
                messageDbList.remove(0);
                mDbUtils.deleteAll(messageDbList);
                return editMsg;
            }
            return null;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean updateUserMsgState(String msgId, int state) {
        if (mDbUtils == null || TextUtils.isEmpty(msgId)) {
            AppLog.e(TAG, "updateUserMsgState,param error.");
            return true;
        }

        MessageDb messageDb = null;
        try {
            messageDb = mDbUtils.findById(MessageDb.class, msgId);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        AppLog.d(TAG, "updateUserMsgState,messageDb:" + messageDb);


        if (messageDb != null) {
            messageDb.setState(state);
        }
        // When no row matched, null is passed on and saveOrUpdateUserMsg treats it as success
        // without writing.
        return saveOrUpdateUserMsg(messageDb);
    }

    @Override
    public boolean saveOrUpdateUserMsg(MessageDb newMessageDb) {
        if(newMessageDb == null){
        	return true;
        }
        
        if(newMessageDb.getState() == 1){
        	MessageDb messageDbTemp = getEditMsg(newMessageDb.getSelfUid(), newMessageDb.getPeerAppType(),newMessageDb.getPeerUid());	
        	
        	AppLog.d(TAG, "saveOrUpdateUserMsg,messageDbTemp:" + messageDbTemp);
        	if(messageDbTemp != null){
        		//保存的草稿信息更新之前，先删除原来的
        		if(!messageDbTemp.getId().equals(newMessageDb.getId())){
        			deleteUserMsg(messageDbTemp.getId());
        		}
        	}
        }
        
        return saveOrUpdateMsg(newMessageDb);
    }
    
    /**
     * Plain insert-or-update keyed on the MessageDb id, with no draft or group handling. A null
     * handle or message returns true, and a DbException returns false.
     */
    private boolean saveOrUpdateMsg(MessageDb newMessageDb) {
        if (mDbUtils == null || newMessageDb == null) {
            AppLog.e(TAG, "updateUserMsgState,param error.");
            return true;
        }

        try {
            mDbUtils.saveOrUpdate(newMessageDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean setUserMsgReaded(int userId, int peerAppType, int peerId) {
        if (mDbUtils == null || userId == 0) {
            return true;
        }

        try {
            setChatMessageListReadedFromCursor(mDbUtils.execQuery("select * from " + "MessageDb" + " where " +
                    "uid" + " =" + userId + " and " + "peerAppType" + " = " + peerAppType +  " and " +
                    "tid" + " = " + peerId + " and " + "type" + " = " + 2));
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean deleteUserMsg(String msgId) {
        if (mDbUtils == null || TextUtils.isEmpty(msgId)) {
            AppLog.e(TAG, "deleteUserMsg,param error.");
            return true;
        }

        try {
            MessageDb messageDb = mDbUtils.findById(MessageDb.class, msgId);
            if(messageDb == null){
            	return true;
            }
            
            // Must be read before the delete; afterwards there is no way to tell whether the
            // deleted message was the newest one.
            MessageDb messageOld = getRecentUserMessage(messageDb.getSelfUid(),messageDb.getPeerAppType(),messageDb.getPeerUid());			
            
            mDbUtils.deleteById(MessageDb.class, msgId);
            
            //更新消息组
            if (messageOld != null) {
                // Deleting an older message leaves the summary as it was, since its latest message
                // has not changed.
                if (messageOld.getId().equals(messageDb.getId())) {
                    MessageDb messageLatest = getRecentUserMessage(messageDb.getSelfUid(),messageDb.getPeerAppType(),messageDb.getPeerUid());
                    if (messageLatest == null){
                        String toId = "";
                        String peerName = messageDb.getToNickName();
                        String peerAvatar = messageDb.getToAvatarUrl();
                        // The peer's id, name and avatar are the to side of a sent message and the
                        // from side of a received one.
                        if (messageDb.isSendMsg()){
                            toId = messageDb.getToId();
                        }else {
                            toId = messageDb.getFromId();
                            peerName = messageDb.getFromNickName();
                            peerAvatar = messageDb.getAvatarUrl();
                        }

                        // 会话中已无消息时，生成一条空消息以保留消息组
                        messageLatest = MessageDbFactory.createToTextMessageDb(messageDb.getPeerUid(), toId,peerName, "",peerAvatar);
                    }
                    // The group update's result is ignored, so the method still reports success if
                    // only this step fails.
                    saveOrUpdateUserMsgGroup(messageLatest);
                }
            }
            
            // Reached only after the null check above, so this returns true.
            return messageDb != null;
        } catch (DbException e) {
            e.printStackTrace();
        	return false;
        }
    }
    
    /**
     * Newest type 2 message of the conversation via desc order and limit 1. Unlike the list
     * queries, there is no state filter, so a draft can be returned. Null when there are no rows
     * or on a DbException.
     */
    private MessageDb getRecentUserMessage(int userId, int peerAppType, int peerId) {
        if (mDbUtils == null || userId == 0) {
            return null;
        }

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = getChatMessageListFromCursor(mDbUtils.execQuery("select * from " + "MessageDb" + " where " +
                    "uid" + " =" + userId + " and " + "peerAppType" + " = " + peerAppType + " and " + "tid" + " = " + peerId +
                    " and " + "type" + " = " + 2 +
                    " order by " + "createTime" + " desc limit(1)"), false);
        } catch (DbException e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "getRecentUserMessageList,msgList:" + messageDbList);

        MessageDb resultDb = null;
        if (messageDbList != null && messageDbList.size() != 0) {
            resultDb = messageDbList.get(0);
        }
        return resultDb;
    }

    @Override
    public List<MessageGroupDb> getRecentUserMsgGroupList(int userId, int count) {
        if (mDbUtils == null || userId == 0) {
            return null;
        }

        if (count <= 0) {
            return null;
        }

        List<MessageGroupDb> userMessageGroupDbList = null;
        try {
            userMessageGroupDbList = getMessageGroupListFromCursor(mDbUtils.execQuery("select * from " + "MessageGroupDb" + " where " +
                    "uid" + " = " + userId + 
                    " and " + "type" + " = " + 2 +
                    " order by " + "recentMsgTime" + " desc" +
                    " limit(" + count + ")"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "getRecentUserMsgGroupList,msgList:" + userMessageGroupDbList);

        return userMessageGroupDbList;
    }

    @Override
    public List<MessageGroupDb> getUserMsgGroupList(int userId, int count, long beforeTime) {
        if (mDbUtils == null || userId == 0) {
            return null;
        }

        if (count <= 0) {
            return null;
        }

        if (beforeTime <= 0) {
            return null;
        }

        AppLog.d(TAG, "getUserMsgGroupList,userId:" + userId);
        AppLog.d(TAG, "getUserMsgGroupList,count:" + count);
        AppLog.d(TAG, "getUserMsgGroupList,beforeTime:" + beforeTime);

        List<MessageGroupDb> userMessageGroupDbList = null;
        try {
            userMessageGroupDbList = mDbUtils.findAll(Selector.from(MessageGroupDb.class)
                    .where("uid", "=", userId)
                    .and("recentMsgTime", "<", beforeTime)
                    .and("type", "=", 2)
                    .orderBy("recentMsgTime", true).limit(count));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "getUserMsgGroupList,msgList:" + userMessageGroupDbList);

        return userMessageGroupDbList;
    }

    @Override
    public int getAllUnreadUserMsgCount(int userId) {
        return getAllUnreadUserMsgCount(userId, 2);
    }
    /**
     * Shared by the user (type 2) and system (type 1) counts. It counts by loading every matching
     * row and taking the list size, so the work grows with the number of unread rows; bad input or
     * an error gives 0.
     */
    private int getAllUnreadUserMsgCount(int userId,int peerType) {
        if (mDbUtils == null) {
            AppLog.e(TAG, "getAllUnreadUserMsgCount,param error.");
            return 0;
        }

        if (userId == 0) {
            AppLog.e(TAG, "getAllUnreadUserMsgCount,param error.");
            return 0;
        }

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = mDbUtils.findAll(Selector.from(MessageDb.class)
                    .where("uid", "=", userId)
                    .and("isReaded", "=",false)
                    .and("type", "=", peerType));
            AppLog.d(TAG, "getAllUnreadUserMsgCount,msgList:" + messageDbList);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (messageDbList == null) {
            AppLog.d(TAG, "getAllUnreadUserMsgCount,msgList:" + messageDbList);
            return 0;
        }

        AppLog.d(TAG, "getAllUnreadUserMsgCount,msgList.size():" + messageDbList.size());
        return messageDbList.size();
    }
    
    /**
	 *	获取指定uid的消息条数
	 * */
    @Override
    public int getUserMsgNum(int userId) {
        // Counts every type 2 message of the user across all conversations, including drafts and
        // messages already read, by loading them and taking the size.
        if (mDbUtils == null) {
            AppLog.e(TAG, "getUserMsgNum,param error.");
            return 0;
        }

        if (userId == 0) {
            AppLog.e(TAG, "getUserMsgNum,param error.");
            return 0;
        }

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = mDbUtils.findAll(Selector.from(MessageDb.class)
                    .where("uid", "=", userId)
                    .and("type", "=", 2));
            AppLog.d(TAG, "getUserMsgNum,msgList:" + messageDbList);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (messageDbList == null) {
            AppLog.d(TAG, "getUserMsgNum,msgList:" + messageDbList);
            return 0;
        }

        AppLog.d(TAG, "getUserMsgNum,msgList.size():" + messageDbList.size());
        return messageDbList.size();
    }

    /**
	 *	获取指定uid的消息组条数
	 * */
    @Override
    public int getUserMsgGroupNum(int userId) {
        // Counts the user's type 2 group rows the same way; it returns 0 on a null handle, a uid
        // of 0 or a failed query.
        if (mDbUtils == null) {
            AppLog.e(TAG, "getUserMsgGroupNum,param error.");
            return 0;
        }

        if (userId == 0) {
            AppLog.e(TAG, "getUserMsgGroupNum,param error.");
            return 0;
        }

        List<MessageGroupDb> userMsgGroupList = null;
        try {
        	userMsgGroupList = mDbUtils.findAll(Selector.from(MessageGroupDb.class)
                    .where("uid", "=", userId)
                    .and("type", "=", 2));
        	
        	AppLog.d(TAG, "getUserMsgGroupNum,msgList:" + userMsgGroupList);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (userMsgGroupList == null) {
            AppLog.d(TAG, "getUserMsgGroupNum,msgList:" + userMsgGroupList);
            return 0;
        }

        AppLog.d(TAG, "getUserMsgGroupNum,msgList.size():" + userMsgGroupList.size());
        return userMsgGroupList.size();
    }

    @Override
    public int getUnreadUserMsgCount(int userId, int peerAppType, int peerId) {
        if (mDbUtils == null) {
            AppLog.e(TAG, "getUnreadUserMsgCount,param error.");
            return 0;
        }

        if (userId == 0) {
            AppLog.e(TAG, "getUnreadUserMsgCount,param error.");
            return 0;
        }

        List<MessageDb> messageDbList = null;
        try {
            messageDbList = mDbUtils.findAll(Selector.from(MessageDb.class)
                    .where("uid", "=", userId)
                    .and("tid", "=", peerId)
                    .and("peerAppType", "=", peerAppType)
                    .and("isReaded", "=",false)
                    .and("type", "=", 2));
            AppLog.d(TAG, "getUnreadUserMsgCount,msgList:" + messageDbList);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (messageDbList == null) {
            AppLog.d(TAG, "getUnreadUserMsgCount,msgList:" + messageDbList);
            return 0;
        }

        AppLog.d(TAG, "getUnreadUserMsgCount,msgList.size():" + messageDbList.size());
        return messageDbList.size();
    }

    @Override
    public boolean saveOrUpdateUserMsgGroup(MessageDb newMsg) {
        return saveOrUpdateMsgGroup(newMsg);
    }
    
    /**
     * Finds the group row for the message's self uid, peer uid and own type; peerAppType is not
     * part of this key, unlike the message queries. If no row exists, the factory builds one from
     * the message; otherwise the message is copied into the first row. The message needs a
     * non-empty id and a non-zero peer uid, and a null factory result or a DbException returns
     * false.
     */
    private boolean saveOrUpdateMsgGroup(MessageDb newMsg) {
        if (mDbUtils ==  null || newMsg == null
                || TextUtils.isEmpty(newMsg.getId()) || newMsg.getPeerUid() == 0) {
            AppLog.e(TAG, "saveOrUpdateMsgGroup,param error.newMessageDb:" + newMsg);
            return false;
        }

        List<MessageGroupDb> userMessageGroupDbList = null;
        try {
            userMessageGroupDbList = mDbUtils.findAll(Selector.from(MessageGroupDb.class)
                    .where("uid", "=", newMsg.getSelfUid())
                    .and("tid", "=", newMsg.getPeerUid())
                    .and("type", "=", newMsg.getType()));
            AppLog.d(TAG, "saveOrUpdateMsgGroup,msgList:" + userMessageGroupDbList);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        MessageGroupDb messageGroupDb;
        if (userMessageGroupDbList == null || userMessageGroupDbList.size() == 0) {
            messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(newMsg.getSelfUid(), newMsg.getPeerUid(),newMsg);
        } else {
            // If several rows match the key, only the first one found is updated.
            messageGroupDb = userMessageGroupDbList.get(0);
            MessageGroupDbFactory.copyUserMessageDb(messageGroupDb, newMsg);
        }
        AppLog.d(TAG, "saveOrUpdateMsgGroup,messageGroupDb:" + messageGroupDb);

        if (messageGroupDb == null) {
            AppLog.e(TAG, "saveOrUpdateMsgGroup,messageGroupDb:" + messageGroupDb);
            return false;
        }

        try {
            mDbUtils.saveOrUpdate(messageGroupDb);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean deleteUserMsgGroup(String messageId) {
        if (mDbUtils == null || TextUtils.isEmpty(messageId)) {
            AppLog.e(TAG, "deleteUserMsgGroup,param error.");
            return true;
        }

        try {
            MessageGroupDb messageGroupDb = mDbUtils.findById(MessageGroupDb.class, messageId);
            if (messageGroupDb != null) {
                deleteUserMsgs(messageGroupDb.getUid(),messageGroupDb.getPeerAppType(), messageGroupDb.getPeerUid());
            }

            mDbUtils.deleteById(MessageGroupDb.class, messageId);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public MessageGroupDb getUserMsgGroupDb(int userId, int peerId) {
        return getMsgGroupDb(userId, peerId, 2);
    }

    /**
     * Sorting ascending with limit 1 means that if more than one row matches, the one with the
     * smallest recentMsgTime is returned. A zero user or peer id, no match or an error gives null.
     */
    private MessageGroupDb getMsgGroupDb(int userId, int peerId, int peerType) {
        if (mDbUtils == null || userId == 0 || peerId == 0) {
            return null;
        }

        AppLog.d(TAG, "getUserMsgGroupDb,userId:" + userId);

        List<MessageGroupDb> userMessageGroupDbList = null;
        try {
            userMessageGroupDbList = mDbUtils.findAll(Selector.from(MessageGroupDb.class)
                    .where("uid", "=", userId)
                    .and("tid", "=", peerId)
                    .and("type", "=", peerType)
                    .orderBy("recentMsgTime", false).limit(1));
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "getUserMsgGroupDb,msgList:" + userMessageGroupDbList);

        if (userMessageGroupDbList != null && userMessageGroupDbList.size() != 0) {
            return userMessageGroupDbList.get(0);
        }

        return null;
    }

    @Override
    public int getAllUnreadSysMsgCount(int userId) {
        return getAllUnreadUserMsgCount(userId, 1);
    }

    @Override
    public boolean saveOrUpdateSysMsgGroup(MessageDb newSysMsg) {
        saveOrUpdateMsg(newSysMsg);
        return saveOrUpdateMsgGroup(newSysMsg);
    }

    @Override
    public MessageGroupDb getSysMsgGroupDb(int userId, int peerId) {
        return getMsgGroupDb(userId, peerId, 1);
    }
}
