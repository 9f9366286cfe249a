/*
 * Asks whether a user is blocked with a POST to Server.IS_BLOCKED that carries three integer ids,
 * and parses the answer as an IsBlocked object.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.IsBlocked;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IsBlockedTask extends BaseTask<IsBlocked> {
    private int mUid;
    private int mUcid;
    private int mFrom;

    /**
     * The arguments arrive as uid, u_from, ucid, but getPostParams sends uid, u_ucid, u_from.
     * Callers must therefore pass the from value second and the ucid last.
     */
    public IsBlockedTask(ILoadingFinish loadingFinish, int uid, int u_from, int ucid) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<IsBlocked>() {}.getType());
        this.mUid = uid;
        this.mFrom = u_from;
        this.mUcid = ucid;
    }

    @Override
    protected String getUrl() {
        return Server.IS_BLOCKED;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Each int is turned into its decimal text, e.g. uid 57 gives uid=57. mUcid is sent under
        // the name u_ucid.
        nameValuePairs.add(new BasicNameValuePair("uid", mUid + ""));
        nameValuePairs.add(new BasicNameValuePair("u_ucid", mUcid + ""));
        nameValuePairs.add(new BasicNameValuePair("u_from", mFrom + ""));
        return nameValuePairs;
    }
}
