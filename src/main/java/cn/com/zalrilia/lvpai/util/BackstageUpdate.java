/*
 * Downloads a file over HTTP behind a progress dialog, in one of two modes chosen by the
 * constructor. The three-argument constructor sets up an app update. The package is written to a
 * temporary _laoding file, renamed to its final name when the stream ends, and handed to the
 * system installer only if its package name and signatures match the running app. The
 * five-argument constructor sets up a named file download that writes straight to its target and
 * reports the path through OnDownLoadListener. In both modes checkUpdateInfo opens the dialog and
 * starts a worker thread, which reports progress, completion and failure through Handlers.
 */
package cn.com.zalrilia.lvpai.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

/**
 * 程序后台更新：下载新版本安装包并安装
 */
public class BackstageUpdate {

    private ConnectivityManager manager;
    // 下载地址
    private String apkUrl;
    private int proid;
    private OnDownLoadListener onDownLoadListener;
    private String pdfname;


    private Context mContext;
    // 提示语
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";

    /**
     * Network state is read once, in the constructor, so checkUpdateInfo reflects connectivity at
     * construction time rather than at the call.
     */
    private NetworkInfo info;

    /**
     * Static, like saveFileName, so each constructor call overwrites it for every instance; verid
     * is set only by the update constructor and appears in the dialog title.
     */
    private static String verid;
    /* 下载包安装路径 */
    @SuppressLint("SdCardPath")
    private static final String savePath = android.os.Environment.getExternalStorageDirectory() + "/lvpai/";

    private static String saveFileName;
    /* 进度条与通知ui刷新的handler和msg常量 */
    private ProgressBar mProgress;

    /**
     * Message codes used by both Handlers: DOWN_UPDATE pushes progress to the bar, and DOWN_OVER
     * finishes the download.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    private int progress;

    private Thread downLoadThread;

    /**
     * Set by the dialog's cancel button and read by the download loop after each chunk is written;
     * nothing in this class sets it back to false.
     */
    private boolean interceptFlag = false;

    // 是否强制更新
    private boolean isMust;
    MaterialDialog materialDialog;
    private TextView tvPercent;

    public BackstageUpdate(Context context, String versionID, String url) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = manager.getActiveNetworkInfo();
        mContext = context;
        apkUrl = url;
        verid = versionID;
        // E.g. versionID X gives savePath + haoxilvpai.X.apk, so each version has its own file,
        // and downloadApk reuses a completed download of the same version.
        saveFileName = savePath + "haoxilvpai." + versionID + ".apk";
    }

    public interface OnDownLoadListener {
        void onComplete(String result);

        void onFail();

    }

    public BackstageUpdate(Context context, String url, String name, int proid, OnDownLoadListener onDownLoadListener) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = manager.getActiveNetworkInfo();
        mContext = context;
        apkUrl = url;
        this.onDownLoadListener = onDownLoadListener;
        pdfname = name;
        this.proid = proid;
        Date date = new Date();
        String suffix = url.substring(url.lastIndexOf("."));

        // The file keeps the caller's name unchanged inside savePath.
        saveFileName = savePath + pdfname;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    /**
     * 有网络时开始下载更新，否则提示没有网络
     */
    public void checkUpdateInfo(boolean isMust) {
        this.isMust = isMust;
        // A null active network means no connection: only a toast is shown and nothing is
        // downloaded.
        if (info != null) {
            showNoticeDialog(isMust);
        } else {
            Toast.makeText(mContext, "您现在没有网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void showNoticeDialog(boolean isMust) {
        // Goes straight to the download dialog; isMust does not change this path.
        showDownloadDialog();
    }

    private void showDownloadDialog() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_project_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.mprogressbar);
        tvPercent = (TextView) v.findViewById(R.id.tvPercent);
        materialDialog = UIHelper.showMaterialDialog(mContext, "新版本" + verid + " 下载中...", v);
        // The positive button acts as cancel: it closes the dialog and raises interceptFlag, which
        // stops the worker after its current chunk.
        materialDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                interceptFlag = true;
            }
        }, "取消");
        materialDialog.show();
        // Only the five-argument constructor sets pdfname, so its presence selects the plain file
        // download; otherwise the update path runs.
        if (pdfname != null) {
            doloadingfile();
        } else {
            downloadApk();
        }
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                if (!apkUrl.startsWith("http://") && !apkUrl.startsWith("https://")) {
                    apkUrl = "http://" + apkUrl;
                }
                URL url = new URL(apkUrl);

                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                // Bytes go to a name with a _laoding suffix and are renamed to saveFileName only
                // at end of stream, so isExist does not see a half-written package. A cancelled
                // run leaves only the suffixed file, and the next attempt downloads again.
                String apkLoading = saveFileName + "_laoding";
                String apkFile = saveFileName;
                File ApkLoading = new File(apkLoading);
                File ApkFile = new File(apkFile);
                fos = new FileOutputStream(ApkLoading);

                int count = 0;
                byte[] buf = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Percentage of getContentLength: with a length of 2048, the first 1024-byte
                    // read gives (1024/2048)*100 = 50.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream, which ends the loop with the rename and a
                    // DOWN_OVER message.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        ApkLoading.renameTo(ApkFile);
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);// 点击取消就停止下载.

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                reportFail();
            } catch (IOException e) {
                e.printStackTrace();
                reportFail();
            } finally {
                // Closes both streams whether the loop finished, was cancelled or threw.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Runnable mdownloadfile = new Runnable() {
        @Override
        public void run() {
            try {
                if (!apkUrl.startsWith("http://") && !apkUrl.startsWith("https://")) {
                    apkUrl = "http://" + apkUrl;
                }
                URL url = new URL(apkUrl);

                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                // Unlike the update path, this writes directly to the final name, with no
                // temporary file.
                File downloadfile = new File(saveFileName);

                FileOutputStream fos = new FileOutputStream(downloadfile);

                int count = 0;
                byte[] buf = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandlerFile.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0) {
                        // 下载完成
                        mHandlerFile.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);// 点击取消就停止下载.

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                reportFail();
            } catch (IOException e) {
                e.printStackTrace();
                reportFail();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                    }
                    break;
                case DOWN_OVER:
                    // Completion goes back into downloadApk, which now finds the renamed file and
                    // moves on to installApk.
                    downloadApk();
                    break;
                default:
                    break;
            }
        }

        ;
    };


    private Handler mHandlerFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                        // Unlike mHandler, this Handler also writes the percentage text.
                        tvPercent.setText(progress + "%");
                    }
                    break;
                case DOWN_OVER:
                    mProgress.setProgress(100);
                    tvPercent.setText("100%");
                    ToastUtil.show(pdfname + " 下载完毕，请查看");
                    if (onDownLoadListener != null) {
                        // The listener receives the full saved path: savePath plus the caller's
                        // name.
                        onDownLoadListener.onComplete(saveFileName);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void downloadApk() {
        // A package already saved for this version is installed directly instead of being
        // downloaded again.
        if (isExist()) {
            installApk();
        } else {
            downLoadThread = new Thread(mdownApkRunnable);
            downLoadThread.start();
        }

    }

    private void doloadingfile() {
        downLoadThread = new Thread(mdownloadfile);
        downLoadThread.start();
    }

    private void reportFail() {
        // Failures are caught on the worker thread, so the dialog, toast and listener call are
        // posted to mHandler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (materialDialog != null) {
                    materialDialog.dismiss();
                }
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                if (onDownLoadListener != null) {
                    onDownLoadListener.onFail();
                }
            }
        });
    }


    private boolean isExist() {
        String apkFile = saveFileName;
        File ApkFile = new File(apkFile);
        if (ApkFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 删除更新文件
     */
    public void delApk() {
        // Removes only the completed package; a leftover _laoding file is not touched.
        if (isExist()) {
            String apkFile = saveFileName;
            File ApkFile = new File(apkFile);
            ApkFile.delete();
        }
    }


    /**
     * Reads the signatures stored in the archive and compares them with those of the installed
     * app. Returns false when the archive cannot be parsed or has no signatures, when its package
     * name differs from this app's, when the two signature arrays differ element by element, or
     * when this app's own package info is not found.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk() {
        File apkfile = new File(saveFileName);
        if (apkfile.exists()) {
            // A package that fails the check is deleted and not offered for install, so a later
            // call downloads it again.
            if (!isSignedLikeThisApp(apkfile)) {
                apkfile.delete();
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(i);
        }
    }

}
