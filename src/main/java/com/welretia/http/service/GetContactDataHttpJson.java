/*
 * Sends a request body to a server over HTTP POST and turns the outcome into an HttpReturnData.
 * SendData first returns NotCall when offline. Otherwise it uploads each listed file in turn
 * through upload and merges the returned file URLs into the JSON send text under "uploadFiles". It
 * then posts that text URL-encoded and copies the JSON reply and its "RT"/"RS" values into the
 * result. Failures are sorted into EnumHttpReturnType codes by exception type rather than thrown.
 */
package com.welretia.http.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class GetContactDataHttpJson {
	/**
	 * Posts one file as multipart/form-data with the fixed boundary "*****". It returns the
	 * response body as text, or the exception's toString() if anything fails, so callers always
	 * get a non-null string.
	 */
	public static String upload(String sKey,String loadUrl,String srcPath){
		try {
		   String end = "\r\n";  
		   String Hyphens = "--";  
		   String boundary = "*****";  
		   String result="";
		   HttpURLConnection con = (HttpURLConnection) new URL(loadUrl).openConnection();
	       con.setDoInput(true);
	       con.setDoOutput(true);
	       con.setUseCaches(false);
	       con.setRequestMethod("POST");
	       con.setRequestProperty("Connection", "Keep-Alive");
	       con.setRequestProperty("Charset", "UTF-8");
	       con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary="+boundary);
	      
	        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
	        ds.writeBytes(Hyphens + boundary + end);
	        // The file name is the text after the last "/". For example, "/sdcard/a/b.jpg" gives
	        // "b.jpg". A path with no "/" makes lastIndexOf return -1, so substring(0) sends the
	        // whole path.
	        ds.writeBytes("Content-Disposition: form-data;name=\"file\"; filename=\""
	                         +srcPath.substring(srcPath.lastIndexOf("/") + 1)+"\"" + end);

	        // The empty line ends the part headers; the file bytes follow directly.
	        ds.writeBytes(end);

	        FileInputStream fStream = new FileInputStream(srcPath);
	        int bufferSize = 8192;
	        byte[] buffer = new byte[bufferSize];
	        int length = -1;
	        while((length = fStream.read(buffer)) != -1){

	             ds.write(buffer, 0, length);
	        }
	        ds.writeBytes(end);

	        // The closing delimiter "--*****--" marks the end of the multipart body.
	        ds.writeBytes(Hyphens + boundary + Hyphens + end);

	        ds.flush();
	        // getInputStream sends the request and waits for the reply. An IOException here,
	        // including an HTTP error status, lands in the catch and becomes the returned text.
	        InputStream is = con.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is,"utf-8");
	        BufferedReader br = new BufferedReader(isr);
	        fStream.close();
	        String sReturnData2="";
	        // readLine drops line breaks, so a multi-line reply is joined with no separator.
	        while(true)
	        {
	        	sReturnData2= br.readLine();
	        	if(sReturnData2==null)
	        	{
	        		break;
	        	}
	        	if(sReturnData2!=null)
	        	{
	        		result=result+sReturnData2;
	        	}
				
	        }
	        ds.close();
	        is.close();
	        br.close();
	        isr.close();
	       return result;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("zkd--错误1", e.toString());
			return e.toString();
		}

	}
	/**
	 * The keys of p_sSendFiles become keys under "uploadFiles", and their values are local file
	 * paths. The Code stays Success unless an exception is caught.
	 */
	public static HttpReturnData SendData(Context p_Context,String p_sURL,String p_sURLFile,String p_sSendData,
			HashMap<String, String>  p_sSendFiles,				
			ArrayList<String> p_sReturnFiles, boolean p_IsOffLine,String p_sModule)
	{	

		HttpReturnData returnData=new HttpReturnData();
		returnData.Code=EnumHttpReturnType.Success;

		if(p_IsOffLine==true)
		{
			returnData.Code=EnumHttpReturnType.NotCall;
			return returnData;
		}		
		HashMap<String, String>  sReturnFiles=new HashMap<String, String>();
		if(p_sSendFiles.size()>0)
		{

			Iterator iter = p_sSendFiles.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String sData = entry.getValue().toString();
				String sKey = entry.getKey().toString();
				// The uploads run one after another, each on its own connection, before the main
				// request is built.
				String returnDataFile=upload(sKey, p_sURLFile, sData);
				sReturnFiles.put(sKey, returnDataFile);
			}
		}		 
		try {
			if(sReturnFiles.size()>0)
			{
				JSONObject element=null;
				if(p_sSendData.length()>0)
				{
					// Non-empty send text must be a JSON object, otherwise JSONException sends the
					// call to the generic catch with Code Other.
					element=new JSONObject(p_sSendData);
				}else{
					element=new JSONObject();
				}
				JSONObject elementFile=new JSONObject();
				Iterator iter = sReturnFiles.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String sData = entry.getValue().toString();
					String sKey = entry.getKey().toString();
					System.out.println("sData:" + sData);					
					String sDataURL="";
					// A failed upload returns exception text, which is not JSON, so this throws
					// and the call ends with Code Other.
					JSONObject returnFile=new JSONObject(sData);					
					if(returnFile!=null)
					{
						String sRT=returnFile.getString("RT");
						// Any upload reply whose "RT" is not "1" is returned at once as Data with
						// Code still Success, and the main request is never sent. IsReturnSuccess
						// then reports false because RT is not "1".
						if(!"1".equals(sRT))
						{
							returnData.Data=returnFile;
							if(returnFile.has("RT"))
							{
								returnData.ReturnTypeServer=returnData.Data.getString("RT");
							}
							if(returnFile.has("RS"))
							{
								returnData.ReturnMessageServer=returnData.Data.getString("RS");
							}
							return returnData;
						}
						sDataURL=returnFile.getString("url");
					}
					elementFile.put(sKey, sDataURL);					
				}
				// For example, send text {"a":1} and key "photo" uploaded with url "u" give
				// {"a":1,"uploadFiles":{"photo":"u"}}.
				element.put("uploadFiles", elementFile);				
				p_sSendData=element.toString();
				Log.i("zkd--", "HttpJson请求:"+p_sSendData);
			}

			URL url = new URL(p_sURL);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST"); 
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "utf-8");
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
			// Exceeding the 2000 ms connect or 8000 ms read limit raises SocketTimeoutException,
			// which maps to TimeOut.
			con.setConnectTimeout(2000);
			con.setReadTimeout(8000);
//以utf-8字符形式编码请求数据
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// The whole JSON text is percent-encoded as the raw body with no field name. For
			// example, {"a":1} becomes %7B%22a%22%3A1%7D. The result is pure ASCII, so writeBytes
			// loses nothing.
			String code = URLEncoder.encode(p_sSendData, "utf-8");
			ds.writeBytes(code);

			ds.flush(); 
			InputStream is = con.getInputStream();

			InputStreamReader isr = new InputStreamReader(is,"utf-8");

			BufferedReader br = new BufferedReader(isr);

			String sReturnData="";
			String sReturnData2="";
			while(true)
			{
				sReturnData2= br.readLine();
				if(sReturnData2==null)
				{
					break;
				}
				if(sReturnData2!=null)
				{
					sReturnData=sReturnData+sReturnData2;
				}

			}
			JSONObject element=null;
			// An empty reply gives an empty JSONObject, so RT and RS are left unset.
			if(sReturnData.length()>0)
			{
				element=new JSONObject(sReturnData);
			}else{
				element=new JSONObject();
			}
			returnData.Data=element;	
			if(element.has("RT"))
			{
				returnData.ReturnTypeServer=element.getString("RT");
			}
			if(element.has("RS"))
			{
				returnData.ReturnMessageServer=element.getString("RS");
			}
			is.close();
			br .close();
			isr.close();
			ds.close();
		}catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
			returnData.Code=EnumHttpReturnType.SeverReturnHttpError;
			returnData.Message=e.getMessage();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnData.Code=EnumHttpReturnType.SeverReturnHttpError;
			returnData.Message=e.getMessage();
		}
		catch (SocketTimeoutException e) {
		    e.printStackTrace();
		     returnData.Code=EnumHttpReturnType.TimeOut;
		     returnData.Message=e.getMessage();
		   }
		catch (ConnectException e) 
		{ 
		   e.printStackTrace();
		  returnData.Code=EnumHttpReturnType.ConnectException;
		  returnData.Message=e.getMessage();
		} catch (SocketException e) {
		  e.printStackTrace();
		  returnData.Code=EnumHttpReturnType.SocketException;
		  returnData.Message=e.getMessage();
		} catch (IOException e) {
		   e.printStackTrace();
		   Log.i("zkd--HttpJsonCW",e.toString());
             returnData.Code=EnumHttpReturnType.IOException;
             returnData.Message=e.getMessage();
		}

		catch (Exception e) {
			e.printStackTrace();
            returnData.Code=EnumHttpReturnType.Other;
            returnData.Message=e.getMessage();
		}

		return returnData;
	}
}
