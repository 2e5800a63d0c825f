/*
 * Shows the stored profile image in a crop view fixed to a square. Save writes the cropped bitmap
 * back with ImageUtil.saveImage and returns RESULT_OK, which makes ProfileAct redraw its masked
 * photo.
 */
package com.ixvoza.kolayreklam.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.ixvoza.kolayreklam.R;
import com.ixvoza.kolayreklam.common.ImageUtil;

public class ProfilePhotoCropActivity extends Activity {

	private CropImageView ivPhoto;

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.act_photo_cropper);
		setCropImageView();
		setCropButtonListener();
	}

	private void setCropButtonListener() {
		((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageUtil.saveImage(ProfilePhotoCropActivity.this, ivPhoto.getCroppedImage());
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void setCropImageView() {
		ivPhoto = (CropImageView) findViewById(R.id.ivCrop);
		ivPhoto.setImageBitmap(ImageUtil.loadImage(this));
		// A ratio of 16 to 16 is 1:1, and fixing it stops the user from resizing the crop box to
		// any other shape.
		ivPhoto.setAspectRatio(16, 16);
		ivPhoto.setFixedAspectRatio(true);
	}
}
