/*
 * Handles JPush broadcasts for the teacher app. On registration it caches the registration ID,
 * tags the device with the app version name and uploads the ID, saving success or failure in
 * Prefs. Custom messages are read for a numeric type code and sent to handlers for online state,
 * login on another device, call statistics, and system or appointment notices. Connection changes
 * are timed through a timestamp kept in Prefs. Each handler reads the context that onReceive first
 * stores in mContext, and the notice handlers save to the database, update unread counts,
 * rebroadcast inside the app and post notifications.
 */
package com.elberel.teacher.funchat.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.StringUtil;
import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageDbFactory;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.main.myenum.State;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.NotifyMSG;
import com.elberel.teacher.funchat.net.entity.Tconline;
import com.elberel.teacher.funchat.net.task.SendJPushinfo;
import com.elberel.teacher.funchat.notify.Appointment_MSGActivity;
import com.elberel.teacher.funchat.notify.Notify_MSGActivity;
import com.elberel.teacher.funchat.notify.myenum.NotifyType;
import com.elberel.teacher.funchat.push.MsgNotificationControl;
import com.elberel.teacher.funchat.push.data.OtherLoginInfo;
import com.elberel.teacher.funchat.push.data.TxSelfMessage;
import com.elberel.teacher.funchat.push.data.UserCalllInfo;
import com.elberel.teacher.funchat.push.util.SelfMsgHlper;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushMessageReceiver extends BroadcastReceiver {
    
    private static final String TAG = "JPushMessageReceiver";
    /**
     * Custom action that only re-uploads the cached registration ID. It skips the tag update that
     * a fresh registration also performs.
     */
    public static final String ACTION_RE_REGISTER_JPUSH = "action.re.register.jpush";
    private Handler handler;

    /**
     * Completion callback for the SendJPushinfo upload. It stores true on success and false on
     * failure, so the latest outcome overwrites any earlier one.
     */
    private ILoadingFinish lodingFinish = new ILoadingFinish() {

        @Override
        public void onLoadingSuccess(String taskName, Object object) {
            AppLog.d(
                    TAG,
                    "onLoadingSuccess taskName:" + taskName + " object:"
                            + object);
            Prefs.getInstance().saveIsJPushInfoSuccess(true);
        }

        @Override
        public void onLoadingFail(String taskName, CError error) {
            AppLog.d(
                    TAG,
                    "onLoadingFail taskName:" + taskName + " code"
                            + error.getmErrorCode() + " error:"
                            + error.getmErrorDes());
            Prefs.getInstance().saveIsJPushInfoSuccess(false);
        }

    };
    /**
     * Set at the start of every onReceive and read by the message handlers, which take no context
     * parameter, so they depend on onReceive having stored it.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.d(TAG, "onReceive .. in ..");
        mContext = context;
        String action = intent.getAction();
        // A null or empty action is only logged. Because each constant is the receiver of equals,
        // such an action then fails every check and lands in the unhandled branch.
        if(action == null || action.isEmpty()){
            AppLog.e(TAG, "JPush action == null || action.isEmpty");
        }
        AppLog.d(TAG, "JPush action:" + action);
        Bundle bundle = intent.getExtras();
        
        // Dispatch is by action. The notification-received, notification-opened and rich-push
        // actions are only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            AppLog.d(TAG, "JPush 收到了注册消息,携带数据:" + printBundle(bundle));
            handleRegisterNotify(intent, context);
        } else if(ACTION_RE_REGISTER_JPUSH.equals(action)) {
            Log.d(TAG, "JPush ACTION_RE_REGISTER_JPUSH");
            sendJPushId();
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            AppLog.d(TAG, "JPush 收到了自定义消息,携带数据:" + printBundle(bundle));
            handleRecvMessage(bundle, context);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            AppLog.d(TAG, "JPush 收到了通知,携带数据:" + printBundle(bundle));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            AppLog.d(TAG, "JPush 用户点击打开了通知,携带数据:" + printBundle(bundle));
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
            AppLog.d(TAG, "JPush 媒体数据通知,携带数据:" + printBundle(bundle));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            // Measures how long the JPush connection was down. The first disconnect stores a
            // timestamp, and a later connect logs the elapsed time and resets the stored value to
            // 0. For example, a drop at 1000 ms and a reconnect at 4500 ms logs 3500ms. Repeated
            // disconnects keep the first timestamp because the stored value is no longer 0.
            boolean connected = intent.getBooleanExtra(
                    JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            AppLog.e(TAG, "JPush 连接变化, connected:" + connected);
            long changeTime = Prefs.getInstance().getJpushContectChangeTime();
            if(changeTime == 0 && false == connected){
                Prefs.getInstance().setJpushContectChangeTime(System.currentTimeMillis());
            } else if(changeTime != 0 && true == connected){
                long useTime = System.currentTimeMillis() - changeTime;
                // A zero or negative difference, such as after the device clock moves backwards,
                // is logged as an error instead of a duration.
                if(useTime > 0){
                    AppLog.d(TAG, "JPush 长连接服务恢复用时 : " + useTime + "ms");
                } else {
                    AppLog.d(TAG, "JPush 长连接服务恢复用时 : Error ");
                }
                Prefs.getInstance().setJpushContectChangeTime(0);
            }
        } else {
            AppLog.d(TAG, "JPush Unhandled action:" + action);
        }
    }

    /**
     * The registration ID is read from JPush rather than from the intent extras and cached on the
     * application object, where sendJPushId picks it up.
     */
    private void handleRegisterNotify(Intent intent, Context context) {
        AppLog.d(TAG, "handleRegisterNotify 携带数据：" + printBundle(intent.getExtras()));
        String regId = JPushInterface.getRegistrationID(context);
        FunChatTeacherApplication.getInstance().setJpushId(regId);
        AppLog.d(TAG, "handleNotificationNofity 极光的的注册ID: " + regId);
        registerAndSet(context);
    }

    /**
     * Builds a log string with one line per key. Values are read with getString, so non-string
     * values appear as null.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
        }
        return sb.toString();
    }
    
    
    /**
     * Replaces the device's JPush tags with one tag, the app version name, and then uploads the
     * registration ID. The null callback means the tag result is not observed.
     */
    private void registerAndSet(Context context) {
        AppLog.d(TAG, "registerAndSet");
        Set<String> tag = new HashSet();
        tag.add(SystemUtils.getAppVersionName(context));
        JPushInterface.setTags(context, tag, null);
        sendJPushId();
    }
    
    /**
     * Uploads whatever ID the application object currently holds. On the re-register path, that is
     * the value last cached by handleRegisterNotify, if any.
     */
    private void sendJPushId(){
        AppLog.d(TAG, "sendJPushId");
        String jpushId = FunChatTeacherApplication.getInstance().getJpushId();
        SendJPushinfo jpushinfo = new SendJPushinfo(lodingFinish, jpushId);
        jpushinfo.request();
    }
    
    /**
     * The payload string sits in EXTRA_EXTRA. SelfMsgHlper first reads only its type code, and
     * handleMsg then parses the same string again with the parser for that type.
     */
    private void handleRecvMessage(Bundle bundle, Context context) {
        String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "handleRecvMessage extraStr:" + extraStr);
        int type = SelfMsgHlper.parseMsgType(extraStr).type;
        handleMsg(type, extraStr);
    }
    
    /**
     * Maps the numeric type to a parser and a handler. Types 9 and 12 share the notice parser and
     * are told apart only by the type passed to handleSystemNotify.
     */
    private void handleMsg(int type, String msg) {
        TxSelfMessage<NotifyMSG> notifyPushBean = null;
        switch (type) {
            case 10:
                TxSelfMessage<Tconline> tconline = SelfMsgHlper.parseOnLineState(msg);
                BugTagsLog.d(TAG, "handleMsg,TYPE_ONLINE_STATE,tconline:"+tconline);
                handleOffLine(tconline);
                break;
            case 7:
                TxSelfMessage<OtherLoginInfo> otherLoginInfo = SelfMsgHlper.parseOtherLoginInfoMsg(msg);
                AppLog.d(TAG, "handleMsg,otherLoginInfo:" + otherLoginInfo);
                handleOtherLoginInfoMsg(otherLoginInfo);
                break;
            case 6:
                TxSelfMessage<UserCalllInfo> userCall = SelfMsgHlper.parseUserCalllInfoMsg(msg);
                AppLog.d(TAG, "handleMsg,userCalllInfo:" + userCall);
                handleUserCalllInfoMsg(userCall);
                break;
            case 9:
                notifyPushBean = SelfMsgHlper.parseNotifyPushMsg(msg);
                AppLog.d(TAG, "handleMsg, notifyPushBean:" + notifyPushBean);
                handleSystemNotify(9, notifyPushBean);
                break;
            case 12:
                notifyPushBean = SelfMsgHlper.parseNotifyPushMsg(msg);
                AppLog.d(TAG, "handleMsg, appointmentMsg:" + notifyPushBean);
                handleSystemNotify(12, notifyPushBean);
                break;
            default:
                // Other message types (including 1 and 4) need no handling here
                break;
        }
    }
    
    /**
     * The checks run in order, so the splash and login checks only matter when isTopApp is false.
     * If the app is in front, a login dialog is shown at once. If the splash or login screen is on
     * top, nothing is done. Otherwise the other-login flag is saved, the user is marked offline
     * and stopJustTalkServer is called.
     */
    private void handleOtherLoginInfoMsg(TxSelfMessage<OtherLoginInfo> otherLoginInfo) {
        AppLog.d(TAG, "handleOtherLoginInfoMsg");
        boolean isTop = SystemUtils.isTopApp("com.elberel.teacher.funchat", mContext);
        if (isTop) {
            AppLog.e(TAG, "handleVideoRequestMsg Application is top");
            FunChatTeacherApplication.getInstance().showLoginDialog(R.string.other_device_login, true);
        } else if (SystemUtils.isTopActivity("com.elberel.teacher.funchat.login.SplashActivity", mContext)){
            AppLog.e(TAG, "handleVideoRequestMsg SplashActivity is top");
        } else if (SystemUtils.isTopActivity("com.elberel.teacher.funchat.login.LoginActivity", mContext)) {
            AppLog.e(TAG, "handleVideoRequestMsg LoginActivity is top");
        } else {
            AppLog.e(TAG, "handleVideoRequestMsg Application is not top");
            Prefs.getInstance().saveOtherLogin(true);
            Prefs.getInstance().setOnline(false);
            FunChatTeacherApplication.getInstance().stopJustTalkServer();
        }
    }
    
    /**
     * Updates the stored rating and total online time from the call info. Each value is saved and
     * announced by broadcast only when it is non-zero, so a zero leaves the stored value
     * untouched.
     */
    private void handleUserCalllInfoMsg(TxSelfMessage<UserCalllInfo> userCalllInfo){
        AppLog.d(TAG, "handleCancelVideoMsg");
        if(userCalllInfo == null){
            AppLog.d(TAG,"handleCancelVideoMsg userCalllInfo == null");
            return;
        }
        if(userCalllInfo.data  == null){
            AppLog.d(TAG,"handleCancelVideoMsg userCalllInfo.data == null");
            return;
        }
        // The star string is converted with putFloat, and a result of 0 counts as no update.
        float star = StringUtil.putFloat(userCalllInfo.data.star);
        if(star != 0){
            Prefs.getInstance().saveStar(star);
            BroadCastReceiverUtil.sendBroadcast(mContext, "com.elberel.teacher.funchat.PROFILE_STAR_CHANGED");
        }
        
        if(userCalllInfo.data.total_online != 0){
            Prefs.getInstance().saveTotaltime(userCalllInfo.data.total_online);
            BroadCastReceiverUtil.sendBroadcast(mContext, "com.elberel.teacher.funchat.PROFILE_TIME_CHANGED");
        }
    }
    
    /**
     * Handles a system notice (type 9) or an appointment notice (type 12). Only text or image
     * content with non-empty text is saved, counted as unread and rebroadcast. The id, title and
     * target activity switch to the appointment values only inside that branch. Any other content
     * still yields a notification, with empty text and the system values.
     */
    private void handleSystemNotify(int type, TxSelfMessage<NotifyMSG> notifyPushBean) {
        if (notifyPushBean == null || notifyPushBean.data == null) {
            AppLog.d(TAG, "handleSystemNotify videoReqInfo == null || videoReqInfo.data == null");
            return;
        }
        
        boolean isNewGroup = false;
        
        // Every system notice reuses id 257, so each new one replaces the previous notification.
        // Appointment notices switch to 258.
        int requestId = 0x0101;//257
        String title = mContext.getString(R.string.app_name);
        Class className = Notify_MSGActivity.class ;
        
        String content = "";
        int contentType = notifyPushBean.data.content_type;
        if(contentType == NotifyType.MSG.getType() || contentType == NotifyType.IMAGE.getType()){
            if(!TextUtils.isEmpty(notifyPushBean.data.content)){
                content = notifyPushBean.data.content;
                if(type == 9){
                    // The count is read before addUnReadMsg increments it, so the prefix excludes
                    // this notice. With 2 earlier unread notices the text starts with (2 unread),
                    // while 1 earlier notice gives no prefix.
                    if(Prefs.getInstance().getUnReadCount(contentType) > 1){
                        content = "("+Prefs.getInstance().getUnReadCount(contentType)+" unread)  "+content;
                    }
                    MessageDb message = MessageDbFactory.createFromSystemTextMessageDb(Prefs.getInstance().getLoginUID(), 9, notifyPushBean.data.create_time, notifyPushBean.data.content);
                    //保存到数据库
                    DataBaseHelperManager.getInstance().getSysMsgDbHelper().saveOrUpdateSysMsgGroup(message);
                    Prefs.getInstance().addUnReadMsg(notifyPushBean.data.content_type, 1);
                    
                } else {
                    requestId = 0x0102;//258
                    title = mContext.getString(R.string.appointment_assistant);
                    className = Appointment_MSGActivity.class;
                    if(Prefs.getInstance().getUnReadAppointmentCount() > 1){
                        content = "("+Prefs.getInstance().getUnReadAppointmentCount()+" unread)  "+content;
                    }
                    // The group lookup runs before the save, so isNewGroup reports whether a group
                    // with id -2 existed for the logged-in user before this notice.
                    isNewGroup = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
                            .getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), -2) == null;

                    MessageDb message = MessageDbFactory.createFromSystemTextMessageDb(Prefs.getInstance().getLoginUID(), 12, notifyPushBean.data.create_time, notifyPushBean.data.content);
                    DataBaseHelperManager.getInstance().getSysMsgDbHelper().saveOrUpdateSysMsgGroup(message);
                    
                    Prefs.getInstance().addUnreadAppointment(1);
                    
                }
                // The in-app broadcast is sent only when the content type is text or image and the
                // text is non-empty.
                sendNotifyBroadcast(type, notifyPushBean,isNewGroup);
            }
        }
        
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Takes the top activity of the foreground task. An empty task list leaves componentInfo
        // null, and the notification is then always posted.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = null;
        if(!taskInfo.isEmpty()){
            componentInfo = taskInfo.get(0).topActivity;
        }
        
        //System notify content, app is notify messageActivity, not need create other notify
        if(type == 9 && componentInfo != null && componentInfo.getClassName().equals(Notify_MSGActivity.class.getName())
                && (contentType == NotifyType.MSG.getType() || contentType == NotifyType.IMAGE.getType())) {
            // A text or image system notice that arrives while Notify_MSGActivity is on top posts
            // no notification. Its data has already been saved and broadcast above.
            return;
        }
        
        Intent intent = new Intent(mContext, className); 
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the app_name resource id. FLAG_UPDATE_CURRENT updates the extras of
        // an existing matching PendingIntent instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification.Builder(mContext)    
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .getNotification();

        // Assigning flags replaces any flags the builder set. AUTO_CANCEL removes the notification
        // when it is tapped, and only sound is taken from the defaults.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
                    
        // The notification passes through inDefaultChannel before posting. The id chosen above
        // decides which earlier notice it replaces.
        notifyMgr.notify(requestId, MsgNotificationControl.inDefaultChannel(mContext, notification));
    }
    
    /**
     * Copies the notice fields into a bundle with a fixed type value of 8. Type 9 is sent as
     * NOTIFY_RECEIVED and any other type as APPOINTMENT_RECEIVED.
     */
    private void sendNotifyBroadcast(int type, TxSelfMessage<NotifyMSG> notifyPushBean, boolean isNewGroup) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 8);
        bundle.putInt("contentType", notifyPushBean.data.content_type);
        bundle.putString("content", notifyPushBean.data.content);
        bundle.putString("url", notifyPushBean.data.url);
        bundle.putString("pic", notifyPushBean.data.pic);
        bundle.putLong("createTime", notifyPushBean.data.create_time);
        bundle.putBoolean("isNewGroup", isNewGroup);
        if(type == 9){
            BroadCastReceiverUtil.sendBroadcast(mContext, "com.elberel.teacher.funchat.NOTIFY_RECEIVED", bundle);
        }else{
            BroadCastReceiverUtil.sendBroadcast(mContext, "com.elberel.teacher.funchat.APPOINTMENT_RECEIVED", bundle);
        }
    }
    
    /**
     * Acts only on offline reports. When last_online_type is not 2, a check flag is set and
     * MainActivity is either asked by broadcast to check, if it is on top, or opened from a
     * notification that shows the server's reason. When last_online_type is 2, only STATE_OFFLINE
     * is broadcast.
     */
    private void handleOffLine(TxSelfMessage<Tconline> tconline){
        if(tconline == null){
            return;
        }
        BugTagsLog.d(TAG, "handleOffLine..");
        if(tconline.data.is_online == State.OFF_LINE.getState() && tconline.data.last_online_type != 2){
            ActivityManager mActivityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager
                    .getRunningTasks(1);
            ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;
            BugTagsLog.d(TAG, "handleOffLine..");
            // The flag is set before the branch, so it is stored on both the broadcast path and
            // the notification path.
            Prefs.getInstance().setCheckOnlineState(true);
            if(componentInfo != null && componentInfo.getClassName().equals(MainActivity.class.getName())){
                BroadCastReceiverUtil
                        .sendBroadcast(mContext,
                                "com.elberel.teacher.funchat.action.check.online");
                BugTagsLog.d(TAG, "handleOffLine,notice MainActivity to check..");
            }else{
                Intent intent = new Intent(mContext, MainActivity.class); 
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(
                        mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                
                Notification notification = new Notification.Builder(mContext)    
                        .setSmallIcon(R.drawable.ic_launcher)    
                        .setContentTitle(mContext.getString(R.string.app_name))    
                        .setContentText(tconline.data.reason)
                        .setContentIntent(contentIntent)  
                        .getNotification();
                notification.flags = Notification.FLAG_AUTO_CANCEL;  
                // The fixed id 0x0140 differs from the notice ids, so this notification neither
                // replaces them nor is replaced by them. Unlike the notices, it sets no sound
                // default.
                notifyMgr.notify(0x0140, MsgNotificationControl.inDefaultChannel(mContext, notification));
                
                BugTagsLog.d(TAG, "handleOffLine,send notification..");
            }
        }else if(tconline.data.is_online == State.OFF_LINE.getState() && tconline.data.last_online_type == 2){
            BugTagsLog.d(TAG, "handleOffLine,notice server to check..");
            BroadCastReceiverUtil
                    .sendBroadcast(mContext,
                            "com.elberel.teacher.funchat.STATE_OFFLINE");
        }
    }
}
