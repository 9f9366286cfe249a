package com.elberel.teacher.funchat.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.database.msg.MessageDb;
import com.elberel.teacher.funchat.database.msg.MessageGroupDb;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The logged-in teacher's chats in the local DB. */
public final class ChatDb {
    private ChatDb() {
    }

    /** Deletes the conversations with these students, as deleting them in the app does. */
    public static void wipe(int... peerUids) {
        for (int peer : peerUids) {
            MessageGroupDb g;
            while ((g = DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper()
                    .getUserMsgGroupDb(Prefs.getInstance().getLoginUID(), peer)) != null) {
                DataBaseHelperManager.getInstance().getUserMsgGroupDbHelper().deleteUserMsgGroup(g.getId());
            }
        }
    }

    /** The newest 50 sent and received messages with a student, oldest first (drafts left out). */
    public static List<MessageDb> messages(int peerAppType, int peerUid) {
        return DataBaseHelperManager.getInstance().getUserMsgDbHelper()
                .getRecentUserMessageList(Prefs.getInstance().getLoginUID(), peerAppType, peerUid, 50);
    }

    /** Runs a service the app has started (Robolectric only records the start). */
    public static <S extends Service> ServiceController<S> run(Class<S> type) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildService(type, i).create().startCommand(0, 1);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was never started");
    }

    /** A text from a student arrives, as the call SDK broadcasts it. */
    public static void studentSays(String cyvabexId, String nickname, String text) throws Exception {
        JSONObject data = new JSONObject().put("uid", cyvabexId).put("nickname", nickname).put("avatar_name", "").put("msg_type", 1);
        JSONObject info = new JSONObject().put("MtcImUserUriKey", "username:" + cyvabexId)
                .put("MtcImUserDataKey", data.toString()).put("MtcImTextKey", text);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("MtcImTextDidReceiveNotification").putExtra("extra_info", info.toString()));
    }
}
