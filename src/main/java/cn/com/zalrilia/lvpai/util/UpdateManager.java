/*
 * Fetches the server's version record on a background AsyncTask and, from its type code, shows a
 * plain notice, an optional or forced update dialog, or a dialog that closes the activity.
 * checkUpdate must run first, because its onPostExecute builds mUpdate, which onFinshCheck,
 * haveNew, showUpdateInfo and downloadApk all read. The isShow flag separates a user-started check
 * from a silent one: it gates the progress dialog, the notice and the already-latest toast, while
 * the update and close prompts appear either way. Choosing update hands .apk URLs to
 * BackstageUpdate and opens any other URL through UIHelper.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.bean.AppVersion;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统检查管理
 */
public class UpdateManager {

    private boolean isShow = false;
    private Context mContext;
    /**
     * activity hosts the progress dialog, the error toast, the web launch and finish(), while
     * mContext is used for the MaterialDialog and ToastUtil calls.
     */
    private Activity activity;
    private AppVersion mUpdate;
    private MyProgressDialog _waitDialog;
    private AsyncTask<String, String, Map<String, Object>> task;
    private String TAG_VERSION = "Setting_VERSION";

    public UpdateManager(Activity activity,Context context, boolean isShow){
        this.activity = activity;
        mContext = context;
        this.isShow = isShow;
    }

    //是否有新版本
    public boolean haveNew() {
        // Before any check has completed, the answer is no new version.
        if (mUpdate == null) return false;
        boolean result = false;
        MyApplication.getInstance().getVersionCode();
        String curVersionName = MyApplication.getInstance().getVersionName();
            // An empty server version counts as newer. Otherwise both names are compared as
            // doubles, e.g. current 1.2 against server 1.3 gives 1.2 < 1.3, so true.
            if (!StringUtils.isEmpty(mUpdate.getVersions())) {
                double curr = StringUtils.toDouble(curVersionName);
                double upver = StringUtils.toDouble(mUpdate.getVersions());
                if (curr < upver)
                    result = true;
            } else
                result = true;
        return result;
    }

    /**
     * 检查软件更新
     */
    public void checkUpdate() {
        // Each call builds and runs a fresh task, and the field keeps only the latest one.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(isShow){
                    showCheckDialog();
                }
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", "system/versions");
                Map<String, Object> results;
                try {
                    results = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,1, map,null);
                } catch (Exception e) {
                    // A thrown exception is turned into an error-shaped map built from its
                    // message, so onPostExecute handles network failures and server errors on the
                    // same path.
                    results = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return results;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                hideCheckDialog();

                // errorCode is compared as text, so an Integer 0 and the string "0" both pass. Any
                // other value, or a missing key, shows errorStr in a toast instead.
                if ("0".equals(result.get("errorCode") + "")) {
                    Map<String, Object> map = (Map<String, Object>) result.get("results");
                    // The results map becomes the AppVersion that every later step reads.
                    mUpdate = new AppVersion(map);
                    onFinshCheck();
                } else {
                    Toast.makeText(activity, result.get("errorStr")+"", Toast.LENGTH_SHORT).show();
                }

            }
        };
        task.execute("");
    }

    private void onFinshCheck(){
        String type = mUpdate.getType();
        // An empty type, or any code other than 0, 1, 2 and 9, ends the check with nothing shown.
        if(StringUtils.isEmpty(type)){
            return;
        }

        //通知
        if(type.equals("0")){
            // The notice appears only on a user-started check, and only when there is text to
            // show.
            if(isShow && !StringUtils.isEmpty(mUpdate.getDescription())){
                final MaterialDialog mMaterialDialog = UIHelper.getMaterialDialog(mContext, "提示", mUpdate.getDescription());
                mMaterialDialog.setNegativeButton(null).setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                }, "确定");
                mMaterialDialog.show();
            }
        }
        //升级
        else if(type.equals("1")){
            // For types 1 and 2 the dialog appears only when haveNew finds a newer version. A
            // silent check that finds none shows nothing.
            if(haveNew()){
                showUpdateInfo(false);
            }else if(isShow){
                showLatestDialog();
            }
        }
        //强制升级
        else if(type.equals("2")){
            if(haveNew()){
                showUpdateInfo(true);
            }else if(isShow){
                showLatestDialog();
            }
        }
        //关闭应用
        else if(type.equals("9")){
            // Unlike the notice, this close prompt ignores isShow. With no description, nothing is
            // shown and the app keeps running.
            if(!StringUtils.isEmpty(mUpdate.getDescription())){
                MaterialDialog mMaterialDialog = MaterialDialog.getmInstance(mContext);
                // A null from getmInstance skips the prompt without any message.
                if(mMaterialDialog != null){
                    mMaterialDialog.setTitle("版本提示").setMessage(mUpdate.getDescription()).setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This finishes only the activity given to the constructor.
                            activity.finish();
                        }
                    }, "立即关闭");
                    mMaterialDialog.setCanceledAble(false);
                    mMaterialDialog.show();
                }
            }
        }
    }

    private void showCheckDialog() {
        // The progress dialog is created and titled once. Later checks reuse it and only call
        // show().
        if(_waitDialog == null){
            _waitDialog = new MyProgressDialog(activity);
            _waitDialog.showWithTitle("正在获取新版本信息...");
        }
        _waitDialog.show();
    }

    private void hideCheckDialog() {
        if(_waitDialog != null){
            _waitDialog.dismiss();
        }
    }

    /**
     * 新版本更新提示
     */
    private void showUpdateInfo(boolean isMust) {
        if(mUpdate != null){
            MaterialDialog mMaterialDialog = MaterialDialog.getmInstance(mContext);
            if(mMaterialDialog != null){
                final MaterialDialog finalMMaterialDialog = mMaterialDialog;
                // The button dismisses first, then routes by URL. Any URL containing .apk
                // anywhere, even in its query, is downloaded through BackstageUpdate. Other
                // non-empty URLs go to UIHelper.startSystemWebUrl, and an empty one only shows a
                // toast.
                mMaterialDialog.setTitle("版本提示").setMessage(mUpdate.getDescription()).setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalMMaterialDialog.dismiss();
                        String url = mUpdate.getUrl();
                        if(!StringUtils.isEmpty(url)){
                            if(url.contains(".apk")){
                                downloadApk();
                            }else{
                                UIHelper.startSystemWebUrl(activity, url);
                            }
                        }else{
                            ToastUtil.show(activity,"版本升级服务地址为空");
                        }
                    }
                }, "立即更新");
                // Only an optional update gets a cancel button. A forced update clears the
                // negative button, leaving 立即更新 as the only choice.
                if(!isMust){
                    mMaterialDialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalMMaterialDialog.dismiss();
                        }
                    }, "取消");
                }else{
                    mMaterialDialog.setNegativeButton(null);
                }
                mMaterialDialog.setCanceledOnTouchOutside(false);
                mMaterialDialog.setCanceledAble(false);
                mMaterialDialog.show();
            }
        }
    }

    /**
     * 已经是最新版本提示
     */
    private void showLatestDialog() {
        ToastUtil.show(mContext,"当前已经是最新版本");
    }

    /**
     * 获取新版本信息错误提示
     */
    private void showFaileDialog() {
        DialogHelper.getMessageDialog(mContext, "网络异常，无法获取新版本信息").show();
    }

    /**
     * 下载更新
     */
    private void downloadApk() {
        // Version, URL and description are passed on as strings, and checkUpdateInfo(true) starts
        // the BackstageUpdate flow.
        BackstageUpdate mUpdateManager = new BackstageUpdate(mContext, mUpdate.getVersions()+"", mUpdate.getUrl()+"");
        mUpdateManager.setUpdateMsg(mUpdate.getDescription()+"");
        mUpdateManager.checkUpdateInfo(true);
    }
}
