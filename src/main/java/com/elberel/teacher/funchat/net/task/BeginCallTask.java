/*
 * A POST task that begins a call for a course. The constructor fixes the room id, course id and
 * uid in final fields and clears ifShowErrMsg. getPostParams then sends them as cid, room_id and
 * uid to BEGIN_CALLS_URL, and the reply is typed as CallBeginInfo.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CallBeginInfo;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 外教接受立即呼叫的课程. */
public class BeginCallTask extends BaseTask<CallBeginInfo> {

	private static final String TAG = "BeginCallTask";

	private final long mCid;
	private final long mRoomId;
    private final String mUid;

	/**
	 * 构造方法.
	 * @param finish
	 * @param roomId 房间ID
	 * @param cid 课程ID
	 * @param uid
	 */
	public BeginCallTask(ILoadingFinish finish, long roomId, long cid, String uid) {
		super(HttpRequest.HttpMethod.POST, finish, new TypeToken<CallBeginInfo>(){}.getType());
		mCid = cid;
		mRoomId = roomId;
        mUid = uid;
		ifShowErrMsg = false;
	}
	
	@Override
	protected String getUrl() {
		return Server.BEGIN_CALLS_URL;
	}

	@Override
	protected List<NameValuePair> getPostParams() {
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        // Longs are printed in decimal; for example, cid 8 becomes "8".
        nvs.add(new BasicNameValuePair("cid",  mCid+""));
        nvs.add(new BasicNameValuePair("room_id",  mRoomId+""));
        // uid is already a string, so unlike the two ids it is sent exactly as passed, with no
        // conversion.
        nvs.add(new BasicNameValuePair("uid", mUid));
		return nvs;
	}

}
