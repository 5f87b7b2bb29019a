/*
 * Builds Retrofit service proxies for Constant.APPURL, handing OkHttpClientUtil the same signed
 * header map the loopj clients use. create(params, class) computes the headers for those params
 * once and builds a Gson-backed Retrofit into the shared static field. It returns the proxy cast
 * to BaseService. The three-argument create only rebuilds that field with a chosen timeout. The
 * header, parsing and getLongTime helpers repeat those of ApiHttpClient, so a header change must
 * be made in both classes.
 */
package cn.com.zalrilia.lvpai.net;

import android.app.Activity;
import android.util.Log;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Iencryption;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.service.BaseService;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushConfig;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 搭本网络请求
 */

public class RetrofitHttpClient {

    private static RetrofitHttpClient instance;
    public static final String GET = "GET";
    public static final String POST = "POST";
    private static final int defaultTimeout = 10 * 1000;
    private static String API_URL = Constant.APPURL;
    /**
     * Replaced by each create call, so it always holds the most recent build.
     */
    private static Retrofit client;

    /**
     * create reads this static field through instance.getHeadersArrayString. An object made with
     * new before any getInstance call would find it null.
     */
    public static RetrofitHttpClient getInstance() {
        if (instance == null) {
            instance = new RetrofitHttpClient();
        }
        return instance;
    }

    /**
     * Only writes a log line; no request is cancelled here.
     */
    public void cancelAll(Activity context) {
        log("cancelAll request");
    }


    /**
     * Headers, including Requesttime and Signature, are computed once here from these params and
     * passed to OkHttpClientUtil with 10000L. Retrofit returns a proxy of cl, so the cast fails
     * with ClassCastException unless cl is an interface extending BaseService.
     */
    public BaseService create(Map<String, Object> params, Class cl) {
        client = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClientUtil(instance.getHeadersArrayString(params),10000L).getClient())
                .build();
        // Logged as GET whatever HTTP method the service declares.
        log("GET ?" + params);

        return (BaseService) client.create(cl);
    }
    /**
     * Builds the same kind of client with the given timeout and stores it in the shared field, but
     * creates no proxy and returns nothing.
     */
    public void create(Map<String, Object> params,BaseService baseService, int timeout ) {
        client = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClientUtil(instance.getHeadersArrayString(params),timeout).getClient())
                .build();

    }

    /**
     * 使用Get方式请求
     * 设置超时时间timeout
     */
    public void getLongTime(Map<String, Object> params, int timeout,
                            AsyncHttpResponseHandler handler) {
        // A separate client per call, so the timeout applies only here. It runs under the
        // application context and gets no default headers.
        AsyncHttpClient mClient = new AsyncHttpClient();
        mClient.getHttpClient().getParams()
                .setParameter("http.protocol.allow-circular-redirects", true);
        mClient.setTimeout(timeout);
        mClient.get(MyApplication.getInstance().getApplicationContext(),
                API_URL, getHeaders(params),
                getRequestParams(params, true), handler);
        log("GET ?" + params);
    }

    /**
     * 使用Post方式请求
     *
     * @param context
     * @param params  参数(Key-Value)
     * @param handler
     */
    public void post(Activity context, Map<String, Object> params,
                     AsyncHttpResponseHandler handler) {
    }


    /**
     * 得到Param的参数
     */
    private RequestParams getRequestParams(Map<String, Object> params, boolean isGet) {
        // Null or empty params, or any exception from put, give null.
        try {
            if (params != null && params.size() > 0) {
                RequestParams rp = new RequestParams();
                for (String key : params.keySet()) {
                    rp.put(key, params.get(key));
                }
                return rp;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 解析获得到的数据
     * 将返回json串转为Map
     */
    public Map<String, Object> parseResult(String result) {
        // Returns the map only when errorCode reads as "0". Otherwise it shows errorStr or a
        // generic failure toast and returns null; an empty parse returns null with no toast.
        try {
            Map<String, Object> rMap = JsonUtils.string2map(result);
            if (rMap != null && rMap.size() > 0) {
                if (StringUtils.toString(rMap.get("errorCode")).equals("0")) {
                    return rMap;
                } else {
                    ToastUtil.show(StringUtils.toString(rMap.get("errorStr")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("请求失败，请重新尝试！");
        }
        return null;
    }

    /**
     * 获得请求的Header请求头
     */
    public Header[] getHeaders(Map<String, Object> params) {
        // The array has one Header per map entry, in HashMap order: 8 without areaID, 9 with it.
        Map<String, Object> h1 = getHeadersArray(params);
        Header[] h2 = new Header[h1.size()];
        int i = 0;
        for (String key : h1.keySet()) {
            h2[i] = new BasicHeader(key, StringUtils.toString(h1.get(key)));
            i++;
        }
        return h2;
    }

    /**
     * 请求头数据（含签名）
     */
    public Map<String, Object> getHeadersArray(Map<String, Object> params) {
        Map<String, Object> h1 = new HashMap<>();
        h1.put("Clientversion", MyApplication.getInstance().getVersionName());
        h1.put("Devicetype", 3);
        // Seconds, by integer division of milliseconds by 1000.
        h1.put("Requesttime", System.currentTimeMillis() / 1000);

        UserInfoResult ulr = UserInfoUtils.getLoginInfo(MyApplication.getInstance().getApplicationContext());
        // A null user, an empty id or "0" sends empty login fields, which are still signed.
        if (ulr != null && !StringUtils.isEmpty(ulr.getUserid()) && !ulr.getUserid().equals("0")) {
            h1.put("Userid", ulr.getUserid());
            h1.put("Logintime", ulr.getLogintime());
            h1.put("Checkcode", ulr.getCheckcode());
        } else {
            h1.put("Userid", "");
            h1.put("Logintime", "");
            h1.put("Checkcode", "");
        }
        String deviceToken = StringUtils.toString(XGPushConfig.getToken(MyApplication.getInstance().getApplicationContext()));
        h1.put("Devicetoken", deviceToken);
        // Params are merged only into the signing copy, so a param named like a header changes the
        // signature but not the header that is sent.
        Map<String, Object> h2 = new HashMap<>();
        h2.putAll(h1);
        if (params != null && params.size() > 0) {
            h2.putAll(params);
        }
        // Signature and the optional areaID are added after signing and are not covered by it.
        h1.put("Signature", Iencryption.encryptionMap(h2));
        String areaID = SharedPreferencesUtils.getString(MyApplication.getInstance().getApplicationContext(), "areaId", "");
        if (!StringUtils.isEmpty(areaID)) {
            h1.put("areaID", areaID);
        }
        return h1;
    }

    /**
     * 设置请求头的数据（Map<String,String>）
     */
    public Map<String, String> getHeadersArrayString(Map<String, Object> params) {
        // String-valued twin of getHeadersArray, used by create to configure the OkHttp client.
        Map<String, String> h1 = new HashMap<>();
        h1.put("Clientversion", "" + MyApplication.getInstance().getVersionName());
        h1.put("Devicetype", "3");
        h1.put("Requesttime", "" + System.currentTimeMillis() / 1000);

        UserInfoResult ulr = UserInfoUtils.getLoginInfo(MyApplication.getInstance().getApplicationContext());
        if (ulr != null && !StringUtils.isEmpty(ulr.getUserid()) && !ulr.getUserid().equals("0")) {
            h1.put("Userid", "" + ulr.getUserid());
            h1.put("Logintime", "" + ulr.getLogintime());
            h1.put("Checkcode", "" + ulr.getCheckcode());
        } else {
            h1.put("Userid", "");
            h1.put("Logintime", "");
            h1.put("Checkcode", "");
        }
        String deviceToken = StringUtils.toString(XGPushConfig.getToken(MyApplication.getInstance().getApplicationContext()));
        h1.put("Devicetoken", deviceToken);
        Map<String, Object> h2 = new HashMap<>();
        h2.putAll(h1);
        if (params != null && params.size() > 0) {
            h2.putAll(params);
        }
        h1.put("Signature", "" + Iencryption.encryptionMap(h2));
        String areaID = SharedPreferencesUtils.getString(MyApplication.getInstance().getApplicationContext(), "areaId", "");
        if (!StringUtils.isEmpty(areaID)) {
            h1.put("areaID", "" + areaID);
        }
        return h1;
    }

    /**
     * AsyncHttpClient使用log
     *
     * @param log
     */
    public void log(String log) {
        // Logcat tag BaseApi, with the same text also passed to UIHelper.HxLog.
        Log.d("BaseApi", log);
        UIHelper.HxLog("Test", log);
    }
}
