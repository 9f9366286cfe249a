/*
 * Callback that receives a success flag together with a QiuniuToken result.
 */
package com.elberel.teacher.funchat.dao;

import com.elberel.teacher.funchat.net.entity.QiuniuToken;

public interface IGetQiniuTokenListener {

	public void onGetQiniuToken(boolean isSuccess, QiuniuToken qiuniuToken);
}
