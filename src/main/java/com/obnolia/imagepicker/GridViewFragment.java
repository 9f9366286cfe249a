/*
 * Shows the files of one folder, chosen by an index argument into the activity's folder list.
 * Which pictures are picked lives in the activity: each cell reads containPicture when bound. A
 * checkbox click calls pickImageAction or unPickImageAction, then refresh rebinds every cell. A
 * tap on a cell opens a preview of the whole folder starting at that picture. refresh can be
 * called before the view exists and then does nothing.
 */
package com.obnolia.imagepicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The pictures of one folder. The box on a picture picks or unpicks it; a tap elsewhere previews
 * the folder from that picture on.
 */
public class GridViewFragment extends Fragment {
    /**
     * The folder index is kept in the fragment's arguments, which Android restores when it
     * re-creates the fragment.
     */
    private static final String ARG_FOLDER_INDEX = "folder_index";
    private Entity.FolderInfo mFolder;
    private BaseAdapter mAdapter;

    public static GridViewFragment newInstance(int folderIndex) {
        GridViewFragment fragment = new GridViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_FOLDER_INDEX, folderIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_picker_gridview_fragment, container, false);
        final ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        // The index is resolved when the view is created, so it must still be valid in the
        // activity's current list.
        mFolder = activity.getFolderList().get(getArguments().getInt(ARG_FOLDER_INDEX));
        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        // The grid shows this view instead when the folder has no files.
        gridView.setEmptyView(rootView.findViewById(R.id.empty));
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFolder.fileList.size();
            }

            @Override
            public Object getItem(int position) {
                return mFolder.fileList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_picker_gridview_item, parent, false);
                }
                final Entity.FileInfo file = mFolder.fileList.get(position);
                ImageLoader.getInstance().displayImage("file://" + file.path, (ImageView) convertView.findViewById(R.id.picture), activity.getThumbOptions());
                // Picked state is read fresh on every bind, so a recycled cell never keeps another
                // picture's highlight or check.
                boolean picked = activity.containPicture(file);
                convertView.findViewById(R.id.pic_selected_hl).setVisibility(picked ? View.VISIBLE : View.GONE);
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_status);
                checkBox.setChecked(picked);
                // The listener is replaced on every bind so it captures this cell's file, not the
                // file the recycled view last showed.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle follows the activity's state, not the checkbox's own checked
                        // state.
                        if (activity.containPicture(file)) {
                            activity.unPickImageAction(file);
                        } else {
                            activity.pickImageAction(file);
                        }
                        // A full rebind redraws this cell's highlight overlay and checkbox from
                        // the activity's updated state.
                        refresh();
                    }
                });
                return convertView;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImagePickerActivity) getActivity()).showPreview(mFolder.fileList, position);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        // mFolder is set in onCreateView, which runs before onActivityCreated, so the folder name
        // is available here.
        activity.setTitleText(mFolder.name);
        activity.setBackBtnVisible(true);
        activity.setCheckBoxVisible(false);
        activity.setCancelBtnVisible(true);
        activity.setPreViewBtnVisible(true);
    }

    public void refresh() {
        // mAdapter is still null before onCreateView, so an early call is ignored.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
