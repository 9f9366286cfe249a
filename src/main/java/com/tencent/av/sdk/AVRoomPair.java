/*
 * Pair-room variant of AVRoom that adds two native methods: one sets the network type and the
 * other looks up an endpoint by identifier. Its Delegate overrides each room event callback of
 * AVRoom.Delegate only to log the values it receives under the tag "SdkJni".
 */
package com.tencent.av.sdk;

import android.util.Log;

public class AVRoomPair extends AVRoom
{
	public native void setNetType(int netType);
	public native AVEndpoint getEndpointById(String identifier);
	
	static final String TAG = "SdkJni";

	public AVRoomPair()
	{
		// nativeObj is inherited from AVRoom and starts at 0 until native code sets it.
		nativeObj = 0;
	}
	
    /**
     * Every override only logs. A subclass has to override these methods again to act on the
     * events.
     */
    public static class Delegate extends AVRoom.Delegate
    {
    	static final String TAG = "SdkJni";
    	/**
    	 * 进入临时通话房间完成通知
    	 *
    	 * @param result 0表示成功，其它表示失败
    	 */
    	@Override
    	protected void onEnterRoomComplete(int result)
    	{
    		Log.d(TAG, "onEnterRoomComplete. result = " + result);
    	}
    	
    	
    	/**
    	 * 退出临时通话房间完成通知
    	 *
    	 * @param result 0表示成功，其它表示失败
    	 */
    	@Override
    	protected void onExitRoomComplete(int result)
    	{
    		Log.d(TAG, "onExitRoomComplete. result = " + result);
    	}
    	    	
    	
    	/**
    	 * 用户进入通知
    	 *
    	 * @param endpoints 描述用户参会信息的数组
    	 */
    	@Override
    	protected void onEndpointsEnterRoom(int endpointCount, AVEndpoint[] endpoints)
    	{
    		Log.d(TAG, "onEndpointsEnterRoom. endpointCount = " + endpointCount);
    	}
    	
    	
    	/**
    	 * 用户退出通知
    	 *
    	 * @param endpoints 描述用户参会信息的数组
    	 */
    	@Override
    	protected void onEndpointsExitRoom(int endpointCount, AVEndpoint[] endpoints)
    	{
    		Log.d(TAG, "onEndpointsExitRoom. endpointCount = " + endpointCount);
    	}
    	
    	
    	/**
    	 * 用户信息更新通知
    	 *
    	 * @param endpoints 描述用户参会信息的数组
    	 */
    	@Override
    	protected void onEndpointsUpdateInfo(int endpointCount, AVEndpoint[] endpoints)
    	{
    		Log.d(TAG, "onEndpointsUpdateInfo. endpointCount = " + endpointCount);
    	}
    	
    	
    	
    	/**
    	 * 当前用户权限发生变化的通知
    	 */
    	@Override
    	protected void OnPrivilegeDiffNotify(int privilege)
    	{
    		Log.d(TAG, "OnPrivilegeDiffNotify. privilege = " + privilege);
    	}
    }
}
