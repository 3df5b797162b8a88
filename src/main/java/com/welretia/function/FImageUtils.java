package com.welretia.function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.welretia.local.Path;

public class FImageUtils {
	private static final String MODULE = "FangXinYun";

	/**
	 * Shows the picture at p_sFilePath in p_ImageView, decoded with inSampleSize p_nScale, and
	 * returns the path to upload: p_sFilePath, or "" when there is no such file.
	 */
	public static String setBitMap(ImageView p_ImageView, String p_sFilePath, int p_nScale) {
		if (p_sFilePath == null || p_sFilePath.length() == 0 || !new File(p_sFilePath).isFile()) {
			return "";
		}
		ShowBitmap(p_ImageView, p_sFilePath, p_nScale);
		return p_sFilePath;
	}

	/**
	 * Resolves a picked picture to a local file (its MediaStore _data path when readable, else a
	 * copy under the temp folder ending in .jpg), shows it like setBitMap and returns that path, or
	 * "" when the picture cannot be read.
	 */
	public static String chooseImgSetBitMap(Context p_Context, ImageView p_ImageView, Uri p_Uri, int p_nScale) {
		if (p_Uri == null) {
			return "";
		}
		String sPath = null;
		if ("file".equals(p_Uri.getScheme())) {
			sPath = p_Uri.getPath();
		} else {
			sPath = QueryDataPath(p_Context, p_Uri);
			if (sPath == null) {
				sPath = CopyToTempFile(p_Context, p_Uri);
			}
		}
		if (sPath == null) {
			return "";
		}
		return setBitMap(p_ImageView, sPath, p_nScale);
	}

	private static void ShowBitmap(ImageView p_ImageView, String p_sFilePath, int p_nScale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = p_nScale < 1 ? 1 : p_nScale;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(p_sFilePath, options);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		if (bitmap != null && p_ImageView != null) {
			p_ImageView.setImageBitmap(bitmap);
		}
	}

	private static String QueryDataPath(Context p_Context, Uri p_Uri) {
		Cursor cursor = null;
		try {
			cursor = p_Context.getContentResolver().query(p_Uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					String sPath = cursor.getString(index);
					if (sPath != null && new File(sPath).canRead()) {
						return sPath;
					}
				}
			}
		} catch (Exception e) {
			// the provider has no _data column: the picture is copied instead
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String CopyToTempFile(Context p_Context, Uri p_Uri) {
		InputStream in = null;
		OutputStream out = null;
		File file = new File(Path.GetPictureTempImageFile(MODULE, UUID.randomUUID().toString()));
		try {
			in = p_Context.getContentResolver().openInputStream(p_Uri);
			if (in == null) {
				return null;
			}
			File folder = file.getParentFile();
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
