/*
 * Abstract base for plain activities that fixes the order of setup and teardown. onCreate records
 * the context, creates a progress dialog, registers the activity with AppManager, then calls
 * initView, addEvent and initData in that order, so the hooks can already use the dialog.
 * onDestroy calls cancelRequest before asking AppManager to finish and remove the activity.
 */
package com.sylatia.haoxilib.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sylatia.haoxilib.ui.MyProgressDialog;
import com.sylatia.haoxilib.utils.AppManager;

public abstract class BaseActivity extends Activity {

    protected Context mContext;

    protected MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 进度条
        progressDialog = new MyProgressDialog(getFragmentManager());
        AppManager.getInstance().addActivity(this);
        initView();
        addEvent();
        initData();
    }

    /**
     * 请求网络等待提示
     */
    protected void showProgress() {
        // This assumes onCreate has already run, since progressDialog is assigned only there.
        progressDialog.show();
    }

    protected void showProgress(String msg) {
        progressDialog.showWithTitle(msg);
    }

    /**
     * 请求网络完成，取消提示
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 用来取消网络请求，一般在Activity或Fragment结束时，保证不会造成请求结果反馈有误
     */
    protected abstract void cancelRequest();

    protected abstract void initView();

    protected abstract void addEvent();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        cancelRequest();
        // 结束Activity&从堆栈中移除
        AppManager.getInstance().finishActivity(this);
        super.onDestroy();
    }
}
