/*
 * Callback contract for image loads, adapted by CustomImageLoader from the library's own listener.
 */
package com.elberel.teacher.funchat.image.loader;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {

	public void onLoadingStarted(String imageUri, View view);

	/**
	 * failReason is either the cause text or the failure type name; errorCode arrives as -1.
	 */
	public void onLoadingFailed(String imageUri, View view, String failReason, int errorCode);

	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

	public void onLoadingCancelled(String imageUri, View view);
}
