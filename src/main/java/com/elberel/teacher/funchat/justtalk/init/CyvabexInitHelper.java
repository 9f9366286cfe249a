/*
 * Starts and stops the Cyvabex SDK. init brings up audio, video, the core API and the call
 * delegate, then logs the library versions. terminate shuts down the API and the media layers.
 * Both methods are synchronized on the class, so a restart cannot interleave with another call.
 */
package com.elberel.teacher.funchat.justtalk.init;

import android.app.Application;

import com.elberel.teacher.funchat.justtalk.mtc.MtcCallDelegate;
import com.cyvabex.cloud.lemon.MtcApi;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;

/**
 * 初始化justalk的辅助类
 *
 */
public class CyvabexInitHelper {
	private static final String TAG = "CyvabexInitHelper";

	/**
	 * init just talk
	 */
	public static synchronized void init(Application application) {

		ZmfAudio.initialize(application);
		ZmfVideo.initialize(application);
		/* Framework initializing */
		MtcApi.init(application, null);
		MtcCallDelegate.init(application);

		String avatarVer = MtcVer.Mtc_GetAvatarVersion();
		String lemonVer = MtcVer.Mtc_GetLemonVersion();
		String mtcVer = MtcVer.Mtc_GetVersion();
		String zmfVer = Zmf.getVersion();

		MtcUtil.Mtc_AnyLogInfoStr(TAG, "avatarVer" + avatarVer);
		MtcUtil.Mtc_AnyLogInfoStr(TAG, "lemonVer" + lemonVer);
		MtcUtil.Mtc_AnyLogInfoStr(TAG, "mtcVer" + mtcVer);
		MtcUtil.Mtc_AnyLogInfoStr(TAG, "zmfVer" + zmfVer);

	}

	public static synchronized void terminate() {
		// Destroys the API before the media layers it was started after; CyvabexLoginControl calls
		// this followed by init to reset after a logout.
		MtcApi.destroy();
		ZmfAudio.terminate();
		ZmfVideo.terminate();
	}
}
