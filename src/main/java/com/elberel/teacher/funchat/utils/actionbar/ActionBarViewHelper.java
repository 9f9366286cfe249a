/*
 * Builds one custom title bar and installs it in an ActionBar. The constructors inflate the
 * layout, fill both buttons through setButton, set the title, and register this object as the
 * click listener for both button areas. show must be called afterwards to place the view in the
 * bar. Later changes go through setTitle or the returned TextViews, and onClick forwards taps on
 * the areas to the listener.
 */
package com.elberel.teacher.funchat.utils.actionbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.elberel.teacher.funchat.R;

/**
 * The custom action-bar view shared by the screens: a left button (icon and/or text), a title and
 * a right button (icon and/or text). A 0 resource leaves that part hidden. Clicks go to
 * {@link OnActionBarButtonClick}.
 */
public class ActionBarViewHelper implements View.OnClickListener {

    private final ActionBar mActionBar;
    private final OnActionBarButtonClick mListener;
    private final View mRootView;
    private final View mLeftLay;
    private final View mRightLay;
    private final TextView mTvTitle;
    private final TextView mTvRight;

    public ActionBarViewHelper(Activity activity, ActionBar actionBar,
            OnActionBarButtonClick listener, int titleRes, int leftIconRes, int rightIconRes,
            int leftTextRes, int rightTextRes) {
        // A titleRes of 0 becomes a null title, which setText shows as empty text; the title view
        // itself stays visible.
        this(activity, actionBar, listener, titleRes != 0 ? activity.getString(titleRes) : null,
                leftIconRes, rightIconRes, leftTextRes, rightTextRes);
    }

    public ActionBarViewHelper(Activity activity, ActionBar actionBar,
            OnActionBarButtonClick listener, String title, int leftIconRes, int rightIconRes,
            int leftTextRes, int rightTextRes) {
        mActionBar = actionBar;
        mListener = listener;
        // Inflated with no parent, so the view's size comes from the LayoutParams passed in show,
        // not from the XML root.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_view, null);
        mLeftLay = mRootView.findViewById(R.id.actionbar_left_lay);
        mRightLay = mRootView.findViewById(R.id.actionbar_right_lay);
        mTvTitle = (TextView) mRootView.findViewById(R.id.actionbar_title);
        mTvRight = (TextView) mRootView.findViewById(R.id.actionbar_right_text);

        setButton((ImageView) mRootView.findViewById(R.id.actionbar_left_icon),
                (TextView) mRootView.findViewById(R.id.actionbar_left_text), leftIconRes, leftTextRes);
        setButton((ImageView) mRootView.findViewById(R.id.actionbar_right_icon), mTvRight,
                rightIconRes, rightTextRes);
        mTvTitle.setText(title);

        // The listeners sit on the whole left and right areas rather than on the icon or text, so
        // a tap anywhere in an area counts.
        mLeftLay.setOnClickListener(this);
        mRightLay.setOnClickListener(this);
    }

    /**
     * The icon and the text are decided separately, so a button shows an icon, text, both or
     * neither, depending on which resource ids are non-zero.
     */
    private static void setButton(ImageView icon, TextView text, int iconRes, int textRes) {
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (textRes != 0) {
            text.setText(textRes);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the view into the action bar in place of its own title and home icon.
     */
    public void show() {
        // Home and title are switched off so only the custom view shows. MATCH_PARENT in both
        // directions lets it span the bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mRootView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    /**
     * The right button's text; hiding it hides a text-only right button.
     */
    public TextView getTvRight() {
        return mTvRight;
    }

    @Override
    public void onClick(View v) {
        // A null listener is allowed in the constructors; clicks are then ignored.
        if (mListener == null) {
            return;
        }
        if (v == mLeftLay) {
            mListener.onLeftButtonClick();
        } else if (v == mRightLay) {
            mListener.onRightButtonClick();
        }
    }

    public interface OnActionBarButtonClick {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
