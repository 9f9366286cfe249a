/*
 * Base for screen tests: before each test it logs in as the demo teacher and empties the
 * started-activity queue. Its static helpers open activities through Robolectric, fetch server
 * data, confirm the latest dialog, wait for toasts, read text views and find or count adapter rows
 * by item type. Waiting goes through await from AppTest, so helpers that poll take a condition
 * instead of sleeping.
 */
package com.elberel.teacher.funchat.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.google.gson.JsonElement;

import java.util.function.Predicate;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screen tests: logged in as the demo teacher, with small helpers to drive screens. */
public abstract class ScreenTest extends AppTest {

    @Before
    public void logInDemo() {
        // Setting JOBSC_LOG sends Robolectric's log to standard output.
        if (System.getenv("JOBSC_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Drops activities started during login so a test's first getNextStartedActivity sees its
        // own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    protected static <T extends Activity> T open(Class<T> c, Intent i) {
        // A null intent becomes a plain explicit intent for the class.
        if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
        // setup drives the activity through its start-up lifecycle, so its views exist when it
        // returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The server's data for a call made from outside the app with the app's token. */
    protected static JsonElement api(String pathAndQuery) throws Exception {
        return call(pathAndQuery).get("data");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the latest dialog. */
    protected static void confirm() {
        // Assumes the dialog's layout has a view with id confirm; otherwise findViewById gives
        // null and the click throws.
        dialog().findViewById(R.id.confirm).performClick();
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the first row of the list whose item matches. */
    protected static <T> void tapRow(AdapterView<?> list, Class<T> type, Predicate<T> match) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // isInstance skips items of other types before the cast, so the predicate only sees
            // items of the given type.
            if (type.isInstance(o) && match.test(type.cast(o))) {
                // No row view is passed; the listener gets position i and the adapter's id for it.
                list.performItemClick(null, i, a.getItemId(i));
                return;
            }
        }
        // Fails the test when no item matches.
        throw new AssertionError("no such row");
    }

    protected static int count(AdapterView<?> list, Class<?> type) {
        int n = 0;
        // Scans every adapter position and counts only items of the given type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (type.isInstance(list.getAdapter().getItem(i))) n++;
        return n;
    }
}
