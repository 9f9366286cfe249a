/*
 * Binds each buyer entry to a recycled list row, showing its nickname and either a loaded avatar
 * or a stock picture.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.net.entity.UgcBuyerInfo;
import com.elberel.teacher.funchat.views.RoundImageView;
import com.welvonor.publicutils.base.BaseListAdapter;

/**
 * The students who bought a course: avatar and nickname per row.
 */
public class BuyersListAdapter extends BaseListAdapter<UgcBuyerInfo> {

    public BuyersListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; its two child views are
        // looked up once and kept in the tag for reuse.
        if (convertView == null) {
            // attachToRoot is false because the list itself adds the returned row to the parent.
            convertView = baseInflater.inflate(R.layout.adapter_buyers_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.buyer_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.buyer_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UgcBuyerInfo info = getItem(position);
        holder.nickname.setText(info.nickname);
        // A null or empty avatar sets the stock picture, which also replaces any image a recycled
        // row still showed.
        if (TextUtils.isEmpty(info.avatar)) {
            holder.avatar.setImageResource(R.drawable.common_student);
        } else {
            CustomImageLoader.getInstance().loadImage(holder.avatar, info.avatar);
        }
        return convertView;
    }

    private static class ViewHolder {
        RoundImageView avatar;
        TextView nickname;
    }
}
