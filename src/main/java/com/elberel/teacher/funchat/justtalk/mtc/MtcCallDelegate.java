/*
 * Routes call events from the Mtc calling library to the app's call screen and to a service. init
 * registers one local broadcast receiver per event name; each receiver parses the call id and
 * other fields from the JSON in the "extra_info" extra and forwards them to whichever Callback is
 * registered and not finishing. An incoming call is refused as busy when a float-window call is
 * showing or an active screen exists. It is queued in sPendingCall when the registered screen is
 * finishing, and otherwise opened in CallActivity after a permission request; setCallback(null)
 * replays the queue. A PhoneStateListener tracks regular phone calls, and reportCallLog posts call
 * records on a background thread. init must run first, since call, callIncoming and
 * getTermedReason use the context and activity class it sets.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.CallLog;
import com.elberel.teacher.funchat.justtalk.jusdoodle.DoodleDelegate;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.ReportCallLogTask;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.handmark.pulltorefresh.library.internal.CLog;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All state is static, so the class is used without instances. LocalBroadcastManager delivers to
 * its receivers on the main thread, so the handlers below and the sPendingCall queue are touched
 * there, while reportCallLog's request runs on its own thread.
 */
public class MtcCallDelegate {
    private static final String TAG = "MtcCallDelegate";

    /**
     * Set by init and used both to start the call activity and to look up strings; it stays null
     * until init runs.
     */
    public static Context sContext;
    /**
     * Activity started for incoming, referred and outgoing calls; init sets it to CallActivity.
     */
    private static Class<?> sCallActivityClass;
    /**
     * Held weakly so the delegate does not keep the call screen alive; a collected or unset screen
     * reads as null through getCallback.
     */
    private static WeakReference<Callback> sCallback;

    /**
     * Second listener, held weakly like sCallback, that receives only termination and
     * video-receive status events.
     */
    private static WeakReference<ServiceCallback> serCallback;

    /**
     * Each receiver is created and registered once by init; the null checks there keep a repeated
     * init from registering a second copy.
     */
    private static BroadcastReceiver sMtcCallIncomingReceiver;
    private static BroadcastReceiver sMtcCallReferInReceiver;
    private static BroadcastReceiver sMtcCallOutgoingReceiver;
    private static BroadcastReceiver sMtcCallAlertedReceiver;
    private static BroadcastReceiver sMtcCallConnectingReceiver;
    private static BroadcastReceiver sMtcCallTalkingReceiver;
    private static BroadcastReceiver sMtcCallTermedReceiver;
    private static BroadcastReceiver sMtcCallNetworkStatusChangedReceiver;
    private static BroadcastReceiver sMtcCallInfoReceivedReceiver;
    private static BroadcastReceiver sMtcCallVideoReceiveStatusChangedReceiver;
    private static BroadcastReceiver sMtcCallVideoSendAdviceChangedReceiver;
    private static BroadcastReceiver sMtcLogoutedReceiver;
    private static BroadcastReceiver sMtcDidLogoutReceiver;

    /**
     * Keys for extras passed to the call activity. PEER_AVATAR, REMAIN_TIME, CALL_COURSE_ID,
     * CALL_LESSON_TITLE, CALL_COURSE_TITLE, CALL_LSN_DOWNLOADURL, CALL_COURSE_TIME and
     * CALL_ALRET_TIME also name the fields read from an incoming call's user data JSON.
     */
    public static final String IS_CALL_REFERIN = "is_call_referin";
    public static final String VIDEO = "video";
    public static final String PEER_DISPLAY_NAME = "peer_name";
    public static final String NUMBER = "number";
    public static final String DISPLAY_NAME = "name";
    public static final String CALL_ID = "call_id";
    public static final String CALL_ALRET_TIME = "alertTime";
    public static final String PEER_AVATAR = "peer_avatar";
    public static final String REMAIN_TIME = "remain_time";
    public static final String CALL_COURSE_ID = "lsn_id";
    public static final String CALL_COURSE_TITLE = "course_title";
    public static final String CALL_LESSON_TITLE = "lsn_title";
    public static final String CALL_LSN_DOWNLOADURL = "lsn_downloadurl";
    public static final String CALL_COURSE_TIME = "courseTime";
    public static final String STAT_CODE = "stat_code";
    public static final String TERMED_REASON = "term_reason";
    public static final String TERMED = "termed";
    public static final String CALL_COURSE = "course";
    public static final String CALL_CONTACTER = "call_contacter";

    /**
     * Phone state listener created in init and unregistered by destroy.
     */
    private static CallListener sCallListener;
    private static TelephonyManager sTelephonyManager;
    /**
     * True from the moment the phone rings or goes off hook until it returns to idle; written only
     * by CallListener.
     */
    private static boolean sIsInPhoneCall;
    /**
     * Ids of incoming calls held while a finishing call screen is still registered. The list is
     * created on first use and set back to null after setCallback(null) replays it.
     */
    private static ArrayList<Integer> sPendingCall;

    /**
     * Stores the context, starts listening for phone call state, picks the call activity and
     * bitrate mode, then registers the receivers. Most handlers log and return without forwarding
     * anything when parsing fails or a required key is missing; the incoming handler is the
     * exception and proceeds once it has a call id.
     */
    public static void init(Context context) {
        sContext = context;

        sCallListener = new CallListener();
        sTelephonyManager = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays registered until destroy; without it, isInPhoneCall and the phone-call callbacks
        // never change.
        sTelephonyManager.listen(sCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Must be set before any call arrives, since callIncoming, callReferIn and call all start
        // this class.
        setCallActivityClass(CallActivity.class);

        MtcCallDb.Mtc_CallDbSetAnBitrateMode(2);

        // The receivers below are on the in-process local bus, not the system broadcast bus, so
        // only broadcasts sent through LocalBroadcastManager in this process reach them.
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // An incoming call passes four gates in order: a readable call id, no float-window call,
        // no active screen, and no registered screen. The first gate that fails decides whether
        // the call is ignored, refused or queued.
        if (sMtcCallIncomingReceiver == null) {
            sMtcCallIncomingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    // Defaults used when the user data lacks a field: no course, zero times, empty
                    // titles and a null avatar. The call id starts out invalid so that a failed
                    // parse can be detected below.
                    int dwCallId = MtcConstants.INVALIDID;
                    int limitTime = 0;
                    int lesson_id = 0;
                    int course_remain_time = 0;
                    int course_length = 0;
                    String course_title = "";
                    String course_lesson_title = "";
                    String course_dadurl = "";
                    String peerAvatar = null;
                    String jsonString = null;
                    JSONObject json = null;
                    try {
                        // The call id is read first. Once it is set, a failure in any later step
                        // is caught, and the call still proceeds with whatever fields were read
                        // before the failure.
                        String extraInfo = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(extraInfo);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        CallLog.d(TAG, "sMtcCallIncomingReceiver,onReceive");
                        // Reported as type 1 as soon as the id is known and before any busy check,
                        // so refused and queued calls are reported too; callIncoming reports type
                        // 2 later.
                        reportCallLog(dwCallId, 1);

                        CallLog.d(TAG, "sMtcCallIncomingReceiver,EXTRA_INFO:" + extraInfo);
                        jsonString = jsonPerson.getString("MtcUserDataKey");
                        CallLog.d(TAG, "sMtcCallIncomingReceiver,uerDataJsonStr:" + jsonString);
                        CallLog.d(TAG, "sMtcCallIncomingReceiver,dwCallId:" + dwCallId);
                        // Each optional field is read only if its key text appears somewhere in
                        // the user data string; otherwise the default above stays.
                        if (jsonString != null) {
                            json = new JSONObject(jsonString);
                            if (jsonString.contains(PEER_AVATAR)) {
                                peerAvatar = json.getString(PEER_AVATAR);
                            }
                            if(jsonString.contains(REMAIN_TIME)) {
                                course_remain_time = json.getInt(REMAIN_TIME);
                            }
                            if(jsonString.contains(CALL_COURSE_ID)) {
                                lesson_id = json.getInt(CALL_COURSE_ID);
                            }
                            if(jsonString.contains(CALL_LESSON_TITLE)) {
                                course_lesson_title = json.getString(CALL_LESSON_TITLE);
                            }
                            if(jsonString.contains(CALL_COURSE_TITLE)) {
                                course_title = json.getString(CALL_COURSE_TITLE);
                            }
                            if(jsonString.contains(CALL_LSN_DOWNLOADURL)) {
                                course_dadurl = json.getString(CALL_LSN_DOWNLOADURL);
                            }
                            if(jsonString.contains(CALL_COURSE_TIME)) {
                                // Scaled by 60, so a courseTime of 25 gives a course_length of
                                // 1500.
                                course_length = json.getInt(CALL_COURSE_TIME) * 60;
                            }
                            if(jsonString.contains(CALL_ALRET_TIME)) {
                                limitTime = json.getInt(CALL_ALRET_TIME);
                                CallLog.d(TAG, "sMtcCallIncomingReceiver,limitTime:" + limitTime);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallLog.d(TAG, "sMtcCallIncomingReceiver Exception:" + e);
                    }

                    // Only a failure before the call id was read reaches this return; the call is
                    // then ignored without being terminated.
                    if (dwCallId == MtcConstants.INVALIDID) {
                        return;
                    }

                    // A course is attached only when a nonzero lesson id was found. With lsn_id 0
                    // or absent, callCourse stays null and the screen opens without one.
                    CallCourse callCourse = null;
                    if(lesson_id != 0) {
                        callCourse = new CallCourse(lesson_id, course_lesson_title, course_title, course_dadurl, course_length);
                        AppLog.d(TAG, callCourse.toString());
                    }
                    CallLog.d(TAG, "sMtcCallIncomingReceiver,course:" + callCourse);
                    CallLog.d(TAG, "sMtcCallIncomingReceiver,FloatWindowService.sIsShow:" + FloatWindowService.sIsShow);
                    // A call already shown in the float window counts as busy: the new call is
                    // ended with status 1002 and the PEER_CALL_BUSY key as its reason.
                    if(FloatWindowService.sIsShow) {
                        CallLog.d(TAG, "sMtcCallIncomingReceiver,end call..teacher is busy");
                        MtcCall.Mtc_CallTerm(dwCallId, 1002, TEARM_REASON_KEY.PEER_CALL_BUSY.toString());
                        return;
                    }

                    // A screen that is registered and not finishing also counts as busy and is
                    // handled the same way.
                    if(MtcCallDelegate.getActiveCallback() != null) {
                        CallLog.d(TAG, "sMtcCallIncomingReceiver,activity alive..teacher is busy");
                        MtcCall.Mtc_CallTerm(dwCallId, 1002, TEARM_REASON_KEY.PEER_CALL_BUSY.toString());
                        return;
                    }

                    // Reaching here with a non-null callback means the registered screen is
                    // finishing. The id is queued instead of refused, and it is opened when
                    // setCallback(null) runs, unless a termination for it arrives first.
                    if (getCallback() != null) {
                        CallLog.d(TAG, "sMtcCallIncomingReceiver,getCallback != null..");
                        if (sPendingCall == null) {
                            sPendingCall = new ArrayList<Integer>();
                        }
                        sPendingCall.add(dwCallId);
                        return;
                    }
                    CallLog.d(TAG, "sMtcCallIncomingReceiver,callIncoming..");
                    // Only when no screen is registered at all does the call go straight to the
                    // permission request and the call activity.
                    callIncoming(dwCallId, callCourse, peerAvatar, course_remain_time, limitTime);
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallIncomingReceiver, new IntentFilter("MtcCallIncomingNotification"));
        }

        if (sMtcCallReferInReceiver == null) {
            sMtcCallReferInReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    // Both the call id and the video flag are required; if either is missing, the
                    // event is dropped.
                    int dwCallId = MtcConstants.INVALIDID;
                    boolean isVideo;
                    try {
                        String extraInfo = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(extraInfo);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        isVideo = jsonPerson.getBoolean("MtcCallIsVideoKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // An active screen handles the referral itself; with none, a fresh call
                    // activity is opened and marked as a referral.
                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateReferIn(dwCallId, isVideo);
                    } else {
                        callReferIn(dwCallId, isVideo);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallReferInReceiver, new IntentFilter("MtcCallReferInNotification"));
        }

        if (sMtcCallOutgoingReceiver == null) {
            sMtcCallOutgoingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallOutgoingReceiver onReceive");
                    int dwCallId = MtcConstants.INVALIDID;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        CallLog.d(TAG, "sMtcCallOutgoingReceiver onReceive json:" + jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Outgoing, alerted, connecting, talking, info and video-send-advice events go
                    // only to an active call screen and are dropped when none exists.
                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateOutgoing(dwCallId);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallOutgoingReceiver, new IntentFilter("MtcCallOutgoingNotification"));
        }

        if (sMtcCallAlertedReceiver == null) {
            sMtcCallAlertedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallAlertedReceiver onReceive");
                    int dwCallId = MtcConstants.INVALIDID;
                    int alertType;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        alertType = jsonPerson.getInt("MtcCallAlertTypeKey");
                        CallLog.d(TAG, "sMtcCallAlertedReceiver onReceive json:" + jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateAlerted(dwCallId, alertType);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallAlertedReceiver, new IntentFilter("MtcCallAlertedNotification"));
        }
        if (sMtcCallConnectingReceiver == null) {
            sMtcCallConnectingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallConnectingReceiver onReceive:");
                    int dwCallId = MtcConstants.INVALIDID;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        CallLog.d(TAG, "sMtcCallConnectingReceiver onReceive json:" + jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateConnecting(dwCallId);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallConnectingReceiver, new IntentFilter("MtcCallConnectingNotification"));
        }

        if (sMtcCallTalkingReceiver == null) {
            sMtcCallTalkingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallTalkingReceiver onReceive:");
                    int dwCallId = MtcConstants.INVALIDID;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        CallLog.d(TAG, "sMtcCallTalkingReceiver onReceive json:" + jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateTalking(dwCallId);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallTalkingReceiver, new IntentFilter("MtcCallTalkingNotification"));
        }

        if (sMtcCallTermedReceiver == null) {
            sMtcCallTermedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallTermedReceiver," + "收到对方结束通话的广播 .. ");
                    int dwCallId = MtcConstants.INVALIDID;
                    String pcReason;
                    int dwStatusCode;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();

                        // The call id and status code are required; if either is missing, the
                        // event is dropped before any cleanup.
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        dwStatusCode = jsonPerson.getInt("MtcCallStatusCodeKey");
                        // The description is optional; without it the key falls back to
                        // PEER_END_CALL, which getTermedReason turns into the peer-ended text.
                        String PcReason_Key = jsonPerson.optString("MtcCallDescriptionKey", TEARM_REASON_KEY.PEER_END_CALL.toString());
                        CallLog.d(TAG, "sMtcCallTermedReceiver,pcReasonKey:" + PcReason_Key);
                        pcReason = getTermedReason(PcReason_Key);
                        CallLog.d(TAG, "sMtcCallTermedReceiver,onReceive json:" + jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Doodle state is torn down for every parsed termination, before the pending
                    // check, so this also runs when the ended call was only queued.
                    DoodleDelegate.destroy();

                    CallLog.d(TAG, "sMtcCallTermedReceiver,pcReason:" + pcReason);

                    // remove returns true only when the id was queued, so a call that ends while
                    // waiting is dropped silently and setCallback(null) will not open it later.
                    if(sPendingCall != null && sPendingCall.remove(Integer.valueOf(dwCallId))) {
                        return;
                    }

                    // The active screen has priority: the service callback hears the termination
                    // only when no active screen exists, so one of them is told, or neither.
                    Callback callback = getActiveCallback();
                    ServiceCallback serviceCallback = getSerCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateTermed(dwCallId, dwStatusCode, pcReason);
                    } else if (serviceCallback != null) {
                        serviceCallback.mtcCallDelegateTermed(dwCallId, dwStatusCode, pcReason);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallTermedReceiver, new IntentFilter("MtcCallTermedNotification"));
        }

        if (sMtcCallNetworkStatusChangedReceiver == null) {
            sMtcCallNetworkStatusChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallNetworkStatusChangedReceiver onReceive:");
                    int dwCallId = MtcConstants.INVALIDID;
                    boolean isVideo;
                    boolean isSend;
                    int networkStatus;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        // All four fields are required; if any is missing, the event is dropped.
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        isVideo = jsonPerson.getBoolean("MtcCallIsVideoKey");
                        isSend = jsonPerson.getBoolean("MtcCallIsSendKey");
                        networkStatus = jsonPerson.getInt("MtcCallNetworkStatusKey");
                        CallLog.d(TAG, "sMtcCallNetworkStatusChangedReceiver onReceive json:"+jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // With an active screen, the screen decides what to do. Otherwise only a call
                    // running in the float window is acted on, and every other case is ignored.
                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateNetStaChanged(dwCallId, isVideo, isSend, networkStatus);
                    } else if(FloatWindowService.sIsShow) {
                        // Send-side status changes are ignored in the float-window case.
                        if(isSend) {
                            return;
                        }
                        // audio network error: end the call shown in the float window
                        if(!isVideo) {
                            // Only status -3 on the receiving audio side ends the call. The float
                            // window is then dismissed and destroyed, and capture, input and
                            // output are all stopped, the same teardown the logout handlers use.
                            if(networkStatus == -3) {
                                // The same -3 is passed as the status code, with an empty reason
                                // string.
                                MtcCall.Mtc_CallTerm(dwCallId, -3, "");
                                FloatWindowService.dismiss(c, true);
                                FloatWindowService.destroy(c);
                                ZmfVideo.captureStopAll();
                                ZmfAudio.inputStopAll();
                                ZmfAudio.outputStopAll();
                            }
                        }
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallNetworkStatusChangedReceiver, new IntentFilter("MtcCallNetworkStatusChangedNotification"));
        }

        if (sMtcCallInfoReceivedReceiver == null) {
            sMtcCallInfoReceivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallInfoReceivedReceiver onReceive .. in .. ");
                    int dwCallId = MtcConstants.INVALIDID;
                    String body;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        // The body is required, so info without one is dropped.
                        body = jsonPerson.getString("MtcCallBodyKey");
                        CallLog.d(TAG, " json == " + jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateInfo(dwCallId, body);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallInfoReceivedReceiver, new IntentFilter("MtcCallInfoReceivedNotification"));
        }

        if (sMtcCallVideoReceiveStatusChangedReceiver == null) {
            sMtcCallVideoReceiveStatusChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcCallVideoReceiveStatusChangedReceiver onReceive .. in ..");
                    int dwCallId = MtcConstants.INVALIDID;
                    int dwVideoStatus;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        dwVideoStatus = jsonPerson.getInt("MtcCallVideoStatusKey");
                        CallLog.d(TAG, "sMtcCallVideoReceiveStatusChangedReceiver onReceive json:"+jsonPerson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Unlike termination, this status goes to both the active screen and the
                    // service callback when both are set.
                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateVideoReceiveStaChanged(dwCallId, dwVideoStatus);
                    }
                    ServiceCallback serviceCallback = getSerCallback();
                    if(serviceCallback != null) {
                        serviceCallback.mtcCallDelegateVideoReceiveStaChanged(dwCallId, dwVideoStatus);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallVideoReceiveStatusChangedReceiver, new IntentFilter("MtcCallVideoReceiveStatusChangedNotification"));
        }

        if (sMtcCallVideoSendAdviceChangedReceiver == null) {
            sMtcCallVideoSendAdviceChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    int dwCallId = MtcConstants.INVALIDID;
                    boolean isAdvice;
                    try {
                        String str = i.getStringExtra("extra_info");
                        JSONTokener jsonParser = new JSONTokener(str);
                        JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        dwCallId = jsonPerson.getInt("MtcCallIdKey");
                        isAdvice = jsonPerson.getBoolean("MtcCallSendAdviceKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateVideoSendAdviceChanged(dwCallId, isAdvice);
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallVideoSendAdviceChangedReceiver, new IntentFilter("MtcCallVideoSendAdviceChangedNotification"));
        }

        if (sMtcLogoutedReceiver == null) {
            sMtcLogoutedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcLogoutedReceiver onReceive:");
                    // A logout event goes to the active screen if there is one; otherwise a call
                    // in the float window is torn down.
                    Callback callback = getActiveCallback();
                    if (callback != null) {
                        callback.mtcCallDelegateLogouted();
                    } else if(FloatWindowService.sIsShow) {
                        FloatWindowService.dismiss(c, true);
                        FloatWindowService.destroy(c);
                        ZmfVideo.captureStopAll();
                        ZmfAudio.inputStopAll();
                        ZmfAudio.outputStopAll();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcLogoutedReceiver, new IntentFilter("MtcLogoutedNotification"));
        }

        if (sMtcDidLogoutReceiver == null) {
            sMtcDidLogoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    CallLog.d(TAG, "sMtcDidLogoutReceiver onReceive:");
                    // This event does not consult the call screen; it only tears down a
                    // float-window call.
                    if(FloatWindowService.sIsShow) {
                        FloatWindowService.dismiss(c, true);
                        FloatWindowService.destroy(c);
                        ZmfVideo.captureStopAll();
                        ZmfAudio.inputStopAll();
                        ZmfAudio.outputStopAll();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcDidLogoutReceiver, new IntentFilter("MtcDidLogoutNotification"));
        }
    }

    /**
     * Maps a reason key, as produced by TEARM_REASON_KEY.toString, to localized text through
     * sContext, so init must have run. A null or empty key and a key that matches no constant both
     * give an empty string; for example, "PEER_CALL_BUSY" gives the call_peer_busy string.
     */
    public static String getTermedReason(String reason_key) {
        if(TextUtils.isEmpty(reason_key)) {
            return "";
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_AUDIO_EXCEPTION.toString())) {
            return sContext.getString(R.string.call_peer_audio_device_failure);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_END_CALL.toString())) {
            return sContext.getString(R.string.call_peer_ended);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_ANSWAR_FAIL.toString())) {
            return sContext.getString(R.string.call_peer_fails_to_pick_up_the_call);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_PHONE_CALL.toString())) {
            return sContext.getString(R.string.call_peer_has_a_call);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_REPORT.toString())) {
            return sContext.getString(R.string.call_peer_reported);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_CALL_DECLINED.toString())) {
            return sContext.getString(R.string.call_peer_rejected);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_CALL_BUSY.toString())) {
            return sContext.getString(R.string.call_peer_busy);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_CALL_DISCONNECTED.toString())) {
            // The peer and local disconnection keys share one string resource.
            return sContext.getString(R.string.call_my_disconnected);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_CALL_TIME_OUT.toString())) {
            return sContext.getString(R.string.call_peer_no_maoney);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_CALL_COURSE_TIME_OUT.toString())) {
            return sContext.getString(R.string.call_end_session_over);
        } else if(reason_key.equals(TEARM_REASON_KEY.PEER_CALLING_TIME_OUT.toString())) {
            return sContext.getString(R.string.call_peer_call_overtime);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_ANSEAR_FAIL.toString())) {
            return sContext.getString(R.string.call_my_pickup_failed);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_AUDIO_EXCEPTION.toString())) {
            return sContext.getString(R.string.call_my_audio_device_failure);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_CALL_CREATE_FAIL.toString())) {
            return sContext.getString(R.string.call_my_faile);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_CALL_DISCONNECTED.toString())) {
            return sContext.getString(R.string.call_my_disconnected);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_CALL_DECLINED.toString())) {
            return sContext.getString(R.string.call_my_rejected);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_CALL_TIME_OUT.toString())) {
            return sContext.getString(R.string.call_my_no_money);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_CALLING_TIME_OUT.toString())) {
            return sContext.getString(R.string.call_my_overtime);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_PHONE_CALL.toString())) {
            return sContext.getString(R.string.call_my_have_a_call);
        } else if(reason_key.equals(TEARM_REASON_KEY.MY_END_CALL.toString())) {
            return sContext.getString(R.string.call_my_ended);
        }
        return "";
    }

    /**
     * Stops phone state listening only. The receivers registered by init stay registered, and
     * because their fields stay set, a later init does not register them again. sIsInPhoneCall
     * keeps its last value.
     */
    public static void destroy() {
        if(sTelephonyManager != null) {
            sTelephonyManager.listen(sCallListener, PhoneStateListener.LISTEN_NONE);
            sCallListener = null;
            sTelephonyManager = null;
        }
    }

    /**
     * Asks for storage and camera permissions through the application instance, then opens the
     * call activity when the request finishes. totalTime is passed under REMAIN_TIME and limitTime
     * under CALL_ALRET_TIME; the course, which may be null, goes in as a serializable extra.
     */
    private static void callIncoming(final int dwCallId, final CallCourse callCourse, final String peerAvar, final int totalTime, final int limitTime) {
        List<FZPermissionItem> permissions = new ArrayList<>();
        permissions.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        permissions.add(new FZPermissionItem(Manifest.permission.CAMERA));
        FZPermissionUtils.getInstance().requestPermission(FunChatTeacherApplication.getInstance(), permissions, new FZSimplePermissionListener(){
            @Override
            public void onPermissionFinish() {
                CallLog.d(TAG, "callIncoming,start CallActivity..");
                // Type 2 is reported here, when the permission request finishes and just before
                // the screen is started.
                reportCallLog(dwCallId, 2);
                Intent intent = new Intent(sContext, sCallActivityClass);
                Bundle bundle = new Bundle();
                bundle.putSerializable(MtcCallDelegate.CALL_COURSE, callCourse);
                // NEW_TASK is required because sContext need not be an Activity. CLEAR_TOP with
                // SINGLE_TOP reuses an existing call activity in its task and delivers this intent
                // to it, instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Whether the peer offered video is asked of the library here rather than taken
                // from the broadcast.
                intent.putExtra(MtcCallDelegate.VIDEO, MtcCall.Mtc_CallPeerOfferVideo(dwCallId));
                intent.putExtra(CALL_ID, dwCallId);
                intent.putExtra(PEER_AVATAR, peerAvar);
                intent.putExtra(REMAIN_TIME, totalTime);
                intent.putExtra(CALL_ALRET_TIME, limitTime);
                intent.putExtras(bundle);
                sContext.startActivity(intent);
            }

            // On cancel nothing happens: the screen is not opened, and the call is not terminated
            // here.
            @Override
            public void onPermissionCancle() {
            }
        });
    }

    /**
     * Opens the call activity for a referred call, with IS_CALL_REFERIN set to true. Unlike
     * callIncoming, it requests no permissions and reports no call log.
     */
    private static void callReferIn(int dwCallId, boolean isVideo) {
        Intent intent = new Intent(sContext, sCallActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MtcCallDelegate.VIDEO, isVideo);
        intent.putExtra(MtcCallDelegate.CALL_ID, dwCallId);
        intent.putExtra(MtcCallDelegate.IS_CALL_REFERIN, true);
        sContext.startActivity(intent);
    }

    /**
     * Registers the call screen, or clears it when passed null. Clearing also replays every queued
     * incoming call through callIncoming, each with the given callCourse, a null avatar and zero
     * times, and then drops the queue. A non-null callback leaves the queue as it is.
     */
    public static void setCallback(final Callback callback, final CallCourse callCourse) {
        sCallback = callback == null ? null : new WeakReference<Callback>(callback);
        if(callback == null) {
            if (sPendingCall != null) {
                for (Integer dwCallId : sPendingCall) {
                    callIncoming(dwCallId, callCourse, null, 0, 0);
                }
                sPendingCall = null;
            }
        }
    }

    /**
     * Registers the service-side listener weakly, or clears it when passed null; no queue is
     * involved.
     */
    public static void setSerCallback(final ServiceCallback callback) {
        serCallback = callback == null ? null : new WeakReference<ServiceCallback>(callback);
    }

    public static ServiceCallback getSerCallback() {
        return serCallback == null ? null : serCallback.get();
    }

    public static Callback getCallback() {
        return sCallback == null ? null : sCallback.get();
    }

    /**
     * Treats a registered screen that is finishing as absent. The registered Callback must be an
     * Activity, since it is cast to one here; most routing in this class goes through this method
     * rather than getCallback.
     */
    public static Callback getActiveCallback() {
        Callback callback = getCallback();
        return callback != null && ((Activity)callback).isFinishing() ? null : callback;
    }

    /*
     * Set the activity to start during incoming call
     */
    private static void setCallActivityClass(Class<?> activityClass) {
        sCallActivityClass = activityClass;
    }

    /**
     * Opens an outgoing call screen, or returns silently while a float-window call is showing. The
     * arguments map to extras as userName to NUMBER, contacter to DISPLAY_NAME and number to
     * PEER_DISPLAY_NAME.
     */
    public static void call(String userName, String contacter, String number, boolean video) {
        if(FloatWindowService.sIsShow) {
            return;
        }
        Intent intent = new Intent(sContext, sCallActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MtcCallDelegate.VIDEO, video);
        intent.putExtra(MtcCallDelegate.NUMBER, userName);
        intent.putExtra(MtcCallDelegate.DISPLAY_NAME, contacter);
        intent.putExtra(MtcCallDelegate.PEER_DISPLAY_NAME, number);
        sContext.startActivity(intent);
    }

    /**
     * Reads the weak reference directly, without the finishing check, so a finishing screen is
     * still asked to end all its calls.
     */
    public static void termAll() {
        Callback callback = sCallback == null ? null : sCallback.get();
        if (callback != null) {
            callback.mtcCallDelegateTermAll();
        }
    }

    /**
     * Returns false when no screen is active; otherwise the screen answers.
     */
    public static boolean isCalling() {
        final Callback callback = getActiveCallback();
        return callback == null ? false : callback.mtcCallDelegateIsCalling();
    }

    public static boolean isExisting(String number) {
        final Callback callback = getActiveCallback();
        return callback == null ? false : callback.mtcCallDelegateIsExisting(number);
    }

    /**
     * Returns -1 when no screen is active.
     */
    public static int getCallId() {
        final Callback callback = getActiveCallback();
        return callback == null ? -1 : callback.mtcCallDelegateGetCallId();
    }

    /**
     * Reflects the last phone state seen by CallListener; it is false before init and again once a
     * ring or call returns to idle.
     */
    public static boolean isInPhoneCall() {
        return sIsInPhoneCall;
    }

    /**
     * Maps a call state to display text. The case numbers equal the State constants, so 1 is
     * CALL_STATE_INCOMING and 7 is CALL_STATE_TALKING. States 11 and 12 share the ended text, and
     * any other state, such as 4 or 10, gives an empty string.
     */
    public static String getStateString(final Context context, int state, boolean video, boolean incoming) {
        switch (state) {
            case 1:
                // For state 1 the incoming flag wins over video: if incoming is true, the plain
                // incoming text is used; otherwise video picks between the video text and the
                // voice text.
                if (incoming) {
                    return context.getString(R.string.Incoming);
                } else if (video) {
                    return context.getString(R.string.Video_incoming);
                } else {
                    return context.getString(R.string.Voice_incoming);
                }
            case 3:
                return context.getString(R.string.Calling);
            case 5:
                return context.getString(R.string.Ringing);
            case 6:
                return context.getString(R.string.Connecting);
            case 2:
                return context.getString(R.string.Answering);
            case 7:
                return context.getString(R.string.Talking);
            case 9:
                return context.getString(R.string.Paused);
            case 11:
            case 12:
                return context.getString(R.string.Call_ended);
            default:
                return "";
        }
    }

    /**
     * Call states and failure codes. Callback and ServiceCallback extend this interface, so
     * implementers use the names without qualification.
     */
    public interface State {
        int CALL_STATE_NONE = 0;
        int CALL_STATE_INCOMING = 1;
        int CALL_STATE_ANSWERING = 2;
        int CALL_STATE_CALLING = 3;
        int CALL_STATE_OUTGOING = 4;
        int CALL_STATE_ALERTED_RINGING = 5;
        int CALL_STATE_CONNECTING = 6;
        int CALL_STATE_TALKING = 7;
        int CALL_STATE_TIMING = 8;
        int CALL_STATE_PAUSED = 9;
        int CALL_STATE_DISCONNECTED = 10;
        int CALL_STATE_TERM_RINGING = 11;
        int CALL_STATE_ENDING = 12;
        int CALL_STATE_DECLINING = 13;

        /**
         * The failure codes are negative, apart from the states above, which run from 0 to 13.
         */
        int CALL_FAIL_CALL = -1;
        int CALL_FAIL_ANSWER = -2;
        int CALL_FAIL_CALL_DISCONNECTED = -3;
        int CALL_FAIL_CALL_PICKUPX = -4;
        int CALL_FAIL_AUDIO_DEVICE = -5;

        int CALL_FAIL_CALL_AUDIO_INIT = -6;
        int CALL_FAIL_ANSWER_AUDIO_INIT = -7;
    }

    /**
     * Text constants inherited by both callback interfaces.
     */
    public interface Info {
        String CALL_INFO_CALL_PAUSE = "Call Pause";
        String CALL_INFO_CALL_RESUME = "Call Resume";
        String CALL_INFO_CALL_INTERRUPT = "Call Interrupt";
        String CALL_INFO_VIDEO_PAUSE = "Video Pause";
        String CALL_INFO_VIDEO_RESUME = "Video Resume";
        String CALL_INFO_VIDEO_ON = "Video On";
        String CALL_INFO_VIDEO_OFF = "Video Off";
    }

    /**
     * Implemented by the call screen, which the delegate casts to Activity. The receivers, the
     * queries and CallListener reach it only through getActiveCallback; termAll is the exception
     * and also reaches a finishing screen.
     */
    public interface Callback extends MtcCallDelegate.State, MtcCallDelegate.Info {
        void mtcCallDelegateCall(final String userName, final String callNumber, final String deviceToken, final boolean video);

        int mtcCallDelegateGetCallId();

        void mtcCallDelegateIncoming(final int dwCallId, final CallCourse callCourse, final String fromPeer, final int totalTime, final int limitTime);

        void mtcCallDelegateReferIn(final int dwCallId, final boolean video);

        void mtcCallDelegateTermed(final int dwCallId, final int dwStatusCode, final String pcReason);

        void mtcCallDelegateTermAll();

        void mtcCallDelegateOutgoing(final int dwCallId);

        void mtcCallDelegateAlerted(final int dwCallId, final int dwAlertType);

        void mtcCallDelegateConnecting(final int dwCallId);

        void mtcCallDelegateTalking(final int dwCallId);

        void mtcCallDelegateInfo(final int dwCallId, final String pcInfo);

        void mtcCallDelegateNetStaChanged(final int dwCallId, final boolean isVideo, final boolean isSend, final int dwStatus);

        void mtcCallDelegateVideoReceiveStaChanged(final int dwCallId, final int dwStatus);

        void mtcCallDelegateVideoSendAdviceChanged(final int dwCallId, final boolean bAdvice);

        boolean mtcCallDelegateIsCalling();

        boolean mtcCallDelegateIsExisting(final String number);

        void mtcCallDelegateStartPreview();

        void mtcCallDelegateStartVideo(final int dwCallId);

        void mtcCallDelegateStopVideo(final int dwCallId);

        void mtcCallDelegateLogouted();

        void mtcCallDelegatePhoneCallBegan();

        void mtcCallDelegatePhoneCallEnded();

    }

    /**
     * Receives terminations only when no active screen exists, but receives video-receive status
     * changes whenever it is set.
     */
    public interface ServiceCallback extends State, Info {
        void mtcCallDelegateTermed(final int dwCallId, final int dwStatusCode, final String pcReason);

        void mtcCallDelegateVideoReceiveStaChanged(final int dwCallId, final int dwStatus);
    }

    /**
     * Turns telephony state changes into sIsInPhoneCall and tells the active screen about them.
     * Ringing and off hook set the flag and send "began" each time they occur. Idle sends "ended"
     * only if the flag was set, so an idle at startup sends nothing.
     */
    private static class CallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            CallLog.d(TAG, "CallListener,onCallStateChanged..");
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    sIsInPhoneCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!sIsInPhoneCall) {
                        return;
                    }
                    sIsInPhoneCall = false;
                    break;
                default:
                    return;
            }

            // The flag is updated before this check, so isInPhoneCall stays current even when no
            // screen is told.
            final Callback callback = getActiveCallback();
            if (callback == null) {
                return;
            }

            if (sIsInPhoneCall) {
                CallLog.d(TAG, "CallListener,mtcCallDelegatePhoneCallBegan..");
                callback.mtcCallDelegatePhoneCallBegan();
            } else {
                CallLog.d(TAG, "CallListener,mtcCallDelegatePhoneCallEnded..");
                callback.mtcCallDelegatePhoneCallEnded();
            }
        }
    }

    /**
     * Logs the server call id on the caller's thread, then builds and sends the report on a new
     * thread so that the network work stays off the caller. The success and failure callbacks only
     * log.
     */
    public static void reportCallLog(final int dwCallId, final int callType) {
        CallLog.d(TAG, "MtcCallExt.Mtc_CallGetServerCallId(dwCallId) == " + MtcCallExt.Mtc_CallGetServerCallId(dwCallId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userName = MtcCall.Mtc_CallGetPeerName(dwCallId);
                final String SE = "se";
                final String PY = "py";
                // user type from the peer name prefix: py = 1, se = 2, otherwise 3
                int userType = 3;
                // A null or empty peer name keeps type 3; for example, "py123" gives 1 and "se9"
                // gives 2.
                if (!TextUtils.isEmpty(userName)) {
                    if (userName.startsWith(PY)) {
                        userType = 1;
                    } else if (userName.startsWith(SE)) {
                        userType = 2;
                    }
                }
                ReportCallLogTask task = new ReportCallLogTask(new ILoadingFinish() {
                    @Override
                    public void onLoadingSuccess(String tag, Object object) {
                        CLog.d(TAG, "通话日志上报成功");
                    }

                    @Override
                    public void onLoadingFail(String tag, CError error) {
                        CLog.d(TAG, "通话日志上报失败");
                    }
                }, MtcCallExt.Mtc_CallGetServerCallId(dwCallId), callType, userType);
                task.request(false);
            }
        }).start();
    }

    /**
     * Reason keys passed to Mtc_CallTerm and read back from MtcCallDescriptionKey in the termed
     * handler. Each key string equals its constant's name, and toString returns it;
     * getTermedReason compares against that string.
     */
    public enum TEARM_REASON_KEY {
        PEER_AUDIO_EXCEPTION("PEER_AUDIO_EXCEPTION"),//PEER_AUDIO_EXCEPTION 对方音频设备异常
        PEER_END_CALL("PEER_END_CALL"),//PEER_END_CALL 对方结束通话
        PEER_REPORT("PEER_REPORT"),//PEER_REPORT 被对方举报
        PEER_PHONE_CALL("PEER_PHONE_CALL"),//PEER_PHONE_CALL 对方打电话
        PEER_ANSWAR_FAIL("PEER_ANSWAR_FAIL"),//PEER_ANSWAR_FAIL 对方接听失败
        PEER_CALL_DECLINED("PEER_CALL_DECLINED"),//PEER_CALL_DECLINED 对方拒绝接听
        PEER_CALL_BUSY("PEER_CALL_BUSY"),//PEER_CALL_BUSY 对方忙
        PEER_CALL_TIME_OUT("PEER_CALL_TIME_OUT"),//PEER_CALL_TIME_OUT 学生余额不足
        PEER_CALL_COURSE_TIME_OUT("PEER_CALL_COURSE_TIME_OUT"),//PEER_CALL_COURSE_TIME_OUT 上课结束
        PEER_CALLING_TIME_OUT("PEER_CALLING_TIME_OUT"),//PEER_CALLING_TIME_OUT 对方呼叫超时
        PEER_CALL_DISCONNECTED("PEER_CALL_DISCONNECTED"),//PEER_CALL_DISCONNECTED 通话断开

        MY_ANSEAR_FAIL("MY_ANSEAR_FAIL"),//MY_ANSEAR_FAIL 我接听失败
        MY_AUDIO_EXCEPTION("MY_AUDIO_EXCEPTION"),//MY_AUDIO_EXCEPTION 我音频设备异常
        MY_CALL_CREATE_FAIL("MY_CALL_CREATE_FAIL"),//MY_CALL_CREATE_FAIL 我发起通话失败
        MY_CALL_DISCONNECTED("MY_CALL_DISCONNECTED"),//MY_CALL_DISCONNECTED 我的通话断开
        MY_CALL_DECLINED("MY_CALL_DECLINED"),//MY_CALL_DECLINED 我拒绝接听
        MY_PHONE_CALL("MY_PHONE_CALL"),//MY_PHONE_CALL 我打电话
        MY_CALL_TIME_OUT("MY_CALL_TIME_OUT"),//MY_CALL_TIME_OUT 余额不足
        MY_CALLING_TIME_OUT("MY_CALLING_TIME_OUT"),//MY_CALLING_TIME_OUT 超时无应答
        MY_END_CALL("MY_END_CALL");//MY_END_CALL 我结束通话

        /**
         * The string toString returns and getTermedReason compares incoming keys against.
         */
        public String key;

        TEARM_REASON_KEY(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }
    }
}
