/*
 * Uploads local files as multipart form data and posts JSON requests by HTTP POST. upload streams
 * one file to an upload URL and returns the raw response text, or the exception text on any
 * failure. SendData first checks offline mode and connectivity. It then uploads each entry of
 * p_sSendFiles through upload and expects each reply to be a JSON object with RT "1" and a url. It
 * merges those urls under "uploadFiles" into the request JSON, posts the URL-encoded JSON and
 * parses the reply into an HttpReturnData. Local failures go to Code and Message, and the server's
 * RT and RS go to ReturnTypeServer and ReturnMessageServer.
 */
package com.welretia.http.service;

import android.content.Context;
import android.util.Log;

import com.welretia.function.FUtils;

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

public class HttpJson {
    /**
     * Builds the multipart body by hand: an opening boundary line, one part header for the field
     * "file", a blank line, the raw file bytes, then the closing boundary. The reply lines are
     * joined with their line breaks dropped, so a multi-line JSON reply still parses as one
     * string.
     */
    public static String upload(String sKey, String loadUrl, String src) {
        String re = "";
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            // The same boundary must appear in the Content-Type header and in each delimiter line,
            // giving "--*****" to open the part and "--*****--" to close the body.
            String boundary = "*****";
            URL url = new URL(loadUrl);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // 写入文件流
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // The filename is the text after the last "/": "/sdcard/pic/a.jpg" gives "a.jpg". With
            // no "/", lastIndexOf returns -1, so substring(0) sends the whole path.
            ds.writeBytes("Content-Disposition: form-data;"
                    + "name=\"file\"; filename=\""
                    + src.substring(src.lastIndexOf("/") + 1) + "\"" + end);
            // In multipart format this empty line ends the part headers; without it the file bytes
            // would be read as further headers.
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(src);
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file in chunks of at most 8192 bytes, writing only length bytes so a
            // short final chunk is not padded; read returns -1 only at end of file.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            // The body must be fully written before getInputStream, which completes the request
            // and waits for the reply.
            ds.flush();

            // 成功之后 返回的json 文件路径;
            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);

            // 返回结果
            String result = "";
            fStream.close();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if (line != null) {
                    result += line;
                }
            }
            re = result;
            ds.close();
            is.close();
            br.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("zkd--错误1", e.toString());
            re = e.toString();
        }

        return re;
    }

    /**
     * Code is NotCall when p_IsOffLine is set. It is UnvalidNetwork when a non-null context shows
     * neither network nor Wi-Fi. Otherwise it is Success unless an exception maps to another code.
     * p_sSendFiles maps a field key to a local file path and must be non-null when online, because
     * size() is called on it outside the try block.
     */
    public static HttpReturnData SendData(Context p_Context,
                                          String p_sURL,
                                          String p_sURLFile,
                                          String p_sSendData,
                                          HashMap<String, String> p_sSendFiles,
                                          ArrayList<String> p_sReturnFiles,
                                          boolean p_IsOffLine,
                                          String p_sModule) {
        HttpReturnData returnData = new HttpReturnData();
        //默认返回成功码
        returnData.Code = EnumHttpReturnType.Success;

        if (p_IsOffLine) {
            //离线
            returnData.Code = EnumHttpReturnType.NotCall;
        } else {
            // A null context skips the connectivity check and goes straight on to the uploads and
            // the request.
            if (p_Context != null) {
                if (!FUtils.IsNetWorkConnected(p_Context)
                        && !FUtils.IsWifiConnected(p_Context)) {
                    //无网络
                    returnData.Code = EnumHttpReturnType.UnvalidNetwork;
                    return returnData;
                }
            }

            //文件
            HashMap<String, String> serverFiles = new HashMap<String, String>();
            // Uploads run one by one, in HashMap iteration order, before the main request. All of
            // them run even if an earlier one failed, because results are checked only in the next
            // loop.
            if (p_sSendFiles.size() > 0) {
                //取文件
                Iterator iter = p_sSendFiles.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String sData = entry.getValue().toString();
                    String sKey = entry.getKey().toString();
                    //转服务器
                    String returnDataFile = upload(sKey, p_sURLFile, sData);
                    serverFiles.put(sKey, returnDataFile);
                }
            }

            InputStream is;
            InputStreamReader isr;
            DataOutputStream ds;
            BufferedReader br;
            try {
                //传文件的地址
                if (serverFiles.size() > 0) {
                    JSONObject element;
                    // An empty p_sSendData starts from an empty object. Otherwise it must already
                    // be a JSON object string, or the constructor throws and Code becomes Other.
                    if (p_sSendData.length() > 0) {
                        element = new JSONObject(p_sSendData);
                    } else {
                        element = new JSONObject();
                    }
                    JSONObject elementFile = new JSONObject();

                    Iterator iter = serverFiles.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String sData = entry.getValue().toString();
                        String sKey = entry.getKey().toString();
                        System.out.println("sData:" + sData);
                        //解析服务器返回状态
                        String url = "";
                        // When upload failed it returned exception text, so parsing throws here
                        // and the catch-all sets Code to Other. A reply without RT makes getString
                        // throw the same way.
                        JSONObject obj = new JSONObject(sData);
                        if (obj != null) {
                            String rt = obj.getString("RT");
                            // Any RT other than "1" ends the call before the main request. Code
                            // stays Success, and the server's RT, RS and whole object are handed
                            // back, so callers must also look at ReturnTypeServer.
                            if (!"1".equals(rt)) {
                                //上传失败;
                                returnData.Data = obj;
                                if (obj.has("RT"))
                                    returnData.ReturnTypeServer = obj.getString("RT");
                                if (obj.has("RS"))
                                    returnData.ReturnMessageServer = obj.getString("RS");
                                return returnData;
                            }
                            //上传成功 从obj里 把 url拿出来;
                            url = obj.getString("url");
                        }

                        elementFile.put(sKey, url);
                    }

                    // Adds an object mapping each file key to its returned url, e.g.
                    // {"photo":"<url>"} for key photo; an uploadFiles key already in p_sSendData
                    // is replaced.
                    element.put("uploadFiles", elementFile);
                    p_sSendData = element.toString();
                }

                URL url = new URL(p_sURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");

                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "utf-8");
                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // The connection must open within 2000 ms and each read may wait 8000 ms.
                // Exceeding either throws SocketTimeoutException, which is mapped to TimeOut.
                con.setConnectTimeout(2000);
                con.setReadTimeout(8000);

                ds = new DataOutputStream(con.getOutputStream());
                // The body is the whole JSON text URL-encoded, with no name=value wrapper: {"a":1}
                // is sent as %7B%22a%22%3A1%7D.
                ds.writeBytes(URLEncoder.encode(p_sSendData, "utf-8"));
                ds.flush();

                is = con.getInputStream();
                isr = new InputStreamReader(is, "utf-8");
                br = new BufferedReader(isr);

                String sReturnData = "";
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line != null) {
                        sReturnData += line;
                    }
                }
                // An empty reply yields an empty JSON object, so Data is set to a non-null object
                // on this path. A reply that is not JSON throws and gives Code Other.
                JSONObject element;
                if (sReturnData.length() > 0) {
                    element = new JSONObject(sReturnData);
                } else {
                    element = new JSONObject();
                }
                returnData.Data = element;
                if (element.has("RT"))
                    returnData.ReturnTypeServer = element.getString("RT");
                if (element.has("RS"))
                    returnData.ReturnMessageServer = element.getString("RS");

                is.close();
                br.close();
                isr.close();
                ds.close();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Log.i("zkd--HttpJsonCW", e1.toString());
                returnData.Code = EnumHttpReturnType.SeverReturnHttpError;
                returnData.Message = e1.getMessage();
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
                Log.i("zkd--HttpJsonCW", e1.toString());
                returnData.Code = EnumHttpReturnType.SeverReturnHttpError;
                returnData.Message = e1.getMessage();
            } catch (SocketTimeoutException e1) {

                e1.printStackTrace();
                Log.i("zkd--HttpJsonCW", e1.toString());
                returnData.Code = EnumHttpReturnType.TimeOut;
                returnData.Message = e1.getMessage();
            } catch (ConnectException e1) {

                e1.printStackTrace();
                Log.i("zkd--HttpJsonCW", e1.toString());
                returnData.Code = EnumHttpReturnType.ConnectException;
                returnData.Message = e1.getMessage();
            } catch (SocketException e1) {

                e1.printStackTrace();
                Log.i("zkd--HttpJsonCW", e1.toString());
                returnData.Code = EnumHttpReturnType.SocketException;
                returnData.Message = e1.getMessage();
            } catch (IOException e1) {

                e1.printStackTrace();
                Log.i("zkd--HttpJsonCW", e1.toString());
                returnData.Code = EnumHttpReturnType.IOException;
                returnData.Message = e1.getMessage();
                //有可能 在 网络没连通时 会调到这里.
            } catch (Exception e2) {

                e2.printStackTrace();
                Log.i("zkd--HttpJsonCW", e2.toString());
                returnData.Code = EnumHttpReturnType.Other;
                returnData.Message = e2.getMessage();
            }

        }

        return returnData;
    }
}
