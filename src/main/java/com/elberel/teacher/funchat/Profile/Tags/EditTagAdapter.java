/*
 * Adapts a list of TagNode children to rows for the tag editing screen, each row showing a tag
 * name and a select icon. getView reuses recycled rows through a ViewHolder kept in the row's tag,
 * then reads the node at that position and sets the icon's selected state, so the icon's drawable
 * decides how chosen and unchosen tags look.
 */
package com.elberel.teacher.funchat.Profile.Tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.TagNode;

public class EditTagAdapter extends BaseListAdapter<TagNode> {

    public EditTagAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(baseContext).inflate(
                    R.layout.edit_tag_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTag = (TextView) convertView
                    .findViewById(R.id.tag_name);
            viewHolder.ivSelect = (ImageView) convertView
                    .findViewById(R.id.tag_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TagNode node = datas.get(position);
        // A tag counts as chosen only when is_selected equals 1; 0 or any other value shows the
        // icon unselected.
        boolean is_selected = node.is_selected == 1 ? true : false;
        String name = node.name;
        viewHolder.tvTag.setText(name);
        viewHolder.ivSelect.setSelected(is_selected);
        return convertView;
    }

    class ViewHolder {
        TextView tvTag;
        ImageView ivSelect;
    }
}
