/*
 * Covers a tutor's own (UGC) courses against the test server: the list tab, creating a course from
 * six material pictures and a cropped cover, drafts, editing and deleting, picking a two-level
 * category, the price screen's cap, stopping and resuming sales, and the buyer list. Pictures are
 * real image files written with ImageIO into the cache directory. Results from the category,
 * price, album and crop screens are fed back with receiveResult instead of running those screens.
 * After each change the test reads the course list or detail back through api, so the assertions
 * check what the server stored.
 */
package com.elberel.teacher.funchat.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.course.ugc_course.BuyersActivity;
import com.elberel.teacher.funchat.course.ugc_course.CreateUgcCourseActivity;
import com.elberel.teacher.funchat.course.ugc_course.PriceActivity;
import com.elberel.teacher.funchat.course.ugc_course.UgcCategoryActivity;
import com.elberel.teacher.funchat.course.ugc_course.UgcCourseDetailAcctivity;
import com.elberel.teacher.funchat.net.entity.CateNode;
import com.elberel.teacher.funchat.net.entity.UGCCourseBean;
import com.elberel.teacher.funchat.net.entity.UgcBuyerInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My UGC courses, create/edit, category and price, UGC course detail, buyers. */
public class UgcCourseTest extends ScreenTest {

    private static JsonObject detail(int id) throws Exception {
        return api("/teacher/lesscoursedetail?id=" + id).getAsJsonObject();
    }

    private static Intent ugcDetail(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), UgcCourseDetailAcctivity.class).putExtra("ugc_get_id", id);
    }

    private static void tapActionBarRight(Activity a) {
        // The same right button discards a draft, finishes an edit or deletes, depending on how
        // the screen was opened, as the tests below use it.
        a.findViewById(R.id.actionbar_right_lay).performClick();
    }

    /** A picture the user picks from the album. */
    private static String picture(String name) throws Exception {
        // A black 64 by 48 PNG, so the upload gets a decodable file; each name gives its own file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /** Picks pictures in the album for the empty materials or cover slot. */
    private static void pick(CreateUgcCourseActivity a, int slot, String... paths) {
        // Tapping the slot shows a dialog whose choose_pic_btn starts the album; the album's
        // answer comes back as the picked_image_list list of paths.
        a.findViewById(slot).performClick();
        dialog().findViewById(R.id.choose_pic_btn).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        ArrayList<String> list = new ArrayList<>(java.util.Arrays.asList(paths));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picked_image_list", list));
    }

    @Test
    public void myCoursesTabListsMyCoursesAndOpensTheApprovedOne() {
        MyCourseTabActivity tab = open(MyCourseTabActivity.class, MyCourseTabActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        Fragment ugc = tab.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UgcCourseFragment).findFirst().get();
        ListView list = ((PullToRefreshListView) ugc.getView().findViewById(R.id.list)).getRefreshableView();
        await(() -> count(list, UGCCourseBean.class) == 2);
        assertEquals(View.VISIBLE, ugc.getView().findViewById(R.id.ugc_notes_parent).getVisibility());
        assertEquals("How your own courses work", text(ugc.getView(), R.id.ugc_notes_title));
        tapRow(list, UGCCourseBean.class, c -> c.id == 1);
        Intent i = shadowOf(tab).getNextStartedActivity();
        assertEquals(UgcCourseDetailAcctivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("ugc_get_id", 0));
    }

    @Test
    public void creatingACourseUploadsItsMaterialsAndCoverThenSubmitsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropper, crop);

        CreateUgcCourseActivity a = open(CreateUgcCourseActivity.class, null);
        tapActionBarRight(a);                                          // start with no draft
        // A new instance is opened so it starts from the emptied draft.
        a = open(CreateUgcCourseActivity.class, null);
        ((TextView) a.findViewById(R.id.ugc_title_value)).setText("Ordering food");
        a.findViewById(R.id.ugc_cate).performClick();
        // Category id 11 with parent 1 comes back as the chosen node and is later checked as
        // cat_id 11.
        CateNode travel = new CateNode();
        travel.id = 11;
        travel.pid = 1;
        travel.name = "Speaking";
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("key_select_node", travel));
        a.findViewById(R.id.ugc_duration).performClick();
        ((WheelView) dialog().findViewById(R.id.sex)).setCurrentItem(1);
        dialog().findViewById(R.id.confirm).performClick();
        a.findViewById(R.id.ugc_price).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("price_money", "12.50"));
        ((TextView) a.findViewById(R.id.intro_value)).setText("Menus, orders and paying the bill.");
        a.findViewById(R.id.creat_ugc_course).performClick();
        // Submitting without materials is refused with a toast naming the minimum of six.
        assertEquals("You need to upload at least 6 materials", ShadowToast.getTextOfLatestToast());

        String[] pics = new String[6];
        for (int k = 0; k < 6; k++) pics[k] = picture("m" + k);
        pick(a, R.id.marerials_befor, pics);
        View materials = a.findViewById(R.id.marerials);
        await(() -> materials.getVisibility() == View.VISIBLE);
        pick(a, R.id.cover_befor, picture("cover"));
        CreateUgcCourseActivity act = a;
        // Picking the cover leads to the crop request, which the test polls for before taking it
        // off the queue.
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent cropIntent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        Uri out = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64 by 64 JPEG to the crop's output URI, as a crop activity would, then returns
        // OK with an empty intent.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        View cover = a.findViewById(R.id.cover);
        await(() -> cover.getVisibility() == View.VISIBLE);

        a.findViewById(R.id.creat_ugc_course).performClick();
        confirm();                                                       // submit
        await(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The new course is expected as element 0 of the tutor's list.
        JsonArray mine = api("/teacher/lesscourselist").getAsJsonObject().getAsJsonArray("data");
        JsonObject made = mine.get(0).getAsJsonObject();
        assertEquals("Ordering food", made.get("title_en").getAsString());
        // A new submission is stored with shstatus 0.
        assertEquals(0, made.get("shstatus").getAsInt());
        JsonObject d = detail(made.get("id").getAsInt());
        assertEquals(6, d.getAsJsonArray("file").size());
        assertEquals(30, d.get("totaltime").getAsInt());
        assertEquals("12.50", d.get("price").getAsString());
        assertEquals(11, d.get("cat_id").getAsInt());
    }

    @Test
    public void leavingANewCourseKeepsADraftUntilItIsDiscarded() {
        CreateUgcCourseActivity a = open(CreateUgcCourseActivity.class, null);
        ((TextView) a.findViewById(R.id.ugc_title_value)).setText("Small talk");
        a.findViewById(R.id.actionbar_left_lay).performClick();       // back keeps the draft
        a = open(CreateUgcCourseActivity.class, null);
        assertEquals("Small talk", text(a, R.id.ugc_title_value));
        tapActionBarRight(a);                                           // discard
        a = open(CreateUgcCourseActivity.class, null);
        // After the discard a new screen opens with an empty title.
        assertEquals("", text(a, R.id.ugc_title_value));
    }

    @Test
    public void editingAnApprovedCourseSendsItBackToReview() throws Exception {
        // Opens course 1 for editing; the create button is hidden in this form.
        CreateUgcCourseActivity a = open(CreateUgcCourseActivity.class, CreateUgcCourseActivity.createIntent(RuntimeEnvironment.getApplication(), 1, true));
        TextView title = (TextView) a.findViewById(R.id.ugc_title_value);
        await(() -> title.getText().length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.creat_ugc_course).getVisibility());
        title.setText("Travel English, new edition");
        tapActionBarRight(a);                                           // done
        confirm();
        CreateUgcCourseActivity act = a;
        await(act::isFinishing);
        JsonObject d = detail(1);
        assertEquals("Travel English, new edition", d.get("title").getAsString());
        // The edited course goes back to shstatus 0 and keeps its six files.
        assertEquals(0, d.get("shstatus").getAsInt());
        assertEquals(6, d.getAsJsonArray("file").size());
    }

    @Test
    public void aCourseOpenedForChangesCanBeDeleted() throws Exception {
        CreateUgcCourseActivity a = open(CreateUgcCourseActivity.class, CreateUgcCourseActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
        await(() -> text(a, R.id.ugc_title_value).length() > 0);
        tapActionBarRight(a);
        confirm();
        await(a::isFinishing);
        // Of the two courses listed earlier, one is left.
        assertEquals(1, api("/teacher/lesscourselist").getAsJsonObject().getAsJsonArray("data").size());
    }

    @Test
    public void pickingASubCategoryReturnsItUnderItsTopCategoryName() {
        UgcCategoryActivity top = open(UgcCategoryActivity.class, UgcCategoryActivity.createIntent(RuntimeEnvironment.getApplication(), "Category"));
        ListView list = (ListView) top.findViewById(R.id.category_list);
        // The top level holds two categories.
        await(() -> list.getAdapter().getCount() == 2);
        tapRow(list, CateNode.class, n -> n.name.equals("Speaking"));
        Intent subIntent = shadowOf(top).getNextStartedActivity();
        UgcCategoryActivity sub = open(UgcCategoryActivity.class, subIntent);
        ListView subList = (ListView) sub.findViewById(R.id.category_list);
        assertEquals(2, subList.getAdapter().getCount());
        tapRow(subList, CateNode.class, n -> n.name.equals("Travel"));
        assertTrue(sub.isFinishing());
        // The sub screen's result is handed to the top screen, which then finishes with its own
        // result.
        shadowOf(top).receiveResult(subIntent, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        assertTrue(top.isFinishing());
        CateNode picked = (CateNode) shadowOf(top).getResultIntent().getSerializableExtra("key_select_node");
        assertEquals(11, picked.id);
        // The node carries the sub-category's id 11 but the top category's name: Travel was
        // tapped, Speaking comes back.
        assertEquals("Speaking", picked.name);
    }

    @Test
    public void thePriceIsCappedAtTheDollarLimitAndRoundedToCents() {
        PriceActivity p = open(PriceActivity.class, new Intent(RuntimeEnvironment.getApplication(), PriceActivity.class).putExtra("user_type", true));
        TextView usd = (TextView) p.findViewById(R.id.usValue);
        usd.requestFocus();
        usd.setText("12.5");
        // With the dollar field focused, 10000 is rejected and the earlier 12.5 stays.
        usd.setText("10000");
        assertEquals("12.5", usd.getText().toString());
        p.findViewById(R.id.settings_logout).performClick();
        // The confirm button, id settings_logout, returns the price padded to cents: 12.5 gives
        // 12.50.
        assertEquals("12.50", shadowOf(p).getResultIntent().getStringExtra("price_money"));
    }

    @Test
    public void courseDetailShowsTheCourseAndStopsItsSales() throws Exception {
        UgcCourseDetailAcctivity a = open(UgcCourseDetailAcctivity.class, ugcDetail(1));
        View h = findHeader(a);
        await(() -> text(h, R.id.level_name).length() > 0);
        assertEquals("Travel English in 30 minutes", text(h, R.id.level_name));
        assertEquals("30 mins", text(h, R.id.timeValue));
        assertEquals("$30", text(h, R.id.price_value));
        assertEquals("2", text(h, R.id.buyer_value));
        assertEquals("6", text(h, R.id.mar_content_size));
        await(() -> h.findViewById(R.id.comment_tab_bar).getVisibility() == View.GONE);   // one review
        // For a course on sale the sell button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.sell).getVisibility());

        a.findViewById(R.id.right_text).performClick();                // more
        dialog().findViewById(R.id.choose_pic_btn).performClick();     // stop selling
        confirm();
        await(a::isFinishing);
        // Stopping sales leaves course 1 with buy_status 2.
        assertEquals(2, detail(1).get("buy_status").getAsInt());
    }

    private static View findHeader(UgcCourseDetailAcctivity a) {
        ListView l = ((com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersListView) a.findViewById(R.id.comment_list)).mList;
        // mList is the plain ListView inside the sticky-header list; the view at position 0 is
        // built with no view to reuse.
        return l.getAdapter().getView(0, null, l);                     // the course header
    }

    @Test
    public void aStoppedCourseGoesBackOnSale() throws Exception {
        UgcCourseDetailAcctivity a = open(UgcCourseDetailAcctivity.class, ugcDetail(2));
        // Course 2 is stopped, so its sell button shows; tapping it finishes the screen and the
        // server holds buy_status 1.
        await(() -> a.findViewById(R.id.sell).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.sell).performClick();
        await(a::isFinishing);
        assertEquals(1, detail(2).get("buy_status").getAsInt());
    }

    @Test
    public void aBuyerOpensAChatUnlessTheTutorBlockedThem() {
        BuyersActivity a = open(BuyersActivity.class, BuyersActivity.createIntent(RuntimeEnvironment.getApplication(), 1));
        ListView list = (ListView) a.findViewById(R.id.buyersList);
        await(() -> list.getAdapter().getCount() == 2);
        tapRow(list, UgcBuyerInfo.class, b -> b.nickname.equals("Lily"));
        // The chat screen starts asynchronously after the tap, so the test polls for it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        BuyersActivity b2 = open(BuyersActivity.class, BuyersActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
        ListView list2 = (ListView) b2.findViewById(R.id.buyersList);
        await(() -> list2.getAdapter().getCount() == 1);               // student 1004, whom the tutor blocked
        tapRow(list2, UgcBuyerInfo.class, b -> true);
        awaitToast(b2.getString(R.string.blocked_tip));
        // The blocked buyer gets only the toast; no activity is started.
        assertNull(shadowOf(b2).getNextStartedActivity());
    }
}
