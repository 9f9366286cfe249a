/*
 * Lists the host activity's folders, each with its name, its file count and its first file as a
 * thumbnail loaded through Universal Image Loader. A row tap passes the row's index to the
 * activity's showFolder. Once the activity is created, it sets up the activity's title bar for
 * this screen. The fragment casts its activity to ImagePickerActivity, so it must be hosted there.
 */
package com.obnolia.imagepicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The picker's first screen: the picture folders, each with its newest picture and its count.
 */
public class FolderListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_picker_folder_listview_fragment, container, false);
        final ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        // The adapter reads this list on every call rather than taking a copy of its rows.
        final ArrayList<Entity.FolderInfo> folders = activity.getFolderList();
        ListView listView = (ListView) rootView.findViewById(R.id.folder_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size();
            }

            @Override
            public Object getItem(int position) {
                return folders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every field is set again below for the current folder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_picker_folder_item, parent, false);
                }
                Entity.FolderInfo folder = folders.get(position);
                ((TextView) convertView.findViewById(R.id.dir_name)).setText(folder.name + " (" + folder.fileList.size() + ")");
                ImageView picture = (ImageView) convertView.findViewById(R.id.dir_picture);
                // An empty folder gives a null URI instead of calling get(0), which would throw on
                // an empty list.
                String uri = folder.fileList.isEmpty() ? null : "file://" + folder.fileList.get(0).path;
                // The activity supplies the same thumbnail options used by the grid screen.
                ImageLoader.getInstance().displayImage(uri, picture, activity.getThumbOptions());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImagePickerActivity) getActivity()).showFolder(position);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        // Title-bar settings differ from the grid screen: no back button, and the album-choice
        // title.
        activity.setTitleText(getString(R.string.choose_album));
        activity.setBackBtnVisible(false);
        activity.setCheckBoxVisible(false);
        activity.setCancelBtnVisible(true);
        activity.setPreViewBtnVisible(true);
    }
}
