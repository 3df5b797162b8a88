package com.quameto.utils;

import java.io.File;
import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quameto.local.Constant;
import com.welretia.local.Path;

/**
 * Takes one photo with the device's camera app into a file under the external temp folder (handed
 * to the camera app as a content Uri of the FileProvider declared in the manifest) and
 * returns RESULT_OK with the file's absolute path in the String extra "image_path", or
 * RESULT_CANCELED.
 */
public class UseCameraActivity extends Activity {
	private static final int REQUEST_TAKE_PICTURE = 1;

	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new File(Path.GetPictureTempFolder(Constant.ConstFolderPath)).mkdirs();
		File file = new File(Path.GetPictureTempImageFile(Constant.ConstFolderPath,
				UUID.randomUUID().toString()));
		photoPath = file.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".photos", file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent().putExtra("image_path", photoPath));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
