package com.elberel.teacher.funchat.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * A one-time coach mark: the screen is dimmed except for a clear hole (a rectangle or a circle)
 * over the control it explains, with a hint or a picture placed by the caller. A tap anywhere
 * closes it. Each guide has a key; once shown, a guide with the same key is never shown again
 * (kept in SharedPreferences).
 */
public class GuideDialog extends Dialog {

    private static final String PREFS_NAME = "guide_dialog";

    private final RelativeLayout mRoot;
    private final HoleView mHoleView;
    private String mGuideKey;
    /** Height above the dialog's window (the status bar), taken off screen coordinates. */
    private int mTopHeight;
    private int[] mUnLinePadding = new int[4];
    private int mUnLineStrokeWidth;
    private int mPillarHeight;

    public GuideDialog(Activity activity) {
        this(activity, R.style.GuideDialogStyle);
    }

    public GuideDialog(Context context, int theme) {
        super(context, theme);
        mRoot = new RelativeLayout(context);
        mHoleView = new HoleView(context);
        mRoot.addView(mHoleView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mRoot);
        setCanceledOnTouchOutside(true);
    }

    public void setGuideKey(String guideKey) {
        mGuideKey = guideKey;
    }

    public void setTopHeight(int topHeight) {
        mTopHeight = topHeight;
    }

    /** Insets (left, top, right, bottom) of the dashed outline from the hole. */
    public void setUnLinePadding(int[] padding) {
        mUnLinePadding = padding;
        mHoleView.invalidate();
    }

    /** Width of the dashed outline around the hole; 0 draws none. */
    public void setUnLineStrokeWidth(int width) {
        mUnLineStrokeWidth = width;
        mHoleView.invalidate();
    }

    /** Length of the line joining a hint added with addAboveView to the hole below it. */
    public void setPillarHeight(int height) {
        mPillarHeight = height;
    }

    /** A rectangular hole, in this dialog's coordinates. */
    public void setRectLocation(int left, int top, int right, int bottom) {
        mHoleView.mRect = new Rect(left, top, right, bottom);
        mHoleView.mRadius = 0;
        mHoleView.invalidate();
    }

    /**
     * A round hole of the given radius centred on the view; topOffset is taken off the view's
     * screen position (the status bar height when the dialog starts below it).
     */
    public void setCircleLocation(View view, int radius, int topOffset) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mHoleView.mCx = location[0] + view.getWidth() / 2;
        mHoleView.mCy = location[1] + view.getHeight() / 2 - topOffset;
        mHoleView.mRadius = radius;
        mHoleView.mRect = null;
        mHoleView.invalidate();
    }

    /**
     * A two-line hint placed by params, with a line of the pillar height below it down to the
     * hole when withPillar is set.
     */
    public void addAboveView(String firstLine, String secondLine, boolean withPillar,
            RelativeLayout.LayoutParams params) {
        LinearLayout hint = new LinearLayout(getContext());
        hint.setOrientation(LinearLayout.VERTICAL);
        hint.setGravity(Gravity.CENTER_HORIZONTAL);
        hint.addView(hintLine(firstLine));
        hint.addView(hintLine(secondLine));
        if (withPillar && mPillarHeight > 0) {
            View pillar = new View(getContext());
            pillar.setBackgroundColor(getContext().getResources().getColor(R.color.guide_line_color));
            hint.addView(pillar, new LinearLayout.LayoutParams(Math.max(1, mUnLineStrokeWidth), mPillarHeight));
        }
        mRoot.addView(hint, params);
    }

    private TextView hintLine(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(getContext().getResources().getColor(R.color.guide_line_color));
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void addImageView(int resId, RelativeLayout.LayoutParams params) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        mRoot.addView(imageView, params);
    }

    /**
     * Shows the guide unless its key has been shown before, and records the key.
     */
    public void showDialog() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mGuideKey != null && prefs.getBoolean(mGuideKey, false)) {
            return;
        }
        Window window = getWindow();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = metrics.heightPixels - mTopHeight;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        show();
        if (mGuideKey != null) {
            prefs.edit().putBoolean(mGuideKey, true).commit();
        }
    }

    /** The dim layer with the hole and its dashed outline. */
    private class HoleView extends View {
        Rect mRect;
        int mCx;
        int mCy;
        int mRadius;
        private final Paint mDimPaint = new Paint();
        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HoleView(Context context) {
            super(context);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            mDimPaint.setColor(context.getResources().getColor(R.color.guide_dim_color));
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mLinePaint.setColor(context.getResources().getColor(R.color.guide_line_color));
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mDimPaint);
            if (mRect != null) {
                canvas.drawRect(mRect, mClearPaint);
                if (mUnLineStrokeWidth > 0) {
                    mLinePaint.setStrokeWidth(mUnLineStrokeWidth);
                    canvas.drawRect(mRect.left + mUnLinePadding[0], mRect.top + mUnLinePadding[1],
                            mRect.right - mUnLinePadding[2], mRect.bottom - mUnLinePadding[3], mLinePaint);
                }
            } else if (mRadius > 0) {
                canvas.drawCircle(mCx, mCy, mRadius, mClearPaint);
                if (mUnLineStrokeWidth > 0) {
                    mLinePaint.setStrokeWidth(mUnLineStrokeWidth);
                    canvas.drawCircle(mCx, mCy, mRadius, mLinePaint);
                }
            }
        }
    }
}
