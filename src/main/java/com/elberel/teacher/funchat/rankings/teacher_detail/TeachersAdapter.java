/*
 * Feeds a list view with teacher rows, kept unique by teacherId. addTeacherList merges incoming
 * items into two structures that must stay in step: mTeachers fixes row order and mTeacherMap
 * finds an existing item by id, so a repeated id refreshes that item in place instead of adding a
 * row, and clearTeacherList empties both. getView inflates or recycles a row through a ViewHolder,
 * then fills avatar, notice, nickname, address, chat time, first tag, divider and online-state
 * styling, highlighting the key from setKeyStr inside nicknames. None of these methods call
 * notifyDataSetChanged, so callers must after changing the data.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.utils.TextShowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TeachersAdapter extends BaseAdapter {

    private final static String TAG = "TeachersAdapter";

    private LayoutInflater baseInflater;

    /**
     * Adding or removing through this list directly leaves mTeacherMap unchanged, and
     * addTeacherList judges duplicates from the map alone.
     */
    public LinkedList<TeacherItem> mTeachers = new LinkedList<TeacherItem>();

    /**
     * Maps teacherId to the very object held in mTeachers, so updating it through the map changes
     * the shown row.
     */
    private HashMap<Integer, TeacherItem> mTeacherMap = new HashMap<Integer, TeacherItem>();

    private Context baseContext;

    public TeachersAdapter(Context ctx) {
        baseInflater = LayoutInflater.from(ctx);
    }

    public LinkedList<TeacherItem> getTeachers() {
        return this.mTeachers;
    }

    @Override
    public int getCount() {
        return mTeachers.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= mTeachers.size()) {
            return null;
        }
        return mTeachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addTeacherList(List<TeacherItem> teacherList) {
        // Null or empty input changes nothing.
        if (teacherList == null || teacherList.size() == 0) {
            return;
        }
        for (TeacherItem teacher : teacherList) {
            // A teacher that is already known gets its data copied over
            if (this.mTeacherMap.containsKey(teacher.getTeacherId())) {
                TeacherItem _teacher = this.mTeacherMap
                        .get(teacher.getTeacherId());
                TeacherDataHelper.copyTeacherItem(_teacher, teacher);
                // The known item keeps its place in mTeachers, and the incoming item itself is
                // never stored.
                continue;
            }
            // New ids are appended to both structures, so a second copy of an id later in the same
            // incoming list is merged into the first.
            this.mTeacherMap.put(teacher.getTeacherId(), teacher);
            this.mTeachers.add(teacher);
        }
    }

    public void clearTeacherList() {
        this.mTeachers.clear();
        this.mTeacherMap.clear();
    }

    private class ViewHolder {
        ImageView avatarView;
        TextView nickNameTextView;
        View onlineImageView;
        TextView addressTextView;
        TextView costTextView;
        TextView costUitTextView;
        TextView studyFreeTextView;
        ImageView starImgView;
        TextView starValueView;
        TextView onlineStateText;
        TextView teacherLable;
        View divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the row's root element are not
            // applied.
            convertView = baseInflater.inflate(R.layout.teacher_item2_1, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.teacher_head_img);
            holder.onlineImageView = convertView
                    .findViewById(R.id.online_state_img);
            holder.starImgView = (ImageView) convertView
                    .findViewById(R.id.teacher_star_img);
            holder.starValueView = (TextView) convertView
                    .findViewById(R.id.teacher_star_value);
            holder.nickNameTextView = (TextView) convertView
                    .findViewById(R.id.teacher_nickname);
            holder.addressTextView = (TextView) convertView
                    .findViewById(R.id.teacher_address);
            holder.studyFreeTextView = (TextView) convertView
                    .findViewById(R.id.free_to_study);
            holder.costTextView = (TextView) convertView
                    .findViewById(R.id.teacher_cost_value);
            holder.costUitTextView = (TextView) convertView
                    .findViewById(R.id.teacher_cost_unit);
            holder.onlineStateText = (TextView) convertView
                    .findViewById(R.id.teacher_state);
            holder.teacherLable = (TextView) convertView
                    .findViewById(R.id.teacher_lable);
            holder.divider = convertView.findViewById(R.id.divider);
            // The holder rides on the view's tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With an empty list the row is returned without any data bound.
        if (mTeachers == null || mTeachers.size() == 0) {
            return convertView;
        }
        TeacherItem teacher = mTeachers.get(position);
        if (teacher == null) {
            return convertView;
        }
        showImg(teacher.getAvatarUrl(), holder.avatarView);
        // Visibility and text are set on every bind because a recycled row keeps whatever the
        // previous teacher set.
        holder.studyFreeTextView.setVisibility(View.VISIBLE);
        holder.studyFreeTextView.setText(teacher.getNotice());

        // Offline teachers get a dimmed avatar
        if (teacher.getOnlineState() == TeacherItem.OLIEN_STATE_OFFLINE) {
            // ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39 percent opacity; the else
            // branch restores full opacity for recycled rows.
            holder.avatarView.setAlpha(100);
        } else {
            holder.avatarView.setAlpha(255);
        }

        setNickName(teacher.getNickName(), holder);
        setAddress(teacher.getAddress(), holder);

        setChatTime(teacher.getTotalChatTime(), holder);
        setTags(teacher.getTags(), holder);

        // Only the last row hides its divider; every other row sets it visible again in case it
        // was recycled from a last row.
        if (position == mTeachers.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        setOnlieView(teacher.getOnlineState(), holder, teacher);

        return convertView;
    }

    private void showImg(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    private void setOnlieView(int onlineState, ViewHolder holder,
                              TeacherItem teacher) {
        // Every branch sets each enabled flag, the indicator background, the state label and the
        // star text, so nothing carries over from a recycled row; offline uses grey #888888,
        // online and busy use #ffac0b.
        switch (onlineState) {
            case TeacherItem.OLIEN_STATE_OFFLINE:
                holder.onlineImageView
                        .setBackgroundResource(R.drawable.bg_offline_shape);
                holder.nickNameTextView.setEnabled(false);
                holder.costTextView.setEnabled(false);
                holder.costUitTextView.setEnabled(false);
                holder.addressTextView.setEnabled(false);
                holder.starValueView.setEnabled(false);
                holder.onlineStateText.setText("[离线]");
                holder.starImgView.setEnabled(false);
                // getLevelName already adds a trailing space, so star level "4" with level "Gold"
                // passes "4 Gold " as the full text.
                TextShowUtils.difColorText(
                        teacher.getStarLevel() + " " + teacher.getLevelName(),
                        teacher.getStarLevel(), holder.starValueView, "#888888");
                break;
            case TeacherItem.ONLINE_STATE_ONLIE:
                holder.onlineImageView
                        .setBackgroundResource(R.drawable.bg_online_shape);
                holder.nickNameTextView.setEnabled(true);
                holder.costTextView.setEnabled(true);
                holder.costUitTextView.setEnabled(true);
                holder.addressTextView.setEnabled(true);
                holder.starValueView.setEnabled(true);
                holder.onlineStateText.setText("[在线]");
                holder.starImgView.setEnabled(true);
                TextShowUtils.difColorText(
                        teacher.getStarLevel() + " " + teacher.getLevelName(),
                        teacher.getStarLevel(), holder.starValueView, "#ffac0b");
                break;
            case TeacherItem.ONLINE_STATE_BUSY:
                holder.onlineImageView
                        .setBackgroundResource(R.drawable.bg_busy_shape);
                holder.nickNameTextView.setEnabled(true);
                holder.costTextView.setEnabled(true);
                holder.costUitTextView.setEnabled(true);
                holder.addressTextView.setEnabled(true);
                holder.starValueView.setEnabled(true);
                holder.onlineStateText.setText("[忙碌]");
                holder.starImgView.setEnabled(true);
                TextShowUtils.difColorText(
                        teacher.getStarLevel() + " " + teacher.getLevelName(),
                        teacher.getStarLevel(), holder.starValueView, "#ffac0b");
                break;
            // Any state other than 0, 1 or 2 is drawn exactly like offline.
            default:

                holder.onlineImageView
                        .setBackgroundResource(R.drawable.bg_offline_shape);
                holder.nickNameTextView.setEnabled(false);
                holder.costTextView.setEnabled(false);
                holder.costUitTextView.setEnabled(false);
                holder.addressTextView.setEnabled(false);
                holder.starValueView.setEnabled(false);
                holder.onlineStateText.setText("[离线]");
                holder.starImgView.setEnabled(false);
                TextShowUtils.difColorText(
                        teacher.getStarLevel() + " " + teacher.getLevelName(),
                        teacher.getStarLevel(), holder.starValueView, "#888888");
                break;
        }
    }

    /**
     * Search key for nickname highlighting; null or blank turns highlighting off, and it applies
     * from the next getView call.
     */
    private String mKey;

    public void setKeyStr(String key) {
        mKey = key;
    }

    /**
     * Shows the nickname, highlighting the search key if it occurs in it.
     */
    private void setNickName(String nickName, ViewHolder holder) {
        if (nickName == null || nickName.length() <= 0) {
            holder.nickNameTextView.setText("");
        } else {
            if (null == mKey || mKey.trim().length() == 0) {
                holder.nickNameTextView.setText(nickName);
            } else {
                // Both sides are lowercased with Locale.ENGLISH so the match ignores case
                // independently of the device locale; the search uses the untrimmed key while the
                // span uses the trimmed length. Example: nickname "Anna" with key "NN" gives start
                // 1 and colours characters 1 to 3.
                int start = nickName.toLowerCase(Locale.ENGLISH).indexOf(
                        mKey.toLowerCase(Locale.ENGLISH));
                // Falls back to plain text when there is no match or the span would run past the
                // nickname's end.
                if (start <= -1 || start >= nickName.length()
                        || mKey.trim().length() + start > nickName.length()) {
                    holder.nickNameTextView.setText(nickName);
                } else {
                    SpannableString sp = new SpannableString(nickName);
                    sp.setSpan(new ForegroundColorSpan(Color.BLUE), start,
                            mKey.trim().length() + start,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.nickNameTextView.setText(sp);
                }
            }
        }
    }

    private void setAddress(String address, ViewHolder holder) {
        // An empty address hides the view so it takes no space in the row.
        if (address == null || address.length() <= 0) {
            holder.addressTextView.setText("");
            holder.addressTextView.setVisibility(View.GONE);
        } else {
            holder.addressTextView.setText(address);
            holder.addressTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the total chat time, given in seconds, as hours with one decimal.
     */
    private void setChatTime(long timeTic, ViewHolder holder) {
        if (holder == null || holder.costTextView == null) {
            return;
        }
        // Example: 5400 seconds gives 1 hour and 30 whole minutes, 30 / 60.0 * 10 = 5, so "1.5"
        // plus the hours label; 3630 seconds leaves 0 whole minutes and shows just "1".
        long nHours = timeTic / 3600;
        // Integer division runs before the double conversion, so leftover seconds are dropped and
        // only whole minutes count; the tenth is then truncated, e.g. 5 minutes gives 0.83 and no
        // decimal.
        double nDecimal = timeTic % 3600 / 60;
        nDecimal = (nDecimal / 60.0) * 10;
        int nDis = (int) nDecimal;
        String sTimeTicDesc = "";
        // Only totals of -3600 seconds or less make nHours negative, leaving just a space as the
        // text.
        if (nHours >= 0) {
            if (nDis > 0) {

                sTimeTicDesc = nHours + "." + nDis + "小时";
            } else {
                sTimeTicDesc = nHours + "小时";
            }
        }
        holder.costTextView.setText(" " + sTimeTicDesc);
    }

    private void setCost(String cost, ViewHolder holder) {
        double costValue = 0;
        if (cost != null && cost.length() > 0) {
            try {
                costValue = Double.parseDouble(cost);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Missing, unparsable and zero costs all hide the numeric view and show the free label;
        // otherwise the raw cost string, not the parsed value, is shown with both unit strings.
        if (costValue == 0) {
            holder.costTextView.setVisibility(View.GONE);
            holder.costUitTextView.setText(baseContext
                    .getText(R.string.teacher_cost_value_free));
        } else {
            holder.costTextView.setVisibility(View.VISIBLE);
            holder.costTextView.setText(cost
                    + baseContext.getText(R.string.teacher_cost_unit1));
            holder.costUitTextView.setText(baseContext
                    .getText(R.string.teacher_cost_unit2));
        }
    }

    private void setTags(String[] tags, ViewHolder holder) {

        if (holder != null) {
            if (tags != null && tags.length > 0) {
                // Only the first tag is shown; a null or empty array hides the label.
                holder.teacherLable.setText(tags[0]);
                holder.teacherLable.setVisibility(View.VISIBLE);
            } else {
                holder.teacherLable.setVisibility(View.GONE);

            }
        }
    }

}
