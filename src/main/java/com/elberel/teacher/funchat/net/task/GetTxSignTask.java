/*
 * Posts a nonce and an identifier to the TxSign endpoint and has the reply parsed into a TxSign
 * object. One constructor takes only the listener, and the other also stores the nonce and
 * cyvabexId strings that getPostParams sends. The request override skips sending whenever the
 * access token in Prefs is null or empty.
 */
package com.elberel.teacher.funchat.net.task;

import android.text.TextUtils;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TxSign;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTxSignTask extends BaseTask<TxSign> {
    public static final String TAG = GetTxSignTask.class.getSimpleName();
    private String nonce = null;
    private String cyvabexId;

    /**
     * This constructor leaves nonce and cyvabexId null, and getPostParams still adds both pairs.
     */
    public GetTxSignTask(ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<TxSign>() {
        }.getType());
    }

    public GetTxSignTask(String nonce, String cyvabexId, ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<TxSign>() {
        }.getType());
        this.nonce = nonce;
        this.cyvabexId = cyvabexId;
    }

    @Override
    protected String getUrl() {
        return Server.GET_TXSIGN_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        // The diamond form new ArrayList<>() gives the same ArrayList<NameValuePair> as the
        // explicit type argument used in the other tasks.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("nonce", nonce));
        // cyvabexId is sent under the key "identifier", not under its field name.
        params.add(new BasicNameValuePair("identifier", cyvabexId));
        return params;
    }

    @Override
    public void request() {
        // Returning here means super.request never runs, so this call starts no request while no
        // token is stored.
        if (TextUtils.isEmpty(Prefs.getInstance().getAccessToken())) {
            return;
        }
        super.request();
    }
}
