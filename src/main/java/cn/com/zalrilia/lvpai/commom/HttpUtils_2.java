/*
 * Sends GET and POST requests that carry a common set of client headers and returns the reply as a
 * string. Both request methods first check connectivity through isOpenNetwork. They then build
 * headers from the app version, the OS release, a timestamp in seconds and the login and push data
 * stored by UserInfoUtils. Those headers and the request parameters are merged into one map, and
 * Iencryption.encryptionMap of that map is sent as the Signature header; GET does this only when
 * params is non-null. GET uses a commons-httpclient 3 client, and POST uses a fresh client from
 * getHttpClient.
 */
package cn.com.zalrilia.lvpai.commom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.result.PushInfoResult;
import cn.com.zalrilia.lvpai.result.UserInfoResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP的所有Get和Post
 * 
 */
public class HttpUtils_2 {
	
	static final MyApplication app = MyApplication.getInstance();

	/**
	 * 判断网络是否已打开
	 */
	public static boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) app
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the result is false; otherwise the result
		// is that network's availability flag.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}
	
	/**
	 * Returns the body on HTTP 200, the status code as text for any other status (e.g. "404"), a
	 * fixed message string when offline or when url is null, and null after any exception.
	 */
	static public String queryStringForGet(String url,
			Map<String, Object> params) {
		String result = null;
		if (isOpenNetwork() == false) {
			result = "当前无网络";
			return result;
		} else if (url == null) {
			result = "无效的请求";
			return result;
		}

		// 设置Headers
		List<Header> headers = new ArrayList<Header>();
		headers.add(new Header("Clientversion", app.getVersionName()));
		headers.add(new Header("Devicetype", "3"));
		// Seconds since the epoch, by integer division: for example, 12345678 ms gives "12345".
		headers.add(new Header("Requesttime", (System.currentTimeMillis()/1000)+""));
		headers.add(new Header("OSVersion", "android "+Build.VERSION.RELEASE));
		UserInfoResult loginInfo = UserInfoUtils.getLoginInfo(MyApplication.getInstance().getApplicationContext());
		// With no stored login, the three user headers are still sent with empty values, so the
		// signed map has the same keys either way.
		if(loginInfo != null)
		{
			headers.add(new Header("Userid", loginInfo.getUserid()));
			headers.add(new Header("Logintime", loginInfo.getLogintime()));
			headers.add(new Header("Checkcode", loginInfo.getCheckcode()));
		}
		else
		{
			headers.add(new Header("Userid", ""));
			headers.add(new Header("Logintime", ""));
			headers.add(new Header("Checkcode", ""));
		}
		PushInfoResult pushInfo = UserInfoUtils.getBaiduPush(MyApplication.getInstance().getApplicationContext());
		if(pushInfo != null)
		{
			headers.add(new Header("BuserID",pushInfo.getBuserID()));
			headers.add(new Header("Channelid", pushInfo.getChannelid()));
		}
		else
		{
			headers.add(new Header("BuserID",""));
			headers.add(new Header("Channelid", ""));
		}
		
		StringBuilder urlBuilder = null;
		try {
			urlBuilder = new StringBuilder();
			urlBuilder.append(url);
			
			Map<String, Object> signMap = new HashMap<String, Object>();
			if (params != null) {
				if (!url.contains("?")) {
					urlBuilder.append("?");
				} else if (!params.isEmpty() && !url.endsWith("?") && !url.endsWith("&")) {
					urlBuilder.append("&");
				}
				
				// The signed map holds every header collected so far, then the raw, unencoded
				// params; putAll lets a param replace a header of the same name.
				for (Header header : headers) {
					signMap.put(header.getName(),header.getValue());
				}
				
				signMap.putAll(params);
				// Signature is computed before it and Is_sql_print are added, so neither is part
				// of the signed input. When params is null, no Signature header is sent at all.
				headers.add(new Header("Signature", Iencryption.encryptionMap(signMap)));
				headers.add(new Header("Is_sql_print", "1"));
				for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it
						.hasNext();) {
					Map.Entry<String, Object> param = it.next();
					// Keys and values are URL-encoded as UTF-8; values are made strings by
					// concatenation, so a null value is sent as "null".
					urlBuilder
							.append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=')
							.append(URLEncoder.encode(param.getValue() + "",
									"UTF-8"));
					if (it.hasNext()) {
						urlBuilder.append('&');
					}
				}
			}
			Log.e("urlBuilder", urlBuilder.toString());
			HttpClient client = new HttpClient();
			// commons-httpclient sends the host configuration's default headers with each request
			// made through this client, which is how the header list reaches the GET.
			client.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
			client.getParams()
					.setParameter(
							"http.useragent",
							"Mozilla/5.0 (X11; U; Linux i686; en; rv:1.9.1.2) Gecko/20090803 Fedora/3.5");
			//请求超时
			HttpConnectionManagerParams managerParams = client.getHttpConnectionManager().getParams();
			//设置连接超时时间（单位毫秒）
			managerParams.setConnectionTimeout(5000);
			//设置读数据超时时间（单位毫秒）
			managerParams.setSoTimeout(10000);
			
			HttpMethod method = new GetMethod(urlBuilder.toString());
			try {
				client.executeMethod(method);
				if (method.getStatusCode() == HttpStatus.SC_OK) {
					result = method.getResponseBodyAsString();
				} else {
					result = method.getStatusCode() + "";
				}
			} finally {
				// Releasing in finally returns the connection even when executeMethod or reading
				// the body throws.
				method.releaseConnection();
			}
		} catch (Exception ex) {
			// Any failure is only printed, and result stays null.
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Has the same return contract as queryStringForGet: the body on 200, the status code as text
	 * otherwise, a fixed message when offline or when url is null, and null after an exception.
	 */
	static public String queryStringForPost(String url, Map<String, Object> data) {
		String strResult = null;

		if (isOpenNetwork() == false) {
			strResult = "当前无网络";
			return strResult;
		} else if (url == null) {
			strResult = "无效的请求";
			return strResult;
		}
		HttpPost httpRequest = new HttpPost(url);
		Map<String, Object> signMap = new HashMap<String, Object>();
		// 将URL中的查询参数并入请求数据
		if(url.contains("?"))
		{
			// Merges the url's query pairs into data: for example, "a?x=1&y" adds x="1" and y="".
			// Values are not URL-decoded. A url with a second "?" splits into more than two parts
			// and is skipped. A non-null caller map is changed in place. The url keeps its query
			// string, so those pairs travel in both the url and the body.
			String urlParts[] = url.split("\\?");
			if(urlParts.length == 2)
			{
				String query = urlParts[1];
				String pairs[] = query.split("&");
				if (data == null)
					data = new HashMap<String, Object>();
				for (String pair : pairs) {
					String keyValue[] = pair.split("=");
					data.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
		}

		// 获取Headers
		httpRequest.addHeader("Clientversion", app.getVersionName());
		httpRequest.addHeader("Devicetype", "3");
		httpRequest.addHeader("Requesttime", (System.currentTimeMillis()/1000)+"");
		httpRequest.addHeader("OSVersion", "android "+Build.VERSION.RELEASE);
		UserInfoResult loginInfo = UserInfoUtils.getLoginInfo(MyApplication.getInstance().getApplicationContext());
		if(loginInfo != null)
		{
			httpRequest.addHeader("Userid", loginInfo.getUserid());
			httpRequest.addHeader("Logintime", loginInfo.getLogintime());
			httpRequest.addHeader("Checkcode", loginInfo.getCheckcode());
		}
		else
		{
			httpRequest.addHeader("Userid", "");
			httpRequest.addHeader("Logintime", "");
			httpRequest.addHeader("Checkcode", "");
		}
		PushInfoResult pushInfo = UserInfoUtils.getBaiduPush(MyApplication.getInstance().getApplicationContext());
		if(pushInfo != null)
		{
			httpRequest.addHeader("BuserID",pushInfo.getBuserID());
			httpRequest.addHeader("Channelid", pushInfo.getChannelid());
		}
		else
		{
			httpRequest.addHeader("BuserID","");
			httpRequest.addHeader("Channelid", "");
		}
		
		// All headers added so far, then data, form the signed map; data entries replace headers
		// of the same name, and Signature is added afterwards.
		for (org.apache.http.Header header : httpRequest.getAllHeaders()) {
			signMap.put(header.getName(), header.getValue());
		}
		if (data != null)
			signMap.putAll(data);
		httpRequest.addHeader("Signature", Iencryption.encryptionMap(signMap));
		// 获取Body
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (data != null)
			for (Map.Entry<String, Object> item : data.entrySet())
				params.add(new BasicNameValuePair(item.getKey(), item.getValue()
						+ ""));
		// A new client is created per call, and the finally block shuts down its connection
		// manager.
		org.apache.http.client.HttpClient httpClient = getHttpClient();
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 取得HTTP response
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = httpResponse.getStatusLine().getStatusCode() + "";
			}

			if (strResult == null)
				return strResult;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return strResult;
	}
	
	/**
	 * Builds a DefaultHttpClient with 20 s connect and read timeouts, an 8192-byte socket buffer,
	 * redirect following and a fixed browser user agent. The caller owns it and must shut down its
	 * connection manager.
	 */
	public static org.apache.http.client.HttpClient getHttpClient()
	{
		HttpParams httpParameters = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000); 
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192); 
		HttpClientParams.setRedirecting(httpParameters, true);
		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		HttpProtocolParams.setUserAgent(httpParameters, userAgent); 
		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		return httpClient;  
	}
}
