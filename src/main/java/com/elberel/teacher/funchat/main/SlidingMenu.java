package com.elberel.teacher.funchat.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.elberel.teacher.funchat.R;

/**
 * The main screen's left drawer. Its one child is a horizontal LinearLayout holding the menu and
 * then the content; the menu is as wide as the screen less a strip of the content that stays in
 * view while it is open. A drag or a fling opens or closes it; toggle() and closeMenu() do the
 * same by code. The listener hears each change between open and closed.
 */
public class SlidingMenu extends HorizontalScrollView {

    public enum MenuStatus {
        MENU_STATUS_OPEN, MENU_STATUS_CLOSE
    }

    public interface MenuStatusListener {
        void onMenuStatus(MenuStatus menuStatus);
    }

    private int mMenuWidth;
    private boolean mMeasured;
    private boolean mIsOpen;
    private MenuStatusListener mMenuStatusListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setMenuStatusListener(MenuStatusListener listener) {
        mMenuStatusListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0 && screenWidth > 0) {
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
            ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
            int rightPadding = getResources().getDimensionPixelSize(R.dimen.sliding_menu_right_padding);
            mMenuWidth = screenWidth - rightPadding;
            menu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = screenWidth;
            mMeasured = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mMeasured) {
            // Keep the current state: closed hides the menu off the left edge.
            scrollTo(mIsOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Settle on whichever side is nearer.
            if (getScrollX() > mMenuWidth / 2) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openMenu() {
        smoothScrollTo(0, 0);
        setOpen(true);
    }

    public void closeMenu() {
        smoothScrollTo(mMenuWidth, 0);
        setOpen(false);
    }

    public void toggle() {
        if (mIsOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public boolean getIsOpen() {
        return mIsOpen;
    }

    private void setOpen(boolean open) {
        if (mIsOpen != open) {
            mIsOpen = open;
            if (mMenuStatusListener != null) {
                mMenuStatusListener.onMenuStatus(open ? MenuStatus.MENU_STATUS_OPEN
                        : MenuStatus.MENU_STATUS_CLOSE);
            }
        }
    }
}
