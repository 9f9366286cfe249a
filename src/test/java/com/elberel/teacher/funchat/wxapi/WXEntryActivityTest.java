/*
 * Opens the WeChat callback screen with no answer from WeChat in its intent and checks that it
 * ends as a cancel. It must finish, show the cancel toast and send exactly one cancel broadcast
 * that the login screen can hear.
 */
package com.elberel.teacher.funchat.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.welvonor.publicutils.BroadCastReceiverUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The WeChat callback screen. */
public class WXEntryActivityTest extends AppTest {

    @Test
    public void aCallbackWithNoWeChatAnswerEndsCancelledAndTellsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Records every cancel broadcast, so the count below shows it was sent exactly once.
        BroadCastReceiverUtil.registerBroadcastReceiver(app, new String[]{"com.elberel.teacher.funchat.CANCEL_WECHAT_AUTHOR"},
                (context, intent) -> heard.add(intent.getAction()));
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Idling the main looper runs any work the screen posted while handling the missing
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wx.isFinishing());
        assertEquals(app.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(1, heard.size());
    }
}
