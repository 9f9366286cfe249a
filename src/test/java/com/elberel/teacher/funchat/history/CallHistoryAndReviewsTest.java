/*
 * Tests the call history list, the review screen opened from it or after a call, its drafts, and
 * the list of reviews students left. Each test logs in, opens a screen, and compares what the rows
 * show with the call record the server keeps, read back through call(cid). The pointer helper
 * waits until the review screen has loaded its call, so tests can type into it at once.
 */
package com.elberel.teacher.funchat.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.help.Screens;
import com.elberel.teacher.funchat.history.chat.ChatHistoryActivity;
import com.elberel.teacher.funchat.history.review.ReviewActivity;
import com.elberel.teacher.funchat.main.PointerActivity;
import com.elberel.teacher.funchat.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Call history, reviews, and the post-call review with its drafts. */
public class CallHistoryAndReviewsTest extends AppTest {

    /** Logs in, and forgets the main screen the login opened. */
    private static void logInDemo() {
        // Logs in as the demo teacher.
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // Clears the started activities so that later peeks see only what the test caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Fetches the server's record of one call, used to check mark_status and the stored review
     * text.
     */
    private static String call(int cid) throws Exception {
        return post("/teacher/getcall?cid=" + cid + "&token=" + Prefs.getInstance().getAccessToken(), "test");
    }

    /**
     * Builds the review screen from an intent and waits until the student's name is filled in,
     * which shows its call has loaded.
     */
    private static PointerActivity pointer(Intent intent) {
        PointerActivity p = Robolectric.buildActivity(PointerActivity.class, intent).setup().get();
        TextView name = (TextView) p.findViewById(R.id.tv_name);
        await(() -> name.getText().length() > 0);
        return p;
    }

    @Test
    public void anUnreviewedCallIsReviewedFromTheHistoryAndTheRowShowsTheReview() throws Exception {
        logInDemo();
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
        ListView list = Screens.list(history);
        // The history loads from the server, so the test waits for its three rows.
        await(() -> Screens.rows(list) == 3);
        String first = Screens.text(Screens.row(list, 0));
        // Row 0 is not yet reviewed: it shows the student, the 25-minute length and the prompt to
        // review.
        assertTrue(first, first.contains("Lily") && first.contains("25m") && first.contains(history.getString(R.string.click_to_comment)));
        assertTrue(Screens.text(Screens.row(list, 1)).contains("Good progress with vowels."));

        Screens.tapRow(list, 1);   // already reviewed: nothing opens
        assertNull(shadowOf(history).peekNextStartedActivity());
        Screens.tapRow(list, 0);
        Intent request = shadowOf(history).getNextStartedActivityForResult().intent;
        PointerActivity p = pointer(request);
        assertEquals("Lily", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("25:00", ((TextView) p.findViewById(R.id.tv_duration)).getText().toString());

        ((EditText) p.findViewById(R.id.et_pointer)).setText("Good   work\n\n\ntoday ");
        Screens.tap(p.findViewById(R.id.btn_send));
        // The review is sent in the background, so the test waits for the screen to close.
        await(p::isFinishing);
        assertEquals(p.getString(R.string.review_submitted), ShadowToast.getTextOfLatestToast());
        // Returns the review screen's result to the history, which updates row 0 in place.
        shadowOf(history).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Runs of blanks and of line breaks each collapse to one, and the trailing space is
        // dropped, giving Good work, a line break, then today.
        assertTrue(Screens.text(Screens.row(list, 0)).contains("Good work\ntoday"));
        String stored = call(1);
        // The server returns the line break escaped in JSON, which the doubled backslash matches.
        assertTrue(stored, stored.contains("\"mark_status\":1") && stored.contains("Good work\\ntoday"));
    }

    @Test
    public void reviewingACallTwiceShowsTheServersRefusalAndKeepsTheText() throws Exception {
        logInDemo();
        PointerActivity p = pointer(PointerActivity.createIntent(RuntimeEnvironment.getApplication(), 1, 2));
        ((EditText) p.findViewById(R.id.et_pointer)).setText("Again");
        Screens.tap(p.findViewById(R.id.btn_send));
        // The refusal text comes from the server, so the test waits for that toast.
        await(() -> "You have already reviewed this call".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(p.isFinishing());
        // On refusal the screen stays open and keeps what was typed.
        assertEquals("Again", ((EditText) p.findViewById(R.id.et_pointer)).getText().toString());
        assertTrue(call(2).contains("Good progress with vowels."));
    }

    @Test
    public void aBlankReviewIsNotSent() throws Exception {
        logInDemo();
        PointerActivity p = pointer(PointerActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 1));
        ((EditText) p.findViewById(R.id.et_pointer)).setText("  \n ");
        Screens.tap(p.findViewById(R.id.btn_send));
        // The blank text is refused on the spot, so the toast is read without waiting.
        assertEquals(p.getString(R.string.can_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(call(1).contains("\"mark_status\":0"));
    }

    @Test
    public void aReviewLeftAfterTheCallIsKeptAsADraftUnderItsCall() throws Exception {
        logInDemo();
        // Clears any draft for call 3 left by an earlier run, so the draft checked below is this
        // test's own.
        Prefs.getInstance().clearPointerDraft(3);
        // After a call the screen knows only the call service's id ("justid").
        PointerActivity p = pointer(PointerActivity.createIntent(RuntimeEnvironment.getApplication(), "seed-3"));
        ((EditText) p.findViewById(R.id.et_pointer)).setText("Talked about trips");
        // Leaving with Back keeps the text as a draft instead of sending it.
        p.onBackPressed();
        assertTrue(p.isFinishing());

        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
        ListView list = Screens.list(history);
        await(() -> Screens.rows(list) == 3);
        // Row 2 of the history, call 3, shows the unsent draft.
        assertTrue(Screens.text(Screens.row(list, 2)).contains("Talked about trips"));

        PointerActivity again = pointer(PointerActivity.createIntent(RuntimeEnvironment.getApplication(), "seed-3"));
        assertEquals("Talked about trips", ((EditText) again.findViewById(R.id.et_pointer)).getText().toString());
        // The draft stays local: the server still marks call 3 unreviewed.
        assertTrue(call(3).contains("\"mark_status\":0"));
    }

    @Test
    public void reviewsListTheStudentsWordsNewestFirstAndOpenAChatWithTheReviewer() {
        logInDemo();
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        ListView list = Screens.list(reviews);
        // Two reviews are listed, the newest first.
        await(() -> Screens.rows(list) == 2);
        assertTrue(Screens.text(Screens.row(list, 0)).contains("Great teacher, very patient."));
        String second = Screens.text(Screens.row(list, 1));
        assertTrue(second, second.contains("Mei") && second.contains("Nice talk about travel."));

        Screens.tap(Screens.row(list, 1).findViewById(R.id.message_iv));
        // The chat is opened asynchronously, so the test waits for it to start.
        await(() -> shadowOf(reviews).peekNextStartedActivity() != null);
        Intent chat = shadowOf(reviews).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Checks the extras only loosely, for the reviewer's name anywhere in them.
        assertTrue(String.valueOf(chat.getExtras()).contains("Mei"));
    }
}
