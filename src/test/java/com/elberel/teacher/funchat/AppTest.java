package com.elberel.teacher.funchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teacherapi.TeacherApiServer;

/** Tests of the app from its start: the application from the manifest, against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DEMO_EMAIL = "demo.teacher@example.com";
    protected static final String DEMO_PASSWORD = "123456";

    protected TeacherApiServer server;

    @Before
    public void startServer() {
        server = TeacherApiServer.start(8088);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, while the app's requests go to the server. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A call to the server from outside the app, such as another device, answering the reply's text. */
    protected static String post(String pathAndQuery, String deviceId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(FunChatTeacherApplication.REQ_ADDR_PER + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("deviceid", deviceId);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
