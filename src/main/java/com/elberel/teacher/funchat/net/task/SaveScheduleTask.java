/*
 * Saves the lessons chosen for one weekday to Server.SAVE_SCHEDU_URL. The constructor keeps a list
 * of lesson ids and a weekday, and getPostParams sends the ids as one comma-separated lsn_ids
 * string plus the weekday as text. No context is passed, so the inherited progressContext is not
 * set here.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaveScheduleTask extends BaseTask<Result>{
	
	private static final String TAG = "SaveScheduleTask";

	private List<Integer> lsn_ids;
	private int weekday;

	public SaveScheduleTask(List<Integer> lsn_ids, int weekday,ILoadingFinish loadingListener) {
		super(HttpRequest.HttpMethod.POST, loadingListener, new TypeToken<Result>(){}.getType());
		
		this.lsn_ids = lsn_ids;
		this.weekday = weekday;
	}

	@Override
	protected String getUrl() {

		return Server.SAVE_SCHEDU_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("lsn_ids", transferLsnIds()));
		params.add(new BasicNameValuePair("weekday", ""+weekday));
		
		return params;
	}

	/**
	 * Joins the ids with commas, so [3, 7, 12] becomes 3,7,12. An empty list gives an empty
	 * string; the early return is needed because the substring step would otherwise ask for an end
	 * index of -1.
	 */
	private String transferLsnIds() {
		if(lsn_ids.isEmpty()) return "";
		StringBuilder builder = new StringBuilder();
		for(Integer id : lsn_ids){
			builder.append(id);
			builder.append(",");
		}
		return builder.substring(0, builder.length()-1).toString();
	}

}
