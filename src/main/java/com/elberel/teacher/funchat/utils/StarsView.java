/*
 * A five-star rating row built as a LinearLayout that inflates its star images into itself. The
 * count can come from the first attribute of the Stars styleable in XML or from setStarNum. Either
 * way, setView resets every star to unselected, then lights stars 1 to n. Values outside 1 to 5
 * light none but are still stored and returned by getStarNum.
 */
package com.elberel.teacher.funchat.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;

public class StarsView extends LinearLayout {

    private static final String TAG = "StarsView";

    private LinearLayout mLayout;

    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;
    private int mStarNum;

    public StarsView(Context context) {
        this(context,null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        // Passes customCheckBoxStyle as the default style attribute for reading Stars attributes.
        this(context,attrs,R.attr.customCheckBoxStyle);
    }

    public StarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs);

        // Must run before setView, which uses the star fields; defStyle is used only for reading
        // attributes, not passed to super.
        findView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Stars,defStyle, 0);
        if (null != a) {
            // Index 0 is the first attribute of Stars; the default 0 shows no stars.
            setView(a.getInt(0,0));
            a.recycle();
        }
    }

    private void findView(Context context) {
        if (mLayout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching to this makes the layout's root views children of this view, and the
            // returned mLayout is this view itself.
            mLayout = (LinearLayout) inflater.inflate(R.layout.teacher_stars_lay, this);
        }
        mStar1 = (ImageView) mLayout.findViewById(R.id.teacher_star1);
        mStar2 = (ImageView) mLayout.findViewById(R.id.teacher_star2);
        mStar3 = (ImageView) mLayout.findViewById(R.id.teacher_star3);
        mStar4 = (ImageView) mLayout.findViewById(R.id.teacher_star4);
        mStar5 = (ImageView) mLayout.findViewById(R.id.teacher_star5);
    }

    public int getStarNum() {
        AppLog.d(TAG, "getStarNum,mStarNum:" + mStarNum);
        return mStarNum;
    }

    public void setStarNum(int num) {
        mStarNum = num;
        AppLog.d(TAG, "getStarNum,mStarNum:" + mStarNum);
        setView(num);
    }

    private void clearStars() {
        mStar5.setImageResource(R.drawable.star_small_unselected);
        mStar4.setImageResource(R.drawable.star_small_unselected);
        mStar3.setImageResource(R.drawable.star_small_unselected);
        mStar2.setImageResource(R.drawable.star_small_unselected);
        mStar1.setImageResource(R.drawable.star_small_unselected);
    }

    /**
     * Example: num 3 enters at case 3 and falls through to case 1, lighting stars 3, 2 and 1; num
     * 0 or 6 matches no case and leaves all unlit.
     */
    private void setView(int num) {
        clearStars();
        // fall through so that every star up to num is lit
        switch (num) {
            case 5:
                mStar5.setImageResource(R.drawable.star_small);
            case 4:
                mStar4.setImageResource(R.drawable.star_small);
            case 3:
                mStar3.setImageResource(R.drawable.star_small);
            case 2:
                mStar2.setImageResource(R.drawable.star_small);
            case 1:
                mStar1.setImageResource(R.drawable.star_small);
                break;
        }
        this.mStarNum = num;
    }
}
