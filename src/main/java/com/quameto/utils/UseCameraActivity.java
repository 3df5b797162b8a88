package com.quameto.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quameto.local.Constant;
import com.welretia.local.Path;

/**
 * Takes one photo with the device's camera app into a file under the external temp folder and
 * returns RESULT_OK with the file's absolute path in the String extra "image_path", or
 * RESULT_CANCELED.
 */
public class UseCameraActivity extends Activity {
	private static final String EXTRA_IMAGE_PATH = "image_path";

	private static final int REQUEST_TAKE_PICTURE = 1;
	private static final String STATE_PATH = "photo_path";

	private String photoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString(STATE_PATH);
			return;
		}
		File folder = new File(Path.GetPictureTempFolder(Constant.ConstFolderPath));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(Path.GetPictureTempImageFile(Constant.ConstFolderPath,
				UUID.randomUUID().toString()));
		photoPath = file.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityForResult(intent, REQUEST_TAKE_PICTURE);
		} catch (RuntimeException e) {
			// no camera app, or the platform could not hand the output file over
			cancel();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PATH, photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TAKE_PICTURE) {
			return;
		}
		if (resultCode == RESULT_OK && photoPath != null) {
			File file = new File(photoPath);
			if (file.length() == 0 && data != null) {
				// nothing was written to the file: keep the thumbnail the camera app returned
				SaveThumbnail(data, file);
			}
			if (file.length() > 0) {
				Intent result = new Intent();
				result.putExtra(EXTRA_IMAGE_PATH, file.getAbsolutePath());
				setResult(RESULT_OK, result);
				finish();
				return;
			}
		}
		cancel();
	}

	private void cancel() {
		if (photoPath != null) {
			File file = new File(photoPath);
			if (file.length() == 0) {
				file.delete();
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void SaveThumbnail(Intent data, File file) {
		Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
		if (!(extra instanceof Bitmap)) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			((Bitmap) extra).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
