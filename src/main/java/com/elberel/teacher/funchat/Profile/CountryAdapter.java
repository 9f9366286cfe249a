/*
 * Lists countries under letter headings in one adapter. Each Country row uses the same inflated
 * layout and shows either its heading TextView or its name TextView. Heading rows are disabled, so
 * they can't be tapped. They also serve as the sections of a SectionIndexer, which a fast-scroll
 * index walks by counting headings in list order.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Countries under letter headings. A row whose isHeader is set shows the heading and can't be
 * picked; the others show the country's name. The headings are the sections of the side index.
 */
public class CountryAdapter extends ArrayAdapter<Country> implements SectionIndexer {

    private final int mResource;
    private final LayoutInflater mInflater;

    public CountryAdapter(Context context, int resource, List<Country> objects) {
        super(context, resource, objects);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both TextViews are set visible or gone on every call; otherwise a
        // recycled heading row would keep its heading look.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        Country country = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.country_header);
        TextView name = (TextView) convertView.findViewById(R.id.country_name);
        if (country.isHeader()) {
            header.setText(country.full);
            header.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
        } else {
            name.setText(country.full);
            name.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because headings are disabled; isEnabled then decides for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    @Override
    public Object[] getSections() {
        // Rebuilt by a full scan on every call; sections come in the order the headings appear in
        // the list.
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isHeader()) {
                sections.add(getItem(i).getHeader());
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int section = -1;
        for (int i = 0; i < getCount(); i++) {
            // section counts the headings seen so far, starting from 0, so the n-th heading is
            // returned for sectionIndex n. For example, headings at rows 0 and 5 give section 1 →
            // row 5. An index past the last heading gives -1.
            if (getItem(i).isHeader() && ++section == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = -1;
        // Counts the headings at or above position. A row before the first heading gives -1, which
        // is clamped to section 0. With headings at rows 0 and 5, rows 0 to 4 give section 0 and
        // row 7 gives section 1.
        for (int i = 0; i <= position && i < getCount(); i++) {
            if (getItem(i).isHeader()) {
                section++;
            }
        }
        return Math.max(section, 0);
    }
}
