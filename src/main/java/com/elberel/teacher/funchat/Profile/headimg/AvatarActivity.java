/*
 * Screen showing a teacher's current avatar, with a back button and a right button that opens a
 * dialog offering to take a photo or pick one from the gallery. The launching Intent carries the
 * image URL and teacher id, and these are read after the views are bound. Both dialog choices
 * first ask for storage and camera permissions through the permission helper. The camera or the
 * image picker is launched only once that grant flow finishes, and the results come back under the
 * two request codes.
 */
package com.elberel.teacher.funchat.Profile.headimg;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.AppContants;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.permission.FZPermissionItem;
import com.elberel.teacher.funchat.permission.FZPermissionUtils;
import com.elberel.teacher.funchat.permission.FZSimplePermissionListener;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnolia.imagepicker.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 Avatar detail of teacher
 */
public class AvatarActivity extends BaseActivity implements OnClickListener{


	private ImageView headImg;
	private ImageView leftImage;
	private TextView titleText;
	private Button rightBtn;

	private String teacherId;
	private String url;
	private View mPhotoSelectContentView;
	private CustomDialogHelper mPopDialog;
	private File takePhotoFile;
	/**
	 * Request codes passed to startActivityForResult so the returned camera and gallery results
	 * can be told apart.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 101;     //camera
	private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 3;  //gallery

	private static final String KEY_URL = "head_url";
	private static final String KEY_TEACHER_ID = "teacher_id";

	/**
	 * Packs the URL and teacher id under the same keys that getBundle reads back.
	 */
	public Intent getInstance(Context context, String url, String teacherId){
		Intent intent = new Intent(context, AvatarActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TEACHER_ID, teacherId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar);
		initView();
		// Must run after initView, because it loads the image into headImg.
		getBundle();
	}

	private void initView(){
		headImg = (ImageView) findViewById(R.id.head_img);
		leftImage = (ImageView) findViewById(R.id.base_left_iv);
		titleText = (TextView) findViewById(R.id.base_center_title);
		rightBtn = (Button)findViewById(R.id.base_right_btn);

		leftImage.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	private void getBundle(){
		Intent intent = getIntent();
		url = intent.getStringExtra(KEY_URL);
		teacherId = intent.getStringExtra(KEY_TEACHER_ID);
		// With no URL extra, the image view keeps whatever its layout sets.
		if(url != null){
			ImageLoader.getInstance().displayImage(url, headImg);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.base_left_iv:
				this.finish();
				break;
			case R.id.base_right_btn:

				handleEditAddBtnOnClik();
				break;
			default:
				break;
		}
	}

	private void handleEditAddBtnOnClik() {
		// The dialog content view is inflated once and cached, but initPopDialog builds a new
		// dialog on every tap.
		if (mPhotoSelectContentView == null) {
			mPhotoSelectContentView = initPhotoSelectContentView();
		}
		initPopDialog(mPhotoSelectContentView);
		mPopDialog.show();

	}

	private View initPhotoSelectContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.photo_pop_dialog_lay, null);
		final TextView takePicBtn = (TextView) contentView.findViewById(R.id.take_pic_btn);
		final TextView choosePicBtn = (TextView) contentView.findViewById(R.id.choose_pic_btn);
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (takePicBtn == view) {

					// Both storage and camera are requested, since takePhoto writes the shot to a
					// file in the app image cache directory.
					List<FZPermissionItem> permissionItemList = new ArrayList<>();
					permissionItemList.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
					permissionItemList.add(new FZPermissionItem(Manifest.permission.CAMERA));

					FZPermissionUtils.getInstance().requestPermission(AvatarActivity.this, permissionItemList,
							new FZSimplePermissionListener() {
								@Override
								public void onPermissionFinish() {
									takePhoto();
								}

								@Override
								public void onPermissionCancle() {
								}
							});

					// Dismissed right away, without waiting for the permission result.
					mPopDialog.dismiss();
				} else if (choosePicBtn == view) {

					// The gallery path asks for the same two permissions as the camera path before
					// opening the image picker.
					List<FZPermissionItem> permissionItemList = new ArrayList<>();
					permissionItemList.add(new FZPermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE));
					permissionItemList.add(new FZPermissionItem(Manifest.permission.CAMERA));

					FZPermissionUtils.getInstance().requestPermission(AvatarActivity.this, permissionItemList,
							new FZSimplePermissionListener() {
								@Override
								public void onPermissionFinish() {
									AvatarActivity.this.startActivityForResult(
											ImagePickerActivity.createIntent(AvatarActivity.this, 1),
											REQUEST_CODE_SELECT_FROM_ALBUM);
								}

								@Override
								public void onPermissionCancle() {
								}
							});

					mPopDialog.dismiss();
				}
			}
		};
		takePicBtn.setOnClickListener(onClickListener);
		choosePicBtn.setOnClickListener(onClickListener);
		return contentView;
	}

	private void initPopDialog(View view) {
		// Any earlier dialog is dismissed before it is replaced, so only one is showing at a time.
		if (mPopDialog != null) {
			mPopDialog.dismiss();
		}
		mPopDialog = new CustomDialogHelper(this, R.style.MyDialogStyle);
		// Full width and content height for the dialog content.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mPopDialog.setContentView(view, layoutParams);
	}



	private void takePhoto() {
		// Always reuses the name temp.jpg, deleting any earlier file so the camera writes a fresh
		// one. The parent directory is created if it is missing.
		takePhotoFile = new File(AppContants.APP_IMAGE_CACHE_DIR(), "temp.jpg");
		if (takePhotoFile.exists()) {
			takePhotoFile.delete();
		}
		if (!takePhotoFile.getParentFile().exists()) {
			takePhotoFile.getParentFile().mkdirs();
		}

		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoURI;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", takePhotoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
			}
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
