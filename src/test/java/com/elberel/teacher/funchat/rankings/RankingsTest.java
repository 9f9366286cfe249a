/*
 * Exercises the rankings screen and a tutor's profile screen against the live server through the
 * ScreenTest helpers. The first test fills the day and week tabs, checks that the logged-in
 * tutor's row is pinned first, toggles praise on another tutor's row, and follows that tutor's
 * avatar to the profile screen. It confirms each praise click on the server, not just on screen.
 * The second test shows what an unapproved account sees instead of a list. The last uploads an
 * intro video, opens a profile and switches the player to whole screen and back.
 */
package com.elberel.teacher.funchat.rankings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersListView;
import com.elberel.teacher.funchat.course.ScreenTest;
import com.elberel.teacher.funchat.rankings.teacher_detail.TeacherDetailInfoActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rankings with praise, and a tutor's profile with comments and intro video. */
public class RankingsTest extends ScreenTest {

    /**
     * Finds the first attached fragment of the given type and returns its list, which uses the
     * same view id in both tabs. Optional.get throws NoSuchElementException when no such fragment
     * is attached.
     */
    private static ListView tab(RankingsActivity a, Class<? extends Fragment> type) {
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        return (ListView) f.getView().findViewById(R.id.day_tab_list_view);
    }

    /**
     * Adapter positions count the header views first, so data row i sits at i plus the header
     * count. With one header, row 0 is adapter item 1.
     */
    private static Rank_List row(ListView l, int i) {
        return (Rank_List) l.getAdapter().getItem(i + l.getHeaderViewsCount());
    }

    @Test
    public void dayAndWeekRankingsPutMeFirstAndPraiseTogglesALike() throws Exception {
        Prefs.getInstance().setExamine(true);
        RankingsActivity a = open(RankingsActivity.class, null);
        ListView day = tab(a, DayTabFragment.class), week = tab(a, WeekTabFragment.class);
        // Loading is asynchronous, so this waits for both lists to fill; the counts include header
        // views.
        await(() -> day.getAdapter().getCount() > 3 && week.getAdapter().getCount() > 3);
        // The pinned row still carries its real rank, so the first row can report a rank of 2.
        assertEquals("Anna Smith", row(day, 0).nickname);           // my own row
        assertEquals(2, row(day, 0).rank);                           // 25 minutes today; Ben had 30
        assertEquals("Ben Jones", row(day, 1).nickname);
        assertEquals("Anna Smith", row(week, 1).nickname);           // 83 minutes this week

        // Passing a null convertView makes the adapter build a fresh row, whose click listeners
        // are the adapter's own.
        View ben = day.getAdapter().getView(1 + day.getHeaderViewsCount(), null, day);
        assertEquals("1", ((android.widget.TextView) ben.findViewById(R.id.praise_Tv)).getText().toString());
        ben.findViewById(R.id.praise_layout).performClick();        // I liked Ben: this takes it back
        assertEquals("0", ((android.widget.TextView) ben.findViewById(R.id.praise_Tv)).getText().toString());
        // The label changes at once; waiting on the server's count shows the click also reached
        // the server.
        await(() -> benOnServer().get("like_count").getAsInt() == 0);
        ben.findViewById(R.id.praise_layout).performClick();
        // A second click likes the tutor again, and the server's is_like flag must follow.
        await(() -> benOnServer().get("is_like").getAsInt() == 1);
        // The tutor's own row has no praise control.
        assertEquals(View.GONE, day.getAdapter().getView(day.getHeaderViewsCount(), null, day).findViewById(R.id.praise_layout).getVisibility());

        // Tapping the avatar starts the profile screen, carrying the same id that benOnServer
        // looks up.
        day.getAdapter().getView(1 + day.getHeaderViewsCount(), null, day).findViewById(R.id.head_iv).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeacherDetailInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("TEACHER_id", 0));
    }

    /**
     * Reads page 1 of the type=1 ranking list (20 rows) and returns the row whose tch_id is 2.
     * Checked exceptions from api are wrapped so the method can run inside await's lambda. The
     * AssertionError is an Error, not an Exception, so it passes the catch unwrapped.
     */
    private static JsonObject benOnServer() {
        try {
            JsonArray rows = api("/teacher/ranking_list?type=1&page=1&page_size=20").getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonArray("rank_list");
            for (int k = 0; k < rows.size(); k++)
                if (rows.get(k).getAsJsonObject().get("tch_id").getAsInt() == 2) return rows.get(k).getAsJsonObject();
            throw new AssertionError("Ben is not ranked");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void anUnapprovedTutorIsToldToWait() {
        // With the examine flag off, the screen treats the account as not yet approved.
        Prefs.getInstance().setExamine(false);
        RankingsActivity a = open(RankingsActivity.class, null);
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Please wait until you are approved", ((android.widget.TextView) f.getView().findViewById(R.id.no_data)).getText().toString());
        assertEquals(View.GONE, f.getView().findViewById(R.id.day_tab_list_view).getVisibility());
    }

    @Test
    public void aTutorsProfileShowsTheirReviewsAndIntroVideo() throws Exception {
        // Gives the tutor with id 1 an intro video pointing at a seeded server file, so the
        // profile has something to play.
        api("/teacher/uploadvideo?type=1&video=" + FunChatTeacherApplication.REQ_ADDR_PER + "/files/seed/teacher_1.png");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailInfoActivity.class).putExtra("TEACHER_id", 1);
        TeacherDetailInfoActivity a = open(TeacherDetailInfoActivity.class, in);
        // StickyListHeadersListView wraps a plain ListView, and the test reads that inner list
        // directly.
        ListView list = ((StickyListHeadersListView) a.findViewById(R.id.comment_list)).mList;
        // Adapter position 0 is the header view that holds the profile, the player and the tab
        // bar.
        View head = list.getAdapter().getView(0, null, list);
        await(() -> "Anna Smith".equals(text(head, R.id.teacher_nickname)));
        assertEquals("Anna Smith", text(a, R.id.base_center_title));
        // Leaving out header and footer views, exactly two review rows remain.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, head.findViewById(R.id.comment_tab_bar).getVisibility());
        assertEquals(View.VISIBLE, head.findViewById(R.id.playerContainer).getVisibility());
        // The player adds its whole-screen control only after it loads, so the test waits for it.
        await(() -> head.findViewById(R.id.player_whole_screen) != null);

        head.findViewById(R.id.player_whole_screen).performClick();  // the video alone on screen
        // In whole-screen mode the comment list is taken out of the layout.
        assertTrue(a.findViewById(R.id.comment_list) == null);
        a.onBackPressed();                                           // back leaves whole screen only
        // Back must only leave whole screen and not finish the activity.
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.comment_list) != null);
        assertTrue(head.findViewById(R.id.player_whole_screen) != null);
    }
}
