/*
 * Sends picture paths to Server.DLETE_PIC_URL as one comma-joined "pics" field and expects a
 * Result reply. The constructor stores a reference to the caller's list, and the list is joined
 * only when getPostParams runs, so later changes to it show up in the body.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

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

public class DeletePicTask extends BaseTask<Result> {
	public static final String TAG = DeletePicTask.class.getSimpleName();
	private List<String> mPics;
	public DeletePicTask(ILoadingFinish taskFinish,List<String> pics,Context context) {
		super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Result>() {
		}.getType());
		mPics=pics;
		this.progressContext = context;
	}

	@Override
	protected String getUrl() {
		return Server.DLETE_PIC_URL;
	}
	
	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		StringBuffer sBuffer = new StringBuffer();
		// A null or empty list, and null or empty entries, add nothing to the joined value. If
		// nothing is left, pics is still sent, as the empty string.
		if(mPics!=null && mPics.size()>0){
			for(String path:mPics){
				if(path!=null && path.length()>0){
					sBuffer.append(path);
					sBuffer.append(",");
				}
			}
		}
		// 去掉末尾的逗号
		String pics = sBuffer.length() > 0 ? sBuffer.toString().substring(0, sBuffer.length()-1) : "";
		// Example: ["a.jpg", "", "b.jpg"] builds "a.jpg,b.jpg,", then the final character is cut,
		// so "a.jpg,b.jpg" is sent.
		params.add(new BasicNameValuePair("pics", pics));
		return params;
	}

}
