/*
 * Asks the server through IsBlockedTask whether a target user is blocked and reports the answer to
 * an optional callback. A null success result is dropped without calling back. An is_blocked value
 * of 1 shows a two-second blocked toast and reports true, and any other value reports false. On
 * failure the callback also gets false, so an error counts as not blocked.
 */
package com.elberel.teacher.funchat.chat;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.IsBlocked;
import com.elberel.teacher.funchat.net.task.IsBlockedTask;

public class BlockHelper {
    public static interface IIsBlocked {
        public void onIsBlocked(boolean is_blocked);
    }


    /**
     * The task receives the target id before the target type, the reverse of this method's
     * parameter order.
     */
    public static void check(int userId, int targetTypeUser, int targetIdUser, final IIsBlocked iIsBlocked) {
        new IsBlockedTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String method, Object result) {
                if (result == null) {
                    return;
                }

                IsBlocked isBlocked = (IsBlocked) result;
                if (isBlocked.is_blocked == 1) {
                    ToastUtils.show(FunChatTeacherApplication.getInstance().getContext(), R.string.blocked_tip, 2000);
                }

                if (iIsBlocked != null) {
                    iIsBlocked.onIsBlocked(isBlocked.is_blocked == 1);
                }
            }

            @Override
            public void onLoadingFail(String method, CError error) {
                if (iIsBlocked != null ) {
                    iIsBlocked.onIsBlocked(false);
                }
            }
        }, userId, targetIdUser, targetTypeUser).request();
    }



}
