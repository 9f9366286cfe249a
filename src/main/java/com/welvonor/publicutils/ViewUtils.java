/*
 * Shows and hides views, either at once or with a 200 ms fade combined with a height collapse or
 * expansion, and filters rapid repeated clicks. The animate methods pair an alpha animator with
 * the height animator from getHideAnimator or getShowAnimator. Each frame writes the animated
 * height into the view's LayoutParams, and the end listener restores a full height and the final
 * visibility through setGone. isFastDoubleClick keeps one static timestamp that every caller
 * shares.
 */
package com.welvonor.publicutils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ViewUtils {

    /**
     * Starts at 0, so on the first call the gap is the whole current time and isFastDoubleClick
     * returns false.
     */
    private static long lastClickTime;

    // to hide a view, call setGone(view, true); to show it, call setGone(view, false)
    public static void setGone(View view, boolean isGone) { // View.VISIBLE -0;  View.INVISIBLE - 4;  View.GONE - 8
        if (view == null) {
            return;
        }
        // Visibility is set only when it would change; with isGone true an INVISIBLE view becomes
        // GONE, and with isGone false both INVISIBLE and GONE views become VISIBLE.
        int v = view.getVisibility();
        if (isGone && v != View.GONE) {
            view.setVisibility(View.GONE);
        } else if (!isGone && v != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isEditTextEmpty(EditText editText) {
        // Whitespace counts as empty: "   " trims to length 0 and returns true.
        return editText.getText().toString().trim().length() > 0 ? false : true;
    }

    //=======================================以下为隐藏和展开相关动画方法====================================
    /**
     * 渐变到隐藏,并不是直接从1.0到0，而是从1.0到0，之后再到隐藏
     */
    public static void animateToHide(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                getHideAnimator(view),
                ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0)
        );
        // The set's duration is applied to every child, so it replaces the 200 or 1 ms chosen
        // inside getHideAnimator.
        set.setDuration(200);
        set.start();
    }

    /**
     * 渐变到展开
     */
    public static void animateToShow(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                getShowAnimator(view),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1.0f)
        );
        set.setDuration(200);
        set.start();
    }

    /**
     * 高度收起到隐藏的动画
     */
    public static Animator getHideAnimator(final View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The starting height is captured here so the end listener can restore it after the view
        // is gone; otherwise the LayoutParams would stay at 0 and a later show would have no
        // height.
        final int originalHeight = view.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);

        if (view.getVisibility() == View.VISIBLE) {
            animator.setDuration(200);
        } else {
            animator.setDuration(1);//如果已经为隐藏了，这时候时长直接设置为1，这样就不会出现一闪的情况
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Alpha and translationX are reset so the view is not left faded or shifted the
                // next time it is shown.
                ViewHelper.setAlpha(view, 1f);
                ViewHelper.setTranslationX(view, 0f);
                lp.height = originalHeight;
                view.setLayoutParams(lp);
                setGone(view, true);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame reapplies the shared LayoutParams so the parent lays the view out
                // again at the new height.
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        return animator;
    }

    /**
     * 高度展开的动画
     */
    public static Animator getShowAnimator(final View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Both raw 10000 specs have zero mode bits, meaning UNSPECIFIED, so the view measures to
        // its natural height, which becomes the target of the expansion.
        view.measure(10000, 10000);
        final int originalHeight = view.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofInt(0, originalHeight);

        if (view.getVisibility() != View.VISIBLE) {
            animator.setDuration(200);
        } else {
            animator.setDuration(1);
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible before the height grows from 0; a GONE view would not
                // show the expansion.
                setGone(view, false);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewHelper.setAlpha(view, 1f);
                ViewHelper.setTranslationX(view, 0f);
                lp.height = originalHeight;

                view.setLayoutParams(lp);
                setGone(view, false);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        return animator;
    }

    //=============================================防止快速点击问题==============================
    /**
     * 判断按钮是否被疯狂点击
     */
    public static boolean isFastDoubleClick() {
        // The timestamp is updated on every call, even when the call returns true, so clicks every
        // 400 ms keep returning true; calls at 1000 and 1300 ms give a gap of 300 and return true,
        // while a gap of 0 returns false.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if ( 0<timeD && timeD < 500) {
            return true;
        }
        return false;
    }
}
