/*
 * Starts each of the app's services with the exact intent the app or a screen started it with,
 * then checks the result against the server or local state. run pulls started-service intents off
 * Robolectric's queue until it finds one for the wanted class, and drives that service through
 * create and one start command. The tests cover loading the sensitive-word list, storing the
 * server clock offset, uploading zipped logs, and restoring the online state and call login.
 */
package com.elberel.teacher.funchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.login.SplashActivity;
import com.elberel.teacher.funchat.main.ScreenTest;
import com.elberel.teacher.funchat.more.MoreActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.cyvabex.cloud.lemon.MtcCli;
import com.fz.lib.sensitiveword.SensitiveWordFilter;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The app's services, each run with the intent the app starts it with. */
public class ServicesTest extends ScreenTest {

    /** Runs the next service of this type that the app (or a screen, when given) started. */
    private <T extends Service> ServiceController<T> run(Class<T> type, Activity from) {
        // getNextStartedService consumes the queue, so intents for other services are dropped
        // along the way. If none matches, i becomes null and the loop ends in a
        // NullPointerException.
        Intent i;
        do {
            i = from == null ? shadowOf(app).getNextStartedService() : shadowOf(from).getNextStartedService();
        } while (!type.getName().equals(i.getComponent().getClassName()));
        // startCommand passes flags 0 and start id 1, as a first plain start would.
        return Robolectric.buildService(type, i).create().startCommand(0, 1);
    }

    @Test
    public void theAppLoadsTheSensitiveWordListFromTheServer() {
        // Empties the filter, so a later match can only come from the list the service loads.
        SensitiveWordFilter.getInstance().initSensitiveWord(Collections.<String>emptySet());
        run(SensitiveWordService.class, null);
        await(() -> SensitiveWordFilter.getInstance().checkSensitiveWord("Just PAY ME DIRECTLY please"));
    }

    @Test
    public void theStartStoresTheServersClockOffsetAndStops() throws Exception {
        // A stale offset, so the wait below passes only once the service has replaced it.
        Prefs.getInstance().saveServerTimeOffset(-3600);   // from a time the device clock was an hour off
        // The splash screen is what starts this service, so the intent is taken from that screen.
        ServiceController<GetCommonDataService> s = run(GetCommonDataService.class, open(SplashActivity.class));
        long server = call("/teacher/common").getAsJsonObject("data").get("server_time").getAsLong();
        // Allows five seconds of drift between the server's reply here and the time derived from
        // the stored offset.
        await(() -> Math.abs(Prefs.getInstance().getServerTime() - server) <= 5);
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }

    @Test
    public void uploadingLogsFromMoreSendsTheZippedLogFolder() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // The upload reads log files from the mtc folder under the external cache directory.
        File dir = new File(app.getExternalCacheDir(), "mtc");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "call.log"))) {
            w.write("call 41 ended");
        }
        MoreActivity more = open(MoreActivity.class);
        more.findViewById(R.id.settings_upload_log).performClick();
        // Builds the timestamp part of the zip name the server stores, formatted in GMT+8.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long from = System.currentTimeMillis();
        run(UploadLogService.class, more);
        await(() -> "upload success".equals(ShadowToast.getTextOfLatestToast()));
        // The exact second in the name is not known, so each second from before the upload until
        // one second past now is tried. A missing file surfaces as FileNotFoundException, and the
        // loop moves on to the next second.
        for (long t = from; t <= System.currentTimeMillis() + 1000; t += 1000) {
            String url = FunChatTeacherApplication.REQ_ADDR_PER + "/files/ql_t" + Prefs.getInstance().getLoginUID() + "_" + f.format(new Date(t)) + ".zip";
            try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    // The entry name shows that the zip keeps the mtc folder as a prefix.
                    if (e.getName().equals("mtc/call.log")) {
                        assertEquals("call 41 ended", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        return;
                    }
                }
            } catch (java.io.FileNotFoundException notThisSecond) {
            }
        }
        throw new AssertionError("the log zip is not on the server");
    }

    @Test
    public void theOnlineCheckRestoresTheServersOnlineStateAndTheCallLogin() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // The server says online, while the call SDK and the local flag are both knocked out
        // below.
        call("/teacher/setonline?is_online=1");
        com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl.getInstance().logout();   // the call SDK dropped the login
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Prefs.getInstance().setOnline(false);
        ServiceController<JustTalkService> s = run(JustTalkService.class, null);
        try {
            // The service must bring back the local online flag and the call client's state.
            await(() -> Prefs.getInstance().isOnline() && MtcCli.Mtc_CliGetState() == 2);
        } finally {
            // The service is destroyed even if the wait fails, so it does not keep running into
            // later tests.
            s.destroy();
        }
    }
}
