package com.welretia.function;

import java.io.File;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

public class FImageUtils {
	/**
	 * Shows the picture at p_sFilePath in p_ImageView, decoded with inSampleSize p_nScale, and
	 * returns the path to upload: p_sFilePath, or "" when there is no such file.
	 */
	public static String setBitMap(ImageView p_ImageView, String p_sFilePath, int p_nScale) {
		if (!new File(p_sFilePath).isFile()) {
			return "";
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = p_nScale;
		p_ImageView.setImageBitmap(BitmapFactory.decodeFile(p_sFilePath, options));
		return p_sFilePath;
	}

	/**
	 * Resolves a picked picture (a file Uri, or a content Uri through its MediaStore _data path) to
	 * a local file, shows it like setBitMap and returns that path, or "" when there is no such file.
	 */
	public static String chooseImgSetBitMap(Context p_Context, ImageView p_ImageView, Uri p_Uri, int p_nScale) {
		String sPath = p_Uri.getPath();
		if (!"file".equals(p_Uri.getScheme())) {
			sPath = QueryDataPath(p_Context, p_Uri);
		}
		return setBitMap(p_ImageView, sPath, p_nScale);
	}

	private static String QueryDataPath(Context p_Context, Uri p_Uri) {
		Cursor cursor = p_Context.getContentResolver().query(p_Uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String sPath = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		cursor.close();
		return sPath;
	}
}
