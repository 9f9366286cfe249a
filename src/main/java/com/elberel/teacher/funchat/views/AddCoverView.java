package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;

/**
 * Shows a course picture (the materials' first page or the cover) filling the view: from a local
 * file, from a web address, or from a bitmap.
 */
public class AddCoverView extends FrameLayout {

    private ImageView mPhoto;

    public AddCoverView(Context context) {
        this(context, null);
    }

    public AddCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_add_cover, this);
        mPhoto = (ImageView) findViewById(R.id.cover_photo);
    }

    /**
     * @param isLocal true when path is a file on this device, false when it is a web address.
     */
    public void setContentPhoto(String path, boolean isLocal) {
        CustomImageLoader.getInstance().loadImage(isLocal, mPhoto, path);
    }

    public void setViewPhotoLocal(Bitmap bitmap) {
        mPhoto.setImageBitmap(bitmap);
    }
}
