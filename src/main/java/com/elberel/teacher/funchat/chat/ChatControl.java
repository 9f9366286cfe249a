/*
 * Runs one-to-one chat: it sends text and picture messages through the MtcIm calls, stores each
 * message and its conversation group through DataBaseHelperManager, and reports every change to
 * three listener lists. An outgoing message is saved with state 2 and kept in mSendingMsg under a
 * cookie until a send-ok or send-fail local broadcast moves it to state 3 or 4. An incoming
 * message arrives as a local broadcast whose JSON user data carries sender id, nickname, avatar
 * and type. It is stored, marked read when that peer's chat screen is in front, announced to
 * listeners, and shown as a notification unless a call is in progress. registerReceivers must run
 * before results or incoming messages can be handled, and registerChatMsgCallback sets curPeerId,
 * the one peer treated as open. Static helpers scale a picked image and JPEG-compress it into
 * thumbnail and large files.
 */
package com.elberel.teacher.funchat.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.AppUtils;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.chat.intf.IChatMsgGroupListener;
import com.elberel.teacher.funchat.chat.intf.IChatMsgListener;
import com.elberel.teacher.funchat.chat.intf.IChatMsgReceiveListener;
import com.elberel.teacher.funchat.chatmini.MiniChatActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.database.msg.MessageGroupDbFactory;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.GetCheckImageTask;
import com.elberel.teacher.funchat.push.MsgNotificationControl;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.QiniuUploadUtils;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 处理聊天相关逻辑
 * 
 *
 */
public class ChatControl {
	private static final String TAG = "ChatControl";
	/**
	 * Maps each send cookie to the message passed to MtcIm.Mtc_ImSendText. An entry is added just
	 * before the send call and removed either on an immediate error or by the send-ok or send-fail
	 * receiver, so a result broadcast whose cookie is not here is ignored.
	 */
	private HashMap<Long, MessageDb> mSendingMsg = new HashMap<Long, MessageDb>();
	private static ChatControl mInstance = null;
	/**
	 * Shows the system notification for received messages; notifyMessageDb and no other method
	 * uses it.
	 */
	private MsgNotificationControl msgNotificationControl = null;
	/**
	 * Per-conversation listeners: told of send progress, success and failure, received messages
	 * and video calls. ArrayList keeps duplicates, so a listener registered twice is called twice
	 * and must be unregistered twice.
	 */
	private List<IChatMsgListener> mChatMsgListener = new ArrayList<IChatMsgListener>();
	/**
	 * Conversation-list listeners; the boolean they receive is true when the message created a new
	 * group rather than updating one.
	 */
	private List<IChatMsgGroupListener> mChatMsgGroupListener = new ArrayList<IChatMsgGroupListener>();
	/**
	 * Receive-only listeners, called by notifyMessageDb after the per-conversation listeners and
	 * before the group listeners.
	 */
	private List<IChatMsgReceiveListener> mChatMsgReceiveListeners = new ArrayList<IChatMsgReceiveListener>();
	private HashMap<Long, Boolean> mIsThumbHashmap = new HashMap<Long, Boolean>();
	/**
	 * Peer uid of the chat currently open, or 0. Only one is tracked: a later
	 * registerChatMsgCallback overwrites it and any unregister resets it. Received messages and
	 * call entries from this peer are marked read while a chat screen is in front.
	 */
	private int curPeerId = 0;

	/**
	 * File name prefixes for generated large and thumbnail images; createBigThumbImageFile strips
	 * them from a source name, and the text receiver names downloaded thumbnails with THUMB_PRE.
	 */
	private static final String BIG_PRE = "big_";
	private static final String THUMB_PRE = "thumb_";
	
	private static final String TEACHER_PRE = "t";

	private ChatControl() {
		msgNotificationControl = new MsgNotificationControl();
	}

	/**
	 * Lazily creates the single shared instance; the lock covers only creation, and no other
	 * method in this class takes it.
	 */
	public static synchronized ChatControl getInstance() {
		if (mInstance == null) {
			mInstance = new ChatControl();
		}
		return mInstance;
	}

	/**
	 * 请求服务端消息缓存
	 * 
	 * @param context
	 */
	public void requestMsgs(Context context) {
		MtcIm.Mtc_ImRefresh(0, "");
	}

	/**
	 * 注册消息回调
	 * 
	 * @param listener
	 * @param peerId
	 */
	public void registerChatMsgCallback(IChatMsgListener listener, int peerId) {
		if (listener != null) {
			this.mChatMsgListener.add(listener);
		}
		// The peer id is recorded even when listener is null.
		this.curPeerId = peerId;
	}

	/**
	 * @param listener
	 */
	public void unRegisterChatMsgCallback(IChatMsgListener listener) {
		if (listener != null) {
			this.mChatMsgListener.remove(listener);
		}
		// Reset no matter which listener is removed, so unregistering any per-conversation
		// listener clears the open peer.
		this.curPeerId = 0;
	}

	public void registerChatMsgReceiveLinstener(IChatMsgReceiveListener listener) {
		if (listener != null) {
			this.mChatMsgReceiveListeners.add(listener);
		}
	}

	public void unRegisterChatMsgReceiveLinstener(IChatMsgReceiveListener listener) {
		if (listener != null) {
			this.mChatMsgReceiveListeners.remove(listener);
		}
	}

	/**
	 * @param listener
	 */
	public void registerChatMsgGroupCallback(IChatMsgGroupListener listener) {
		if (listener != null) {
			this.mChatMsgGroupListener.add(listener);
		}
	}

	/**
	 * @param listener
	 */
	public void unRegisterChatMsgGroupCallback(IChatMsgGroupListener listener) {
		if (listener != null) {
			this.mChatMsgGroupListener.remove(listener);
		}
	}

	/**
	 * 发送普通文字消息
	 * 
	 * @param textMsg
	 */
	public void sendTextMsg(MessageDb textMsg) {
		// A missing message, id or content is reported as a send failure; when textMsg itself is
		// null the listeners receive null.
		if (textMsg == null || TextUtils.isEmpty(textMsg.getId()) || TextUtils.isEmpty(textMsg.getContent())) {
			BugTagsLog.d(TAG, "sendTextMsg,textMsg:" + textMsg);
			noticeSendFail(textMsg);
			return;
		}
		BugTagsLog.d(TAG, "sendTextMsg,textMsg:" + textMsg);
		// 是否是普通文字消息
		if (textMsg.getStyle() != 1) {
			BugTagsLog.d(TAG, "sendTextMsg,it is not textMsg..");
			noticeSendFail(textMsg);
			return;
		}
		String myAvatarPicPath = Prefs.getInstance().getAvatar();
		BugTagsLog.d(TAG, "sendTextMsg,myAvatarPicPath:" + myAvatarPicPath);
		String myAvatarName = "";
		if (!TextUtils.isEmpty(myAvatarPicPath)) {
			myAvatarPicPath = myAvatarPicPath.replace("://", "");
			BugTagsLog.d(TAG, "sendTextMsg,myAvatarPicPath:" + myAvatarPicPath);
			if (!TextUtils.isEmpty(myAvatarPicPath)) {
				int idx0 = myAvatarPicPath.indexOf("/");
				myAvatarName = myAvatarPicPath.substring(idx0);
				BugTagsLog.d(TAG, "sendTextMsg,myAvatarName:" + myAvatarName);
			}
		}
		// 构造JSON数据
		JSONObject dataJsonObject = new JSONObject();
		try {
			// These keys are read back by getFromUserDataObject on the receiving side; msg_type 1
			// selects the text branch there.
			dataJsonObject.put(KEY_UID, textMsg.getFromId());
			dataJsonObject.put(KEY_NICKNAME, textMsg.getFromNickName());
			dataJsonObject.put(KEY_AVATAR_NAME, myAvatarName);
			dataJsonObject.put(KEY_MESSAGE_TYPE, textMsg.getStyle());// 1:普通文字；2：图片

		} catch (JSONException e) {
			// 数据构造错误，认为消息发送失败..
			e.printStackTrace();
			noticeSendFail(textMsg);
			return;
		}
		BugTagsLog.d(TAG, "sendTextMsg,dataJsonObject.toString():" + dataJsonObject.toString());
		// 更新数据库,同时更新UI
		textMsg.setState(2);
		// 尝试发送消息
		String destUri = MtcUser.Mtc_UserFormUri(3, textMsg.getToId());
		// The payload JSON is stored as a string under MtcImUserDataKey; the text receiver reads a
		// string under that same key from the broadcast and parses it again.
		JSONObject userDataObject = new JSONObject();
		try {
			userDataObject.put("MtcImUserDataKey", dataJsonObject.toString());
		} catch (JSONException e) {
			// 数据构造错误，认为消息发送失败..
			e.printStackTrace();
			noticeSendFail(textMsg);
			return;
		}
		String userData = userDataObject.toString();
		BugTagsLog.d(TAG, "sendTextMsg,userIdUri:" + destUri);
		BugTagsLog.d(TAG, "sendTextMsg,userDataUri:" + userData);
		// The cookie links the later send-ok or send-fail broadcast back to this message.
		long imSendTextCookie = CookieMaker.getCookie();
		BugTagsLog.d(TAG, "sendTextMsg,cookie:" + imSendTextCookie);
		// 获取消息组
		MessageGroupDb oriMessageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), textMsg.getPeerUid());
		MessageGroupDb messageGroupDb = null;
		// Reuse the conversation group for the login uid and this peer, or build a new one. A null
		// result from either factory counts as a send failure, and nothing is stored.
		if (oriMessageGroupDb == null) {
			messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(textMsg.getSelfUid(), textMsg.getPeerUid(),
					textMsg);
		} else {
			messageGroupDb = MessageGroupDbFactory.updateUserMessageDb(oriMessageGroupDb, textMsg);
		}
		if (messageGroupDb == null) {
			// 更新组数据库出错，认为消息发送失败..
			noticeSendFail(textMsg);
			return;
		}
		// 更新数据库
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(textMsg);
		// Both rows are written with state 2 before the send, so the UI shows the message as
		// sending even if the send then fails.
		DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(textMsg);
		// 更新ui
		List<IChatMsgGroupListener> callbacks = null;
		callbacks = this.mChatMsgGroupListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgGroupListener listener : callbacks) {
				// The first argument is true when this message created the group.
				listener.onTextReceive(oriMessageGroupDb == null, messageGroupDb, this.curPeerId);
			}
		}

		// Stored before the send call so that a result broadcast arriving at once still finds the
		// message.
		mSendingMsg.put(imSendTextCookie, textMsg);
		// The text body is the message content; sender details travel only in userData.
		int ret = MtcIm.Mtc_ImSendText(imSendTextCookie, destUri, textMsg.getContent(), userData);
		// A non-ZOK return means the message never left: the cookie is dropped and the stored rows
		// are rewritten with state 4.
		if (ret != MtcConstants.ZOK) {
			mSendingMsg.remove(imSendTextCookie);
			BugTagsLog.d(TAG, "sendTextMsg,ret:" + ret);
			// 发送不成功
			textMsg.setState(4);
			DataBaseHelperManager.getInstance().getUserMsgDbHelper().updateUserMsgState(textMsg.getId(),
					textMsg.getState());
			DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(textMsg);
			noticeSendFail(textMsg);
		}
	}

	/**
	 * 开始发送消息通知
	 * 
	 * @param mMessage
	 */
	public void noticeSendStart(MessageDb mMessage) {
		List<IChatMsgListener> callbacks = null;
		callbacks = this.mChatMsgListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgListener listener : callbacks) {
				listener.onSendStart(mMessage);
			}
		}
	}

	/**
	 * 消息发送失败通知
	 * 
	 * @param textMsg
	 */
	public void noticeSendFail(MessageDb textMsg) {
		List<IChatMsgListener> callbacks = null;
		callbacks = this.mChatMsgListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgListener listener : callbacks) {
				listener.onSendFail(textMsg);
			}
		}
	}

	/**
	 * 发送图片消息：先上传缩略图和原图，图片鉴别通过后再发送
	 * 
	 * @param fileMessageDb
	 */
	public void sendFile(final MessageDb fileMessageDb) {
		// Besides id and target, a local file path is required; the thumbnail path is not checked
		// here and goes straight to the first upload.
		if (fileMessageDb == null || TextUtils.isEmpty(fileMessageDb.getId())
				|| TextUtils.isEmpty(fileMessageDb.getToId()) || TextUtils.isEmpty(fileMessageDb.getLocalFilePath())) {
			BugTagsLog.e(TAG, "sendFile,fileMessageDb:" + fileMessageDb);
			noticeSendFail(fileMessageDb);
			return;
		}
		BugTagsLog.d(TAG, "sendFile,fileMessageDb:" + fileMessageDb);
		// 是否是文件消息
		if (fileMessageDb.getStyle() != 2) {
			BugTagsLog.e(TAG, "sendFile,it is not fileMessage..");
			noticeSendFail(fileMessageDb);
			return;
		}

		// 创建图片消息 jsonobject对象
		final JSONObject bmpJSONObject = new JSONObject();
		// Same avatar-name derivation as in sendTextMsg.
		String myAvatarPicPath = Prefs.getInstance().getAvatar();
		String myAvatarName = "";
		if (!TextUtils.isEmpty(myAvatarPicPath)) {
			myAvatarPicPath = myAvatarPicPath.replace("://", "");
			BugTagsLog.d(TAG, "sendTextMsg,myAvatarPicPath:" + myAvatarPicPath);
			if (!TextUtils.isEmpty(myAvatarPicPath)) {
				int idx0 = myAvatarPicPath.indexOf("/");
				myAvatarName = myAvatarPicPath.substring(idx0);
				BugTagsLog.d(TAG, "sendTextMsg,myAvatarName:" + myAvatarName);
			}
		}
		try {
			bmpJSONObject.put(KEY_UID, fileMessageDb.getFromId());
			bmpJSONObject.put(KEY_NICKNAME, fileMessageDb.getFromNickName());
			bmpJSONObject.put(KEY_AVATAR_NAME, myAvatarName);
			// Type 2 is fixed here to match the style check above.
			bmpJSONObject.put(KEY_MESSAGE_TYPE, 2);// 1:普通文字；2：图片
		} catch (JSONException e1) {
			e1.printStackTrace();
			noticeSendFail(fileMessageDb);
			return;
		}
		// Runs as a chain: thumbnail upload, then original upload, then a server image check, and
		// the IM send happens only after a passing check. Each step starts from the success
		// callback of the one before, so a failed step stops everything after it.
		QiniuUploadUtils.uploadPic(fileMessageDb.getLocalThumbPicPath(), new CallBack() {
			@Override
			public void onSuccess(final UploadCallRet ret) {
				// Upload key of the thumbnail, later sent as thumb_pic.
				final String thumbKey = ret.getKey();
				QiniuUploadUtils.uploadPic(fileMessageDb.getLocalFilePath(), new CallBack() {
					@Override
					public void onSuccess(final UploadCallRet ret) {
						// Upload key of the original picture; this key is what the image check
						// examines and it is later sent as original_pic.
						final String picKey = ret.getKey();
						new GetCheckImageTask(picKey, new ILoadingFinish() {

							@Override
							public void onLoadingSuccess(String url, Object data) {
								// data is the check result as a Boolean; a null result sends
								// nothing and reports nothing.
								if (data != null) {
									if ((Boolean) data) {
										AppLog.d(TAG, "鉴别通过");
										try {
											// The picture keys are added to the shared JSON object
											// only after the check passes, so a rejected picture
											// never carries them.
											bmpJSONObject.put(KEY_THUMB_PIC, thumbKey);
											bmpJSONObject.put(KEY_ORIGINAL_PIC, picKey);
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										JSONObject userDataObject = new JSONObject();
										try {
											userDataObject.put("MtcImUserDataKey", bmpJSONObject.toString());
										} catch (JSONException e) {
											return;
										}
										String imSendUserData = userDataObject.toString();
										AppLog.d(TAG, "sendFile,userDataWithThumb:" + imSendUserData);
										// From here the flow mirrors sendTextMsg: state 2, group
										// lookup or creation, save, group listeners, then the send
										// with 'pic' as the text body and the picture keys inside
										// the user data.
										fileMessageDb.setState(2);
										String destUri = MtcUser.Mtc_UserFormUri(3, fileMessageDb.getToId());
										AppLog.d(TAG, "sendFile,userUri:" + destUri);
										// 获取消息组
										MessageGroupDb oriMessageGroupDb = DataBaseHelperManager.getInstance()
												.getUserMsgGroupDbHelper().getUserMsgGroupDb(
														Prefs.getInstance().getLoginUID(), fileMessageDb.getPeerUid());
										MessageGroupDb messageGroupDb = null;
										if (oriMessageGroupDb == null) {
											messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(
													fileMessageDb.getSelfUid(), fileMessageDb.getPeerUid(),
													fileMessageDb);
										} else {
											messageGroupDb = MessageGroupDbFactory
													.updateUserMessageDb(oriMessageGroupDb, fileMessageDb);
										}
										if (messageGroupDb == null) {
											// 更新组数据库出错，认为消息发送失败..
											return;
										}
										// 更新数据库
										DataBaseHelperManager.getInstance().getUserMsgDbHelper()
												.saveOrUpdateUserMsg(fileMessageDb);
										DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
												.saveOrUpdateUserMsgGroup(fileMessageDb);
										// 更新ui
										List<IChatMsgGroupListener> callbacks = null;
										callbacks = mChatMsgGroupListener;
										if (callbacks != null && callbacks.size() > 0) {
											for (IChatMsgGroupListener listener : callbacks) {
												listener.onTextReceive(oriMessageGroupDb == null, messageGroupDb,
														curPeerId);
											}
										}

										// 发送图片消息
										long sendImMsgcookie = CookieMaker.getCookie();
										// Registered before the send so a quick result broadcast
										// can find the message.
										mSendingMsg.put(sendImMsgcookie, fileMessageDb);
										int ret = MtcIm.Mtc_ImSendText(sendImMsgcookie, destUri, "pic",
												imSendUserData);

										// 消息发送失败
										if (ret != MtcConstants.ZOK) {
											// On an immediate failure the whole message row is
											// saved with state 4, whereas sendTextMsg updates only
											// the state column.
											mSendingMsg.remove(sendImMsgcookie);
											fileMessageDb.setState(4);
											DataBaseHelperManager.getInstance().getUserMsgDbHelper()
													.saveOrUpdateUserMsg(fileMessageDb);
											DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
													.saveOrUpdateUserMsgGroup(fileMessageDb);
											// 通知发送失败
											noticeSendFail(fileMessageDb);
										}
									} else {
										// A rejected picture only shows a toast; no listener is
										// called.
										AppLog.d(TAG, "鉴别不通过");
										ToastUtils.show(FunChatTeacherApplication.getInstance(), "Image violation");
									}
								}
							}

							@Override
							public void onLoadingFail(String url, CError error) {
								// A failed check request counts as a send failure.
								noticeSendFail(fileMessageDb);
							}
						}).request2(false);
					}

					@Override
					public void onProcess(long current, long total) {
						// Percent of the original upload, e.g. 512 of 2048 bytes gives 25. Only
						// this second upload reports progress; the thumbnail's onProcess is empty.
						int currentProgress = (int) (current * 100.0f / total);
						// 更新数据库,同时更新UI
						fileMessageDb.setState(2);
						fileMessageDb.setProgress(currentProgress);
						// Every progress tick writes the message row with state 2, so the message
						// is stored before the image check has run.
						DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(fileMessageDb);
						AppLog.d(TAG, "mtcImSendingReceiver,mMessage:" + fileMessageDb);
						if (mChatMsgListener != null && mChatMsgListener.size() > 0) {
							for (IChatMsgListener listener : mChatMsgListener) {
								listener.onSending(fileMessageDb, currentProgress);
							}
						}
					}

					@Override
					public void onFailure(CallRet ret) {
						noticeSendFail(fileMessageDb);
					}

					@Override
					public void onStart() {
					}
				});
			}

			@Override
			public void onFailure(CallRet ret) {
				// A thumbnail upload failure stops the chain before the original is uploaded.
				noticeSendFail(fileMessageDb);
			}

			@Override
			public void onProcess(long current, long total) {

			}

			@Override
			public void onStart() {
			}
		});

	}

	/**
	 * 保存编辑中的文字消息，只保存到本地，不发送出去
	 * 
	 * @param mEditTextMsg
	 */
	public void saveEditTextMsg(MessageDb mEditTextMsg) {
		BugTagsLog.d(TAG, "saveEditTextMsg,editTextMessage:" + mEditTextMsg);
		// Only drafts in state 1 are handled; any other state returns without effect.
		if (mEditTextMsg == null || mEditTextMsg.getState() != 1) {
			return;
		}
		// 获取消息组
		MessageGroupDb curMessageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), mEditTextMsg.getPeerUid());
		MessageGroupDb messageGroupDb = null;
		if (curMessageGroupDb == null) {
			messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(mEditTextMsg.getSelfUid(),
					mEditTextMsg.getPeerUid(), mEditTextMsg);
		} else {
			messageGroupDb = MessageGroupDbFactory.updateUserMessageDb(curMessageGroupDb, mEditTextMsg);
		}
		if (messageGroupDb == null) {
			// 更新组数据库出错，认为消息保存失败..
			return;
		}
		BugTagsLog.d(TAG, "saveEditTextMsg,oriMessageGroupDb:" + curMessageGroupDb);
		// 更新数据库
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(mEditTextMsg);
		DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(mEditTextMsg);
		// 更新ui
		List<IChatMsgGroupListener> callbacks = null;
		callbacks = this.mChatMsgGroupListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgGroupListener listener : callbacks) {
				// Drafts are reported through onEditTextReceive, not onTextReceive.
				listener.onEditTextReceive(curMessageGroupDb == null, messageGroupDb, this.curPeerId);
			}
		}
	}

	/**
	 * 更新编辑中的文字消息
	 * 
	 * @param mEditTextMsg
	 */
	public void reSaveEditTextMsg(MessageDb mEditTextMsg) {
		BugTagsLog.d(TAG, "reSaveEditTextMsg,editTextMessage:" + mEditTextMsg);
		if (mEditTextMsg == null || mEditTextMsg.getState() != 1) {
			return;
		}
		// 设置状态为已读，不要消息提醒
		mEditTextMsg.setReaded(true);
		// 更新数据库
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(mEditTextMsg);
		// No factory call is made here: after saving, the group is re-read, keyed by the message's
		// self uid instead of the login uid, and listeners get false as the new-group flag.
		DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(mEditTextMsg);
		// 更新ui
		MessageGroupDb messageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(mEditTextMsg.getSelfUid(), mEditTextMsg.getPeerUid());
		BugTagsLog.d(TAG, "reSaveEditTextMsg,msgGroup:" + messageGroupDb);
		List<IChatMsgGroupListener> callbacks = null;
		callbacks = this.mChatMsgGroupListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgGroupListener listener : callbacks) {
				listener.onEditTextReceive(false, messageGroupDb, this.curPeerId);
			}
		}
	}

	/**
	 * 清空编辑中的文字消息
	 * 
	 * @param mEditTextMsg
	 */
	public void clearEditTextMsg(MessageDb mEditTextMsg) {
		BugTagsLog.d(TAG, "clearEditTextMsg,editTextMessage:" + mEditTextMsg);
		if (mEditTextMsg == null || mEditTextMsg.getState() != 1) {
			return;
		}
		// 设置状态为已读，不要消息提醒
		mEditTextMsg.setReaded(true);
		// 删除消息
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().deleteUserMsg(mEditTextMsg.getId());
		MessageGroupDb messageGroupDb = null;
		// 获取消息组
		MessageGroupDb oriMessageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), mEditTextMsg.getPeerUid());
		// With no stored group, a group is built from the draft with state 3 only to inform the UI
		// and is never saved. With a stored group, that group is passed on unchanged and is not
		// rewritten here.
		if (oriMessageGroupDb == null) {// 没有消息记录
			// 拼接相应消息，只要组结构，没有保存到数据库
			mEditTextMsg.setState(3);// 清空
			messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(mEditTextMsg.getSelfUid(),
					mEditTextMsg.getPeerUid(), mEditTextMsg);
		} else {
			messageGroupDb = oriMessageGroupDb;
		}
		BugTagsLog.d(TAG, "clearEditTextMsg,messageGroupDb:" + messageGroupDb);
		// 更新ui
		List<IChatMsgGroupListener> callbacks = null;
		callbacks = this.mChatMsgGroupListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgGroupListener listener : callbacks) {
				listener.onEditTextReceive(oriMessageGroupDb == null, messageGroupDb, this.curPeerId);
			}
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param mMessage
	 */
	public void deleteMsg(MessageDb mMessage) {
		BugTagsLog.d(TAG, "deleteMsg,message:" + mMessage);
		if (mMessage == null) {
			return;
		}
		// 设置状态为已读，不要消息提醒
		mMessage.setReaded(true);
		// 删除消息
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().deleteUserMsg(mMessage.getId());
		MessageGroupDb messageGroupDb = null;
		// 获取消息组
		MessageGroupDb oriMessageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), mMessage.getPeerUid());
		// When no group is stored for this peer, an in-memory group is built from the message with
		// empty content, text style and state 3, so the list can show an empty conversation. These
		// setters change the caller's object.
		if (oriMessageGroupDb == null) {// 没有消息记录
			// 拼接相应消息，只要组结构，没有保存到数据库
			mMessage.setContent("");
			mMessage.setStyle(1);
			mMessage.setState(3);// 清空
			messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(mMessage.getSelfUid(),
					mMessage.getPeerUid(), mMessage);
		} else {
			messageGroupDb = oriMessageGroupDb;
		}
		BugTagsLog.d(TAG, "deleteMsg,messageGroupDb:" + messageGroupDb);
		// 更新ui
		List<IChatMsgGroupListener> callbacks = null;
		callbacks = this.mChatMsgGroupListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgGroupListener listener : callbacks) {
				// Deletion is reported through onEditTextReceive, like draft changes.
				listener.onEditTextReceive(oriMessageGroupDb == null, messageGroupDb, this.curPeerId);
			}
		}
	}

	/**
	 * 保存视频通话消息到数据库，显示通知，不发送出去
	 * 
	 * @param peerUid
	 * @param peerCyvabexId
	 * @param peerName
	 * @param peerAvatarId
	 * @param callState
	 * @param callDurationInSecond
	 *            通话时长，秒
	 * @param needTime
	 * @param day
	 * @param time
	 */
	public void noticeVideoCall(int peerUid, String peerCyvabexId, String peerName, String peerAvatarId,
			int callState, long callDurationInSecond, boolean needTime, String day, String time) {
		final MessageDb messageDb;
		// The date goes on a second line, e.g. day 'Mon' and time '10:05' give a new line 'Mon
		// 10:05' with two spaces between them.
		String date = "\n" + day + "  " + time;
		String title = "";
		// States 8, 9 and 10 choose the title; for 9 the duration in seconds is formatted by
		// TimeUtil.getShowHourMinuteSecondEnglish. With any other state the title stays empty
		// unless needTime appends the date line.
		if (callState == 8) {
			title = "Video Chatting";
		} else if (callState == 9) {
			title = "Call Duration " + TimeUtil.getShowHourMinuteSecondEnglish(callDurationInSecond);
		} else if (callState == 10) {
			title = "Call Missed";
		}
		if (needTime) {
			title += date;
		}
		// An empty title, possible only with an unknown state and needTime false, ends the call
		// with nothing saved.
		if (TextUtils.isEmpty(title)) {
			return;
		}
		// 更新数据库,同时更新UI
		messageDb = MessageDbFactory.createVideoCallMessageDb(peerUid, peerCyvabexId, peerName, title, callState,
		        peerAvatarId);

		BugTagsLog.d(TAG, "noticeVideoCalling messageDb:" + messageDb);

		// Call entries follow the same group create-or-update rule as received messages.
		final MessageGroupDb oriMessageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), messageDb.getPeerUid());
		MessageGroupDb messageGroupDb = null;
		if (oriMessageGroupDb == null) {
			messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(messageDb.getSelfUid(),
					messageDb.getPeerUid(), messageDb);
		} else {
			messageGroupDb = MessageGroupDbFactory.updateUserMessageDb(oriMessageGroupDb, messageDb);
		}
		if (messageGroupDb == null) {
			// 更新组数据库出错，认为消息发送失败..
			return;
		}
		// 检查聊天窗口是否在前端显示状态
		if ((AppUtils.isActivityForground(FunChatTeacherApplication.getInstance(), ChatActivity.class.getName())
				|| AppUtils.isActivityForground(FunChatTeacherApplication.getInstance(),
						MiniChatActivity.class.getName()))) {
			// The entry is marked read only when a chat screen is in front and it belongs to this
			// peer; a chat with another peer in front leaves it unread.
			if (curPeerId == messageDb.getPeerUid()) {
				BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver ChatActivity ActivityForground");
				// ChatActivity处于前台显示状态,则认为消息已读，不增加未读标志..
				messageDb.setReaded(true);
			}
		}
		// 更新数据库
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(messageDb);
		DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(messageDb);
		final MessageGroupDb msGd = messageGroupDb;
		// Listeners are called through the application's Handler, while the database writes above
		// run on the caller's thread; the final copy msGd lets the Runnable reach the group.
		FunChatTeacherApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				List<IChatMsgListener> callbacks = null;
				callbacks = mChatMsgListener;
				if (callbacks != null && callbacks.size() > 0) {
					for (IChatMsgListener listener : callbacks) {
						listener.onVideoCall(messageDb);
					}
				}
				// 更新ui
				List<IChatMsgGroupListener> callbacksGroup = null;
				callbacksGroup = mChatMsgGroupListener;
				if (callbacksGroup != null && callbacksGroup.size() > 0) {
					for (IChatMsgGroupListener listener : callbacksGroup) {
						listener.onVideoCallReceive(oriMessageGroupDb == null, msGd, curPeerId);
					}
				}
			}
		});
	}

	// 发送的用户消息Key
	private static final String KEY_UID = "uid";
	/**
	 * JSON keys of the user-data payload. The send methods write them, and getFromUserDataObject
	 * and the picture receiver read them, so a change here must suit both sides.
	 */
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_AVATAR_NAME = "avatar_name";
	private static final String KEY_MESSAGE_TYPE = "msg_type";
	private static final String KEY_THUMB_PIC = "thumb_pic";
	private static final String KEY_ORIGINAL_PIC = "original_pic";

	/**
	 * Sender details decoded from a message's user data. These are inner, non-static classes, so
	 * they are created through an instance, as in getFromUserDataObject.
	 */
	public class UserInfo {
		public String peerCyvabexId;
		public String userNickName;
		public String imgName;
	}

	/**
	 * Adds the message type and the local peer uid mapped from the sender id.
	 */
	public class FromUserInfo extends UserInfo {
		public int msgType;
		public int peerUid;
	}

	/**
	 * 获取回调发送过来的用户上传的自定义用户数据
	 * 
	 * @param userData
	 * @return 解析出的发送方信息，数据为空或解析失败时返回null
	 */
	private FromUserInfo getFromUserDataObject(String userData) {
		if (TextUtils.isEmpty(userData)) {
			BugTagsLog.e(TAG, "getUserDataObject,no userData");
			return null;
		}
		FromUserInfo userInfo = this.new FromUserInfo();
		try {
			JSONObject json = new JSONObject(userData);
			// getString and getInt throw when any of the four keys is missing, which becomes a
			// null return; the picture keys are not read here.
			userInfo.peerCyvabexId = json.getString(KEY_UID);
			userInfo.userNickName = json.getString(KEY_NICKNAME);
			userInfo.imgName = json.getString(KEY_AVATAR_NAME);// 图片名
			userInfo.msgType = json.getInt(KEY_MESSAGE_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
			BugTagsLog.e(TAG, "getUserDataObject,parse userData error..");
			return null;
		}
		// peerUid is filled from the id inside the payload; the text receiver then replaces it
		// with the uid derived from the broadcast URI.
		userInfo.peerUid = CyvabexDataHelper.getPeerUid(userInfo.peerCyvabexId);
		return userInfo;
	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved first. A
	 * separator is appended to the base so a sibling directory does not match, e.g. base '/d/pics'
	 * rejects '/d/pics2/x', and '/d/pics/../x' becomes '/d/x' and is rejected. Any IOException
	 * gives false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Turns a picture name into a download URL. Empty values and absolute http or https URLs come
	 * back unchanged. Anything else gets the prefix from Prefs or, if that is empty, the avatar
	 * URL cut after its last '/', e.g. avatar 'h/dir/a.png' gives prefix 'h/dir/'.
	 */
	private String getImgUrl(String picName) {
		if (TextUtils.isEmpty(picName)) {
			return picName;
		}
		// 检查是否是URL类型，如果是，直接返回
		if (picName.startsWith("http://") || picName.startsWith("https://")) {
			return picName;
		}
		// 图片URL地址前缀
		String imgUrlPrefix = Prefs.getInstance().getImgUrlPreStr();
		if (TextUtils.isEmpty(imgUrlPrefix)) {
			String imgUrlTemp = Prefs.getInstance().getAvatar();
			if (!TextUtils.isEmpty(imgUrlTemp) && imgUrlTemp.contains("/")) {
				imgUrlPrefix = imgUrlTemp.substring(0, imgUrlTemp.lastIndexOf("/") + 1);
			}
		}
		picName = imgUrlPrefix + picName;
		return picName;
	}

	/**
	 * 保存收到的消息并通知UI
	 * 
	 * @param messageDb
	 */
	private void notifyMessageDb(MessageDb messageDb) {
		// Shared tail of every received message: group create or update, read marking, save of
		// both rows, then per-conversation, receive-only and group listeners in that order, then
		// the notification.
		MessageGroupDb oriMessageGroupDb = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
				.getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), messageDb.getPeerUid());
		MessageGroupDb messageGroupDb = null;
		if (oriMessageGroupDb == null) {
			messageGroupDb = MessageGroupDbFactory.createUserMessageGroupDb(messageDb.getSelfUid(),
					messageDb.getPeerUid(), messageDb);
		} else {
			messageGroupDb = MessageGroupDbFactory.updateUserMessageDb(oriMessageGroupDb, messageDb);
		}
		if (messageGroupDb == null) {
			// 更新组数据库出错，认为消息发送失败..
			return;
		}
		// 检查聊天窗口是否在前端显示状态
		if ((AppUtils.isActivityForground(FunChatTeacherApplication.getInstance(), ChatActivity.class.getName())
				|| AppUtils.isActivityForground(FunChatTeacherApplication.getInstance(),
						MiniChatActivity.class.getName()))) {
			// Same read rule as noticeVideoCall: only this peer's chat in front marks the message
			// read.
			if (curPeerId == messageDb.getPeerUid()) {
				BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver ChatActivity ActivityForground");
				// ChatActivity处于前台显示状态,则认为消息已读，不增加未读标志..
				messageDb.setReaded(true);
			}
		}
		// 更新数据库
		DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(messageDb);
		DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().saveOrUpdateUserMsgGroup(messageDb);
		// 更新ui
		List<IChatMsgListener> callbacks = null;
		callbacks = this.mChatMsgListener;
		if (callbacks != null && callbacks.size() > 0) {
			for (IChatMsgListener listener : callbacks) {
				listener.onTextReceive(messageDb);
			}
		}

		List<IChatMsgReceiveListener> receiveListeners = this.mChatMsgReceiveListeners;

		if (receiveListeners != null && receiveListeners.size() > 0) {
			for (IChatMsgReceiveListener listener : receiveListeners) {
				listener.onTextReceive(messageDb);
			}
		}

		// 更新ui
		List<IChatMsgGroupListener> callbacks2 = null;
		callbacks2 = this.mChatMsgGroupListener;
		if (callbacks2 != null && callbacks2.size() > 0) {
			for (IChatMsgGroupListener listener : callbacks2) {
				listener.onTextReceive(oriMessageGroupDb == null, messageGroupDb, this.curPeerId);
			}
		}

		// 根据当前状态决定是否显示消息通知
		if (!FunChatTeacherApplication.isTalking()) {
			// The notification is skipped while FunChatTeacherApplication.isTalking() reports
			// true.
			msgNotificationControl.sendNotification(messageDb);
		}
	}

	/**
	 * A non-null field means that receiver is registered with LocalBroadcastManager;
	 * registerReceivers sets the fields and unregisterReceivers clears them.
	 */
	private BroadcastReceiver mtcImTextDidReceiveReceiver = null;
	private BroadcastReceiver mtcImInfoDidReceiveReceiver = null;
	private BroadcastReceiver mtcImFileDidReceiveReceiver = null;
	private BroadcastReceiver mtcImSendingReceiver = null;
	private BroadcastReceiver mtcImSendOkReceiver = null;
	private BroadcastReceiver mtcImSendDidFailReceiver = null;
	private BroadcastReceiver mtcImFetchingReceiver = null;
	private BroadcastReceiver mtcImFetchOkReceiver = null;
	private BroadcastReceiver mtcImFetchDidFailReceiver = null;

	/**
	 * 注册广播接收器
	 * 
	 * @param context
	 */
	public void registerReceivers(Context context) {
		BugTagsLog.d(TAG, "registerReceivers");
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
		// Each receiver is created and registered only while its field is null, so a second
		// registerReceivers call adds no duplicates.
		if (mtcImTextDidReceiveReceiver == null) {
			mtcImTextDidReceiveReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver,onReceive..");
					String info = null;
					try {
						// extra_info holds a JSON object with the sender URI, the user data and,
						// for text, the message body.
						info = intent.getStringExtra("extra_info");
						JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
						BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver,info:" + info);
						BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver,json:" + json.toString());
						// 用户的URI
						String userIdUri = json.getString("MtcImUserUriKey");
						BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver,userUri:" + userIdUri);

						// 1.用户的Justalk Id
						String cyvabexId = MtcUser.Mtc_UserGetId(userIdUri);
						BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver,peerCyvabexId:" + cyvabexId);
						// 2.用户的自定义扩展数据
						String userData = json.getString("MtcImUserDataKey");
						BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver,userData:" + userData);
						// Null user data or a parse failure drops the message silently.
						final FromUserInfo userInfo = getFromUserDataObject(userData);
						if (userInfo == null || cyvabexId == null) {
							return;
						}
						// The sender is identified by the broadcast URI, not by the user data.
						userInfo.peerUid = CyvabexDataHelper.getPeerUid(cyvabexId);
						// 自己发送的消息不处理
						if (userInfo.peerUid == Prefs.getInstance().getLoginUID()) {
							return;
						}
						// 3.消息类型
						int msgType = userInfo.msgType;
						// 如果发送的用户Id非法，先不处理...
						if (userInfo.peerCyvabexId == null || cyvabexId == null || userInfo.peerCyvabexId.startsWith("t")
								|| userInfo.peerCyvabexId.startsWith("u") || cyvabexId.startsWith("t")
								|| cyvabexId.startsWith("u")) {
							// Ids starting with 't' or 'u', either in the payload or in the URI,
							// are dropped without storing anything.
							return;
						}
						// The user data is parsed a second time to read the picture keys, which
						// FromUserInfo does not carry.
						final JSONObject customDataObject = new JSONObject(userData);

						// 处理图片消息
						if (msgType == 2) {
							// 下载缩略图
							HttpUtils httpUtils = new HttpUtils();
							// The local thumbnail path is the message directory plus THUMB_PRE
							// plus the received key, e.g. key 'k1' gives '<dir>/thumb_k1'. A key
							// that resolves outside that directory, such as one containing '../',
							// ends handling here.
							final String thumbPicPath_receiver = AppContants.APP_MSG_PIC_DIR() + "/" + THUMB_PRE
									+ customDataObject.optString(KEY_THUMB_PIC);
							if (!isInsideDir(AppContants.APP_MSG_PIC_DIR(), thumbPicPath_receiver)) {
								BugTagsLog.e(TAG, "mtcImTextDidReceiveReceiver,invalid thumb_pic:"
										+ customDataObject.optString(KEY_THUMB_PIC));
								return;
							}
							final String finalCyvabexId = cyvabexId;
							// The two flags are xUtils' autoResume true and autoRename false. The
							// message is created only once the thumbnail is on disk, and a failed
							// download records nothing.
							httpUtils.download(getImgUrl(customDataObject.optString(KEY_THUMB_PIC)),
									thumbPicPath_receiver, true, false, new RequestCallBack<File>() {
										@Override
										public void onLoading(long total, long current, boolean isUploading) {
											super.onLoading(total, current, isUploading);
										}

										@Override
										public void onSuccess(ResponseInfo<File> responseInfo) {
											// The original, thumbnail and avatar names all become
											// URLs through getImgUrl; the local thumbnail path is
											// set afterwards.
											final MessageDb mDb = MessageDbFactory.createFromPicMessageDb(
													userInfo.peerUid, finalCyvabexId, userInfo.userNickName,
													getImgUrl(customDataObject.optString(KEY_ORIGINAL_PIC)),
													getImgUrl(customDataObject.optString(KEY_THUMB_PIC)),
													getImgUrl(userInfo.imgName));

											if (mDb != null) {
												// Style 2 makes the stored message a picture
												// message.
												mDb.setStyle(2);
												mDb.setLocalThumbPicPath(thumbPicPath_receiver);
												notifyMessageDb(mDb);
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {

										}
									});

						} else if (msgType == 1) {
							// A text message takes its body from MtcImTextKey in the broadcast,
							// not from the user data; a msgType other than 1 or 2 is ignored.
							String message = json.getString("MtcImTextKey");

							final MessageDb messageDb = MessageDbFactory.createFromTextMessageDb(userInfo.peerUid,
									cyvabexId, userInfo.userNickName, message, getImgUrl(userInfo.imgName));
							BugTagsLog.d(TAG, "mtcImTextDidReceiveReceiver messageDb:" + messageDb);
							notifyMessageDb(messageDb);
						}
					} catch (JSONException e) {
						// A missing key anywhere above ends handling with only a stack trace.
						e.printStackTrace();
					}
				}
			};
			// The action strings here must match the names the IM layer broadcasts for received
			// text, info and send results.
			bManager.registerReceiver(mtcImTextDidReceiveReceiver, new IntentFilter("MtcImTextDidReceiveNotification"));
		}
		if (mtcImInfoDidReceiveReceiver == null) {
			mtcImInfoDidReceiveReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BugTagsLog.d(TAG, "mtcImInfoDidReceiveReceiver ");
				}
			};
			bManager.registerReceiver(mtcImInfoDidReceiveReceiver, new IntentFilter("MtcImInfoDidReceiveNotification"));
		}

		if (mtcImSendOkReceiver == null) {
			mtcImSendOkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BugTagsLog.d(TAG, "mtcImSendOkReceiver");
					// Looks the message up by cookie; an unknown or already removed cookie, or the
					// default -1, finds nothing and is ignored.
					long cookie = intent.getIntExtra("extra_cookie", -1);
					MessageDb mMessage = mSendingMsg.get(cookie);
					BugTagsLog.d(TAG, "mtcImSendOkReceiver,mMessage:" + mMessage);
					if (mMessage == null) {
						return;
					}
					mSendingMsg.remove(cookie);
					// 更新数据库,同时更新UI
					mMessage.setState(3);// 发送成功
					// Progress 100 completes picture messages whose upload progress was stored
					// earlier.
					mMessage.setProgress(100);
					// Only the message row is saved; the group row is not rewritten on success.
					DataBaseHelperManager.getInstance().getUserMsgDbHelper().saveOrUpdateUserMsg(mMessage);
					List<IChatMsgListener> callbacks = null;
					callbacks = mChatMsgListener;
					if (callbacks != null && callbacks.size() > 0) {
						for (IChatMsgListener listener : callbacks) {
							listener.onSendOk(mMessage);
						}
					}
				}
			};
			bManager.registerReceiver(mtcImSendOkReceiver, new IntentFilter("MtcImSendTextOkNotification"));
		}

		if (mtcImSendDidFailReceiver == null) {
			mtcImSendDidFailReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					long cookie = intent.getIntExtra("extra_cookie", -1);
					BugTagsLog.d(TAG, "mtcImSendDidFailReceiver,cookie:" + cookie);
					MessageDb mMessage = mSendingMsg.get(cookie);
					BugTagsLog.d(TAG, "mtcImSendDidFailReceiver,mMessage:" + mMessage);
					if (mMessage == null) {
						return;
					}
					mSendingMsg.remove(cookie);
					// 更新数据库,同时更新UI
					mMessage.setState(4);// 发送不成功
					// Only the state column is updated, as in sendTextMsg's immediate-failure
					// path.
					DataBaseHelperManager.getInstance().getUserMsgDbHelper().updateUserMsgState(mMessage.getId(),
							mMessage.getState());
					List<IChatMsgListener> callbacks = null;
					callbacks = mChatMsgListener;
					if (callbacks != null && callbacks.size() > 0) {
						for (IChatMsgListener listener : callbacks) {
							listener.onSendFail(mMessage);
						}
					}
				}
			};
			bManager.registerReceiver(mtcImSendDidFailReceiver, new IntentFilter("MtcImSendTextDidFailNotification"));
		}
	}

	/**
	 * 销毁广播接收器
	 * 
	 * @param context
	 */
	public void unregisterReceivers(Context context) {
		BugTagsLog.d(TAG, "unregisterReceivers");
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
		// Every receiver field that is set is unregistered and nulled, so a later
		// registerReceivers call registers fresh receivers.
		if (mtcImTextDidReceiveReceiver != null) {
			bManager.unregisterReceiver(mtcImTextDidReceiveReceiver);
			mtcImTextDidReceiveReceiver = null;
		}
		if (mtcImInfoDidReceiveReceiver != null) {
			bManager.unregisterReceiver(mtcImInfoDidReceiveReceiver);
			mtcImInfoDidReceiveReceiver = null;
		}
		if (mtcImFileDidReceiveReceiver != null) {
			bManager.unregisterReceiver(mtcImFileDidReceiveReceiver);
			mtcImFileDidReceiveReceiver = null;
		}
		if (mtcImSendingReceiver != null) {
			bManager.unregisterReceiver(mtcImSendingReceiver);
			mtcImSendingReceiver = null;
		}
		if (mtcImSendOkReceiver != null) {
			bManager.unregisterReceiver(mtcImSendOkReceiver);
			mtcImSendOkReceiver = null;
		}
		if (mtcImSendDidFailReceiver != null) {
			bManager.unregisterReceiver(mtcImSendDidFailReceiver);
			mtcImSendDidFailReceiver = null;
		}
		if (mtcImFetchingReceiver != null) {
			bManager.unregisterReceiver(mtcImFetchingReceiver);
			mtcImFetchingReceiver = null;
		}
		if (mtcImFetchOkReceiver != null) {
			bManager.unregisterReceiver(mtcImFetchOkReceiver);
			mtcImFetchOkReceiver = null;
		}
		if (mtcImFetchDidFailReceiver != null) {
			bManager.unregisterReceiver(mtcImFetchDidFailReceiver);
			mtcImFetchDidFailReceiver = null;
		}
	}

	/**
	 * 根据原始图片生成缩略图和大图文件
	 * 
	 * @param msgType 消息类型
	 * @param oriLocalPath 原始图片地址
	 * @return FileMsgInfo 图片路径，生成失败时返回null
	 */
	public static FileMsgInfo createBigThumbImageFile(int msgType, String oriLocalPath) {
		if (TextUtils.isEmpty(oriLocalPath)) {
			BugTagsLog.d(TAG, "createBigThumbImageFile,oriLocalPath:" + oriLocalPath);
			return null;
		}
		FileMsgInfo fileMsgInfo = new FileMsgInfo();
		String thumbMsgPath = "";
		String bigMsgPath = "";
		// The base name is taken between the last '/' and the last '.'; without a '/' or a
		// non-empty extension both output paths stay empty, nothing can be written, and the method
		// returns null at the existence check.
		int lastSeg = oriLocalPath.lastIndexOf("/");
		int lastPoint = oriLocalPath.lastIndexOf(".");
		if (lastSeg > -1 && lastPoint > lastSeg && lastPoint < oriLocalPath.length() - 1) {
			String name = oriLocalPath.substring(lastSeg + 1, lastPoint);
			BugTagsLog.d(TAG, "createBigThumbImageFile,name:" + name);
			// Stripping the prefixes means a file produced earlier, e.g. 'thumb_ab.jpg', gives the
			// name 'ab' again.
			if (!TextUtils.isEmpty(name) && name.contains(THUMB_PRE)) {
				name = name.replace(THUMB_PRE, "");
				BugTagsLog.d(TAG, "createBigThumbImageFile,replace THUMB_PRE..");
			}
			if (!TextUtils.isEmpty(name) && name.contains(BIG_PRE)) {
				name = name.replace(BIG_PRE, "");
				BugTagsLog.d(TAG, "createBigThumbImageFile,replace BIG_PRE..");
			}
			if (!TextUtils.isEmpty(name) && name.length() > 5) {
				name = name.substring(0, 4);
			}
			BugTagsLog.d(TAG, "createBigThumbImageFile,name:" + name);
			// E.g. '/x/IMG1.png' gives 'IMG1', then '<dir>/thumb_<millis>IMG1.jpg' and
			// '<dir>/big_<millis>IMG1.jpg'; the clock is read separately for each path, so the two
			// values can differ.
			thumbMsgPath = AppContants.APP_MSG_PIC_DIR() + "/" + THUMB_PRE + System.currentTimeMillis() + name
					+ ".jpg";
			bigMsgPath = AppContants.APP_MSG_PIC_DIR() + "/" + BIG_PRE + System.currentTimeMillis() + name + ".jpg";
			BugTagsLog.d(TAG, "createBigThumbImageFile,thumbPath:" + thumbMsgPath);
		}
		Bitmap oriBitmap = null;
		Bitmap msgBitmap = null;

		if ((msgType == 2 && (oriLocalPath.toLowerCase().endsWith(".jpg")
				|| oriLocalPath.toLowerCase().endsWith(".png")) || oriLocalPath.toLowerCase().endsWith(".gif"))) {
			// Targets are pixel counts passed as displayWidth: 160*120 = 19200 for the thumbnail
			// and 1280*720 = 921600 for the large image.
			msgBitmap = createImageBitmap(oriLocalPath, 160 * 120);
			oriBitmap = createImageBitmap(oriLocalPath, 1280 * 720);
		}
		// A file that does not decode leaves a bitmap null and returns null before any file is
		// written.
		if (msgBitmap == null || oriBitmap == null) {
			BugTagsLog.d(TAG, "createBitmap fail...");
			return null;
		}
		// 压缩图片
		compressBmpToFile(msgBitmap, thumbMsgPath, 20);
		compressBmpToFile(oriBitmap, bigMsgPath, 300);
		// The existence of both files is the only success signal, because compressBmpToFile
		// reports write errors by deleting the file.
		if (!new File(thumbMsgPath).exists() || !new File(bigMsgPath).exists()) {
			BugTagsLog.d(TAG, "createBigThumbImageFile,write fail...");
			return null;
		}
		fileMsgInfo.oriLocalPath = bigMsgPath;
		fileMsgInfo.thumbLocalPath = thumbMsgPath;
		BugTagsLog.d(TAG, "saveFile,fileMsgInfo:" + fileMsgInfo);
		return fileMsgInfo;
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes scaled down to
	 * about displayWidth pixels; returns null when the file cannot be decoded.
	 */
	private static Bitmap createImageBitmap(String filedir, int displayWidth) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filedir, op); // 获取尺寸信息

		int h;
		// Sample size is ceil(sqrt(w*h/target)) with integer division inside. E.g. 4000x3000 =
		// 12,000,000 pixels: target 19200 gives 625 and sample 25; target 921600 gives 13, sqrt
		// about 3.6, sample 4.
		if (op.outWidth * op.outHeight > displayWidth) {
			h = (int) Math.ceil(Math.sqrt(op.outWidth * op.outHeight / displayWidth));
		} else {
			h = 1;
		}
		op.inSampleSize = h;
		BugTagsLog.d(TAG, "createImageBitmap,options.inSampleSize=" + op.inSampleSize);
		op.inJustDecodeBounds = false; // 设置成了false,再重新加载一次图片

		bmp = BitmapFactory.decodeFile(filedir, op);
		return bmp;
	}

	/**
	 * 按指定大小压缩图片,并把图片保存到指定的路径
	 * 
	 * @param bmp
	 *            源图片
	 * @param file
	 *            保存路径
	 * @param maxSize
	 *            需要压缩的大小，KB
	 */
	public static void compressBmpToFile(Bitmap bmp, String file, int maxSize) {
		if (bmp == null || TextUtils.isEmpty(file)) {
			return;
		}

		// Starts at quality 100 and lowers it by 10 per pass until the JPEG fits. The check uses
		// whole KB, e.g. 21,000 bytes counts as 20 KB and meets a 20 KB limit.
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		do {
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		} while (baos.toByteArray().length / 1024 > maxSize);
		// The bitmap is recycled here, so the caller must not draw or reuse it after this call.
		bmp.recycle();
		// Write errors are printed and the partial file is deleted, so the caller can see the file
		// is missing.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(file).delete();
		}
	}

}
