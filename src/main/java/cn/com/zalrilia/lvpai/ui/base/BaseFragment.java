/*
 * Base fragment that captures its host activity, builds its view through the abstract initView,
 * and sends HTTP requests through the ApiHttpClient singleton. Each request gets its own small
 * handler that restores that request's listener into a shared field before delegating to
 * mRefreshHandler or mReqeustHandler. Those report completion, treat an errorCode of 0 as success,
 * and otherwise toast errorStr. The tag on mReqeustHandler decides whether the generic failure
 * toast is shown, and the progress dialog is closed either by dismissProgress or by a delayed
 * Handler message.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * 统一的请求管理类，请仔细对待跟该类相关的内容。
 * 默认请求 后台方法返回的json 的 格式如下：
 * 返回码 - errorCode
 * 返回描述 - errorStr
 * 请勿随意改动
 *
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    private OnRefreshRequestListener refreshRequestListener;
    private OnRequestListener requestListener;
    /**
     * Each BaseFragment instance holds its own dialog. onCreateView creates it, bound to that
     * fragment's activity.
     */
    private MyProgressDialog myProgressDialog;
    /**
     * Holds the view returned by initView, the same one onCreateView gives back.
     */
    protected View windowView;

    /**
     * Called from onCreateView after the dialog exists; its result becomes the fragment's view.
     */
    protected abstract View initView(LayoutInflater inflater,ViewGroup container);
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must happen before onCreateView, which builds the dialog with mActivity; a context that
        // is not an Activity makes the cast throw.
        mActivity=(Activity)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myProgressDialog=new MyProgressDialog(mActivity);
        windowView=initView(inflater,container);
        return windowView;
    }

    private void cancelRequest() {
    }

    /**
     * Shared by all refresh requests, which reach it through a per-request wrapper; unlike the
     * activity version, it does not log the success body.
     */
    protected TextHttpResponseHandler mRefreshHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if(refreshRequestListener!=null){
                refreshRequestListener.onRefreshCompleted();
            }

            try {
                Map<String,Object> map=JsonUtils.string2map(s);
                if(map!=null && map.size()>0){
                    if(StringUtils.toString(map.get("errorCode")).equals("0")){
                        if(refreshRequestListener!=null){
                            refreshRequestListener.onSuccess(map);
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
            if(refreshRequestListener!=null){
                refreshRequestListener.onRefreshCompleted();
            }
            UIHelper.HxLog(s);
            ToastUtil.show("请求失败，请重新尝试！");
        }
    };
    /**
     * Shared by all requestData calls through the wrappers from handlerFor, so requestListener is
     * already the right one when these methods run.
     */
    protected TextHttpResponseHandler mReqeustHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if(requestListener!=null){
                requestListener.onCompleted();
            }
            try {

                Map<String,Object> map=JsonUtils.string2map(s);
                if(map!=null && map.size()>0){
                    if(StringUtils.toString(map.get("errorCode")).equals("0")){
                        if(requestListener!=null){
                            requestListener.onSuccess(map);
                        }
                    }else{
                        // A non-zero errorCode shows errorStr whatever the tag says.
                        ToastUtil.show(StringUtils.toString(map.get("errorStr")));

                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                // getTag here resolves to the response handler's own tag, not Fragment.getTag,
                // because a method inherited by the anonymous class takes precedence over the
                // enclosing fragment's.
                Object tag = getTag();
                // Example: the tag "-1", set by requestData with isShowError false, suppresses
                // this toast; a null tag lets it show.
                if(tag==null || !StringUtils.toString(tag).equals("-1")){
                    ToastUtil.show("请求失败，请重新尝试！");
                }

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            if(requestListener!=null){
                requestListener.onCompleted();
            }
            UIHelper.HxLog(s);

            try {
                // onFail still runs when the tag is "-1", since only the toast below depends on
                // it; a parse error is printed and skipped.
                Map<String, Object> res = JsonUtils.string2map(s);
                if(requestListener != null) {
                    requestListener.onFail(res);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            Object tag = getTag();
            if(tag==null || !StringUtils.toString(tag).equals("-1")){
                ToastUtil.show("请求失败，请重新尝试！");
            }

        }
    };

    /**
     * Several requests can be in flight at once: each reply is handed to mReqeustHandler with the
     * listener of the request that asked for it.
     */
    private TextHttpResponseHandler handlerFor(final OnRequestListener orl) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                requestListener = orl;
                // Only the listener travels with the request; the tag read by mReqeustHandler is
                // whatever the latest requestData call set.
                mReqeustHandler.onSuccess(i, headers, s);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                requestListener = orl;
                mReqeustHandler.onFailure(i, headers, s, throwable);
            }
        };
    }


    /**
     * Wraps mRefreshHandler the same way handlerFor wraps mReqeustHandler, restoring this call's
     * listener before each reply is handled.
     */
    protected void requestDataWithRefresh(Map<String, Object> params, boolean isShowProgress, final OnRefreshRequestListener onRefreshRequestListener){
        this.refreshRequestListener=onRefreshRequestListener;
        if(isShowProgress){
            showProgress();
        }
        ApiHttpClient.getInstance().get(mActivity, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                refreshRequestListener = onRefreshRequestListener;
                mRefreshHandler.onSuccess(i, headers, s);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                refreshRequestListener = onRefreshRequestListener;
                mRefreshHandler.onFailure(i, headers, s, throwable);
            }
        });
    }


    /**
     * Clears the tag so failures show the generic toast; the listener is stored here too, and the
     * wrapper sets it again when the reply arrives.
     */
    protected  void requestData(Map<String, Object> params, OnRequestListener orl, boolean isShowProgress,int requestType){
        this.requestListener = orl;
        mReqeustHandler.setTag(null);
        if (isShowProgress) {
            showProgress();
        }
        if(Constant.HTTPPOST == requestType){
            ApiHttpClient.getInstance().post(mActivity, params, handlerFor(orl));
        }else if(Constant.HTTPGET == requestType){
            ApiHttpClient.getInstance().get(mActivity, params, handlerFor(orl));
        }

    }

    /**
     * isShowError false stores the tag "-1", which hides the generic failure toast for replies
     * handled from now on, and true stores null; any requestType other than HTTPPOST or HTTPGET
     * sends nothing.
     */
    protected  void requestData(Map<String, Object> params, OnRequestListener orl, boolean isShowProgress,int requestType, boolean isShowError){
        this.requestListener = orl;
        if (isShowProgress) {
            showProgress();
        }
        mReqeustHandler.setTag(isShowError ? null : "-1");
        if(Constant.HTTPPOST == requestType){
            ApiHttpClient.getInstance().post(mActivity, params, handlerFor(orl));
        }else if(Constant.HTTPGET == requestType){
            ApiHttpClient.getInstance().get(mActivity, params, handlerFor(orl));
        }

    }

    /**
     * Every call replaces any pending message 0 with one after 10000 ms, which dismisses the dialog.
     * The dialog therefore closes 10 s after the last call even if the request is still running.
     */
    protected void showProgress(String msg) {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(mActivity);
        }
        myProgressDialog.show();
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0,10000);

    }
    /**
     * Delegates with an empty message, so it also arms the 10 s auto-dismiss.
     */
    protected void showProgress() {
        showProgress("");
    }
    /**
     * Dismisses at once but leaves any pending message 0 queued, which still fires later.
     */
    protected void dismissProgress() {
        if (myProgressDialog!= null) {
            myProgressDialog.dismiss();
        }
    }




    /**
     * Not a Fragment callback; the base returns false and subclasses override it.
     */
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Any message dismisses the
     * fragment's dialog.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(myProgressDialog!=null){
                myProgressDialog.dismiss();
            }

        }
    };
}
