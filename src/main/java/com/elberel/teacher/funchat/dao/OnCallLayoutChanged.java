/*
 * Declares callbacks for switching a call screen between its incoming, video, audio, end and
 * background layouts, plus one to set up its views.
 */
package com.elberel.teacher.funchat.dao;

public interface OnCallLayoutChanged{

	public void showInComingFrameLayout();
	
	public void showVideoFrameLayout(boolean isInitiativeCall);
	
	public void showAudioFrameLayout(boolean mIsInCalling, boolean isInitiativeCall);
	
	public void showEndFrameLayout(String userPhoneNo);
	
	public void showBgFrameLayout(boolean isInitiativeCall);
	
	public void initNecessaryView();
}
