package com.elberel.teacher.funchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import teacherapi.TeacherApiServer;

/**
 * The host's part of a run of the app under Robolectric, with no screen logic of its own: it starts
 * the backend stand-in, launches the manifest's launcher activity, follows each screen that opens and
 * writes a PNG of it to target/screens. With -Dfunchat.email and -Dfunchat.password it types them
 * into the login screen and taps login, as a user would; then it launches the app once more.
 *
 *     mvn test -Dtest=StartApp [-Dfunchat.email=demo.teacher@example.com -Dfunchat.password=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        TeacherApiServer server = TeacherApiServer.start(java.net.URI.create(FunChatTeacherApplication.REQ_ADDR_PER).getPort());
        try {
            launch();
            launch();
        } finally {
            server.stop();
        }
    }

    private void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < 6 && intent != null && intent.getComponent() != null; i++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            save(activity);
            if (activity.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("funchat.email") != null) {
                ((TextView) activity.findViewById(R.id.username)).setText(System.getProperty("funchat.email"));
                ((TextView) activity.findViewById(R.id.password)).setText(System.getProperty("funchat.password"));
                activity.findViewById(R.id.login).performClick();
                settle();
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Lets the main looper run while the app's background work and network calls finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
