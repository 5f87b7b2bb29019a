/*
 * Runs the app's network requests on AsyncTasks against Constant.APPURL and sends each result
 * either to a listener or to an error toast. Public helpers pick whether a progress dialog shows
 * and which request method (0 or 1) to use, then delegate to two private requestData overloads:
 * one decodes into a Map for OnRequestListener, the other into a JSONObject for
 * OnRequestJSONListener. Each kind keeps one in-flight task (taskMap, taskStr), so starting a new
 * request of that kind cancels the previous one and only the latest delivers. A response counts as
 * success only when its errorCode reads as "0"; otherwise errorStr is toasted. onDestroy cancels
 * both tasks and hides the dialog.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.os.AsyncTask;
import android.os.Bundle;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRequestJSONListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

public abstract class MBaseActivity extends BaseActivity {

    /**
     * Shared by every Map-returning request, including requestDataNoProgressNew and
     * requestPostNew. Replacing it cancels the old task with interruption, so the old task's
     * onPostExecute does not run and its listener never hears back.
     */
    private AsyncTask<String, String, Map<String, Object>> taskMap;

    /**
     * Slot for JSON-returning requests only; it is separate from taskMap, so one JSON request and
     * one Map request can run at the same time.
     */
    private AsyncTask<String, String, String> taskStr;

    protected MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclass hooks run in the order initView, addEvent, initData, after the progress dialog
        // exists.
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        myProgressDialog = new MyProgressDialog(this);
        initView();
        addEvent();
        initData();
    }

    /**
     * 请求网络数据,默认有加载提示 ,返回Map数据
     *
     * @param map
     * @param onRequestListener
     */
    public void requestData(Map<String, Object> map,
                            OnRequestListener onRequestListener) {
        // The public wrappers differ only in the dialog flag and method: requestData and
        // requestDataNoProgress use method 1, while requestPost and requestPostNoProgress use
        // method 0.
        requestData(map, onRequestListener, true, 1);
    }

    /**
     * 请求网络数据,默认无加载提示 ,返回Map数据
     */
    public void requestPostNoProgress(Map<String, Object> map,
                                      OnRequestListener onRequestListener) {
        requestData(map, onRequestListener, false, 0);
    }

    /**
     * 请求网络数据,默认有加载提示 ,返回Map数据
     */
    public void requestPost(Map<String, Object> map,
                            OnRequestListener onRequestListener) {
        requestData(map, onRequestListener, true, 0);
    }

    /**
     * 请求网络数据,默认无加载提示 ,返回Map数据
     */
    public void requestDataNoProgressNew(Map<String, Object> map,
                                         final OnRequestListener onRequestListener) {
        // Same request as requestDataNoProgress (method 1, no dialog), but it never calls
        // stopProgress or doOnPostExecute, so it leaves any open dialog as it is.
        if (taskMap != null) {
            taskMap.cancel(true);
        }
        taskMap = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... par) {
                Map<String, Object> temp = null;
                try {
                    temp = JsonUtils.getMapForUrlWithDefaultHeader(
                            Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    // The exception message is turned into a map by
                    // ErrorToastUtils.errorString2map, and that map goes through the same
                    // errorCode check in onPostExecute.
                    temp = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return temp;
            }

            @Override
            protected void onPostExecute(Map<String, Object> jsonObject) {
                super.onPostExecute(jsonObject);
                // errorCode is stringified first, so both an Integer 0 and a String "0" count as
                // success.
                if ("0".equals(jsonObject.get("errorCode") + "")) {
                    if (onRequestListener != null) {
                        onRequestListener.onSuccess(jsonObject);
                    }
                } else {
                    ToastUtil.show(jsonObject.get("errorStr") + "");
                }
            }
        };
        taskMap.execute("");
    }

    /**
     * 请求网络数据,默认无加载提示 ,返回Map数据
     */
    public void requestDataNoProgress(Map<String, Object> map,
                                      OnRequestListener onRequestListener) {
        requestData(map, onRequestListener, false, 1);
    }

    /**
     * 请求网络数据,默认有加载提示 ,返回JSON数据
     */
    public void requestJSONData(Map<String, Object> map,
                                OnRequestJSONListener onRequestListener) {
        requestData(map, onRequestListener, true, 1);
    }

    /**
     * 请求网络数据,默认无加载提示 ,返回JSON数据
     */
    public void requestJSONDataNoProgress(Map<String, Object> map,
                                          OnRequestJSONListener onRequestListener) {
        requestData(map, onRequestListener, false, 1);
    }

    /**
     * 请求网络数据 ,返回Map数据
     */
    private void requestData(final Map<String, Object> map,
                             final OnRequestListener onRequestListener,
                             final boolean showProgress, final int method) {
        // Cancels whichever Map request is still running, including ones started by requestPostNew
        // or requestDataNoProgressNew.
        if (taskMap != null) {
            taskMap.cancel(true);
        }
        taskMap = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress)
                    showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... par) {
                Map<String, Object> temp = null;
                try {
                    temp = JsonUtils.getMapForUrlWithDefaultHeader(
                            Constant.APPURL, method, map, null);
                } catch (Exception e) {
                    temp = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return temp;
            }

            @Override
            protected void onPostExecute(Map<String, Object> jsonObject) {
                super.onPostExecute(jsonObject);
                // Example: requestPost uses method 0, so doOnPostExecute is skipped, while
                // requestData (method 1) runs it before the dialog closes and before the listener
                // sees the result.
                if (method != 0) {
                    doOnPostExecute();
                }
                stopProgress();
                // A missing errorCode becomes the text "null" and takes the toast branch, which
                // then shows errorStr stringified the same way.
                if ("0".equals(jsonObject.get("errorCode") + "")) {
                    if (onRequestListener != null) {
                        onRequestListener.onSuccess(jsonObject);
                    }
                } else {
                    ToastUtil.show(jsonObject.get("errorStr") + "");
                }
            }
        };
        taskMap.execute("");
    }

    /**
     * 以方式0请求网络数据,可选加载提示 ,返回Map数据
     */
    protected void requestPostNew(final Map<String, Object> map,
                                  final OnRequestListener onRequestListener, final boolean showProgress) {
        // Method 0 request with a caller-chosen dialog; like requestPost it skips doOnPostExecute,
        // and it always dismisses the dialog.
        if (taskMap != null) {
            taskMap.cancel(true);
        }
        taskMap = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress)
                    showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... par) {
                Map<String, Object> temp = null;
                try {
                    temp = JsonUtils.getMapForUrlWithDefaultHeader(
                            Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    temp = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return temp;
            }

            @Override
            protected void onPostExecute(Map<String, Object> jsonObject) {
                super.onPostExecute(jsonObject);
                stopProgress();
                if ("0".equals(jsonObject.get("errorCode") + "")) {
                    if (onRequestListener != null) {
                        onRequestListener.onSuccess(jsonObject);
                    }
                } else {
                    ToastUtil.show(jsonObject.get("errorStr") + "");
                }
            }
        };
        taskMap.execute("");
    }

    /**
     * 请求网络数据 ,返回JSON数据
     */
    private void requestData(final Map<String, Object> map,
                             final OnRequestJSONListener onRequestListener,
                             final boolean showProgress, final int method) {
        if (taskStr != null) {
            taskStr.cancel(true);
        }
        taskStr = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress)
                    showProgress();
            }

            @Override
            protected String doInBackground(String... par) {
                String temp = null;
                try {
                    temp = JsonUtils.getJsonForUrlWithDefaultHeader(
                            Constant.APPURL, method, map, null);
                } catch (Exception e) {
                    // On failure the exception message itself is returned in place of a response;
                    // text that is not valid JSON ends in the conversion-error toast in
                    // onPostExecute.
                    temp = e.getMessage();
                }
                return temp;
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                // Unlike the Map path, doOnPostExecute runs here for every method.
                doOnPostExecute();
                stopProgress();
                // The try also wraps the listener call: a missing errorCode (JSONObject.get
                // throws) or any exception thrown inside onSuccess shows the conversion-error
                // toast instead.
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject != null) {
                        if ("0".equals(jsonObject.get("errorCode") + "")) {
                            if (onRequestListener != null) {
                                onRequestListener.onSuccess(jsonObject);
                            }
                        } else {
                            ToastUtil.show(jsonObject.get("errorStr") + "");
                        }
                    } else {
                        ToastUtil.show("未请求到数据");
                    }
                } catch (Exception e) {
                    ToastUtil.show("json转换错误");
                }
            }
        };
        taskStr.execute("");
    }

    /**
     * Called after Map requests with method 1 and after every JSON request, always before the
     * dialog is dismissed and before the listener runs.
     */
    protected abstract void doOnPostExecute();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both tasks keeps their onPostExecute from reaching this destroyed activity,
        // its dialog or the listeners.
        if (taskStr != null)
            taskStr.cancel(true);
        if (taskMap != null)
            taskMap.cancel(true);
        stopProgress();
        // Clears the ImageLoader singleton's memory cache each time any activity built on this
        // class is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
        // Pairs with the addActivity call made in onCreate.
        ActivityManager.getInstance().finishActivity(this);
    }

    /**
     * All requests share this one dialog, so the first stopProgress from any finishing request
     * hides it even if another request is still running.
     */
    protected void showProgress() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog.show();
        }
    }

    @Override
    protected void showProgress(String str) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog.show();
        }
    }

    protected void stopProgress() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Called from onCreate here; subclasses that call it again elsewhere run it more than once.
     */
    public abstract void initView();

    public abstract void initData();

    public abstract void addEvent();
}
