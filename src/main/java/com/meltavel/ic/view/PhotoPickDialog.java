/*
 * Offers a choice between picking a gallery image and taking a photo, then starts the matching
 * activity for result on the owning Activity, using galleryCode or cameraCode so the caller can
 * tell the replies apart. Any tap, cancel included, closes the dialog.
 */
package com.meltavel.ic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.meltavel.ic.R;

import java.io.File;

/**
 * 选择照片的对话框：相册（galleryCode）或拍照（cameraCode，照片存到DCIM/Camera/photoFileName）
 */
public class PhotoPickDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private int galleryCode;
	private int cameraCode;
	private String photoFileName;

	public PhotoPickDialog(Context context, String message, int galleryCode, int cameraCode, String photoFileName) {
		super(context);
		// The context must be an Activity, otherwise this cast throws ClassCastException; results
		// arrive in that activity's onActivityResult.
		this.activity = (Activity) context;
		this.galleryCode = galleryCode;
		this.cameraCode = cameraCode;
		this.photoFileName = photoFileName;
		setTitle(message);
		setContentView(R.layout.camera_popupwindow);
		findViewById(R.id.ll_tupian).setOnClickListener(this);
		findViewById(R.id.ll_paizhao).setOnClickListener(this);
		findViewById(R.id.ll_quxiao).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tupian:// 相册
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			activity.startActivityForResult(pick, galleryCode);
			break;
		case R.id.ll_paizhao:// 拍照
			// The camera app is asked to write the full-size photo to DCIM/Camera/photoFileName on
			// external storage; the directory is not created here.
			File dir = new File(Environment.getExternalStorageDirectory(), "/DCIM/Camera/");
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, photoFileName)));
			activity.startActivityForResult(capture, cameraCode);
			break;
		default:
			break;
		}
		dismiss();
	}
}
