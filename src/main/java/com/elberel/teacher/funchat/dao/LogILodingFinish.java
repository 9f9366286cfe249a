/*
 * Loading callback that only holds the file path given at construction so callers can read it
 * back; its success and failure callbacks both do nothing.
 */
package com.elberel.teacher.funchat.dao;

import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;

public class LogILodingFinish implements ILoadingFinish{
	
	private String filePath;

	public LogILodingFinish(String filePath){
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void onLoadingSuccess(String requestId, Object data) {
		
	}

	@Override
	public void onLoadingFail(String requestId, CError error) {
		
	}

}
