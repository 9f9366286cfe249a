/*
 * Loads one page of a ranking list with a POST to Server.RANKINGS_URL and parses it as
 * RankingsBean<RankList>. The request sends the ranking type, the page number and a page size. The
 * caller picks the type and page, while the constructor fixes the page size.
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

public class GetWeekRankListTask extends BaseTask<RankingsBean<RankList>> {
    private static final String TAG = GetWeekRankListTask.class.getSimpleName();

    private int type;
    private int page;
    private int pageSize;

    public GetWeekRankListTask(ILoadingFinish loadingFinish, int type, int page) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<RankingsBean<RankList>>() {}.getType());
        this.type = type;
        this.page = page;
        // Fixed at 20. No constructor argument or setter changes it.
        pageSize = 20;
    }

    @Override
    protected String getUrl() {
        return Server.RANKINGS_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The ints become decimal strings by concatenation, so type 2 and page 1 send type=2,
        // page=1 and page_size=20.
        nameValuePairs.add(new BasicNameValuePair("type", "" + type));
        nameValuePairs.add(new BasicNameValuePair("page", "" + page));
        nameValuePairs.add(new BasicNameValuePair("page_size", "" + pageSize));
        return nameValuePairs;
    }
}
