package com.elberel.teacher.funchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elberel.teacher.funchat.login.LoginActivity;
import com.elberel.teacher.funchat.main.MainActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.TimerManager;

import teacherapi.TeacherApiServer;

/** Tests of the app from its start: the application from the manifest, against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DEMO_EMAIL = "demo.teacher@example.com";
    protected static final String DEMO_PASSWORD = "123456";

    protected TeacherApiServer server;

    @Before
    public void startServer() {
        int port = URI.create(FunChatTeacherApplication.REQ_ADDR_PER).getPort();
        try {
            server = TeacherApiServer.start(port);
        } catch (RuntimeException e) {
            throw new IllegalStateException("port " + port + " is taken: give this run its own with -Dfunchat.port=N", e);
        }
    }

    @After
    public void stopServer() throws Exception {
        // Requests still under way end against this test's server, and their answers reach this
        // test: after the stop they would fail into the next one.
        Field pool = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor http = (ThreadPoolExecutor) pool.get(null);
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while ((http.getActiveCount() > 0 || !http.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // A new process each test: the next test's application builds these singletons again.
        String[][] singletons = {{"com.elberel.teacher.funchat.utils.Prefs", "singleton"},
                {"com.elberel.teacher.funchat.database.DataBaseHelperManager", "mDataBaseHelper"},
                {"com.elberel.teacher.funchat.chat.ChatControl", "mInstance"}};
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field timer = TimerManager.class.getDeclaredField("mInstance");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((TimerManager) timer.get(null)).stop();   // its clock thread and the listeners of this test's screens
            timer.set(null, null);
        }
        FunChatTeacherApplication.callActRunning = false;   // set by a call screen that the test never destroyed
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

    /** A call to the server with the app's stored token, as another device would make it: the whole reply. */
    protected static JsonObject call(String pathAndQuery) throws Exception {
        return call(pathAndQuery, Prefs.getInstance().getAccessToken());
    }

    protected static JsonObject call(String pathAndQuery, String token) throws Exception {
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        return JsonParser.parseString(post(pathAndQuery + sep + "token=" + token, "test-device")).getAsJsonObject();
    }

    /** Logs in through the login screen, as a user would, and waits until it opens the main screen. */
    protected static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        await(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        return login;
    }
}
