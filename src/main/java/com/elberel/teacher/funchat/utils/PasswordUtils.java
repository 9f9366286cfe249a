/*
 * Validates a password in a fixed order (non-empty, at least six characters, then three Utils
 * checks), showing a toast for the first failure and returning false, or true once all pass.
 */
package com.elberel.teacher.funchat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;

public class PasswordUtils {

	public static boolean checkPassword(Context context, String password){
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show(context, R.string.kPswNotEmpty);
			return false;
		}
		// Length counts UTF-16 chars: "abc12" fails here, "abc123" goes on.
		if (password.length() < 6) {
			ToastUtils.show(context, R.string.kPswLengthLeast);
			return false;
		}
		if (Utils.isContainSameoneChar(password)) {
			ToastUtils.show(context, R.string.kPasswordCannotSameChar);
			return false;
		}
		if(Utils.isContainDigitalOnly(password)) {
			ToastUtils.show(context, R.string.kPasswordCannotDigitalOnly);
			return false;
		}
		if(Utils.isContainCharaterOnly(password)) {
			ToastUtils.show(context, R.string.kPasswordCannotCharOnly);
			return false;
		}
		return true;
	}

}
