/*
 * Sends one HTTP request to a subclass-chosen URL and hands the parsed result or a CError to an
 * ILoadingFinish listener. request() shows an optional wait dialog, may answer from a
 * SharedPreferences cache, adds device headers, and for POST adds the shared token, removes
 * duplicate names and signs the parameters before sending with this object as the callback.
 * onSuccess routes the body one of three ways: an error_response object, a raw body parsed whole
 * when result checking is off, or a code/msg/data envelope. An expired-token error starts a
 * RefreshTokenTask whose callback saves the new tokens into the static mAuthToken and Prefs, then
 * repeats request(). cancel() sets a flag that silences all later callbacks.
 */
package com.elberel.teacher.funchat.net.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvonor.publicutils.CacheUtils;
import com.welvonor.publicutils.SystemUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.dialog.MyProgressDialog;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.net.FZHttpUtils;
import com.elberel.teacher.funchat.net.entity.RefreshTokenRet;
import com.elberel.teacher.funchat.net.entity.Result;
import com.elberel.teacher.funchat.net.task.RefreshTokenTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.Utils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网请求类
 *
 */
public abstract class BaseTask<T> extends RequestCallBack<String> {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Passed as the taskName argument of every listener callback, so one listener can tell its
     * tasks apart by class name.
     */
    protected final String mTaskName = getClass().getSimpleName();

    /**
     * return false 不进行checkresult，直接返回String
     */
    private boolean isCheckResult = true;

    /**
     * The wait dialog is shown or dismissed only when this is an Activity that is not finishing;
     * any other value makes both dialog methods do nothing.
     */
    protected Context progressContext;
    /**
     * Built lazily on first show and set back to null after dismiss, so the next show builds a
     * fresh dialog.
     */
    private MyProgressDialog mWaittingDialog;
    protected ILoadingFinish mLodingFinish;
    /**
     * SharedPreferences file and key for cached data, read and written only while ifCached()
     * returns true; set through setmCacheFilePathAndKeyName.
     */
    protected String mCacheKeyName;
    protected String mCacheFilePath;

    /**
     * 是否正在执行联网
     */
    protected boolean isRequesting;

    /**
     * Only POST and GET lead to a send; any other method leaves request() without a network call.
     */
    private HttpRequest.HttpMethod mRequestMethod;

    /**
     * Set by cancel() and never cleared, so every later success or failure callback of this task
     * returns at once.
     */
    private boolean cancel;

    //超时时间
    private static final int CONNECT_TIME_OUT = 1000 * 15;
    /**
     * 1000 * 5 = 5000 ms, handed to each new http utility as its cache expiry.
     */
    private static final long CACHE_EXPIRY = 1000 * 5;
    /**
     * Shared by all tasks; the underscore policy reads a JSON key such as user_name into a Java
     * field named userName, and dates must match the given pattern.
     */
    private static final Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * 返回结果的类型
     */
    private final Type mType;
    /**
     * Application context used for cache access and the device id header.
     */
    private final Context mContent;
    /**
     * 需要刷新token时提供的RefreshTokenTask
     */
    private RefreshTokenTask mRefreshTokenTask;

    /**
     * RefreshToken刷新完成的回调，保存数据到本地
     */
    private ILoadingFinish mRefrehTokenLodingFinish = new ILoadingFinish() {
        @Override
        public void onLoadingSuccess(String s, Object o) {
            // A null refresh result leads to neither a retry nor a listener call.
            if (o != null) {
                RefreshTokenRet r = (RefreshTokenRet) o;
                saveRefreshToken(r);
                // Cleared so the next expired-token error builds a new refresh task instead of
                // cancelling a finished one.
                mRefreshTokenTask = null;
                //刷新token后需重新请求,如果在RefreshTokenTask中直接调用此request方法时此处不必再次请求；
                // 当从需要refreshToken的地方调用时，此时判断isRequesting为false则需要重新请求
                if (!isRequesting) {
                    // onSuccess sets isRequesting to false before it parses the body, so after a
                    // refresh this normally runs and resends with the dialog and the new
                    // mAuthToken.
                    request();
                }
            }
        }

        @Override
        public void onLoadingFail(String s, CError cError) {
            cancelWaittingDialog();
            isRequesting = false;
            // The refresh failure is reported to this task's listener under this task's name,
            // carrying the refresh task's error.
            mLodingFinish.onLoadingFail(mTaskName, cError);
        }
    };

    /**
     * like as access_token
     */
    protected static String mAuthToken;

    /**
     * lodingFinish is called without a null check on most paths. type is what Gson builds from the
     * data or whole body. Each new task reloads the static mAuthToken from Prefs, overwriting the
     * value every other task uses.
     */
    public BaseTask(HttpRequest.HttpMethod requestMethod, @NonNull ILoadingFinish lodingFinish, Type type) {
        super();
        mLodingFinish = lodingFinish;
        mType = type;
        mContent = FunChatTeacherApplication.getInstance().getContext();
        if (FunChatTeacherApplication.getInstance() != null) {
            mAuthToken =  Prefs.getInstance().getAccessToken();//用户的token
        }else {
            BugTagsLog.d(TAG,"BaseTask FunChatTeacherApplication.getInstance() == null");
        }
        mRequestMethod = requestMethod;
        BugTagsLog.d(TAG, "BaseTask,mTaskName:" + mTaskName);

    }

    /**
     * Static, so the new token reaches every task's next POST; both tokens are persisted so later
     * tasks load them in their constructors.
     */
    private static void saveRefreshToken(RefreshTokenRet r) {
        //保存token
        mAuthToken = r.token;
        Prefs.getInstance().saveAccessToken(r.token);
        Prefs.getInstance().saveRefreshToken(r.refresh_token);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // The cancel check comes first so a cancelled task touches neither the dialog nor the
        // listener.
        if (cancel) {
            return;
        }
        cancelWaittingDialog();
        isRequesting = false;
        BugTagsLog.d(TAG, "onSuccess");

        if (responseInfo == null || responseInfo.result == null) {
            BugTagsLog.d(TAG, "onSuccess responseInfo == null || responseInfo.result == null");
            mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_IS_NULL, CError.RESPONSE_IS_NULL_DES));
            return;
        }

        BugTagsLog.d(TAG, "onSuccess responseInfo.result:" + responseInfo.result);

        // Any JSON object body with this key is parsed as an error. Only this path can
        // start a token refresh or show the login dialog.
        if (hasJsonKey(responseInfo.result, "error_response")) {//错误处理
            // For {"error_response":{"code":401,"msg":"x"}} the inner object becomes a Result; if
            // parsing throws, result stays null and handleResultMsg reports RESPONSE_IS_NULL.
            Result result = null;
            try {
                JSONObject obj = new JSONObject(responseInfo.result);
                String errorJson = obj.getString("error_response");
                result = mGson.fromJson(errorJson, new TypeToken<Result>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleResultMsg(result);
        } else {
            if (!isCheckResult) {//不是标准格式返回，直接返回整个String
                Object r = null;
                try {
                    r = mGson.fromJson(responseInfo.result, mType);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_PARSE_RESPONSE_FAIL, CError.RESPONSE_PARSE_RESPONSE_FAIL_DES));
                    return;
                }
                mLodingFinish.onLoadingSuccess(mTaskName, r);
                return;
            }
            // Both code and msg are required: a body with code 0 but no msg key still fails as a
            // parse error.
            int code;
            String msg;
            try {
                JSONObject obj = new JSONObject(responseInfo.result);
                code = obj.getInt("code");
                JSONObject obj1 = new JSONObject(responseInfo.result);
                msg = obj1.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_PARSE_RESPONSE_FAIL, CError.RESPONSE_PARSE_RESPONSE_FAIL_DES));
                return;
            }

            if (code == 0) {

                // Checks for a top-level "data" key in the body.
                if (hasJsonKey(responseInfo.result, "data")) {
                    String dataJson = null;
                    try {
                        JSONObject obj2 = new JSONObject(responseInfo.result);
                        dataJson = obj2.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_PARSE_RESPONSE_FAIL, CError.RESPONSE_PARSE_RESPONSE_FAIL_DES));
                        return;
                    }
                    if (ifCached()) {
                        // The raw data JSON text is stored, and request() later parses it again
                        // with the same mType on a cache hit.
                        CacheUtils.saveStringToSharePrefs(mContent, mCacheFilePath, mCacheKeyName, dataJson);
                    }
                    Object r = null;
                    try {
                        // For {"code":0,"msg":"ok","data":{"id":5}}, dataJson is the text
                        // {"id":5}, which Gson turns into an mType object.
                        r = mGson.fromJson(dataJson, mType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_PARSE_RESPONSE_FAIL, CError.RESPONSE_PARSE_RESPONSE_FAIL_DES));
                        return;
                    }
                    mLodingFinish.onLoadingSuccess(mTaskName, r);
                } else {
                    // With no "data" key, the listener gets a Result built from code and msg
                    // instead of an mType object.
                    Result result = new Result(code, msg);
                    mLodingFinish.onLoadingSuccess(mTaskName, result);
                }

            } else {
                // The toast is skipped when ifShowErrMsg is false or the code is 21901, but the
                // listener gets the failure in every case.
                if (ifShowErrMsg && code != CError.ERROR_CODE_INFO_NO_COMPLETE) {
                    ToastUtils.show(FunChatTeacherApplication.getInstance(), msg);
                }
                mLodingFinish.onLoadingFail(mTaskName, new CError(code, msg));
            }

        }

    }

    /**
     * 请求失败时是否弹出错误信息
     */
    protected boolean ifShowErrMsg = true;

    /**
     * Returns true when the listener must not get a failure now. 401 with a stored refresh token
     * starts a refresh and returns true; 401 without one shows the login dialog and also returns
     * true. 401 inside RefreshTokenTask itself, and 402 and 403, show the login dialog and return
     * false, as do all other codes.
     */
    private boolean checkErrorCode(int errorCode) {
        switch (errorCode) {
            case CError.HTTP_ERROR_TOKEN_EMPIRE://access_token过期，
                if (RefreshTokenTask.class.getSimpleName().equals(mTaskName)) {
                    clearAndRestart(R.string.not_login);
                    BugTagsLog.d(TAG, "checkErrorCode,RefreshToken 过期");
                    return false;
                } else {
                    if (mRefreshTokenTask != null) {
                        // Cancels any refresh still running before a new one starts, so at most
                        // one refresh task per request stays live.
                        mRefreshTokenTask.cancel();
                    }
                    if (!TextUtils.isEmpty(Prefs.getInstance().getRefreshToken())) {
                        mRefreshTokenTask = new RefreshTokenTask(mRefrehTokenLodingFinish, Prefs.getInstance().getRefreshToken());
                        BugTagsLog.d(TAG, "checkErrorCode,重新用refreshToken获取accessToken..");
                        // Sent without a dialog; its result arrives in mRefrehTokenLodingFinish.
                        mRefreshTokenTask.request(false);
                        return true;
                    } else {
                        BugTagsLog.d(TAG, "checkErrorCode,没有refreshToken,直接退出");
                        clearAndRestart(R.string.not_login);
                        return true;
                    }
                }

            case CError.HTTP_NOT_LOGIN:

                BugTagsLog.d(TAG, "checkErrorCode,HTTP_NOT_LOGIN");
                clearAndRestart(R.string.not_login);
                return false;
            case CError.HTTP_OTHER_DEVICE_LOGIN:
                BugTagsLog.d(TAG, "checkErrorCode,HTTP_OTHER_DEVICE_LOGIN");
                clearAndRestart(R.string.other_device_login);
                return false;
        }
        return false;
    }

    /**
     * 弹框提示用户并跳转到登陆界面，清理用户资料，切断长连接
     */
    private void clearAndRestart(int msgId) {
        FunChatTeacherApplication.getInstance().showLoginDialog(msgId, true);
    }


    private void handleResultMsg(Result result) {
        if (mLodingFinish == null) {
            return;
        }
        if (result == null) {
            mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_IS_NULL, CError.RESPONSE_ERROR_DATA_DES));
            return;
        }
        // An error_response object whose code is 0 is still delivered as a success carrying the
        // Result.
        if (result.code == 0) {
            mLodingFinish.onLoadingSuccess(mTaskName, result);
        } else {
            if (checkErrorCode(result.code)) {
                return;
            }
            mLodingFinish.onLoadingFail(mTaskName, new CError(result.code, result.msg));
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        if (cancel) {
            return;
        }
        cancelWaittingDialog();
        isRequesting = false;
        BugTagsLog.d(TAG, "onFailure s:" + s + " code:" + e.getExceptionCode());
        // The HTTP status and message are only logged; the listener always gets the generic
        // HTTP_REQUEST_FAIL code.
        mLodingFinish.onLoadingFail(mTaskName, new CError(CError.HTTP_REQUEST_FAIL, CError.HTTP_REQUEST_FAIL_DES));
    }

    public void request() {
        request(true);
    }

    /**
     * 开始请求网络
     *
     * @param showDilog 是否弹出dialog
     */
    public void request(boolean showDilog) {
        BugTagsLog.d(TAG, "request .. in ..");
        if (showDilog) {
            showWaittingDialog();
        }
        isRequesting = true;
        // A non-empty cached value is parsed and returned with no network call; an absent or empty
        // value falls through to the real request.
        if (ifCached()) {//是否需要缓存
            cancelWaittingDialog();
            String cacheValue = CacheUtils.getStringFromSharePrefs(mContent, mCacheFilePath, mCacheKeyName, null);
            if (!TextUtils.isEmpty(cacheValue)) {
                Object r = mGson.fromJson(cacheValue, mType);
                mLodingFinish.onLoadingSuccess(mTaskName, r);
                return;
            }
        }

        FZHttpUtils http = getHttpUtils(); //创建 HttpUtils 实例
        RequestParams requestParams = new RequestParams();
        //设置参数
        // 添加多个头
        addHeaderParam(requestParams);
        BugTagsLog.d(TAG, "request serverUrl():" + getUrl());
        if (mRequestMethod == HttpRequest.HttpMethod.POST) {
            List<NameValuePair> paramList = getPostParams();

            //添加token
            if (mAuthToken != null && !mAuthToken.isEmpty()) {
                // The token goes in after the subclass parameters, so if a subclass already
                // supplies "token", duplicate removal keeps the subclass value and drops this one.
                paramList.add(new BasicNameValuePair("token", mAuthToken));
            }

            // Removing duplicates before signing makes the signature cover exactly the parameters
            // that are sent.
            duplicateRemoval(paramList);// 移除重复的参数
            //加签名等处理
            sign(paramList);

            BasicNameValuePair pairFile = getPostFileInfo();
            if (pairFile != null) {
                // The file goes in the body as a form part; the pair's name is the field name and
                // its value is the file path.
                requestParams.addBodyParameter(pairFile.getName(), new File(pairFile.getValue()));
            }
            // All parameters, timestamp and sign included, travel in the query string, even for
            // POST.
            requestParams.addQueryStringParameter(paramList);

            BugTagsLog.d(TAG, "request requestParams queryStringParams:" + requestParams.getQueryStringParams().toString());

            http.send(HttpRequest.HttpMethod.POST,
                    getUrl(),
                    requestParams,
                    BaseTask.this);
        } else if (mRequestMethod == HttpRequest.HttpMethod.GET) {
            // GET sends no parameters and no token, only the headers, so the URL must carry
            // everything else.
            http.send(HttpRequest.HttpMethod.GET,
                    getUrl(),
                    requestParams,
                    BaseTask.this);
        }
    }

    /**
     * 开始请求网络
     *
     * @param showDilog 是否弹出dialog
     */
    public void request2(boolean showDilog) {
        // Same as request() for POST. For GET it expects a body like {"status":"1"} and passes
        // Boolean true only when status is "1". Its GET callback also drops results after cancel.
        BugTagsLog.d(TAG, "request .. in ..");
        if (showDilog) {
            showWaittingDialog();
        }
        isRequesting = true;
        if (ifCached()) {//是否需要缓存
            cancelWaittingDialog();
            String cacheValue = CacheUtils.getStringFromSharePrefs(mContent, mCacheFilePath, mCacheKeyName, null);
            if (!TextUtils.isEmpty(cacheValue)) {
                Object r = mGson.fromJson(cacheValue, mType);
                mLodingFinish.onLoadingSuccess(mTaskName, r);
                return;
            }
        }

        FZHttpUtils http = getHttpUtils(); //创建 HttpUtils 实例
        RequestParams requestParams = new RequestParams();
        //设置参数
        // 添加多个头
        addHeaderParam(requestParams);
        BugTagsLog.d(TAG, "request serverUrl():" + getUrl());
        if (mRequestMethod == HttpRequest.HttpMethod.POST) {
            List<NameValuePair> paramList = getPostParams();

            //添加token
            if (mAuthToken != null && !mAuthToken.isEmpty()) {
                paramList.add(new BasicNameValuePair("token", mAuthToken));
            }

            duplicateRemoval(paramList);// 移除重复的参数
            //加签名等处理
            sign(paramList);

            BasicNameValuePair pairFile = getPostFileInfo();
            if (pairFile != null) {
                requestParams.addBodyParameter(pairFile.getName(), new File(pairFile.getValue()));
            }
            requestParams.addQueryStringParameter(paramList);

            BugTagsLog.d(TAG, "request requestParams queryStringParams:" + requestParams.getQueryStringParams().toString());

            http.send(HttpRequest.HttpMethod.POST,
                    getUrl(),
                    requestParams,
                    BaseTask.this);
        } else if (mRequestMethod == HttpRequest.HttpMethod.GET) {
            http.send(HttpRequest.HttpMethod.GET,
                    getUrl(),
                    requestParams,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            if (BaseTask.this.cancel) {
                                return;
                            }
                            cancelWaittingDialog();
                            isRequesting = false;

                            String str = responseInfo.result.toString();//"{\"status\":\"1\"}"

                            String ruleStatus = null;
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(str);
                                ruleStatus = jsonObject.getString("status");

                                // {"status":"1"} yields true and {"status":"0"} yields false; a
                                // missing status key throws JSONException and is reported as a
                                // parse failure.
                                mLodingFinish.onLoadingSuccess(mTaskName, ruleStatus.equals("1") ? true : false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLodingFinish.onLoadingFail(mTaskName, new CError(CError.RESPONSE_PARSE_RESPONSE_FAIL, CError.RESPONSE_PARSE_RESPONSE_FAIL_DES));
                            }

                            BugTagsLog.d(TAG, "rresponseInfo" + responseInfo.toString());
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (BaseTask.this.cancel) {
                                return;
                            }
                            BugTagsLog.d(TAG, "error" + error.toString());
                            cancelWaittingDialog();
                            isRequesting = false;
                            BugTagsLog.d(TAG, "onFailure s:" + msg + " code:" + error.getExceptionCode());
                            mLodingFinish.onLoadingFail(mTaskName, new CError(CError.HTTP_REQUEST_FAIL, CError.HTTP_REQUEST_FAIL_DES));
                        }
                    }
            );
        }
    }

    /**
     * Invalid JSON, or JSON that is not an object such as an array, returns false instead of
     * throwing.
     */
    private static boolean hasJsonKey(String json, String key) {
        try {
            return new JSONObject(json).has(key);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 移除重复的参数
     *
     * @param nvp
     */
    private void duplicateRemoval(List<NameValuePair> nvp) {
        // Keeps the first pair of each name and removes later ones in place: [a=1, b=2, a=3]
        // becomes [a=1, b=2]. The list must therefore support removal through its iterator.
        Iterator<NameValuePair> iterator = nvp.iterator();
        List<NameValuePair> tempNvp = new ArrayList<NameValuePair>();
        boolean hasName = false;
        while (iterator.hasNext()) {
            hasName = false;
            NameValuePair next = iterator.next();
            for (NameValuePair temp : tempNvp) {
                if (next.getName().equals(temp.getName())) {
                    hasName = true;
                    break;
                }
            }
            if (hasName) {
                iterator.remove();
            } else {
                tempNvp.add(next);
            }
        }
    }

    /**
     * 为post的参数增加签名
     *
     * @param nvp
     */
    private void sign(List<NameValuePair> nvp) {
        if (nvp == null) {
            return;
        }
        //追加时间戳
        Long serverTime = Prefs.getInstance().getServerTime();
        AppLog.d(TAG, "server_time = " + serverTime);
        // The timestamp is added to the sent list, so it is both signed and sent.
        nvp.add(new BasicNameValuePair("timestamp", "" + serverTime));


        final StringBuilder sb = new StringBuilder();
        // The security_key pair is added only to this copy, so it is part of the signed text but
        // is never sent.
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(nvp);
        list.add(new BasicNameValuePair("security_key", "YOUR_SECURITY_KEY"));

        // Sorted by name with case-sensitive String order, so the sign does not depend on the
        // order in which parameters were added.
        Collections.sort(list, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // Names and trimmed values are joined with no separators: a=1 and timestamp=100 give a1,
        // then the security_key pair, then timestamp100, in sorted order.
        for (NameValuePair p : list) {
            sb.append(p.getName().trim());
            sb.append(p.getValue().trim());
        }

        // Appended after the text is built, so sign is never part of its own input.
        nvp.add(new BasicNameValuePair("sign", Utils.MD5(sb.toString())));

    }

    private FZHttpUtils getHttpUtils() {
        // A new utility is made for each request, with a 1000 * 15 = 15000 ms timeout.
        FZHttpUtils httpUtils = new FZHttpUtils(CONNECT_TIME_OUT);
        httpUtils.configCurrentHttpCacheExpiry(CACHE_EXPIRY);
        return httpUtils;
    }

    /**
     * 向request来加入请求头部信息
     *
     * @param requestParams
     */
    private void addHeaderParam(RequestParams requestParams) {
        BugTagsLog.d(TAG, "addHeaderParam .. in .. ");
        if (requestParams == null) {
            BugTagsLog.d(TAG, "addHeaderParam,requestParams == null");
            return;
        }

        int appVersionCode = SystemUtils.getAppVersionCode(FunChatTeacherApplication.getInstance());
        String verName = SystemUtils.getAppVersionName(FunChatTeacherApplication.getInstance());
        String clientOS = "Android " + Build.VERSION.RELEASE;

        //获取deviceId
        String deviceId = SystemUtils.getDeviceId(mContent);

        //获取时区

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();//获取如:"Asia/Shanghai"

        requestParams.addHeader("deviceid", deviceId);
        requestParams.addHeader("time-zone", timeZoneId);
        requestParams.addHeader("CELLPHONE-MODEL", Build.MODEL + "");
        requestParams.addHeader("Client-OS", clientOS);
        // The language header is always EN, whatever the device locale.
        requestParams.addHeader("Language", "EN");
        requestParams.addHeader("App-Version-Code", appVersionCode + "");
        requestParams.addHeader("App-Version", verName);
        // 打印版本号
        BugTagsLog.d(TAG, "报头中添加的版本号 .. appVersionCode == " + appVersionCode + ", verName == " + verName);
    }

    private void showWaittingDialog() {
        if (progressContext != null && progressContext instanceof Activity && !((Activity) progressContext).isFinishing()) {
            if (mWaittingDialog == null) {
                mWaittingDialog = new MyProgressDialog(progressContext, progressContext.getString(R.string.wait));
            }
            mWaittingDialog.setCanceledOnTouchOutside(false);
            mWaittingDialog.show();
        }
    }

    private void cancelWaittingDialog() {
        // When the Activity is finishing, the dialog is not dismissed and its reference is kept.
        if (progressContext != null && progressContext instanceof Activity && !((Activity) progressContext).isFinishing()) {
            if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
                mWaittingDialog.dismiss();
                mWaittingDialog = null;
            }
        }
    }

    /**
     * 获取联网地址（）
     *
     * @return
     */
    protected abstract String getUrl();

    /**
     * 获取post参数
     *
     * @return
     */
    protected List<NameValuePair> getPostParams() {
        // Overrides must return a list that allows adding and removing, since token, timestamp and
        // sign are appended and duplicates are removed in place.
        return new ArrayList<NameValuePair>();
    }

    /**
     * 获取需要上传的文件
     *
     * @return
     */
    protected BasicNameValuePair getPostFileInfo() {
        // Returning null sends no file; otherwise the value is the local path of the file to
        // upload.
        return null;
    }

    /**
     * False makes onSuccess parse the whole body as the result type. Bodies with an
     * error_response key are still treated as errors.
     */
    protected void setCheckResult(boolean result) {
        isCheckResult = result;
    }

    /**
     * 如果需要缓存时重写此方法
     */
    protected boolean ifCached() {
        // Returning true makes request() answer from the cache when it can and makes onSuccess
        // store each data value; the cache file and key must be set first.
        return false;
    }

    protected final void setmCacheFilePathAndKeyName(String mCacheFilePath, String mCacheKeyName) {
        this.mCacheFilePath = mCacheFilePath;
        this.mCacheKeyName = mCacheKeyName;
    }

    /**
     * Also cancels a running token refresh; once called, this task delivers no further results.
     */
    public void cancel() {
        this.cancel = true;
        isRequesting = false;
        cancelWaittingDialog();

        if (mRefreshTokenTask != null) {
            mRefreshTokenTask.cancel();
        }
    }

    public boolean isCanceled() {
        return cancel;
    }


}
