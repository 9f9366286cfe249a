/*
 * Robolectric test that registers one receiver through BroadCastReceiverUtil for two actions. It
 * sends through the util's overloads and straight through the Context, then checks what arrives,
 * in order and with extras. After unregistering, including a call with null, a further send must
 * not arrive.
 */
package com.welvonor.publicutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own broadcasts (profile changes, notices, appointments) through BroadCastReceiverUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadCastReceiverUtilTest {

    private static final String NOTIFY = "com.elberel.teacher.funchat.NOTIFY_RECEIVED";
    private static final String AVATAR = "com.elberel.teacher.funchat.PROFILE_AVATAR_CHANGED";

    @Test
    public void deliversTheActionsWithExtrasUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<Intent>();
        // The returned receiver is kept so it can be unregistered at the end.
        BroadcastReceiver receiver = BroadCastReceiverUtil.registerBroadcastReceiver(context,
                new String[]{NOTIFY, AVATAR}, new BroadCastReceiverUtil.OnReceiveBroadcast() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        received.add(intent);
                    }
                });

        Bundle bundle = new Bundle();
        bundle.putString("msg", "hello");
        BroadCastReceiverUtil.sendBroadcast(context, NOTIFY, bundle);
        // The overload taking a key and a value; an ArrayList is Serializable, so it is read back
        // with getSerializableExtra.
        BroadCastReceiverUtil.sendBroadcast(context, AVATAR, "user", new ArrayList<String>(List.of("a")));
        // A plain global broadcast of the same action reaches it too.
        context.sendBroadcast(new Intent(AVATAR));
        // The receiver was not registered for this action, so it is not counted: the expected 3
        // are NOTIFY, AVATAR from the util and the plain AVATAR.
        BroadCastReceiverUtil.sendBroadcast(context, "com.elberel.teacher.funchat.OTHER");
        // Delivery runs on the main looper, so the looper is idled before any count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, received.size());
        assertEquals(NOTIFY, received.get(0).getAction());
        assertEquals("hello", received.get(0).getStringExtra("msg"));
        assertEquals(List.of("a"), received.get(1).getSerializableExtra("user"));
        assertEquals(AVATAR, received.get(2).getAction());

        BroadCastReceiverUtil.unRegisterBroadcastReceiver(context, receiver);
        // A second teardown passes the dropped (null) receiver.
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(context, null);
        // After unregistering, NOTIFY no longer arrives and the count stays at 3.
        BroadCastReceiverUtil.sendBroadcast(context, NOTIFY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, received.size());
    }
}
