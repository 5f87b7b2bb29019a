/*
 * Sends signed GET and POST requests to the app's server and returns the response body as a
 * string. Both request methods first check connectivity with isOpenNetwork. They then attach the
 * same client headers: version, device type, request time in seconds, OS version, the stored login
 * fields and the stored push ids. Headers and parameters are hashed together by
 * Iencryption.encryptionMap into a Signature header. GET goes through commons-httpclient with 5 s
 * / 10 s timeouts; POST goes through the HttpComponents client from getHttpClient as a UTF-8 form
 * body. Each returns the body on status 200, the status code as text on other statuses, a fixed
 * message when offline or the url is null, and null when an exception is thrown.
 */
package cn.com.zalrilia.lvpai.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.bean.PushInfoResult;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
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
import org.apache.http.util.EntityUtils;

/**
 * queryStringForPost queryStringForGet 网络请求
 *
 */
public class HttpUtils_2 {

    /**
     * 是否连接到网络
     *
     * @return false ：网络未打开
     */
    public static boolean isOpenNetwork() {
        // Reads the system connectivity service through the application context held in app, which
        // is set when the class loads.
        ConnectivityManager connManager = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false; otherwise it is the active network's
        // isAvailable flag.
        return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
    }

    /**
     * Captured once at class initialisation, before any static method runs; every request reads
     * the version name and context through it.
     */
    static final MyApplication app = MyApplication.getInstance();

    /**
     * Builds headers, signs them together with params, appends params as a query string and issues
     * a GET, mapping the outcome to a string.
     */
    public static String queryStringForGet(String url, Map<String, Object> params) {
        String result = null;
        // Connectivity is tested before the url, so a null url while offline still yields the
        // no-network text.
        if (!isOpenNetwork()) {
            result = "当前无网络";
        } else if (url == null) {
            result = "无效的请求";
        } else {
            List<Header> headers = new ArrayList<Header>();
            headers.add(new Header("Clientversion", app.getVersionName()));
            headers.add(new Header("Devicetype", "3"));//设备类型 3.Android
            // Whole seconds since the epoch, e.g. 12345678 ms becomes "12345".
            headers.add(new Header("Requesttime", System.currentTimeMillis() / 1000 + ""));
            headers.add(new Header("OSVersion", "android " + Build.VERSION.RELEASE));

            UserInfoResult info = UserInfoUtils.getLoginInfo(MyApplication.getInstance().getApplicationContext());
            // When nothing is stored the headers are still sent with empty values, so the header
            // names in the signature input stay the same.
            if (info != null) {
                headers.add(new Header("Userid", info.getUserid()));
                headers.add(new Header("Logintime", info.getLogintime()));
                headers.add(new Header("Checkcode", info.getCheckcode()));
            } else {
                headers.add(new Header("Userid", ""));
                headers.add(new Header("Logintime", ""));
                headers.add(new Header("Checkcode", ""));
            }
            PushInfoResult pushInfo = UserInfoUtils.getBaiduPush(MyApplication.getInstance().getApplicationContext());
            if (pushInfo != null) {
                headers.add(new Header("BuserID", pushInfo.getBuserID()));
                headers.add(new Header("Channelid", pushInfo.getChannelid()));
            } else {
                headers.add(new Header("BuserID", ""));
                headers.add(new Header("Channelid", ""));
            }
            try {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(url);
                Map<String, Object> signMap = new HashMap<String, Object>();
                // With null params no query string is added and neither Signature nor Is_sql_print
                // is sent, only the base headers.
                if (params != null) {
                    // A '?' is appended only when the url has none yet.
                    if (!url.contains("?")) {
                        urlBuilder.append("?");
                    }

                    for (Header header : headers) {
                        signMap.put(header.getName(), header.getValue());
                    }

                    // Params go in after the headers, so a param with the same name as a header
                    // replaces that header's value in the signed data.
                    signMap.putAll(params);
                    // The signature is computed before Signature and Is_sql_print are added, so
                    // neither is part of the signed data.
                    headers.add(new Header("Signature", Iencryption.encryptionMap(signMap)));
                    headers.add(new Header("Is_sql_print", "1"));

                    // Keys and values are URL-encoded as UTF-8, and values pass through string
                    // concatenation, so null becomes "null". For example, {"q":"a b"} gives
                    // "q=a+b". HashMap order is arbitrary here, but the signature sorts its
                    // entries, so query order does not change it.
                    for (Iterator<Map.Entry<String, Object>> iterator = params
                            .entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, Object> param = iterator.next();
                        urlBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue() + "", "UTF-8"));
                        if (iterator.hasNext()) {
                            urlBuilder.append('&');
                        }
                    }
                }
                Log.e("urlBuilder", urlBuilder.toString());
                // A new client per call; the header list is set as the host configuration's
                // default headers so the GET carries them.
                HttpClient client = new HttpClient();
                // 设置请求头
                client.getHostConfiguration().getParams()
                        .setParameter("http.default-headers", headers);
                client.getParams()
                        .setParameter(
                                "http.useragent",
                                "Mozilla/5.0 (X11; U; Linux i686; en; rv:1.9.1.2) Gecko/20090803 Fedora/3.5");// 设置请求头中的userAgent
                // 设置连接超时5秒，设置请求超时10秒
                HttpConnectionManagerParams managerParams = client.getHttpConnectionManager().getParams();
                // Connection setup may take up to 5000 ms and each socket read up to 10000 ms
                // before an exception ends the call.
                managerParams.setConnectionTimeout(5000);
                managerParams.setSoTimeout(10000);
                HttpMethod method = new GetMethod(urlBuilder.toString());
                try {
                    client.executeMethod(method);
                    // Only 200 counts as success; a 404, for example, returns the string "404".
                    if (method.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        result = method.getResponseBodyAsString();
                    } else {
                        result = "" + method.getStatusCode();
                    }
                } finally {
                    // Runs even when executeMethod throws, returning the connection to the
                    // client's manager.
                    method.releaseConnection();
                }
            } catch (Exception e) {
                // Any failure leaves result null, which callers such as JsonUtils.getMapForGet
                // turn into a null map.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Merges any query string from the url into data, signs headers plus data, and POSTs data as a
     * UTF-8 form.
     */
    public static String queryStringForPost(String url, Map<String, Object> data) {
        String strResult = null;
        if (!isOpenNetwork()) {
            strResult = "当前无网络";
        } else if (url == null) {
            strResult = "无效的请求";
        } else {
            HttpPost httpRequest = new HttpPost(url);
            Map<String, Object> signMap = new HashMap<String, Object>();

            if (url.contains("?")) {
                if (data == null) {
                    data = new HashMap<String, Object>();
                }
                String[] baseString = url.split("\\?");
                // Parsing happens only when the url splits into exactly two parts around '?'.
                if (baseString.length == 2) {
                    String queryString = baseString[1];//字符串  queryString="a=1&b=2"

                    String[] pairs = queryString.split("&");
                    for (String pair : pairs) {
                        String[] keyValue = pair.split("=");
                        // A query pair replaces a data entry with the same key.
                        data.put(keyValue[0], keyValue[1]);
                    }
                }
            }

            //拼接请求头 start
            httpRequest.addHeader("Clientversion", app.getVersionName());//客户端版本号
            httpRequest.addHeader("Devicetype", "3");//设备类型 3.Android
            httpRequest.addHeader("Requesttime", (System.currentTimeMillis() / 1000) + "");
            httpRequest.addHeader("OSVersion", "android " + Build.VERSION.RELEASE);

            UserInfoResult info = UserInfoUtils.getLoginInfo(MyApplication.getInstance().getApplicationContext());
            if (info != null) {
                httpRequest.addHeader("Userid", info.getUserid());
                httpRequest.addHeader("Logintime", info.getLogintime());
                httpRequest.addHeader("Checkcode", info.getCheckcode());
            } else {
                httpRequest.addHeader("Userid", "");
                httpRequest.addHeader("Logintime", "");
                httpRequest.addHeader("Checkcode", "");
            }

            PushInfoResult pushInfo = UserInfoUtils.getBaiduPush(MyApplication.getInstance().getApplicationContext());
            if (pushInfo != null) {
                httpRequest.addHeader("BuserID", pushInfo.getBuserID());
                httpRequest.addHeader("Channelid", pushInfo.getChannelid());
            } else {
                httpRequest.addHeader("BuserID", "");
                httpRequest.addHeader("Channelid", "");
            }
            //拼接header end

            for (org.apache.http.Header header : httpRequest.getAllHeaders()) {
                signMap.put(header.getName(), header.getValue());
            }

            // Data entries override headers of the same name in the signed data.
            if (data != null) {
                signMap.putAll(data);
            }
            httpRequest.addHeader("Signature", Iencryption.encryptionMap(signMap));

            //拼接请求参数 start
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Values are converted with +"", the same way encryptionMap concatenates them, so the
            // form values match what was signed; null becomes "null".
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue() + ""));
                }
            }


            // A freshly built client per call; its connection manager is shut down in the finally
            // block, so it is not reused.
            org.apache.http.client.HttpClient httpClient = getHttpClient();
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(params,
                        "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // The body is decoded by EntityUtils using the response's declared charset, or the
                // library default when none is declared.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                } else {
                    strResult = "" + httpResponse.getStatusLine().getStatusCode();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on every caught exception, closing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return strResult;
    }

    /**
     * Builds a new client with 20000 ms connect and read timeouts, an 8192-byte socket buffer,
     * redirect following enabled and a fixed user agent.
     */
    public static org.apache.http.client.HttpClient getHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000); // 设定连接超时时间
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

}
