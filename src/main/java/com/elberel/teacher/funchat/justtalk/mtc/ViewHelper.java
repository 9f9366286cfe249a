/*
 * Applies the call-menu colour schemes to CircleButton instances. Each method resolves colours
 * from the application's resources, then sets the border, the background for each button state and
 * the icon. The normal and camera-off styles share a bordered look of width STROKE_WIDTH. The
 * switch, end and redial styles have no border. The camera-off and switch styles also set a
 * selected-state background, and the end and redial styles each use their own palette. All methods
 * are package-private statics, so they can only be called from this package.
 */
package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.res.Resources;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;

public class ViewHelper {


    /**
     * Shared by both bordered styles, so changing it changes both the normal and the camera-off
     * buttons.
     */
    private static int STROKE_WIDTH = 2; // 用于调整边宽度

    /**
     * 按颜色设置CircleButton
     */
    static void colorNormalCircleButton(CircleButton circleButton, int imageId) {

        // Resources come from the application singleton, so no Activity or view context is needed
        // to style the button.
        Resources resources = FunChatTeacherApplication.getInstance().getResources();

        circleButton.setStroke(STROKE_WIDTH, resources.getColor(R.color.call_menu_default_stroke_color));
        circleButton.setDisabledStroke(STROKE_WIDTH, resources.getColor(R.color.call_menu_default_disabled_stroke_color));
        circleButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_normal_color));
        circleButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
        circleButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
        circleButton.setImageResource(imageId);
    }

    /**
     * 按颜色设置CircleButton
     */
    static void colorCameraOffCircleButton(CircleButton circleButton, int imageId) {

        Resources resources = FunChatTeacherApplication.getInstance().getResources();

        circleButton.setStroke(STROKE_WIDTH, resources.getColor(R.color.call_menu_default_stroke_color));
        circleButton.setDisabledStroke(STROKE_WIDTH, resources.getColor(R.color.call_menu_default_disabled_stroke_color));
        circleButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_normal_color));
        circleButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
        circleButton.setBackgroundSelectedColor(resources.getColor(R.color.call_menu_default_bg_selected_color));
        circleButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
        circleButton.setImageResource(imageId);
    }


    /**
     * 按颜色设置CircleButton
     */
    static void colorSwitchCircleButton(CircleButton circleButton, int imageId) {

        Resources resources = FunChatTeacherApplication.getInstance().getResources();

        circleButton.setStroke(0, 0);
        circleButton.setDisabledStroke(0, 0);
        circleButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_normal_color));
        circleButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
        circleButton.setBackgroundSelectedColor(resources.getColor(R.color.call_menu_default_bg_selected_color));
        circleButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
        circleButton.setImageResource(imageId);
    }

    /**
     * 按颜色设置CircleButton
     */
    static void colorEndCircleButton(CircleButton circleButton, int imageId) {

        Resources resources = FunChatTeacherApplication.getInstance().getResources();

        circleButton.setStroke(0, 0);
        circleButton.setDisabledStroke(0, 0);
        circleButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_end_bg_normal_color));
        circleButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_end_bg_pressed_color));
        circleButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_end_bg_disabled_color));
        circleButton.setImageResource(imageId);
    }

    /**
     * 按颜色设置CircleButton
     */
    static void colorRedialCircleButton(CircleButton circleButton, int imageId) {

        Resources resources = FunChatTeacherApplication.getInstance().getResources();

        circleButton.setStroke(0, 0);
        circleButton.setDisabledStroke(0, 0);
        circleButton.setBackgroundNormalColor(resources.getColor(R.color.call_menu_redial_bg_normal_color));
        circleButton.setBackgroundPressedColor(resources.getColor(R.color.call_menu_redial_bg_pressed_color));
        circleButton.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_redial_bg_disabled_color));
        circleButton.setImageResource(imageId);
    }
}
