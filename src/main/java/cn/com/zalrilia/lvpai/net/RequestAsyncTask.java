/*
 * Runs one blocking request to Constant.APPURL on a background thread and hands the raw reply text
 * to the subclass. onPreExecute shows a MyProgressDialog unless setShowProgress(false) was called
 * before execute. doInBackground calls JsonUtils with the stored method and params. onPostExecute
 * closes the dialog and then calls onSuccess.
 */
package cn.com.zalrilia.lvpai.net;

import android.app.Activity;
import android.os.AsyncTask;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;

import java.util.Map;

public abstract class RequestAsyncTask extends AsyncTask<String, Void, String> {

    private boolean showProgress = true;
    private Activity mActivity;
    private MyProgressDialog myProgressDialog;
    private Map<String, Object> params;
    private int method;

    public RequestAsyncTask(Activity activity, Map<String, Object> params, int method) {
        super();
        this.mActivity = activity;
        this.params = params;
        this.method = method;
    }

    /**
     * Must be called before execute, because onPreExecute reads this flag.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * One dialog per task, created on first use with the task's Activity.
     */
    protected void showProgress() {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(mActivity);
        }
        myProgressDialog.show();
    }

    protected void stopProgress() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            showProgress();
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        try {
            result = JsonUtils.getJsonForUrlWithDefaultHeader(Constant.APPURL, method, params, null);
        } catch (Exception e) {
            // A failure is not reported separately: the exception message takes the place of the
            // body. onSuccess therefore gets reply text, an error message or null.
            result = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog is closed before onSuccess runs, so the subclass works with the screen free
        // of it.
        stopProgress();
        onSuccess(result);
    }

    /**
     * Runs on the UI thread with whatever doInBackground returned, and it is called on failure as
     * well.
     */
    public abstract void onSuccess(String result);

}
