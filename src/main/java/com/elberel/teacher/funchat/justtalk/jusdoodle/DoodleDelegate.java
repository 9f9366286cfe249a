/*
 * Links a shared whiteboard on this screen with the other party of a call. Local strokes, page
 * clears, page switches and images are stored in one native doodle session and sent as call stream
 * data or files. Four local broadcast receivers take in the peer's messages, add strokes, clears
 * and images to that same session, and replay them to a weakly held Callback. Points travel
 * normalized to -1..1 and brush width travels as a fraction of canvas width, both scaled by the
 * size set in setCanvas. init must run first, because it creates the session and stores the
 * context and call id that every send uses.
 */
package com.elberel.teacher.funchat.justtalk.jusdoodle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.justtalk.mtc.CallActivity;
import com.elberel.teacher.funchat.justtalk.mtc.MtcCallDelegate;
import com.elberel.teacher.funchat.utils.ScreenUtils;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcDoodle;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All state is static, so one session, one call id and one callback exist per process at a time.
 */
public class DoodleDelegate {
    /**
     * Data names for the call stream; the data receiver routes each incoming message by comparing
     * its data name with these.
     */
    public static final String STOP_DOODLE = "stop_doodle";
    /**
     * Action type codes stored under MtcDoodleActionTypeKey; replay handles only 0, 1 and 2 and
     * skips any other stored type.
     */
    public static final int ACTION_DRAW = 0;
    public static final int ACTION_ERASE = 1;
    public static final int ACTION_CLEAN = 2;
    public static final int ACTION_SELECT_PAGE = 4;
    public static final String START_DOODLE = "start_doodle";
    public static final String DATA_NAME_ACTION = "data_name_action";
    public static final String DATA_NAME_CLEAN = "data_name_clean";
    public static final String DATA_NAME_SELECT = "data_name_select";
    /**
     * Intent extra keys read by DoodleActivity for the page count and the background image paths.
     */
    public static final String PAGE_COUNT = "page_count";
    public static final String BACKGROUND_IMAGES = "background_images";

    /**
     * Set by init and cleared by destroy; startDoodle casts it to Activity, so init must receive
     * an Activity for that path.
     */
    private static Context sContext = null;
    /**
     * Every send goes to this call; incoming file notifications for any other id are dropped.
     */
    private static int sCallId = MtcConstants.INVALIDID;
    /**
     * Makes repeat calls to init no-ops until destroy resets it.
     */
    private static boolean sIsInit = false;
    /**
     * Native session handle; every stored action and image lives here, and it is 0 until init
     * runs.
     */
    private static long sSession = 0;
    /**
     * Both start at 0, and setCanvas must run before any conversion. With a 0 size, replayed
     * points collapse to 0, and addActionPosition's float division yields infinity or NaN rather
     * than throwing.
     */
    private static int sCanvasWidth = 0;
    private static int sCanvasHeight = 0;

    /**
     * Handle of the local stroke being built. sendAction deletes the handle but leaves this value
     * in place, so each new stroke must begin with createAction.
     */
    private static long sSendAction = 0;
    /**
     * Weak reference so the static field does not keep the callback (an Activity, as
     * recvStopAction shows) from being collected; getCallback may then return null.
     */
    private static WeakReference<Callback> sCallback;

    // mtc
    private static LocalBroadcastManager sBroadcastManager = null;
    /**
     * Handle of the remote stroke being decoded by parseAction.
     */
    private static long sReceivedAction = 0;
    /**
     * Each receiver is created and registered only while its field is null, which keeps a second
     * init from registering it twice.
     */
    private static BroadcastReceiver sMtcCallStreamDataReceivedReceiver = null;
    private static BroadcastReceiver sMtcCallStreamFileSendOkReceiver = null;
    private static BroadcastReceiver sMtcCallStreamFileSendFailReceiver = null;
    private static BroadcastReceiver sMtcCallStreamFileReceivedReceiver = null;

    /**
     * Implementations must be Activities, because recvStopAction casts the callback to Activity
     * and finishes it.
     */
    public interface Callback {
        void recvImage(String fileName, String filePath, int pageId);
        /**
         * weight arrives in pixels: the normalized width multiplied by the canvas width.
         */
        void getActionAtrr(int type, int pageId, float weight, int color);
        /**
         * intval is the point index during session replay, and the library's per-point interval
         * for live strokes; endAction is true only on the last point.
         */
        void getActionPosition(int intval, float x, float y, boolean endAction);
        void selectPageAction(int pageId);
        void recvCleanAction(int pageId);
    }

    /**
     * Only the first call after startup or destroy has effect. Later calls keep the earlier
     * context and call id even if they pass different ones.
     */
    public static void init(Context ctx, int callId) {
        if (sIsInit) {
            return;
        }
        sContext = ctx;
        sCallId = callId;
        // The session is created before any receiver exists, so incoming strokes always have a
        // session to go into.
        sSession = MtcDoodle.Mtc_DoodleCreateSession();
        sBroadcastManager = LocalBroadcastManager.getInstance(ctx);
        if (sMtcCallStreamDataReceivedReceiver == null) {
            sMtcCallStreamDataReceivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Any parse, cast or missing-key failure in this handler lands in the
                        // catch below, and the message is dropped.
                        String extraInfo = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(extraInfo).nextValue();
                        // Only checks that the call id key is present; unlike the file receivers,
                        // the id is not compared with sCallId.
                        jsonObject.getInt("MtcCallIdKey");
                        String dataName = jsonObject.getString("MtcCallDataNameKey");
                        String dataValue = jsonObject.getString("MtcCallDataValueKey");
                        // Start and stop messages open and close the doodle screen and never
                        // reach the parsers below.
                        if (dataName.equals(START_DOODLE)) {
                            recvStartAction(dataValue);
                            return;
                        }
                        if (dataName.equals(STOP_DOODLE)) {
                            recvStopAction();
                            return;
                        }

                        // Data names other than these five are ignored.
                        if (dataName.equals(DATA_NAME_ACTION)) {
                            parseAction(dataValue);
                        } else if (dataName.equals(DATA_NAME_CLEAN)) {
                            parseCleanAction(dataValue);
                        } else if (dataName.equals(DATA_NAME_SELECT)) {
                            parseSelectAction(dataValue);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            sBroadcastManager.registerReceiver(
                    sMtcCallStreamDataReceivedReceiver, new IntentFilter("MtcCallStreamDataReceivedNotification"));
        }
        if (sMtcCallStreamFileSendOkReceiver == null) {
            sMtcCallStreamFileSendOkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String extraInfo = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(extraInfo).nextValue();
                        int callId = jsonObject.getInt("MtcCallIdKey");
                        String fileName = jsonObject.getString("MtcCallFileNameKey");
                        if (sCallId != callId) {
                            return;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            sBroadcastManager.registerReceiver(
                    sMtcCallStreamFileSendOkReceiver, new IntentFilter("MtcCallStreamFileSendOkNotification"));
        }
        if (sMtcCallStreamFileSendFailReceiver == null) {
            sMtcCallStreamFileSendFailReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String extraInfo = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(extraInfo).nextValue();
                        int callId = jsonObject.getInt("MtcCallIdKey");
                        String fileName = jsonObject.getString("MtcCallFileNameKey");
                        if (sCallId != callId) {
                            return;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            sBroadcastManager.registerReceiver(
                    sMtcCallStreamFileSendFailReceiver, new IntentFilter("MtcCallStreamFileSendDidFailNotification"));
        }
        // All four fields must parse before the call-id check. A missing key ends the handler, so
        // the file is neither shown nor stored.
        if (sMtcCallStreamFileReceivedReceiver == null) {
            sMtcCallStreamFileReceivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int callId;
                    String fileName;
                    String filePath;
                    String userData;
                    try {
                        String extraInfo = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(extraInfo).nextValue();
                        callId = jsonObject.getInt("MtcCallIdKey");
                        fileName = jsonObject.getString("MtcCallFileNameKey");
                        filePath = jsonObject.getString("MtcCallFilePathKey");
                        // JSON built by sendImage on the sending side, carrying the page id.
                        userData = jsonObject.getString("MtcUserDataKey");
                    } catch (Exception e){
                        e.printStackTrace();
                        return;
                    }

                    if (sCallId != callId) {
                        return;
                    }

                    recvFile(fileName, filePath, userData);
                }
            };
            sBroadcastManager.registerReceiver(
                    sMtcCallStreamFileReceivedReceiver, new IntentFilter("MtcCallStreamFileReceivedNotification"));
        }
        // Set only after every receiver is in place.
        sIsInit = true;
    }

    /**
     * Does nothing if init never ran. The session is deleted only while the data receiver exists,
     * so a second destroy does nothing.
     */
    public static void destroy() {
        if (sBroadcastManager == null) {
            return;
        }
        if (sMtcCallStreamDataReceivedReceiver != null) {
            MtcDoodle.Mtc_DoodleDeleteSession(sSession);
            sBroadcastManager.unregisterReceiver(sMtcCallStreamDataReceivedReceiver);
            sMtcCallStreamDataReceivedReceiver = null;
            sContext = null;
            sIsInit = false;
            sCallId = MtcConstants.INVALIDID;
            // Runs after the state is cleared, and finishes the doodle Activity if a callback is
            // still set.
            recvStopAction();
        }
    }

    /**
     * Each non-empty path becomes a session image whose page is its array index. Null or empty
     * entries are skipped, but the index still advances, so pages keep matching array positions.
     * The name is the text between the last '/' and the last '.'. For example, "a/b/lesson.png"
     * gives start 3 and end 10, so the name is "lesson". A path with no slash, no dot, or a dot at
     * the end gets an empty name and is still added.
     */
    public static void setBackgroundImages(String[] images) {
        if (images == null || images.length == 0) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null && !images[i].isEmpty()) {
                String fileName = "";
                int start = images[i].lastIndexOf("/");
                int end = images[i].lastIndexOf(".");
                if (start > -1 && end > start && end < images[i].length() - 1) {
                    fileName = images[i].substring(start + 1, end);
                }
                addImageToSession(fileName, images[i], i);
            }
        }
    }

    /**
     * Passing null clears the callback.
     */
    public static void setCallback(Callback callback) {
        sCallback = callback == null ? null : new WeakReference<>(callback);
    }

    public static Callback getCallback() {
        return sCallback == null ? null : sCallback.get();
    }

    /**
     * Height assumes a 18:9 shape on all-screen devices and 16:9 otherwise, so width 720 gives
     * 1440 or 1280. Integer math multiplies before dividing.
     */
    public static void setCanvas(int width) {
        sCanvasWidth = width;
        if (ScreenUtils.isAllScreenDevice(FunChatTeacherApplication.getInstance())) {
            sCanvasHeight = width * 18 / 9;
        } else {
            sCanvasHeight = width * 16 / 9;
        }
    }

    /**
     * Returns silently before init. The Activity starts first, then the peer is told the page
     * count, so its recvStartAction opens a screen with the same number of pages. sContext must be
     * an Activity or the cast throws.
     */
    public static void startDoodle(int pageCount, String[] images, int doodleRequest) {
        if (sContext == null) {
            return;
        }

        Intent intent = new Intent(sContext, DoodleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PAGE_COUNT, pageCount);
        intent.putExtra(BACKGROUND_IMAGES, images);
        ((Activity) sContext).startActivityForResult(intent, doodleRequest);

        String data = Integer.toString(pageCount);
        MtcCall.Mtc_CallSendStreamData(sCallId, true, START_DOODLE, data);
    }

    /**
     * Only notifies the peer and leaves the local screen open. The payload text is never read,
     * because the receiving side stops on the data name alone.
     */
    public static void stopDoodle() {
        MtcCall.Mtc_CallSendStreamData(sCallId, true, STOP_DOODLE, "stopdoodle");
    }

    /**
     * Not stored in the session; the peer's parseSelectAction turns the text back into an int.
     */
    public static void selectPage(int pageId) {
        String data = Integer.toString(pageId);
        MtcCall.Mtc_CallSendStreamData(sCallId, true, DATA_NAME_SELECT, data);
    }

    // 通过解析会话获取笔触动作
    public static void getActionByParseSession() {
        // Replays every stored action, local and received, in session order. Clears go to
        // recvCleanAction; draw and erase strokes send their attributes and then each point.
        // Points map from -1..1 to pixels: with width 720, x = 0.5 gives 1.5 * 720 / 2 = 540.
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // 获取Session的笔触动作数量
        int actionCount = MtcDoodle.Mtc_DoodleSessionGetActionCount(sSession);
        // 遍历笔触动作
        for(int i = 0; i<actionCount; i++) {
            try {
                long hAction = MtcDoodle.Mtc_DoodleSessionEnumAction(sSession, i);
                String actionAttr = MtcDoodle.Mtc_DoodleGetActionAttr(hAction);
                JSONObject actionAttrObj = (JSONObject) new JSONTokener(actionAttr).nextValue();
                int type = actionAttrObj.getInt("MtcDoodleActionTypeKey");
                int pageId = actionAttrObj.getInt("MtcDoodlePageIdKey");
                if (type == ACTION_CLEAN) {
                    callback.recvCleanAction(pageId);
                } else if (type == ACTION_DRAW || type == ACTION_ERASE) {
                    JSONObject brushObj = actionAttrObj.getJSONObject("MtcDoodleBrushKey");
                    double weight = brushObj.getDouble("MtcDoodleWidthKey");
                    int color = brushObj.getInt("MtcDoodleColorKey");
                    // Normalized width back to pixels, for example 0.01 * 720 = 7.2.
                    callback.getActionAtrr(type, pageId, (float) weight * sCanvasWidth, color);
                    // 遍历笔触动作坐标
                    int positionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(hAction);
                    for(int j = 0; j<positionCount; j++) {
                        float x = MtcDoodle.Mtc_DoodleGetActionPositionX(hAction, j);
                        float y = MtcDoodle.Mtc_DoodleGetActionPositionY(hAction, j);

                        float x1 = (float) ((x + 1.0) * sCanvasWidth / 2.0);
                        float y1 = (float) ((y + 1.0) * sCanvasHeight / 2.0);

                        // The point index j is passed as intval here, not the stored interval.
                        callback.getActionPosition(j, x1, y1, (j == positionCount - 1));
                    }
                }
            } catch (Exception e) {
                // A failing action is logged and skipped, and the loop goes on to the next one.
                e.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Same replay, but an action on any other page is skipped before its type is checked, so
     * clears on other pages are not delivered either.
     */
    public static void getActionByParseSession(int pageToBeShown) {
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // 获取Session的笔触动作数量
        int actionCount = MtcDoodle.Mtc_DoodleSessionGetActionCount(sSession);
        // 遍历笔触动作
        for(int i = 0; i<actionCount; i++) {
            try {
                long hAction = MtcDoodle.Mtc_DoodleSessionEnumAction(sSession, i);
                String actionAttr = MtcDoodle.Mtc_DoodleGetActionAttr(hAction);
                JSONObject actionAttrObj = (JSONObject) new JSONTokener(actionAttr).nextValue();
                int type = actionAttrObj.getInt("MtcDoodleActionTypeKey");
                int pageId = actionAttrObj.getInt("MtcDoodlePageIdKey");
                if (pageId != pageToBeShown) {
                    continue;
                }
                if (type == ACTION_CLEAN) {
                    callback.recvCleanAction(pageId);
                } else if (type == ACTION_DRAW || type == ACTION_ERASE) {
                    JSONObject brushObj = actionAttrObj.getJSONObject("MtcDoodleBrushKey");
                    double weight = brushObj.getDouble("MtcDoodleWidthKey");
                    int color = brushObj.getInt("MtcDoodleColorKey");
                    callback.getActionAtrr(type, pageId, (float) weight * sCanvasWidth, color);
                    // 遍历笔触动作坐标
                    int positionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(hAction);
                    for(int j = 0; j<positionCount; j++) {
                        float x = MtcDoodle.Mtc_DoodleGetActionPositionX(hAction, j);
                        float y = MtcDoodle.Mtc_DoodleGetActionPositionY(hAction, j);

                        float x1 = (float) ((x + 1.0) * sCanvasWidth / 2.0);
                        float y1 = (float) ((y + 1.0) * sCanvasHeight / 2.0);

                        callback.getActionPosition(j, x1, y1, (j == positionCount - 1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Starts a new local stroke; setActionAttr and addActionPosition then fill this handle until
     * sendAction.
     */
    public static void createAction() {
        sSendAction = MtcDoodle.Mtc_DoodleCreateAction();
    }

    /**
     * Pixel width is divided by canvas width, so peers with different canvas sizes draw the same
     * relative thickness: 7.2 / 720 = 0.01. A JSONException is only logged, and the attributes
     * built so far are still set.
     */
    public static void setActionAttr(int type, int seqNo, int pageId, float weight, int color) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("MtcDoodleActionTypeKey", type);
            jsonObj.put("MtcDoodleSeqNoKey", seqNo);
            jsonObj.put("MtcDoodlePageIdKey", pageId);
            JSONObject childObj = new JSONObject();
            // A float result widens to put(String, double), which throws on NaN or infinity
            // (canvas width 0). The brush object is then never attached.
            childObj.put("MtcDoodleWidthKey", weight / sCanvasWidth);
            childObj.put("MtcDoodleColorKey", color);
            jsonObj.put("MtcDoodleBrushKey", childObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcDoodle.Mtc_DoodleSetActionAttr(sSendAction, jsonObj.toString());
    }

    /**
     * Inverse of the replay mapping: pixel 540 on width 720 gives 540 * 2 / 720 - 1 = 0.5.
     */
    public static void addActionPosition(float x1, float y1) {
        float x = (float) (x1 * 2.0F / sCanvasWidth  - 1.0);
        float y = (float) (y1 * 2.0F / sCanvasHeight - 1.0);
        MtcDoodle.Mtc_DoodleAddActionPosition(sSendAction, x, y);
    }

    /**
     * Order matters: the action is stored with true (received actions use false), then serialized,
     * sent, and only then deleted. Printing after the delete would read a released handle.
     */
    public static void sendAction() {
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, true, sSendAction);
        String data = MtcDoodle.Mtc_DoodlePrintAction(sSendAction);
        MtcCall.Mtc_CallSendStreamData(sCallId, true, DATA_NAME_ACTION, data);
        MtcDoodle.Mtc_DoodleDeleteAction(sSendAction);
    }

    /**
     * A one-shot clear with sequence number 0 and no brush, stored and sent like a stroke. The
     * local callback is not notified here.
     */
    public static void sendCleanAction(int pageId) {
        long hAction = MtcDoodle.Mtc_DoodleCreateAction();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("MtcDoodleActionTypeKey", ACTION_CLEAN);
            jsonObj.put("MtcDoodleSeqNoKey", 0);
            jsonObj.put("MtcDoodlePageIdKey", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcDoodle.Mtc_DoodleSetActionAttr(hAction, jsonObj.toString());

        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, true, hAction);
        String data = MtcDoodle.Mtc_DoodlePrintAction(hAction);
        MtcCall.Mtc_CallSendStreamData(sCallId, true, DATA_NAME_CLEAN, data);
        MtcDoodle.Mtc_DoodleDeleteAction(hAction);
    }

    // 通过解析会话获取图片
    public static void getImageByParseSession() {
        // Unlike action replay, a JSON failure stops the whole scan, so the images after it are
        // not delivered.
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // 获取Session的图片数量
        int imageCount = MtcDoodle.Mtc_DoodleSessionGetImageCount(sSession);
        // 遍历Session的图片
        for(int i = 0; i<imageCount; i++) {
            try {
                long hImage = MtcDoodle.Mtc_DoodleSessionEnumImage(sSession, i);
                String imageAttr = MtcDoodle.Mtc_DoodleGetImageAttr(hImage);
                JSONObject imageAttrObj = (JSONObject) new JSONTokener(imageAttr).nextValue();
                String filename = imageAttrObj.getString("MtcDoodleImageNameKey");
                String filePath = imageAttrObj.getString("MtcDoodleImageUriKey");
                int pageId = imageAttrObj.getInt("MtcDoodlePageIdKey");
                callback.recvImage(filename, filePath, pageId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Same scan, delivering only images whose page id equals pageToBeShown.
     */
    public static void getImageByParseSession(int pageToBeShown) {
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // 获取Session的图片数量
        int imageCount = MtcDoodle.Mtc_DoodleSessionGetImageCount(sSession);
        // 遍历Session的图片
        for(int i = 0; i<imageCount; i++) {
            try {
                long hImage = MtcDoodle.Mtc_DoodleSessionEnumImage(sSession, i);
                String imageAttr = MtcDoodle.Mtc_DoodleGetImageAttr(hImage);
                JSONObject imageAttrObj = (JSONObject) new JSONTokener(imageAttr).nextValue();
                String filename = imageAttrObj.getString("MtcDoodleImageNameKey");
                String filePath = imageAttrObj.getString("MtcDoodleImageUriKey");
                int pageId = imageAttrObj.getInt("MtcDoodlePageIdKey");
                if (pageId == pageToBeShown) {
                    callback.recvImage(filename, filePath, pageId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    // 发送图片
    public static void sendImage(String fileName, String filePath, int pageId) {
        // The page id travels as user data with the file, and the peer's recvFile reads it back.
        JSONObject userData = new JSONObject();
        try {
            userData.put("MtcDoodlePageIdKey", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The image is stored and shown right after the send call, without waiting for a
        // send-success notification.
        MtcCall.Mtc_CallSendStreamFile(sCallId, fileName, filePath, userData.toString());
        addImageToSession(fileName, filePath, pageId);
        DoodleDelegate.Callback callback = getCallback();
        if (callback != null) {
            callback.recvImage(fileName, filePath, pageId);
        }
    }

    /**
     * The attributes are copied into a temporary image handle, which is added to the session and
     * then released.
     */
    private static void addImageToSession(String fileName, String filePath, int pageId) {
        long hImage = MtcDoodle.Mtc_DoodleCreateImage();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("MtcDoodleImageNameKey", fileName);
            jsonObj.put("MtcDoodleImageUriKey", filePath);
            jsonObj.put("MtcDoodlePageIdKey",pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcDoodle.Mtc_DoodleSetImageAttr(hImage, jsonObj.toString());
        MtcDoodle.Mtc_DoodleSessionAddImage(sSession, hImage);
        MtcDoodle.Mtc_DoodleDeleteImage(hImage);
    }

    /**
     * If no call screen is set, onShrink is skipped and no lesson images are passed.
     */
    private static void recvStartAction(String data) {
        // The call screen callback must be a CallActivity or null, or this cast throws.
        CallActivity vc = (CallActivity)MtcCallDelegate.getCallback();
        if(vc != null) {
            vc.onShrink(true);
        }
        // A non-numeric count throws here after onShrink has already run; the receiver's catch
        // swallows it.
        int pageCount = Integer.parseInt(data);
        Intent intent = new Intent(sContext, DoodleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PAGE_COUNT, pageCount);
        intent.putExtra(BACKGROUND_IMAGES, vc != null ? vc.getLessonImages() : null);
        // Started from the stored context with NEW_TASK and not for a result, unlike startDoodle.
        sContext.startActivity(intent);
    }

    /**
     * Closes the doodle screen by finishing the Activity that implements Callback; with no
     * callback, nothing happens.
     */
    private static void recvStopAction() {
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        if (callback != null) {
            ((Activity) callback).finish();
        }
    }

    private static void recvFile(String fileName, String filePath, String userData) {
        // Stays -1 when the user data lacks a readable page id; the image is still shown and
        // stored.
        int pageId = -1;
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(userData).nextValue();
            pageId = jsonObject.getInt("MtcDoodlePageIdKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here the callback is told before the session is updated, the reverse of sendImage.
        DoodleDelegate.Callback callback = getCallback();
        if (callback != null) {
            callback.recvImage(fileName, filePath, pageId);
        }
        addImageToSession(fileName, filePath, pageId);
    }

    private static void parseAction(String data) throws Exception {
        // With no callback, the remote stroke is dropped and never stored, so a later replay will
        // not show it.
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // The action handle is kept in sReceivedAction only until the delete in the finally block.
        // If a key is missing, that delete still runs before the exception reaches the receiver's
        // catch.
        sReceivedAction = MtcDoodle.Mtc_DoodleParseAction(data);
        try {
        // Stored before any attribute is read, so a stroke missing brush keys is still kept in the
        // session.
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, sReceivedAction);
        String actionAttr = MtcDoodle.Mtc_DoodleGetActionAttr(sReceivedAction);
        JSONObject actionAttrObj = (JSONObject) new JSONTokener(actionAttr).nextValue();
        int type = actionAttrObj.getInt("MtcDoodleActionTypeKey");
        int pageId = actionAttrObj.getInt("MtcDoodlePageIdKey");

        JSONObject brushObj = actionAttrObj.getJSONObject("MtcDoodleBrushKey");
        double weight = brushObj.getDouble("MtcDoodleWidthKey");
        int color = brushObj.getInt("MtcDoodleColorKey");

        if (callback != null) {
            callback.getActionAtrr(type, pageId, (float) weight * sCanvasWidth, color);
        }

        int positionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(sReceivedAction);
        for (int i = 0; i < positionCount; i++) {
            // Per-point interval from the library, passed to the callback unchanged.
            int intVal = MtcDoodle.Mtc_DoodleGetActionIntval(sReceivedAction, i);
            float x = MtcDoodle.Mtc_DoodleGetActionPositionX(sReceivedAction, i);
            float y = MtcDoodle.Mtc_DoodleGetActionPositionY(sReceivedAction, i);
            float x1 = (float) ((x + 1.0) * sCanvasWidth / 2.0);
            float y1 = (float) ((y + 1.0) * sCanvasHeight / 2.0);
            if(callback != null) {
                callback.getActionPosition(intVal, x1, y1, (i == positionCount - 1));
            }
        }

        } finally {
            MtcDoodle.Mtc_DoodleDeleteAction(sReceivedAction);
        }
    }

    private static void parseCleanAction(String data) throws Exception {
        // Same rule as parseAction: with no callback, the clear is neither stored nor applied.
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        long hAction = MtcDoodle.Mtc_DoodleParseAction(data);
        try {
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, hAction);
        String actionAttr = MtcDoodle.Mtc_DoodleGetActionAttr(hAction);
        JSONObject actionAttrObj = (JSONObject) new JSONTokener(actionAttr).nextValue();
        int type = actionAttrObj.getInt("MtcDoodleActionTypeKey");
        int pageId = actionAttrObj.getInt("MtcDoodlePageIdKey");

        // Actions of any other type are stored but not delivered.
        if (callback != null && type == ACTION_CLEAN) {
            callback.recvCleanAction(pageId);
        }

        } finally {
            MtcDoodle.Mtc_DoodleDeleteAction(hAction);
        }
    }

    /**
     * Not stored in the session; a non-numeric page id throws NumberFormatException into the
     * receiver's catch.
     */
    private static void parseSelectAction(String data) {
        DoodleDelegate.Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        int pageId = Integer.parseInt(data);
        if (callback != null) {
            callback.selectPageAction(pageId);
        }
    }
}
