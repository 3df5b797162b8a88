/*
 * Builds paths under the external storage root, a per-module folder and a GUID-named JPEG inside
 * it, without creating anything.
 */
package com.welretia.local;

import android.os.Environment;

public class Path {
	public static String GetPictureTempFolder(String p_sModule){
		  return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + p_sModule ;
	}
	public static String GetPictureTempImageFile(String p_sModule,String p_sGuid){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + p_sModule + "/" + p_sGuid + ".jpg" ;
	}
}
