/*
 * Changes one of a teacher's language entries with a POST to Server.URL_CHANGE_LANGUAGE. The POST
 * names the entry by tch_lang_id and gives the new language and level codes. The reply is parsed
 * as a List<Language>, and the Context goes to BaseTask's progressContext field.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.Profile.entity.Language;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyLanguageTask extends BaseTask<List<Language>> {
    public static final String TAG = ModifyLanguageTask.class.getSimpleName();

    private int mTch_lang_id;
    private int mNewLang;
    private int mNewLevel;

    public ModifyLanguageTask(ILoadingFinish loadingFinish,
                              int tch_lang_id, int newlang, int newlevel,
                              Context context) {
        // List<Language> is generic. Only the anonymous TypeToken subclass keeps the element type
        // that erasure would drop from a plain class literal.
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<List<Language>>() {}.getType());
        this.mTch_lang_id = tch_lang_id;
        this.mNewLang = newlang;
        this.mNewLevel = newlevel;
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.URL_CHANGE_LANGUAGE;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The three ints are sent as decimal strings, e.g. 12, 3 and 2 give tch_lang_id=12,
        // newlang=3 and newlevel=2.
        nameValuePairs.add(new BasicNameValuePair("tch_lang_id", mTch_lang_id + ""));
        nameValuePairs.add(new BasicNameValuePair("newlang", mNewLang + ""));
        nameValuePairs.add(new BasicNameValuePair("newlevel", mNewLevel + ""));
        return nameValuePairs;
    }
}
