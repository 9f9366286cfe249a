/*
 * Inflates a selectable platform card whose check image, head image and frame switch together
 * between a selected and an unselected look. Taps on its "more" label go to a LearnMoreClick
 * listener with a title and URL. Every constructor runs initView, so the child views exist before
 * setUpView fills in the drawable, the texts and the listener. setChangeBg and setBgChangedClearn
 * act only when the check image is in the opposite state, so repeated calls change nothing.
 */
package com.elberel.teacher.funchat.Profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

public class SelectPlatformItemView extends LinearLayout implements View.OnClickListener {

    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout;
    private ImageView checkImage;
    private ImageView headImage;
    private TextView ageView;
    private TextView nameView;
    private TextView moreView;
    private Context context;
    private String moreTitle;
    private String moreUrl;
    private LearnMoreClick moreClick;

    public SelectPlatformItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SelectPlatformItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SelectPlatformItemView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectPlatformItemView(Context context, AttributeSet attrs,
                                  int defStyle,int defStyle2) {
        super(context, attrs, defStyle,defStyle2);
        this.context = context;
        initView();
    }
    /**
     * Inflating with this view as the root attaches the layout to it and returns that root, so the
     * cast holds. Children are then looked up through it. Only the more label gets this view as
     * its click listener.
     */
    public void initView()
    {
        linearLayout = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.platform_info_lay, this);
        relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.NiceTalk_platfrom);
        checkImage = (ImageView) linearLayout.findViewById(R.id.select);
        headImage = (ImageView) linearLayout.findViewById(R.id.platforms_img);
        ageView = (TextView) linearLayout.findViewById(R.id.platforms_age);
        nameView = (TextView) linearLayout.findViewById(R.id.platforms_name);
        moreView = (TextView) linearLayout.findViewById(R.id.platforms_more);
        moreView.setOnClickListener(this);
    }

    /**
     * Call this before the more label can be tapped, because onClick hands the title and url
     * stored here to the listener set here.
     */
    public void setUpView(int headImgDrawable, String age, String name, LearnMoreClick click, String title, String url)
    {
        headImage.setBackgroundResource(headImgDrawable);
        ageView.setText(age);
        nameView.setText(name);
        moreClick = click;
        moreTitle = title;
        moreUrl = url;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.platforms_more)
        {
           moreClick.learnMoreClick(moreTitle,moreUrl);
        }
    }
    /**
     * The check and head images switch to their selected drawable state and the frame gets the
     * blue shape.
     */
    public void setChangeBg(){
        if (!checkImage.isSelected()) {
            checkImage.setSelected(true);
            headImage.setSelected(true);
            relativeLayout.setBackgroundResource(R.drawable.bg_platform_slable_bule_shape);
        }
    }
    /**
     * Reverses setChangeBg and restores the gray frame. It can be called on a card that was never
     * chosen, because it acts only when the check image is selected.
     */
    public void setBgChangedClearn(){

        if (checkImage.isSelected())
        {
            checkImage.setSelected(false);
            headImage.setSelected(false);
            relativeLayout.setBackgroundResource(R.drawable.bg_platform_slable_gray_shape);
        }

    }

    /**
     * Receives the title and url that were given to setUpView.
     */
    public interface LearnMoreClick{
        public void learnMoreClick(String title,String url);
    }
}
