package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * One row of the tutor's spoken languages: the language and its level. The whole row takes the
 * click and long-click listeners.
 */
public class LanguageViewHelper {

    private final View vRoot;

    public LanguageViewHelper(Context context, String language, String level,
            View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        vRoot = LayoutInflater.from(context).inflate(R.layout.helper_language_item, null);
        ((TextView) vRoot.findViewById(R.id.language_name)).setText(language);
        ((TextView) vRoot.findViewById(R.id.language_level)).setText(level);
        vRoot.setOnClickListener(onClickListener);
        vRoot.setOnLongClickListener(onLongClickListener);
    }

    public View getView() {
        return vRoot;
    }
}
