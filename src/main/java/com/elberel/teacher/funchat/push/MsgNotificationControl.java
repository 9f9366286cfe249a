/*
 * Turns an incoming inbox message into a system notification. The public sendNotification picks
 * the text to show, then the private overload builds the notification. It drops the notification
 * entirely when do-not-disturb mode is on and the current time is inside the saved window.
 * Otherwise it chooses sound and vibration from saved preferences, depending on whether the app is
 * in the foreground, and attaches a tap action chosen by message type. inDefaultChannel is applied
 * last so the notification has a channel on API 26 and above, and the notification manager is
 * fetched once and kept in a field.
 */
package com.elberel.teacher.funchat.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.message.MessageGroupActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.views.SelectTimeViewHelper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 收件箱消息通知控制
 */
public class MsgNotificationControl {
    private static final String TAG = "MsgNotificationControl";
    private NotificationManager mNotificationManager;//通知管理器

    /**
     * 处理消息通知
     *
     * @param messageDb
     */
    public void sendNotification(MessageDb messageDb) {
        String str = messageDb.getContent();
        String content = "";
        // Style 2 marks an image message, whose text is replaced by a localized placeholder; any
        // other style shows the stored content unchanged.
        if (messageDb != null && messageDb.getStyle() == 2) {
            //图片消息
            content = FunChatTeacherApplication.getInstance().getString(R.string.message_image);
        } else {
            content = str;
        }
        sendNotification(messageDb.getTitle(), content,messageDb);
    }

    /**
     * 是否在免打扰时间段
     *
     * @return
     */
    private boolean isInNoDisturbTime() {
        boolean result = false;
        /*
         * 1.根据开始时间,结束时间,判断现在是否在免打扰时间段
         * 2.开始时间大于等于结束时间,时间段跨过午夜
         *   开始时间小于结束时间,获取其之间的时间段
         */
        Prefs prefs = Prefs.getInstance();
        String beginTime = prefs.getNoDistrubBeginTime();
        String endTime = prefs.getNoDistrubEndTime();
        // Each bound is a stored string that Prefs splits into hour, minute and a unit. A unit
        // equal to SelectTimeViewHelper.units[1] moves the hour 12 ahead, so 9 becomes 21, which
        // puts the bounds on the same 24-hour scale as the clock read below.
        int beginHour = prefs.getHour(beginTime);
        int beginMinute = prefs.getMinute(beginTime);
        String beginUnit = prefs.getUnit(beginTime);
        AppLog.d(TAG, "isInNoDisturbTime,beginHour:" + beginHour);
        AppLog.d(TAG, "isInNoDisturbTime,beginMinute:" + beginMinute);
        AppLog.d(TAG, "isInNoDisturbTime,beginUnit:" + beginUnit);
        //转化为24小时制的开始时间小时数
        if (SelectTimeViewHelper.units[1].equals(beginUnit)) {
            //设置的是下午
            beginHour += 12;
            AppLog.d(TAG, "isInNoDisturbTime,change beginHour:" + beginHour);
        }

        int endHour = prefs.getHour(endTime);
        int endMinute = prefs.getMinute(endTime);
        String endUnit = prefs.getUnit(endTime);
        AppLog.d(TAG, "isInNoDisturbTime,endHour:" + endHour);
        AppLog.d(TAG, "isInNoDisturbTime,endMinute:" + endMinute);
        AppLog.d(TAG, "isInNoDisturbTime,endUnit:" + endUnit);
        //转化为24小时制的结束时间小时数
        if (SelectTimeViewHelper.units[1].equals(endUnit)) {
            //设置的是下午
            endHour += 12;
            AppLog.d(TAG, "isInNoDisturbTime,change endHour:" + endHour);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getDefault());
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone, matching the converted bounds.
        int timeHour = calendar.get(Calendar.HOUR_OF_DAY);
        int timeMinute = calendar.get(Calendar.MINUTE);
        AppLog.d(TAG, "isInNoDisturbTime,timeHour:" + timeHour);
        AppLog.d(TAG, "isInNoDisturbTime,timeMinute:" + timeMinute);

        //开始时间、结束时间与当前时间都相同
        if (beginHour == endHour
                && endHour == timeHour
                && beginMinute == endMinute
                && endMinute == timeMinute) {
            // When begin equals end, this check covers that exact minute and the wrapping branch
            // below covers every other minute, so the window spans the whole day: 10:30 to 10:30
            // gives true at 10:29, 10:30 and 15:00.
            AppLog.d(TAG, "isInNoDisturbTime,isInNoDisturbTime:" + true);
            return true;
        }
        /*
         * 开始小时数大于等于结束小时数,时间段在当天的23:59-明天00:00之间
         * 开始小时数等于结束小时数,开始分钟数大于结束分钟数,时间段同上
         * */
        if (beginHour >= endHour
                && (beginHour != endHour || beginMinute >= endMinute)) {

            // Wrapping window, also used for equal hours with a later begin minute such as 10:30
            // to 10:10. The 23:59 and 00:00 bounds always hold, so the result is true when now is
            // strictly after begin or strictly before end. For 22:00 to 07:00 it is true at 23:30
            // and 06:59, and false at 22:00, 07:00 and 12:00.
            if (
                //现在时间在 开始时间-当天23:59之间
                    (timeHour >= beginHour
                            && (timeHour != beginHour || timeMinute > beginMinute))
                            && (timeHour <= 23
                            && (timeHour != 23 || timeMinute <= 59))
                            ||//现在时间在明天00:00-结束时间之间
                            (timeHour >= 0
                                    && (timeHour != 0 || timeMinute >= 0))
                                    && (timeHour <= endHour
                                    && (timeHour != endHour || timeMinute < endMinute))
                    ) {
                AppLog.d(TAG, "isInNoDisturbTime,isInNoDisturbTime:" + true);
                result = true;
                return result;
            }
        } else {//开始小时数小于结束小时数,时间段在当天的00:00-23:59之间
            // Same-day window: true only when now is strictly after begin and strictly before end,
            // so 09:00 to 17:30 is true at 12:00 and false at 09:00 and at 17:30.
            if ((timeHour >= beginHour
                    && (timeHour != beginHour || timeMinute > beginMinute))
                    && (timeHour <= endHour
                    && (timeHour != endHour || timeMinute < endMinute))) {
                AppLog.d(TAG, "isInNoDisturbTime,isInNoDisturbTime:" + true);
                result = true;
                return result;
            }
        }
        AppLog.d(TAG, "isInNoDisturbTime,isInNoDisturbTime:" + false);
        result = false;
        return result;
    }

    /**
     * 发送通知
     *
     * @param title
     * @param content
     */
    private void sendNotification(String title, String content,MessageDb messageDb) {
        // The manager is looked up on the first send only and kept in the field for later ones.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) FunChatTeacherApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Context context = FunChatTeacherApplication.getInstance();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        // The builder starts with lights as its only default. Each later setDefaults replaces the
        // whole mask instead of adding to it, so any branch below that calls it drops the lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        //设置下拉通知子页面信息及icon
        mBuilder.setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        //是否处于免打扰模式
        boolean isInNoDisturbMode = Prefs.getInstance().isNoDisturbModeOpen();

        // The mode switch and the time window must both hold to suppress the notice. The window is
        // computed only when the mode is on, and when both hold nothing is posted.
        if (isInNoDisturbMode && isInNoDisturbTime()) {
            //当前是免打扰时段
            AppLog.d(TAG, "sendNotification,in NoDisturbMode now ");
            return;
        }

        boolean isAppForground = SystemUtils.isTopApp(FunChatTeacherApplication.getInstance().getPackageName(), FunChatTeacherApplication.getInstance());
        // In the foreground the notification is still posted below, but with no title or text,
        // since only the background branch sets them; the vibrate preference alone decides whether
        // its defaults become vibrate.
        if (isAppForground) {
            AppLog.d(TAG, "sendNotification,isAppForground true");
            //应用在前台而且设置了震动,震动提醒
            boolean isMsgShockOpen = Prefs.getInstance().isMsgShockOpen();
            if (isMsgShockOpen) {
                mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        } else {
            //设置通知栏的标题内容
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content);
            mBuilder.setAutoCancel(true);

            //是否开启了消息提示音
            boolean isMsgVoiceOpen = Prefs.getInstance().isMsgVoiceOpen();
            //是否开启了消息震动
            boolean isMsgShockOpen = Prefs.getInstance().isMsgShockOpen();

            // The two preferences pick one of four masks: sound and vibrate, sound only, vibrate
            // only, or 0, which turns every default alert off.
            if (isMsgVoiceOpen) {
                //开启了声音
                if (isMsgShockOpen) {
                    //震动
                    AppLog.d(TAG, "sendNotification,DEFAULT_ALL");
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                } else {
                    AppLog.d(TAG, "sendNotification,DEFAULT_SOUND");
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                }
            } else {
                if (isMsgShockOpen) {
                    AppLog.d(TAG, "sendNotification,DEFAULT_VIBRATE");
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                } else {
                    AppLog.d(TAG, "sendNotification,0");
                    mBuilder.setDefaults(0);
                }
            }
        }

        /*
         * 点击通知时的动作
         * */
        Intent intent;
        // Type 2 opens the chat with the sender, passing uid, nickname, avatar, CyvaBex id and ucid
        // as extras. Type 1 and every other type open the message group list.
        if (messageDb.getType() == 1) {
            intent = new Intent(
                    FunChatTeacherApplication.getInstance(), MessageGroupActivity.class);
        } else if(messageDb.getType()==2){
            intent = new Intent(
                    FunChatTeacherApplication.getInstance(), ChatActivity.class);
            intent.putExtra("chat_pear_uid", messageDb.getPeerUid());
            intent.putExtra("chat_pear_nickname", messageDb.getFromNickName());
            intent.putExtra("chat_pear_avatar", messageDb.getAvatarUrl());
            intent.putExtra("chat_pear_cyvabexId", messageDb.getFromId());
            // The ucid is looked up from the sender's id while the notification is built, so the
            // tap carries the value found at that moment.
            intent.putExtra("chat_peer_ucid", CyvabexDataHelper.getUcidByCyvabexId(messageDb.getFromId()));

            BugTagsLog.d(TAG,"sendNotification,messageDb.getPeerUid():"+messageDb.getPeerUid());
            BugTagsLog.d(TAG,"sendNotification,messageDb.getFromNickName():"+messageDb.getFromNickName());
            BugTagsLog.d(TAG,"sendNotification,messageDb.getAvatarUrl():"+messageDb.getAvatarUrl());
        }else{
            intent = new Intent(
                    FunChatTeacherApplication.getInstance(), MessageGroupActivity.class);
        }
        // The notification id is also the request code, so each notification keeps its own
        // PendingIntent and extras.
        int notifyId = (int) System.currentTimeMillis();
        // The id is the current millisecond time cut to its low 32 bits, so it can be negative.
        // Two notifications in the same millisecond share it, and the later one replaces the
        // earlier, with FLAG_UPDATE_CURRENT also replacing the extras of the shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(FunChatTeacherApplication.getInstance(),
                notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        //发送通知
        mNotificationManager.notify(notifyId, inDefaultChannel(context, mBuilder.build()));
    }

    /**
     * API 26+ posts a notification only in a channel, so this puts it in the "default" one. The
     * channel is created each time; creating an existing channel again is allowed and keeps its
     * current settings.
     */
    public static Notification inDefaultChannel(Context context, Notification notification) {
        // Below API 26 there are no channels, so the notification is returned as built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return notification;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("default", "默认通知", NotificationManager.IMPORTANCE_HIGH));
        // recoverBuilder turns the finished notification back into a framework builder, so the
        // channel id can be added after NotificationCompat has built it.
        return Notification.Builder.recoverBuilder(context, notification).setChannelId("default").build();
    }
}
