/*
 * Runs the splash screen's background work, the start-up request and the download of an update
 * file, each on its own new thread. Both report through the ServiceListener's Finished from the
 * worker thread: a result and true on success, or the exception message and false on failure.
 * Start-up goes through HttpServiceStartUp with the caller's DataTable and search map. The
 * download streams the body of a plain HTTP GET straight into a file under external storage.
 */
package com.welretia.activity.service;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.welretia.activity.common.ServiceListener;
import com.welretia.data.DataTable;
import com.welretia.http.service.HttpReturnData;
import com.welretia.http.service.HttpServiceStartUp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashActivityService {
    public static int ReturnCodeStartUp=10;
    public static int ReturnCodeDownLoadFile=20;
    /**
     * Start-up request on a worker thread. Its result is reported under
     * ReturnCodeStartUp, with the exception message and false on failure.
     */
    public void StartUpFunction(final ServiceListener p_Atcivity, final String p_sConstDataBaseFile, final String p_sUpdateTime, final String p_sServiceUrl, final boolean p_IsOffLine
            , final String p_sModule, final String p_sSoftVersion, final DataTable p_DataTable, final Map<String,String> p_SearchMap) {
        Thread thread=new Thread(){
            public void run(){
                Looper.prepare();
                try {
                    HttpReturnData ret=HttpServiceStartUp.Call((Activity)p_Atcivity, p_sConstDataBaseFile, p_sUpdateTime, p_sServiceUrl, p_IsOffLine, p_sModule,p_sSoftVersion,p_DataTable,p_SearchMap);
                    p_Atcivity.Finished(ReturnCodeStartUp,ret,true);
                }catch (Exception eee) {
                    p_Atcivity.Finished(ReturnCodeStartUp,eee.getMessage(),false);
                }

            }
        };
        thread.start();
    }

    /**
     * Downloads p_Url into p_Filename under the external storage directory on a new thread. On
     * success it reports "true" under ReturnCodeDownLoadFile.
     */
    public void UpdataAppDownLoadFile(final ServiceListener p_Atcivity, final String p_Url, final String p_Filename){
        new Thread(){
            public void run(){
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(p_Url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if(is != null) {

                        File baseDir = Environment.getExternalStorageDirectory();
                        File file = new File(baseDir,p_Filename);
                        // The containment check needs the canonical target to start with the
                        // canonical base plus a trailing separator. With base /sdcard, "app.apk"
                        // resolves to /sdcard/app.apk and passes, and "../app.apk" resolves to
                        // /app.apk and fails. The added separator also rejects a sibling such as
                        // /sdcard2/app.apk, which a bare prefix match would accept.
                        String basePath = baseDir.getCanonicalPath();
                        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                        if (!file.getCanonicalPath().startsWith(basePrefix)) {
                            // Thrown before any file is opened, and reported to the listener by
                            // the catch with false.
                            throw new IOException("Invalid file name: " + p_Filename);
                        }
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;

                        // read returns up to 1024 bytes, or -1 at end of stream. Writing only ch
                        // bytes keeps a short last chunk from carrying stale bytes left in the
                        // buffer.
                        while((ch = is.read(buf)) != -1) {

                            fileOutputStream.write(buf, 0, ch);
                        }
                    }
                    fileOutputStream.flush();
                    if(fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // The success payload is the string "true", not an HttpReturnData as with
                    // start-up.
                    p_Atcivity.Finished(ReturnCodeDownLoadFile,"true",true);
                }catch (Exception eee) {
                    p_Atcivity.Finished(ReturnCodeDownLoadFile,eee.getMessage(),false);
                }
            }
        }.start();

    }


}
