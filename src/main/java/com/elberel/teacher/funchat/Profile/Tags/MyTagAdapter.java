/*
 * Adapts a list of TagNode children to rows for one step of the tag picker, each row being a
 * single text view whose background and text colour show whether the tag is chosen. getView reuses
 * recycled rows through a ViewHolder stored in the row's tag and restyles the row on every call.
 */
package com.elberel.teacher.funchat.Profile.Tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.TagNode;

public class MyTagAdapter extends BaseListAdapter<TagNode> {

    public MyTagAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(baseContext).inflate(
                    R.layout.item_perfe, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTag = (TextView) convertView
                    .findViewById(R.id.tv_perfe_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TagNode node = datas.get(position);
        boolean is_selected = node.is_selected == 1 ? true : false;
        String name = node.name;
        viewHolder.tvTag.setText(name);
        // Both branches set the background and the text colour, because a recycled row still
        // carries the style of the node it showed before; only is_selected equal to 1 counts as
        // chosen.
        if (is_selected) {
            viewHolder.tvTag
                    .setBackgroundResource(R.drawable.shape_perfe_select_bg);
            viewHolder.tvTag.setTextColor(baseContext.getResources().getColor(
                    R.color.perfe_bg_color));
        } else {
            viewHolder.tvTag
                    .setBackgroundResource(R.drawable.shape_perfe_default_bg);
            viewHolder.tvTag.setTextColor(baseContext.getResources().getColor(
                    R.color.white));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvTag;
    }
}
