/*
 * Base activity that registers itself with ActivityManager, runs the subclass setup hooks in
 * onCreate, and sends HTTP requests through the ApiHttpClient singleton. Each request method
 * stores the caller's listener in a field, may show the progress dialog from BaseActivity, and
 * passes one of three shared response handlers to the client. The handlers report completion
 * first, treat an errorCode of 0 as success and pass the reply to the listener, and otherwise
 * toast errorStr. Only one listener of each kind is held, so a later request replaces it and any
 * reply still pending goes to the newer listener.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestJSONListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.util.PermissionUtil;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统一的请求管理类，请仔细对待跟该类相关的内容。
 * 默认请求 后台方法返回的json 的 格式如下：
 * 返回码 - errorCode
 * 返回描述 - errorStr
 * 请勿随意改动
 *
 */
public abstract class AppBaseActivity extends BaseActivity {
    /**
     * Set to this in onCreate before the setup hooks run, so the hooks and the handlers can use
     * them; null until then.
     */
    protected Context mContext;
    protected Activity mActivity;
    /**
     * Each listener field is replaced by every request method that takes one, and is read by the
     * matching handler only when a reply arrives.
     */
    private  OnRefreshRequestListener refreshRequestListener;
    private  OnRequestListener requestListener;
    private OnRequestJSONListener requestJSONListener;

    /**
     * Subclass hooks called once from onCreate, in the order initView, addEvent, initData.
     */
    public abstract void initView();

    public abstract void initData();

    public abstract void addEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        mActivity=this;
        // Registered before the setup hooks; onDestroy passes the same instance to finishActivity.
        ActivityManager.getInstance().addActivity(this);
        // Views come first so addEvent can bind to them, and initData runs last so a request it
        // starts finds views and listeners ready.
        this.initView();
        this.addEvent();
        this.initData();

    }

    protected void initFont() {
    }

    /**
     * Cancels requests made with mActivity; requestDataWithRefreshLongTime and the GET branch of
     * requestDataLongTime send without it.
     */
    private void cancelRequest() {
        ApiHttpClient.getInstance().cancelAll(mActivity);
    }

    /**
     * Handler for the refresh requests; onRefreshCompleted fires before parsing, so it runs even
     * when parsing fails.
     */
    protected TextHttpResponseHandler mRefreshHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if(refreshRequestListener!=null){
                refreshRequestListener.onRefreshCompleted();
            }

            try {
                UIHelper.HxLog(s);
                // A null or empty map ends handling here with no toast and no onSuccess call.
                Map<String,Object> map=JsonUtils.string2map(s);
                if(map!=null && map.size()>0){
                    // Success only when errorCode, converted by StringUtils.toString, equals "0";
                    // any other code shows errorStr as a toast.
                    if(StringUtils.toString(map.get("errorCode")).equals("0")){
                        if(refreshRequestListener!=null){
                            refreshRequestListener.onSuccess(map);
                        }
                    }else{
                        ToastUtil.show(StringUtils.toString(map.get("errorStr")));
                    }
                }

            }catch (Exception e){
                // Any exception, including one thrown by the listener's onSuccess, ends in the
                // generic retry toast.
                e.printStackTrace();
                ToastUtil.show("请求失败，请重新尝试！");
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // Completion is still reported on failure; the raw body is then logged and the generic
            // toast shown, with no onSuccess call.
            if(refreshRequestListener!=null){
                refreshRequestListener.onRefreshCompleted();
            }
            UIHelper.HxLog(s);
            ToastUtil.show("请求失败，请重新尝试！");
        }
    };
    /**
     * Handler for requestData and requestDataLongTime; same success rules as mRefreshHandler, but
     * reports completion through onCompleted.
     */
    protected TextHttpResponseHandler mReqeustHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if(requestListener!=null){
                requestListener.onCompleted();
            }
            try {
                UIHelper.HxLog(s);
                Map<String,Object> map=JsonUtils.string2map(s);
                if(map!=null && map.size()>0){
                    if(StringUtils.toString(map.get("errorCode")).equals("0")){
                        if(requestListener!=null){
                            requestListener.onSuccess(map);
                        }
                    }else{
                        ToastUtil.show(StringUtils.toString(map.get("errorStr")));
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show("请求失败，请重新尝试！");
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            if(requestListener!=null){
                requestListener.onCompleted();
                // The error body is also parsed and given to onFail; a parse exception is only
                // printed, and the toast still appears.
                try {
                    Map<String, Object> res = JsonUtils.string2map(s);
                    requestListener.onFail(res);
                }catch (Exception ee){
                    ee.printStackTrace();
                }
            }
            UIHelper.HxLog(s);
            ToastUtil.show("请求失败，请重新尝试！");
        }
    };


    /**
     * Handler for requestJson: parses with org.json instead of JsonUtils and passes the JSONObject
     * itself to the listener.
     */
    protected TextHttpResponseHandler mReqeustJsonHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if(requestJSONListener!=null){
                requestJSONListener.onRefreshCompleted();
            }
            try {
                UIHelper.HxLog(s);
                JSONObject map=new JSONObject(s);
                if(map!=null ){
                    // Concatenation lets both numeric 0 and the string "0" pass; JSONObject.get
                    // throws when errorCode is absent, which ends in the generic toast.
                    if("0".equals(""+map.get("errorCode"))){
                        if(requestJSONListener!=null){
                            requestJSONListener.onSuccess(map);
                        }
                    }else{
                        ToastUtil.show(""+map.get("errorStr"));
                    }
                }else{
                    ToastUtil.show("未请求到数据");
                }

            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show("请求失败，请重新尝试！");
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // Unlike mReqeustHandler there is no onFail call here; the listener only learns of
            // completion.
            if(requestJSONListener!=null){
                requestJSONListener.onRefreshCompleted();
            }
            UIHelper.HxLog(s);
            ToastUtil.show("请求失败，请重新尝试！");
        }
    };


    protected void requestDataWithRefresh(Map<String, Object> params, boolean isShowProgress, OnRefreshRequestListener onRefreshRequestListener){
        this.refreshRequestListener=onRefreshRequestListener;
        if(isShowProgress){
            showProgress();
        }
        ApiHttpClient.getInstance().get(mActivity, params, mRefreshHandler);
    }

    protected void requestDataWithRefreshLongTime(Map<String, Object> params, boolean isShowProgress, OnRefreshRequestListener onRefreshRequestListener){
        this.refreshRequestListener=onRefreshRequestListener;
        if(isShowProgress){
            showProgress();
        }
        // Sent with the value 20000 and without mActivity, unlike the GET in
        // requestDataWithRefresh.
        ApiHttpClient.getInstance().getLongTime(params,20000, mRefreshHandler);
    }


    /**
     * requestType is compared with Constant.HTTPPOST and Constant.HTTPGET; any other value sends
     * nothing, though the listener is still stored and the dialog shown.
     */
    protected  void requestData(Map<String, Object> params, OnRequestListener orl, boolean isShowProgress,int requestType){
        this.requestListener = orl;
        if (isShowProgress) {
            showProgress();
        }
        if(Constant.HTTPPOST == requestType){
            ApiHttpClient.getInstance().post(mActivity, params, mReqeustHandler);
        }else if(Constant.HTTPGET == requestType){
            ApiHttpClient.getInstance().get(mActivity, params, mReqeustHandler);
        }

    }


    protected  void requestDataLongTime(Map<String, Object> params, OnRequestListener orl, boolean isShowProgress,int requestType){
        this.requestListener = orl;
        if (isShowProgress) {
            showProgress();
        }
        // Only the GET branch uses getLongTime; a POST goes out exactly as in requestData.
        if(Constant.HTTPPOST == requestType){
            ApiHttpClient.getInstance().post(mActivity, params, mReqeustHandler);
        }else if(Constant.HTTPGET == requestType){
            ApiHttpClient.getInstance().getLongTime(params,20000, mReqeustHandler);

        }

    }

    protected  void requestJson(Map<String, Object> params, OnRequestJSONListener orl, boolean isShowProgress,int requestType){
        this.requestJSONListener = orl;
        if (isShowProgress) {
            showProgress();
        }
        if(Constant.HTTPPOST == requestType){
            ApiHttpClient.getInstance().post(mActivity, params, mReqeustJsonHandler);
        }else if(Constant.HTTPGET == requestType){
            ApiHttpClient.getInstance().get(mActivity, params, mReqeustJsonHandler);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request codes: 101 is SD card, 102 is location, 103 is camera. 101 and 102 check the
        // first grant result; 103 asks storage and camera together and needs every one granted.
        // A grant calls the matching hook, and a denial shows a toast.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doSDCardPermission();
                } else {
                    Toast.makeText(this, "读取SD卡权限被禁止", Toast.LENGTH_SHORT).show();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLocationPermission();
                } else {
                    Toast.makeText(this, "定位权限被禁止", Toast.LENGTH_SHORT).show();
                }
                break;
            case 103:
                if (PermissionUtil.hasPermission(this, permissions)) {
                    doCameraPermission();
                } else {
                    Toast.makeText(this, "相机权限被禁止", Toast.LENGTH_SHORT).show();
                }

            default:
                break;
        }
    }

    /**
     * Empty hooks called after a grant in onRequestPermissionsResult; subclasses override the ones
     * they request.
     */
    protected void doSDCardPermission() {

    }

    protected void doCameraPermission() {

    }

    protected void doLocationPermission() {

    }



    @Override
    protected void onDestroy() {
        cancelRequest();
        // The cancelled requests never reach onCompleted/onRefreshCompleted, so the dialog they
        // showed is closed here.
        dismissProgress();
        super.onDestroy();
        // Undoes the addActivity call made in onCreate, after super.onDestroy.
        ActivityManager.getInstance().finishActivity(this);
    }
}
