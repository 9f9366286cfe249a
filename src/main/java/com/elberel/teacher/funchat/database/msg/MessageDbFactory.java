/*
 * Builds MessageDb rows for text, picture and video-call chat messages and for system or
 * appointment-assistant notices. The public methods read the logged-in user's uid, ucid, nickname
 * and avatar from Prefs. They pass these, with the peer's data, to private builders that fill both
 * sides of the conversation. In the text and picture builders, isSendMsg decides which side is
 * one's own: title, fromId and toId swap with it, so avatarUrl holds the sender's avatar and
 * toAvatarUrl the receiver's. The public methods then set the starting state and read flag, which
 * MessageGroupDbFactory later copies into the conversation summary.
 */
package com.elberel.teacher.funchat.database.msg;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.utils.Prefs;

public class MessageDbFactory {

    /**
     * Used only by the system-message builder, where fromId becomes "t" plus the own uid, e.g.
     * "t42".
     */
    private static final String ME_PRE = "t";//自己前缀

    /**
     * Separates the timestamp from the peer uid in every message id built here. It also prefixes
     * the placeholder peer ids "-1" and "-2" of system notices.
     */
    private static final String PEER_PRE = "u";//对方前缀

    private static final String TAG = "MessageDbFactory";

    public static final boolean IS_TUTOR = true;

    /**
     * 创建文字类消息
     *
     * @param selfUid       自己uid
     * @param ucid          自己ucid
     * @param peerUid       对方uid
     * @param peerId        对方id
     * @param isSendMsg     是否是自己发送出去的
     * @param fromNickName  发送方昵称
     * @param toNickName    接收方昵称
     * @param title         标题
     * @param content       内容
     * @param avatarUrl     发送方头像
     * @param toAvatarUrl   接收方头像
     * @return 消息
     */
    private static MessageDb createTextMessageDb(int selfUid, int ucid, int peerUid,
                                                 String peerId, boolean isSendMsg,
                                                 String fromNickName,
                                                 String toNickName,
                                                 String title, String content,
                                                 String avatarUrl, String toAvatarUrl) {
        // Shared by both public text methods, which pass the already-swapped nickname and avatar
        // arguments. The title set from the title parameter is overwritten in both branches below.
        MessageDb messageDb = new MessageDb();
        messageDb.setTitle(title);
        messageDb.setContent(content);
        messageDb.setCreateTime(System.currentTimeMillis());
        messageDb.setIsSendMsg(isSendMsg);
        // The title is always the peer's nickname. Only the ids swap: the account from
        // getQlCyvabexAccount sits on the own side and peerId on the other.
        if (isSendMsg) {
            messageDb.setTitle(toNickName);
            // The id is own uid, current millis, "u" and peer uid, so selfUid 42, millis 1000 and
            // peerUid 7 give "421000u7". Both branches build it the same way, whatever the
            // direction.
            messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + peerUid);
            messageDb.setPeerUid(peerUid);
            messageDb.setToId(peerId);
            messageDb.setFromId(CyvabexDataHelper.getQlCyvabexAccount(selfUid, ucid));
        } else {
            messageDb.setTitle(fromNickName);
            messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + peerUid);
            messageDb.setPeerUid(peerUid);
            messageDb.setFromId(peerId);
            messageDb.setToId(CyvabexDataHelper.getQlCyvabexAccount(selfUid, ucid));
        }
        // The peer's app type is derived from peerId alone, so it is the same for sent and
        // received messages.
        messageDb.setPeerAppType(CyvabexDataHelper.getPeerAppType(peerId));
        messageDb.setAvatarUrl(avatarUrl);
        // Starts unread; createToTextMessageDb flips this to true for the user's own outgoing
        // text.
        messageDb.setReaded(false);
        messageDb.setSelfUid(selfUid);
        // 2 matches MessageGroupDb.TYPE_USER and 1 below matches STYLE_TXT; these codes are copied
        // into the summary row.
        messageDb.setType(2);//用户消息
        messageDb.setFromNickName(fromNickName);
        messageDb.setToNickName(toNickName);
        messageDb.setStyle(1);//文字
        messageDb.setToAvatarUrl(toAvatarUrl);
        AppLog.d(TAG, "createTextMessageDb,onlineNoticeMessageDb:" + messageDb);
        return messageDb;
    }

    /**
     * 构造一个收到对方发送的消息
     *
     * @param uid         peerUid
     * @param id          对方账号或ucid
     * @param nickName    对方昵称
     * @param content     对方发来的消息
     * @param avatarUrl   对方的头像链接
     * @return 对方发来的消息
     */
    public static MessageDb createFromTextMessageDb(int uid, String id, String nickName,
                                                    String content, String avatarUrl) {
        // For an incoming message the peer is the sender. The peer nickname fills both
        // fromNickName and title, the own Prefs nickname fills toNickName, and the peer avatar
        // goes to avatarUrl with the own avatar as toAvatarUrl.
        MessageDb messageDb = createTextMessageDb(Prefs.getInstance().getLoginUID(),
                Prefs.getInstance().getUCID(), uid, id, false,
                nickName, Prefs.getInstance().getNickname(), nickName, content, avatarUrl,
                Prefs.getInstance().getAvatar());
        if (messageDb != null) {
            // 6 is MessageGroupDb.STATE_RECEIVED; the read flag stays false from the builder.
            messageDb.setState(6);//已收到
        }
        AppLog.d(TAG, "createFromTextMessageDb,fromTextMessageDb:" + messageDb);
        return messageDb;
    }

    /**
     * 构造一个发送给对方的消息
     *
     * @param uid         peerUid
     * @param id          对方账号或ucid
     * @param nickName    对方昵称
     * @param content     发送给对方的消息
     * @param avatarUrl   对方的头像链接
     * @return 发送给对方的消息
     */
    public static MessageDb createToTextMessageDb(int uid, String id, String nickName,
                                                  String content, String avatarUrl) {
        // For an outgoing message the own Prefs nickname and avatar take the sender slots and the
        // peer's nickname and avatar the receiver slots.
        MessageDb messageDb = createTextMessageDb(Prefs.getInstance().getLoginUID(),
                Prefs.getInstance().getUCID(), uid, id, true,
                Prefs.getInstance().getNickname(), nickName, nickName, content,
                Prefs.getInstance().getAvatar(), avatarUrl);
        if (messageDb != null) {
            // 2 is STATE_SENDING; a message the user wrote counts as already read.
            messageDb.setState(2);//正在发送
            messageDb.setReaded(true);
        }
        AppLog.d(TAG, "createToTextMessageDb,toTextMessageDb:" + messageDb);
        return messageDb;
    }

    /**
     * 创建图片消息
     *
     * @param selfUid           自己uid
     * @param ucid              自己ucid
     * @param peerUid           对方uid
     * @param peerId            对方id
     * @param isSendMsg         是否是自己发送出去的
     * @param fromNickName      发送方昵称
     * @param toNickName        接收方昵称
     * @param fileUrl           图片原文件路径
     * @param thumbPicUrl       缩略图路径
     * @param localFilePath     本地图片原文件路径
     * @param localThumbPicPath 本地缩略图路径
     * @param avatarUrl         发送方头像
     * @param toAvatarUrl       接收方头像
     * @return 消息
     */
    private static MessageDb createPicMessageDb(int selfUid, int ucid, int peerUid,
                                                String peerId,
                                                boolean isSendMsg, String fromNickName,
                                                String toNickName, String fileUrl,
                                                String thumbPicUrl, String localFilePath,
                                                String localThumbPicPath,
                                                String avatarUrl, String toAvatarUrl) {
        // Mirrors createTextMessageDb for the ids and sides, but carries remote and local image
        // paths instead of text.
        MessageDb messageDb = new MessageDb();
        messageDb.setCreateTime(System.currentTimeMillis());
        messageDb.setIsSendMsg(isSendMsg);
        if (isSendMsg) {
            messageDb.setTitle(toNickName);
            messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + peerUid);
            messageDb.setPeerUid(peerUid);
            messageDb.setToId(peerId);
            messageDb.setFromId(CyvabexDataHelper.getQlCyvabexAccount(selfUid, ucid));
        } else {
            messageDb.setTitle(fromNickName);
            messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + peerUid);
            messageDb.setPeerUid(peerUid);
            messageDb.setToId(CyvabexDataHelper.getQlCyvabexAccount(selfUid, ucid));
            messageDb.setFromId(peerId);
        }
        messageDb.setPeerAppType(CyvabexDataHelper.getPeerAppType(peerId));
        messageDb.setAvatarUrl(avatarUrl);
        messageDb.setReaded(false);
        messageDb.setSelfUid(selfUid);
        messageDb.setType(2);//用户消息
        messageDb.setFromNickName(fromNickName);
        messageDb.setToNickName(toNickName);
        messageDb.setFileUrl(fileUrl);
        messageDb.setThumbPicUrl(thumbPicUrl);
        messageDb.setLocalFilePath(localFilePath);
        // Content is empty for pictures, so a summary refreshed from a picture message gets an
        // empty recentMsgContent.
        messageDb.setContent("");
        messageDb.setStyle(2);//图片
        messageDb.setLocalThumbPicPath(localThumbPicPath);
        messageDb.setToAvatarUrl(toAvatarUrl);
        AppLog.d(TAG, "createPicMessageDb,onlineNoticeMessageDb:" + messageDb);
        return messageDb;
    }

    /**
     * 构造一个收到对方发送的图片消息
     *
     * @param uid           peerUid
     * @param id            peerId
     * @param nickName      对方昵称
     * @param fileUrl       图片原文件路径
     * @param thumbPicUrl   缩略图路径
     * @param avatarUrl     对方的头像链接
     * @return 对方发来的消息
     */
    public static MessageDb createFromPicMessageDb(int uid, String id, String nickName,
                                                   String fileUrl, String thumbPicUrl,
                                                   String avatarUrl) {
        // Incoming pictures arrive with remote URLs only, so both local paths are passed as empty
        // strings.
        MessageDb messageDb = createPicMessageDb(Prefs.getInstance().getLoginUID(),
                Prefs.getInstance().getUCID(), uid, id, false,
                nickName, Prefs.getInstance().getNickname(), fileUrl,
                thumbPicUrl, "", "", avatarUrl, Prefs.getInstance().getAvatar());
        AppLog.d(TAG, "createFromPicMessageDb,fromPicMessageDb:" + messageDb);
        if (messageDb != null) {
            // 5 is STATE_DOWNLOADING. The log call above runs before this, so the logged message
            // does not yet show this state.
            messageDb.setState(5);//正在下载
        }
        return messageDb;
    }

    /**
     * 构造一个发送给对方的消息
     *
     * @param uid           peerUid
     * @param id            peerId
     * @param nickName      对方昵称
     * @param localFilePath         图片原文件本地路径
     * @param localThumbPicPath     缩略图本地路径
     * @param avatarUrl             对方的头像链接
     * @return 发送给对方的消息
     */
    public static MessageDb createToPicMessageDb(int uid, String id, String nickName,
                                                 String localFilePath, String
                                                         localThumbPicPath,
                                                 String avatarUrl) {
        // Outgoing pictures have only local files so far; fileUrl and thumbPicUrl are passed as
        // null.
        MessageDb messageDb = createPicMessageDb(Prefs.getInstance().getLoginUID(),
                Prefs.getInstance().getUCID(), uid, id,
                true, Prefs.getInstance().getNickname(), nickName, null,
                null, localFilePath, localThumbPicPath,
                Prefs.getInstance().getAvatar(), avatarUrl);
        if (messageDb != null) {
            messageDb.setState(2);//正在发送
            messageDb.setReaded(true);
        }
        AppLog.d(TAG, "createToPicMessageDb,toPicMessageDb:" + messageDb);
        return messageDb;
    }

    /**
     * 构造一个视频通话消息
     *
     * @param uid           对方uid
     * @param id            对方id
     * @param nickName      对方昵称
     * @param content       提示文字
     * @param msgState      消息状态
     * @param avatarUrl     对方头像地址
     * @return 消息
     */
    public static MessageDb createVideoCallMessageDb(int uid, String id, String nickName,
                                                     String content, int msgState,
                                                     String avatarUrl) {
        // Call notices are always built as incoming from the peer, without the isSendMsg swap used
        // by the other builders.
        int selfUid = Prefs.getInstance().getLoginUID();
        //只接受通话中(8)、未接来电(10)、通话结束(9)
        if (msgState != 8 && msgState != 10
                && msgState != 9) {
            // Any state besides 8, 9 or 10 (the STATE_ON_CALL, STATE_CALL_END and STATE_CALL_MISS
            // codes) is logged and gives null, so callers must check the result.
            AppLog.e(TAG, "createVideoCallMessageDb,msgState error.please check.msgState:"
                    + msgState);
            return null;
        }
        MessageDb messageDb = new MessageDb();
        messageDb.setCreateTime(System.currentTimeMillis());
        messageDb.setTitle(nickName);
        // Same id scheme as the other builders, e.g. "421000u7" for selfUid 42, millis 1000 and
        // peer 7.
        messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + uid);
        messageDb.setPeerUid(uid);
        messageDb.setIsSendMsg(false);
        messageDb.setToId(CyvabexDataHelper.getQlCyvabexAccount(selfUid,
                Prefs.getInstance().getUCID()));
        messageDb.setFromId(id);
        messageDb.setAvatarUrl(avatarUrl);
        messageDb.setToAvatarUrl(Prefs.getInstance().getAvatar());
        messageDb.setFromNickName(nickName);
        messageDb.setToNickName(Prefs.getInstance().getNickname());
        messageDb.setSelfUid(selfUid);
        messageDb.setType(2);//用户消息
        messageDb.setFileUrl("");
        messageDb.setThumbPicUrl("");
        messageDb.setLocalFilePath("");
        messageDb.setContent(content);
        messageDb.setStyle(3);//视频通话
        messageDb.setState(msgState);
        messageDb.setPeerAppType(CyvabexDataHelper.getPeerAppType(id));
        // Only a missed call (10) counts as unread; ongoing and ended calls are marked read.
        if (msgState == 10) {
            messageDb.setReaded(false);
        } else {
            messageDb.setReaded(true);
        }
        AppLog.d(TAG, "createVideoCallMessageDb,messageDb:" + messageDb);
        return messageDb;
    }

    /**
     * 构造一个系统消息
     *
     * @param selfUid       自己uid
     * @param msgType       系统消息分类
     * @param createTime    消息发送时间,单位秒
     * @param content       消息内容
     * @return 系统消息
     */
    public static MessageDb createFromSystemTextMessageDb(int selfUid,int msgType,long createTime,String content) {
        // Builds a text notice with a fixed placeholder peer and no real counterpart; selfUid
        // comes from the caller, not Prefs.
        MessageDb messageDb = new MessageDb();
        // createTime arrives in seconds and is stored in milliseconds, so 1500 becomes 1500000.
        messageDb.setCreateTime(createTime*1000);
        // Marked as sent, so a summary built from it takes recentMsgImg from toAvatarUrl, which
        // this method does not set.
        messageDb.setIsSendMsg(true);
        //这部分的系统消息为通用系统消息
        if(msgType == 9) {
            messageDb.setType(1);//系统消息
            messageDb.setTitle("系统消息");
            messageDb.setToNickName("系统消息");
            // Id example: selfUid 42 at millis 1000 gives "421000u-1".
            messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + "-1");
            messageDb.setPeerUid(-1);
            messageDb.setToId(PEER_PRE + "-1");
        } else {
            //预约助手类消息
            messageDb.setType(2);//用户消息
            // Title and receiver name come from a string resource, so the application instance
            // must already exist.
            messageDb.setTitle(FunChatTeacherApplication.getInstance().getString(R.string.appointment_assistant));
            messageDb.setToNickName(FunChatTeacherApplication.getInstance().getString(R.string.appointment_assistant));
            messageDb.setId(selfUid + "" + System.currentTimeMillis() + PEER_PRE + "-2");
            messageDb.setPeerUid(-2);
            messageDb.setToId(PEER_PRE + "-2");
        }
        // fromId here is "t" plus the own uid rather than the CyvabexDataHelper account used by
        // the other builders.
        messageDb.setFromId(ME_PRE + selfUid);
        messageDb.setAvatarUrl("");
        messageDb.setReaded(false);
        messageDb.setSelfUid(selfUid);
        messageDb.setFromNickName(Prefs.getInstance().getNickname());
        messageDb.setFileUrl("");
        messageDb.setThumbPicUrl("");
        messageDb.setLocalFilePath("");
        messageDb.setContent(content);
        messageDb.setStyle(1);//文字
        messageDb.setState(6);//已收到
        AppLog.d(TAG, "createFromSystemTextMessageDb,messageDb:" + messageDb);
        return messageDb;
    }

}
