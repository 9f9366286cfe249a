/*
 * Receives WeChat SDK callbacks: the launching or newly delivered intent is handed to the SDK,
 * which calls back onReq or onResp here. A successful "third_login" authorisation chains two
 * network tasks, first exchanging the code for auth info and then fetching the user profile, whose
 * result is broadcast before the activity finishes. Every other response shows a toast, broadcasts
 * a cancel action and finishes.
 */
package com.elberel.teacher.funchat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.WeChatUserInfo;
import com.elberel.teacher.funchat.net.entity.WechatAuthInfo;
import com.elberel.teacher.funchat.net.task.GetWeChatAuthInfoTask;
import com.elberel.teacher.funchat.net.task.GetWeChatUserInfoTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 用于接收微信客户端回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, ILoadingFinish
{

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initObject();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the intent first keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    private void initObject()
    {
        // The same id creates the API object and registers the app before the launching intent is
        // processed.
        mIWXAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req)
    {
        // No request type leads to any action.
        switch (req.getType())
        {
            case 3: // COMMAND_GETMESSAGE_FROM_WX
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp)
    {
        int result = 0;
        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                // Only a SendAuth response with state "third_login" skips the toast and finish;
                // returning keeps the activity open until the tasks call back. Other ERR_OK
                // responses show R.string.success and still send the cancel broadcast.
                if(resp instanceof SendAuth.Resp){
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    if("third_login".equals(authResp.state)){
                        //获取微信用户的access_token
                        GetWeChatAuthInfoTask getWeChatAuthInfoTask = new GetWeChatAuthInfoTask(this, authResp.code);
                        getWeChatAuthInfoTask.request();
                        return;
                    }
                }
                result = R.string.success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.denied;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        ToastUtils.show(this, result);
        BroadCastReceiverUtil.sendBroadcast(this, "com.elberel.teacher.funchat.CANCEL_WECHAT_AUTHOR");
        finish();

    }

    @Override
    public void onLoadingSuccess(String tag, Object obj)
    {
        // Task results are routed by tag: the auth-info result starts the user-info task, and the
        // user-info result is broadcast under the extra "wechat_user_info" before finishing. A
        // null tag or result simply finishes.
        if(tag != null && obj != null){
            if(tag.equals(GetWeChatAuthInfoTask.TAG)){
                WechatAuthInfo info = (WechatAuthInfo) obj;
                //通过access_token和openid获取用户信息
                GetWeChatUserInfoTask getWeChatUserInfoTask = new GetWeChatUserInfoTask(this, info.access_token, info.openid);
                getWeChatUserInfoTask.request();
            }else if(tag.equals(GetWeChatUserInfoTask.TAG)){
                BroadCastReceiverUtil.sendBroadcast(this, "com.elberel.teacher.funchat.GET_WECHAT_USER_INFO",
                        "wechat_user_info", (WeChatUserInfo) obj);
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onLoadingFail(String tag, CError error)
    {
        // Any task failure closes the activity with no toast or broadcast.
        finish();
    }
}
