/*
 * Draws 26 letters in equal-height bands. A touch down or a drag maps y to a band and scrolls the
 * attached ListView to the adapter section with that letter. A HeaderViewListAdapter is unwrapped,
 * and its header count is added back to the target row. Without setListView, or without a
 * SectionIndexer adapter, touches are still consumed but nothing scrolls.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.elberel.teacher.funchat.R;

/**
 * An A-Z index down the side of a list. Touching or dragging over a letter moves the list to that
 * letter's section, which the list's adapter gives as a {@link SectionIndexer} whose sections are
 * the letters.
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView mListView;

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.sidebar_text_color));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the height of one letter's band.
        float height = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Centres each letter's baseline in its band, using the same ascent and descent offset
            // as a vertical text centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * i + height / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPressed(true);
                // With a height of 520, each band is 20 px; y = 105 gives 105 / 520 × 26 = 5.25,
                // so index 5, "F".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // Clamping covers drags above the view (negative y) or below it (y at or past the
                // height).
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                scrollToLetter(LETTERS[index]);
                // Returning true on the down event is what keeps move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollToLetter(String letter) {
        if (mListView == null) {
            return;
        }
        Adapter adapter = mListView.getAdapter();
        int headers = 0;
        // A ListView with headers wraps its adapter. Positions from the indexer count data rows
        // only, so the header count is added back below.
        if (adapter instanceof HeaderViewListAdapter) {
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Sections are compared by their text. A letter with no matching section, or a
            // negative position, leaves the list where it is.
            if (letter.equals(String.valueOf(sections[i]))) {
                int position = indexer.getPositionForSection(i);
                if (position >= 0) {
                    mListView.setSelection(position + headers);
                }
                return;
            }
        }
    }
}
