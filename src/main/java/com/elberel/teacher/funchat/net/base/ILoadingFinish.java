/*
 * Callback pair through which each task reports one outcome, tagged with the task's class name.
 */
package com.elberel.teacher.funchat.net.base;

public interface ILoadingFinish{

	public void onLoadingSuccess(String taskName, Object result);
	public void onLoadingFail(String taskName, CError error);
}
