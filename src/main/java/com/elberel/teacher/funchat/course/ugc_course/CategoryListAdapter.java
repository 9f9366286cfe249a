/*
 * Draws each category node as a row showing its name, with the right arrow only when the node has
 * children, and styles the final row with view type 2. Rows are reused through a ViewHolder,
 * except a row that was styled as the last row, which is never reused.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.CateNode;
import com.elberel.teacher.funchat.views.UserInfoItemView;

public class CategoryListAdapter extends BaseListAdapter<CateNode> {

    public CategoryListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view marked lastRow is discarded and a fresh one inflated, because
        // setViewType(2) and lastRow are never reset for other positions.
        if (convertView == null || ((ViewHolder) convertView.getTag()).lastRow) {
            holder = new ViewHolder();
            convertView = baseInflater.inflate(R.layout.category_item,
                    null);
            holder.categoryInfo = (UserInfoItemView) convertView
                    .findViewById(R.id.category_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CateNode cateNode = getItem(position);

        holder.categoryInfo.setTitle(cateNode.name);
        if (cateNode.children == null || cateNode.children.isEmpty()) {
            holder.categoryInfo.setArrorRightVisb(false);
        } else {
            holder.categoryInfo.setArrorRightVisb(true);
        }

        // datas is the list held by the base adapter, so only the row at its final index gets the
        // last-row style.
        if (position == datas.size() - 1) {
            holder.categoryInfo.setViewType(2);
            holder.lastRow = true;
        }

        return convertView;
    }

    class ViewHolder {
        public UserInfoItemView categoryInfo;
        public boolean lastRow;

    }

}
