/*
 * A settings-style row view that inflates its layout into itself, takes title, content, arrow
 * visibility and row position from XML attributes, and shows one of three divider arrangements.
 * Null or empty content is replaced by a default string drawn in a separate colour, and
 * getContentStr returns that replacement rather than the input.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

/**
 * 用户信息条目
 */
public class UserInfoItemView extends RelativeLayout
{
    private static final String TAG = "UserInfoItemView";
    private Context mContext = null;
    private int mType = 0;
    private View mTopDivider = null,mMiddleDivider = null, mBottomDivider = null;
    private RelativeLayout mLayout = null;
    private TextView mTitleTextView = null; //标题所在TextView
    private TextView mContentTextView = null; //内容所在TextView
    private ImageView mArrorRight = null;
    private String mTitleStr = null, mContentStr = null; //标题，内容
    /**
     * TOP, MIDDLE and BOTTOM are the values setViewType accepts and getType returns.
     */
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;
    public UserInfoItemView(Context context)
    {
        this(context, null);
    }

    public UserInfoItemView(Context context, AttributeSet attrs)
    {
        // Passes customCheckBoxStyle as the default style attribute for the attribute lookup in
        // the next constructor.
        this(context, attrs, R.attr.customCheckBoxStyle);
    }

    public UserInfoItemView(Context context, AttributeSet attrs, int defStyle)
    {
        // defStyle reaches only obtainStyledAttributes, not the superclass; findView runs before
        // the attributes are read so the setters find their child views.
        super(context, attrs);
        mContext = context;
        findView(context);
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.UserInfoItem, defStyle, 0);
        if (arr != null)
        {
            // 属性下标：0 是否显示箭头，1 内容，2 标题，3 条目类型
            int viewType = arr.getInt(3, MIDDLE);
            setViewType(viewType);
            String titleStr = arr.getString(2);
            String contentStr = arr.getString(1);
            boolean showArrow = arr.getBoolean(0, true);
            setTitle(titleStr);
            setContent(contentStr);
            setArrorRightVisb(showArrow);
            if (contentStr != null)
            {
                contentStr.equals(mContext.getString(R.string.userinfo_item_defult_content));
            }
            arr.recycle();
        }
    }

    private void findView(Context context)
    {
        // With this view as root, inflate attaches the layout and returns this view itself, so
        // mLayout refers to this view; the null check stops a second inflation if findView runs
        // again.
        if (mLayout == null)
        {
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = (RelativeLayout) inflator.inflate(R.layout.userinfo_common_item, this);
        }
        mTopDivider = mLayout.findViewById(R.id.divider_top);
        mMiddleDivider = mLayout.findViewById(R.id.divider_middle);
        mBottomDivider = mLayout.findViewById(R.id.divider_bottom);
        mTitleTextView = (TextView) mLayout.findViewById(R.id.userinfo_title);
        mContentTextView = (TextView) mLayout.findViewById(R.id.userinfo_content);
        mArrorRight = (ImageView) mLayout.findViewById(R.id.next_img);
    }

    public int getType()
    {
        return mType;
    }

    /**
     * 0 shows only the top divider, 2 the middle and bottom ones, and 1 or any other value only
     * the middle one; for example 7 is stored as 1.
     */
    public void setViewType(int type)
    {
        switch (type)
        {
            case 0:
                mType = 0;
                if (mTopDivider != null) mTopDivider.setVisibility(View.VISIBLE);
                if (mMiddleDivider != null) mMiddleDivider.setVisibility(View.GONE);
                if (mBottomDivider != null) mBottomDivider.setVisibility(View.GONE);
                break;
            case 2:
                mType = 2;
                if (mTopDivider != null) mTopDivider.setVisibility(View.GONE);
                if (mMiddleDivider != null) mMiddleDivider.setVisibility(View.VISIBLE);
                if (mBottomDivider != null) mBottomDivider.setVisibility(View.VISIBLE);
                break;
            case 1:
            default:
                mType = 1;
                if (mTopDivider != null) mTopDivider.setVisibility(View.GONE);
                if (mMiddleDivider != null) mMiddleDivider.setVisibility(View.VISIBLE);
                if (mBottomDivider != null) mBottomDivider.setVisibility(View.GONE);
                break;
        }

    }

    public String getTitleStr()
    {
        return mTitleStr;
    }
    public String getContentStr()
    {
        return mContentStr;
    }

    public void setTitle(String title)
    {
        // The title is stored even when the TextView is missing, so getTitleStr still returns it.
        mTitleStr = title;
        if (mTitleTextView != null) mTitleTextView.setText(mTitleStr);
    }

    /**
     * With no context, only an error is logged; with no content TextView, nothing happens. In
     * either case mContentStr keeps its old value.
     */
    public void setContent(String content)
    {
        Log.d(TAG, "setContent,content:" + content);
        if (mContext != null)
        {
            if (mContentTextView != null)
            {
                // Both null and "" take the default-string branch, so the view never shows blank
                // content.
                if (content != null && content.length() > 0)
                {
                    mContentStr = content;
                    mContentTextView.setTextColor(mContext.getResources().getColor(
                            R.color.userinfo_item_content_text_color));
                }
                else
                {
                    mContentStr = mContext.getString(R.string.userinfo_item_defult_content);
                    mContentTextView.setTextColor(mContext.getResources().getColor(
                            R.color.userinfo_item_content_text_none_color));
                }
                mContentTextView.setText(mContentStr);
            }
        }
        else
        {
            Log.e(TAG, "setContent,param error.");
        }
    }

    public void setArrorRightVisb(boolean visb)
    {
        if (mArrorRight != null)
        {
            mArrorRight.setVisibility(visb ? View.VISIBLE : View.GONE);
        }
    }
}
