/*
 * Sends HTTP POST requests to fixed server base URLs and reports the outcome as an int stored
 * under "code". The code is SUCCESS when a 200 reply has a non-blank body and NETWORK_ERROR
 * otherwise, including on any exception. post and post2 choose a base URL and delegate to
 * sendPost, which form-encodes the params and parses the reply into a JSONObject stored under
 * "json". uploadPost delegates to sendUploadPost, which sends files and strings as multipart and
 * stores the raw reply under "content". isConnectSuccess and isNotConnectSuccess read the code
 * from a result map.
 */
package com.cyvero.xzg.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils
{
	private static final String	TAG						= "HttpUtils";
	public static final String RESPONSE_DATA_ERROR = "-1001";	// 数据有误

	/**
	 * These are the values placed under the "code" key by both sendPost and sendUploadPost.
	 */
	public static final int SUCCESS = 1001;
	public static final int NETWORK_ERROR = 1002;
	
	public final static String URL_PREFIX = "https://api.example/";
	
	public final static String URL_PREFIX2 = "https://api2.example:8340/";

	public final static String URL_H5_PREFIX = "http://203.0.113.10:8056/Pages/";
	
	public final static String URL_H5_YM_PREFIX = "http://h5.example/Pages/";
	/**
	 * 发送post请求
	 * 
	 * @param urlTail
	 * @param params
	 * @return
	 */
	public static HashMap<String, Object> post(String urlTail, HashMap<String, Object> params,Context context)
	{
		// urlTail is appended directly after a prefix that ends in a slash, so a leading slash in
		// urlTail produces a doubled slash.
		return HttpUtils.sendPost(URL_PREFIX+urlTail, params,context);
	}
	

	public static HashMap<String, Object> post2(String urlTail, HashMap<String, Object> params,Context context)
	{
		return HttpUtils.sendPost(URL_PREFIX2+urlTail, params,context);
	}
	/**
	 * 发送图片上传post请求
	 * 
	 * @param urlTail
	 * @param fileMap
	 * @param params
	 * @return
	 */
	public static Bundle uploadPost(String urlTail, HashMap<String, String> fileMap, HashMap<String, String> params,Context context)
	{
		return HttpUtils.sendUploadPost(URL_PREFIX+urlTail, fileMap, params, context);
	}
	

	/**
	 * 发送图片上传post请求
	 * 
	 * @param url
	 * @param fileMap
	 * @param params
	 * @param context
	 * @return
	 */
	public static Bundle sendUploadPost(String url, HashMap<String, String> fileMap, HashMap<String, String> params,Context context)
	{
		// Every path puts an int under "code", while "content" is set only on success.
		Bundle bundle = new Bundle();
		// A fresh client is made per call, and its connection manager is shut down in finally, so
		// it is never reused.
		HttpClient httpclient = new DefaultHttpClient();
		try
		{
			HttpPost post = new HttpPost(url);
			
			MultipartEntity entity = new MultipartEntity();

			if (fileMap != null)
			{
				Set<Map.Entry<String, String>> entries = fileMap.entrySet();
                // Each file path becomes a part named "file"; the map keys are not used as part
                // names.
                for(Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();){
                	Map.Entry<String, String> entry = iterator.next();
					FileBody fileBody = new FileBody(new File(entry.getValue()));
					entity.addPart("file", fileBody);
                }
			}
			
			if (params != null)
			{
				Set<String> keySet = params.keySet();
				for (String key : keySet)
				{
					// String params are sent as UTF-8 text parts, keyed by their map key.
					StringBody value = new StringBody(params.get(key), Charset.forName("utf-8"));
					entity.addPart(key, value);
				}
			}
			
			post.setEntity(entity);
			// 发送请求并获得响应对象
			HttpResponse response = httpclient.execute(post);
			// 若状态码为200,既ok
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				if (null != entity)
				{
					// 得到响应的信息
					String resultString = EntityUtils.toString(response.getEntity());
					// A 200 reply with an empty or whitespace-only body is reported as
					// NETWORK_ERROR, not SUCCESS.
					if (StringUtils.isBlank(resultString)) {
						bundle.putInt("code", NETWORK_ERROR);
					} else {
						bundle.putInt("code", SUCCESS);
						bundle.putString("content", resultString);
					}
				}
			} else {
				bundle.putInt("code", NETWORK_ERROR);
			}
		} catch (Exception ex) {
			// Any failure, from a missing file to an I/O error, is logged and reported as
			// NETWORK_ERROR.
			Log.e(TAG, ex.toString());
			bundle.putInt("code", NETWORK_ERROR);
		} finally {
			// 关闭请求
			httpclient.getConnectionManager().shutdown();
		}
		return bundle;
	}

	/**
	 * 发送post请求
	 * 
	 * @param url
	 * @param params
	 * @param context
	 * @return
	 */
	private static HashMap<String, Object> sendPost(String url,HashMap<String, Object> params, Context context)
	{
		// Always holds "code", and holds "json" only on success.
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Connecting may take up to 10 s, but each read waits only 2 s; a timeout throws, and
			// the catch turns it into NETWORK_ERROR.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(2000);
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
			// 公共参数
			params.put("platform", "android");
			params.put("ver", DeviceUtils.getClientVer(context));
			StringBuffer paramsBuffer = new StringBuffer();
			Set<String> keys = params.keySet();
			for (String key : keys) {
				// Each pair is prefixed with '&', and values pass through String.valueOf before
				// URL encoding, so null becomes the text "null"; keys are not encoded. For
				// example, {a=1, b="x y"} gives "&a=1&b=x+y", in HashMap iteration order.
				paramsBuffer.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
			String reqString = "";
			if (paramsBuffer.length() > 0) {
				// Drops the leading '&', so "&a=1&b=x+y" becomes "a=1&b=x+y".
				reqString = paramsBuffer.substring(1);
			}
			
			// Converted with the platform default charset.
			byte[] bytes = reqString.getBytes();
            conn.getOutputStream().write(bytes);// 输入参数
            conn.getOutputStream().close();
            // Only 200 counts as success; any other status, including other 2xx codes, gives
            // NETWORK_ERROR.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)	//200表示发送成功
            {
            	StringBuffer resultBuffer = new StringBuffer();
            	// Lines are concatenated with their line breaks removed before the text is parsed.
            	BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String line;
    			while ((line = br.readLine()) != null) {
    				resultBuffer.append(line);
    			}
    			br.close();
    			
    			String result = resultBuffer.toString();
    			if (StringUtils.isBlank(result)) {
    				resultMap.put("code", NETWORK_ERROR);
    			} else {
    				resultMap.put("code", SUCCESS);
    				// A body that is not a JSON object throws here, and the catch then overwrites
    				// the SUCCESS code with NETWORK_ERROR.
    				JSONObject obj = new JSONObject(result);
    				resultMap.put("json", obj);
    			}
    			return resultMap;
            }else{
            	resultMap.put("code", NETWORK_ERROR);
            }
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
			resultMap.put("code", NETWORK_ERROR);
		}
		finally
		{
			if (conn != null) {
				// Disconnect runs on every path, including the early return on success.
				conn.disconnect();
			}
		}
		return resultMap;
	}
	
	public static boolean isConnectSuccess(HashMap<String, Object> resultMap) {
		// Unboxes the stored Integer and compares it with SUCCESS; a missing code gives false
		// rather than a null unboxing error.
		return (resultMap.get("code") != null && (Integer)resultMap.get("code") == HttpUtils.SUCCESS);
	}
	
	public static boolean isNotConnectSuccess(HashMap<String, Object> resultMap) {
		return !isConnectSuccess(resultMap);
	}
}
