package com.elberel.teacher.funchat.help;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** What a user sees of a list screen: its rows as text, and taps that only land on live controls. */
public final class Screens {
    private Screens() {
    }

    /** The first list on the screen (the pull-to-refresh list the screens build). */
    public static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** The first list inside a view (a fragment's, say). */
    public static ListView list(View root) {
        return (ListView) find(root, ListView.class);
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Data rows now in the list (headers and the load-more footer left out). */
    public static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row i as the list draws it. */
    public static View row(ListView lv, int i) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** The visible text of a view tree, one piece per line. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The index of the first row showing this text, or -1. */
    public static int rowWith(ListView lv, String text) {
        for (int i = 0; i < rows(lv); i++) {
            if (text(row(lv, i)).contains(text)) return i;
        }
        return -1;
    }

    /** Taps row i as a finger would. */
    public static void tapRow(ListView lv, int i) {
        int pos = lv.getHeaderViewsCount() + i;
        lv.performItemClick(row(lv, i), pos, lv.getAdapter().getItemId(pos));
    }

    /** Taps a control, which must be live (enabled and clickable), as a finger would need it. */
    public static void tap(View v) {
        assertTrue("control is disabled", v.isEnabled() && v.isClickable());
        v.performClick();
    }
}
