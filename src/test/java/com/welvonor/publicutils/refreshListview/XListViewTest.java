/*
 * Robolectric tests that drive XListView with direct onTouchEvent calls and footer clicks,
 * recording each listener call with the id 7 given at registration. Each callback must fire once
 * per qualifying gesture and not again while its refresh or load is still running. It must fire
 * again after stopRefresh or stopLoadMore, and not at all once the feature is turned off.
 */
package com.welvonor.publicutils.refreshListview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.welvonor.publicutils.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pull to refresh and load more, as the chat history and ranking lists use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    private XListView list;
    /**
     * Callbacks in the order they came, as "refresh 7" or "more 7"; the asserts compare against
     * this list.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        list = new XListView(app);
        // The 7 after the listener is the id handed back to both callbacks.
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh(int id) {
                calls.add("refresh " + id);
            }

            @Override
            public void onLoadMore(int id) {
                calls.add("more " + id);
            }
        }, 7);
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        layout();
    }

    /**
     * Fixed at 480x800 px so the gestures have a real height to work against; re-run after
     * enabling load more so the footer's new state is laid out.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A finger put down at fromY, moved to toY and lifted. */
    private void drag(float fromY, float toY) {
        // All three events share this down time and are 10 ms apart; x stays at 100.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, toY, toY};
        for (int i = 0; i < 3; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            // Fed to onTouchEvent directly, skipping dispatch and interception.
            list.onTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void pullingPastTheHeaderHeightRefreshesOnceUntilStopped() {
        drag(10, 60); // opens the 60dp header only part way
        assertEquals(List.of(), calls);

        drag(10, 400);
        drag(10, 400); // still refreshing: no second call
        assertEquals(List.of("refresh 7"), calls);

        list.stopRefresh();
        drag(10, 400);
        assertEquals(List.of("refresh 7", "refresh 7"), calls);

        list.stopRefresh();
        // Refresh is stopped first, so the unchanged count below shows the disabled pull rather
        // than a refresh still running.
        list.setPullRefreshEnable(false);
        drag(10, 400);
        assertEquals(2, calls.size());
    }

    @Test
    public void footerTapOrPullUpLoadsMoreOnceUntilStopped() {
        View footer = list.findViewById(R.id.xlistview_footer_content);
        footer.performClick(); // load more is off until enabled
        assertEquals(List.of(), calls);

        list.setPullLoadEnable(true);
        layout();
        footer.performClick();
        footer.performClick(); // still loading: no second call
        assertEquals(List.of("more 7"), calls);

        list.stopLoadMore();
        // The finger moves 200 px up, from 500 to 300, while load more is no longer running.
        drag(500, 300); // pulled up past the end
        assertEquals(List.of("more 7", "more 7"), calls);

        // The ranking list turns it off on its last page.
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, calls.size());
    }
}
