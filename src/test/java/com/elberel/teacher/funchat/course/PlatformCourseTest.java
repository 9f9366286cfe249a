/*
 * Checks the platform course screens against the test server: the tab's list of courses and
 * sections, the course detail screen opened with mode 1 to add a course or mode 2 for a taught
 * one, and the card preview of a lesson. Each test opens a screen through ScreenTest.open, waits
 * with await for data loaded in the background, drives it with clicks and dialog confirms, and
 * then reads the server's state back through api. Tests that download lesson zips first fake
 * mounted storage with free space.
 */
package com.elberel.teacher.funchat.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersListView;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.course.bean.FZCourseInfo;
import com.elberel.teacher.funchat.course.detail.LessonCardPreViewActivity;
import com.elberel.teacher.funchat.course.detail.MicroCourseDetailActivity;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Platform courses, course detail with lesson zips, lesson card preview. */
public class PlatformCourseTest extends ScreenTest {

    private static Intent detail(int courseId, int mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MicroCourseDetailActivity.class);
        i.putExtra("course_Id", courseId);
        i.putExtra("mode", mode);
        return i;
    }

    private static JsonObject course(int id) throws Exception {
        // Reads the course from the server, so assertions see the stored status rather than what
        // the screen shows.
        return api("/teacher/courseinfo?course_id=" + id).getAsJsonObject();
    }

    /** A mounted card with room for the lesson zips. */
    private static void storage() {
        // Fakes a mounted card plus a StatFs entry for the cache base directory with 100000 total,
        // free and available blocks, so space checks on that path see room.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppContants.APP_CACHE_BASE_DIR, 100000, 100000, 100000);
    }

    @Test
    public void platformListShowsCoursesAndSectionsAndOpensThem() {
        // The true flag gives a list that loads; the next test passes false and gets the notice
        // instead.
        MyCourseTabActivity tab = open(MyCourseTabActivity.class, MyCourseTabActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        // The platform list is the NTCourseFragment among the tab's fragments; get() throws if
        // none is attached.
        Fragment nt = tab.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NTCourseFragment).findFirst().get();
        // The pull-to-refresh wrapper holds the real ListView as its refreshable view.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) nt.getView().findViewById(R.id.list)).getRefreshableView();
        await(() -> count(list, FZCourseInfo.class) > 0);
        assertEquals(View.GONE, tab.findViewById(R.id.empty_view).getVisibility());
        // Counting by FZCourseInfo ignores any row items of other types.
        assertEquals(5, count(list, FZCourseInfo.class));   // 3 courses, then 2 sections

        // The mode extra depends on the row: course 1 opens with mode 2, course 2 with mode 1, and
        // a section row opens a web page instead.
        tapRow(list, FZCourseInfo.class, c -> c.mCourse != null && c.mCourse.course_id == 1);   // taught: disable mode
        Intent i = shadowOf(nt.getActivity()).getNextStartedActivity();
        assertEquals(MicroCourseDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("course_Id", 0));
        assertEquals(2, i.getIntExtra("mode", 0));
        tapRow(list, FZCourseInfo.class, c -> c.mCourse != null && c.mCourse.course_id == 2);
        assertEquals(1, shadowOf(nt.getActivity()).getNextStartedActivity().getIntExtra("mode", 0));
        tapRow(list, FZCourseInfo.class, c -> c.mSection != null && c.mSection.id == 2);
        assertEquals(WebViewActivity.class.getName(), shadowOf(nt.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coursesOfAnUnapprovedTutorShowTheNotice() {
        MyCourseTabActivity tab = open(MyCourseTabActivity.class, MyCourseTabActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_view).getVisibility());
        assertEquals(tab.getString(R.string.unisExamine), text(tab.findViewById(R.id.empty_view), R.id.no_data_tv));
    }

    @Test
    public void addingACourseDownloadsAndUnzipsItsLessonsThenPicksIt() throws Exception {
        storage();
        MicroCourseDetailActivity a = open(MicroCourseDetailActivity.class, detail(2, 1));
        // Waits for the server's title to fill in before any button is used.
        await(() -> "Everyday Words".equals(text(a, R.id.course_title)));
        // In mode 1 the right text, which disables a taught course in a later test, is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.right_textView).getVisibility());
        a.findViewById(R.id.add_btn).performClick();
        confirm();                                                   // download the lessons
        // The second dialog is recognised by its content text, since getLatestDialog returns
        // whichever dialog was shown last.
        await(() -> a.getString(R.string.micro_course_add_notice).equals(text(dialog().getWindow().getDecorView(), R.id.content)));
        // The third page of lesson 201 existing in the course directory is taken as proof the zips
        // were downloaded and unpacked.
        File page = new File(AppContants.APP_COURSE_DIR(), "lesson_201/3.png");
        await(page::exists);
        confirm();                                                   // add the course
        await(a::isFinishing);
        // A finished add returns OK with mode 1, and the server now holds status 1 for course 2.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("mode", 0));
        assertEquals(1, course(2).get("status").getAsInt());
    }

    @Test
    public void addingACourseOfAnUnappliedSectionShowsTheServersRefusal() throws Exception {
        storage();
        MicroCourseDetailActivity a = open(MicroCourseDetailActivity.class, detail(3, 1));
        await(() -> a.findViewById(R.id.course_title).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.add_btn).performClick();
        confirm();
        await(() -> a.getString(R.string.micro_course_add_notice).equals(text(dialog().getWindow().getDecorView(), R.id.content)));
        confirm();
        // The server's refusal arrives as a toast; the screen stays open and course 3 keeps status
        // 0.
        awaitToast("Apply for this course's section first");
        assertFalse(a.isFinishing());
        assertEquals(0, course(3).get("status").getAsInt());
    }

    @Test
    public void aTaughtCourseShowsItsReviewsAndCanBeDisabled() throws Exception {
        MicroCourseDetailActivity a = open(MicroCourseDetailActivity.class, detail(1, 2));
        StickyListHeadersListView reviews = (StickyListHeadersListView) a.findViewById(R.id.comment_list);
        android.widget.ListView l = reviews.mList;
        // Counts reviews as the adapter count minus the list's header and footer views, and
        // expects 2.
        await(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 2);
        assertEquals("128 learned", text(a, R.id.learned_num));
        // In mode 2 the right text disables the course; after the confirm the screen returns mode
        // 2 and the server holds status 0.
        a.findViewById(R.id.right_textView).performClick();
        confirm();
        await(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("mode", 0));
        assertEquals(0, course(1).get("status").getAsInt());
    }

    @Test
    public void previewingTheLastCardOfALessonMarksItPreviewed() throws Exception {
        MicroCourseDetailActivity a = open(MicroCourseDetailActivity.class, detail(1, 2));
        await(() -> a.findViewById(R.id.course_title).getVisibility() == View.VISIBLE);
        com.elberel.teacher.funchat.base.view.linearListView.LinearListView lessons = (com.elberel.teacher.funchat.base.view.linearListView.LinearListView) a.findViewById(R.id.lesson_list_view);
        lessons.getChildAt(1).performClick();                       // lesson 102, 3 cards
        Intent i = shadowOf(a).getNextStartedActivity();
        // The preview is built from the intent the detail screen started for the tapped lesson.
        LessonCardPreViewActivity p = open(LessonCardPreViewActivity.class, i);
        assertEquals("1/3", text(p, R.id.lesson_page));
        ViewPager pager = (ViewPager) p.findViewById(R.id.view_pager);
        // Index 2 is the last of three cards, so the label reads 3/3 and a dialog waits to be
        // confirmed.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(p, R.id.lesson_page));
        confirm();                                                   // add the lesson to my previews
        await(p::isFinishing);
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("preview", false));
        // After this preview the first course of the section list reports prev_percent 50.
        assertEquals(50, api("/teacher/course_section_list").getAsJsonObject().getAsJsonArray("course").get(0).getAsJsonObject().get("prev_percent").getAsInt());

        // Results between separately built activities are not delivered by Robolectric, so the
        // preview's result is handed to the detail screen here; the lesson's lock then hides.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        await(() -> lessons.getChildAt(1).findViewById(R.id.lock).getVisibility() == View.GONE);
    }

    @Test
    public void cardsOfACourseBeingAddedOfferNoPreview() {
        // Opens a preview of two cards straight from createIntent, with no detail screen behind
        // it.
        Intent i = LessonCardPreViewActivity.createIntent(RuntimeEnvironment.getApplication(), "At home", 25, 2,
                new String[]{"a", "b"}, 201, false, 1, 2);
        // The dialog count is taken before opening so reaching the last card can be shown to add
        // none.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        LessonCardPreViewActivity p = open(LessonCardPreViewActivity.class, i);
        ((ViewPager) p.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/2", text(p, R.id.lesson_page));
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }
}
