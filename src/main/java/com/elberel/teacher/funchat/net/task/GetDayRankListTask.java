/*
 * Fetches one page of a ranking list by POST, sending the ranking type, the page and a page size,
 * and reads the reply as a RankingsBean of RankList. The caller chooses only the type and the
 * page.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.rankings.RankList;
import com.elberel.teacher.funchat.rankings.RankingsBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetDayRankListTask extends BaseTask<RankingsBean<RankList>> {

    private static final String TAG = "GetDayRankListTask";
    private int type;
    private int page;
    private int pageSize;

    public GetDayRankListTask(ILoadingFinish iLoadingFinish, int type, int page) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<RankingsBean<RankList>>() {
        }.getType());
        this.type = type;
        this.page = page;
        // The page size is fixed at 20, and the constructor has no parameter to change it, so
        // every request asks for 20 entries whatever page is given.
        pageSize = 20;
    }

    @Override
    protected String getUrl() {
        return Server.RANKINGS_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // The type goes first, then the page and the fixed page_size, all as decimal text; type 1
        // on page 2 sends "1", "2" and "20".
        params.add(new BasicNameValuePair("type", type + ""));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("page_size", pageSize + ""));
        return params;
    }
}
