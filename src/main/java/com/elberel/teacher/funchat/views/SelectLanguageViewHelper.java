/*
 * Builds a language-and-level picker from a LanguageAndLevel object: two wheels list the display
 * names of its lang and level maps in ascending key order. languageKeys and levelKeys turn wheel
 * rows back into those keys, so initWheelView must fill them before setInitPos or a confirm click
 * reads them. The constructor inflates the layout and preselects rows from initial codes, the
 * caller places getView() on screen, and confirm reports the selected keys to the listener.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.LanguageAndLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 语言及水平选择帮助类
 */
public class SelectLanguageViewHelper {

    private Context context;
    private ViewGroup vRoot;
    private OnLanguageSelectListener onLanguageSelectListener;
    private WheelView mWheelLevel;
    private WheelView mWheelLanguage;
    private LanguageAndLevel mLanguageAndLevel;
    /**
     * Hold the initial codes until setInitPos, which overwrites each with its matching row
     * position.
     */
    private int initLanguage, initLevel;

    /**
     * Map keys sorted ascending; index i is the key shown at wheel row i.
     */
    private List<Integer> languageKeys;
    private List<Integer> levelKeys;

    /**
     * The wheels are created in the constructor, so on a built helper the new codes are turned
     * into rows and applied at once.
     */
    public void setInitLanguageAndLevel(int initLanguage, int initLevel) {
        this.initLanguage = initLanguage;
        this.initLevel = initLevel;
        if(mWheelLevel!=null&&mWheelLanguage!=null){
            setInitPos();
        }
    }

    /**
     * A linear search turns each code into its row. Example: lang keys 3, 1, 2 sort to [1, 2, 3],
     * so initLanguage 3 becomes row 2. A code that matches no key is left as it is and passed to
     * the wheel as a row.
     */
    private void setInitPos() {
        for (int i = 0; i < languageKeys.size(); i++) {
            if(this.initLanguage==languageKeys.get(i)){
                this.initLanguage = i;
                break;
            }
        }
        for (int i = 0; i < levelKeys.size(); i++) {
            if(this.initLevel==levelKeys.get(i)){
                this.initLevel = i;
                break;
            }
        }
        mWheelLanguage.setCurrentItem(initLanguage);
        mWheelLevel.setCurrentItem(initLevel);
    }


    /**
     * Defaults both initial codes to 0; unless 0 is a key, row 0 is selected.
     */
    public SelectLanguageViewHelper(Context context, OnLanguageSelectListener onLanguageSelectListener, LanguageAndLevel mLanguageAndLevel) {
        this(context, onLanguageSelectListener, mLanguageAndLevel, 0, 0);
    }

    public SelectLanguageViewHelper(Context context, OnLanguageSelectListener onLanguageSelectListener, LanguageAndLevel mLanguageAndLevel, int initLanguage, int initLevel) {
        this.context = context;
        this.onLanguageSelectListener = onLanguageSelectListener;
        // Inflated with no parent, so the view gets layout parameters only when the caller adds it
        // to a container.
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_language, null);
        this.mLanguageAndLevel = mLanguageAndLevel;
        this.initLanguage = initLanguage;
        this.initLevel = initLevel;
        init();
    }

    private void init() {
        mWheelLanguage = ((WheelView) vRoot.findViewById(R.id.language));
        mWheelLevel = (WheelView) vRoot.findViewById(R.id.level);

        initWheelView();
        // Runs after initWheelView because it searches the key lists built there.
        setInitPos();

        vRoot.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLanguageSelectListener != null) {
                    // Converts the current rows back to map keys through the sorted key lists.
                    onLanguageSelectListener.onLanguageSelected(languageKeys.get(mWheelLanguage.getCurrentItem()), levelKeys.get(mWheelLevel.getCurrentItem()));
                }
            }
        });

        // An empty listener still makes the root clickable, so taps on its blank areas are
        // consumed instead of reaching views behind it.
        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    private void initWheelView() {
        languageKeys = new ArrayList<>(mLanguageAndLevel.lang.keySet());
        levelKeys = new ArrayList<>(mLanguageAndLevel.level.keySet());
        // Sorting fixes the row order whatever the maps' iteration order; both label arrays are
        // built in this same order, so langs[i] belongs to languageKeys.get(i).
        Collections.sort(languageKeys);
        Collections.sort(levelKeys);
        String[] langs = new String[languageKeys.size()];
        String[] levels = new String[levelKeys.size()];
        for (int i = 0; i < languageKeys.size(); i++) {
            langs[i] = mLanguageAndLevel.lang.get(languageKeys.get(i));
        }
        for (int i = 0; i < levelKeys.size(); i++) {
            levels[i] = mLanguageAndLevel.level.get(levelKeys.get(i));
        }
        mWheelLanguage.setViewAdapter(new DateArrayAdapter(context, langs));
        mWheelLevel.setViewAdapter(new DateArrayAdapter(context, levels));
    }

    public ViewGroup getView() {
        return vRoot;
    }

    private class DateArrayAdapter extends ArrayWheelAdapter<String> {

        public DateArrayAdapter(Context context, String[] items) {
            super(context, items);
            setTextSize(22);
            setTextColor(context.getResources().getColor(R.color.userinfo_edit_notice_text_color));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Receives map keys, not row positions.
     */
    public interface OnLanguageSelectListener {
        void onLanguageSelected(int languageCode, int levelCode);
    }
}
