/*
 * Shows the images chosen for preview in a swipeable pager inside the picker activity, and keeps
 * the activity's title, buttons and check box in step with the current page. newInstance stores
 * the file list and start position as arguments. onCreateView builds the pager and its page
 * listener; onActivityCreated then reads the arguments, attaches the adapter, wires the check box
 * and calls refresh. Picking goes through the activity's containPicture, pickImageAction and
 * unPickImageAction, so the activity holds the picked set while this fragment only mirrors it.
 * Each page view sits in unRecycledView from its creation until the pager destroys it.
 */
package com.obnolia.imagepicker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obnolia.view.TouchImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewPagerFragment extends Fragment {
    private ViewPagerAdapter mViewPagerAdapter;
    private String mTitleText;
    private ViewPager viewPager;
    private ArrayList<Entity.FileInfo> fileList = new ArrayList<>();
    /**
     * Page views currently attached to the pager: instantiateItem adds them, destroyItem removes
     * them, and onDestroyView walks whatever is left.
     */
    private ArrayList<View> unRecycledView = new ArrayList<>();
    private DisplayImageOptions imgShowOptions;
    View mCurrentView;

    /**
     * The list and position travel as fragment arguments so onActivityCreated can read them back;
     * the list entries must be Parcelable.
     */
    public static ViewPagerFragment newInstance(ArrayList<Entity.FileInfo> arrayList, int position) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("fileList", arrayList);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This covers views that destroyItem has not yet removed when the fragment's view goes
        // away.
        Iterator<View> it = this.unRecycledView.iterator();
        while (it.hasNext()) {
            recyclePhotoView((TouchImageView) it.next());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images come from the memory and disk caches where possible, are decoded as RGB_565 and
        // scaled exactly to the view; default_image shows while loading, on failure and for an
        // empty URI.
        this.imgShowOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.default_image).showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        System.out.println("dbg...ImageGalleryFragment...onActivityCreated");
        // The arguments are read here, so viewPager must already have been set by onCreateView.
        this.fileList = getArguments().getParcelableArrayList("fileList");
        this.mViewPagerAdapter = new ViewPagerAdapter();
        this.viewPager.setAdapter(this.mViewPagerAdapter);
        int position = getArguments().getInt("position");
        // The title is one-based: start position 2 in a list of 10 gives "3/10".
        this.mTitleText = (position + 1) + "/" + this.fileList.size();
        // Passing false jumps straight to the start page instead of animating through the earlier
        // pages.
        this.viewPager.setCurrentItem(position, false);
        ((ImagePickerActivity) getActivity()).getCheckStatus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cur = ViewPagerFragment.this.viewPager.getCurrentItem();
                Entity.FileInfo file = ViewPagerFragment.this.fileList.get(cur);
                ImagePickerActivity activity = (ImagePickerActivity) ViewPagerFragment.this.getActivity();
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing.
                if (activity == null) {
                    return;
                }
                if (activity.containPicture(file)) {
                    activity.unPickImageAction(file);
                    ((ImagePickerActivity) ViewPagerFragment.this.getActivity()).getCheckStatus().setChecked(false);
                    return;
                }
                // pickImageAction reports whether the pick was accepted, so the box stays
                // unchecked when the activity refuses it.
                boolean pickResult = activity.pickImageAction(file);
                ((ImagePickerActivity) ViewPagerFragment.this.getActivity()).getCheckStatus().setChecked(pickResult);
            }
        });
        refresh();
    }

    /**
     * Reapplies this screen's title and button layout to the activity; only the back button and
     * the check box are shown.
     */
    public void refresh() {
        ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        activity.setTitleText(this.mTitleText);
        activity.setBackBtnVisible(true);
        activity.setCheckBoxVisible(true);
        activity.setCancelBtnVisible(false);
        activity.setPreViewBtnVisible(false);
        int cur = this.viewPager.getCurrentItem();
        Entity.FileInfo info = this.fileList.get(cur);
        // The box is only ever set to checked here; for a page that is not picked, the box keeps
        // whatever state it already had.
        if (activity.containPicture(info)) {
            ((ImagePickerActivity) getActivity()).getCheckStatus().setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("dbg...ImageGalleryFragment...onCreateView");
        View rootView = inflater.inflate(R.layout.image_picker_viewpager_fragment, container, false);
        this.viewPager = (ViewPager) rootView;
        this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page change rebuilds the one-based title and lets the activity set the
                // check box for the newly selected file.
                ViewPagerFragment.this.mTitleText = (position + 1) + "/" + ViewPagerFragment.this.fileList.size();
                ((ImagePickerActivity) ViewPagerFragment.this.getActivity()).setTitle(ViewPagerFragment.this.mTitleText);
                ((ImagePickerActivity) ViewPagerFragment.this.getActivity()).toggleCheckStatues(ViewPagerFragment.this.fileList.get(position));
            }
        });
        return rootView;
    }

    /**
     * Called when a file is unpicked elsewhere; the check box needs updating only if that file is
     * the page on screen. Paths match case-insensitively, and a file not in the list leaves
     * findIndex at -1, which never equals a pager position.
     */
    public void unPickImageAction(Entity.FileInfo file) {
        int findIndex = -1;
        for (int i = 0; i < this.fileList.size(); i++) {
            String mCurFilePath = this.fileList.get(i).path;
            if (file.path.equalsIgnoreCase(mCurFilePath)) {
                findIndex = i;
                break;
            }
        }
        if (this.viewPager.getCurrentItem() == findIndex) {
            ((ImagePickerActivity) getActivity()).toggleCheckStatues(file);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        private ViewPagerAdapter() {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // mCurrentView follows the page that the pager treats as primary.
            ViewPagerFragment.this.mCurrentView = (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Every page inflates a fresh view, so no view is shared between positions.
            View item = ViewPagerFragment.this.getLayoutInflater(null).inflate(R.layout.image_picker_viewpager_item, collection, false);
            TouchImageView photoView = (TouchImageView) item;
            readPicture(photoView, position);
            collection.addView(item);
            ViewPagerFragment.this.unRecycledView.add(photoView);
            return item;
        }

        @Override
        public int getCount() {
            return ViewPagerFragment.this.fileList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // The item objects are the page views themselves.
            return v.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            // The cast holds because instantiateItem returned the inflated TouchImageView as the
            // item.
            ImageView view = (ImageView) object;
            ViewPagerFragment.this.recyclePhotoView(view);
            collection.removeView(view);
            ViewPagerFragment.this.unRecycledView.remove(view);
        }

        private void readPicture(TouchImageView photoView, int position) {
            Entity.FileInfo fileInfo = ViewPagerFragment.this.fileList.get(position);
            ImageLoader.getInstance().displayImage("file://" + fileInfo.path, photoView, ViewPagerFragment.this.imgShowOptions);
        }
    }

    private void recyclePhotoView(ImageView view) {
    }
}
