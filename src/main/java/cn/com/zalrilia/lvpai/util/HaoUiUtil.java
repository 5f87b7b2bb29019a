/*
 * Launches the album picker activity for single or multiple image choice, and stores the request
 * code and result callback in static fields that the two getters expose. Both openers first check
 * for an SD card. When there is none, they only show a toast and leave the stored code and
 * callback as they were. The static state holds one pending request at a time, so a second open
 * call replaces the first one's code and callback. A separate helper deletes the cropped-photo
 * cache folder on a background thread.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.HuImage;
import cn.com.zalrilia.lvpai.global.Config;
import cn.com.zalrilia.lvpai.ui.commonactivity.HuAlbumActivity;

import java.util.ArrayList;

/**
 * 相册处理工具类
 *
 */
public class HaoUiUtil {

    /**
     * Receives the outcome of an album request, tagged with the request code it was opened with; a
     * failure carries a text event instead of an image list.
     */
    public interface OnHandleResultCallBack {

        public void onSuccess(int requestCode, ArrayList<HuImage> rsList);

        public void onFail(int requestCode, String strEvent);
    }

    /**
     * Static, so shared by every caller: each successful open call overwrites these, and a failed
     * SD card check does not touch them.
     */
    private static int mRequestCode;
    private static OnHandleResultCallBack mCallBack;

    public static OnHandleResultCallBack getmCallBack() {
        return mCallBack;
    }

    public static int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 打开相册-单选图片
     *
     * @param activity
     * @param requestCode 请求code
     */
    public static void openAblumSingle(Activity activity, int requestCode, OnHandleResultCallBack callBack) {
        if (!UIHelper.existSDCard()) {
            Toast.makeText(activity, R.string.empty_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            mRequestCode = requestCode;
            mCallBack = callBack;
            Intent intent = new Intent(activity, HuAlbumActivity.class);
            intent.setAction(Config.ACTION_TYPE_SINGLE_CHOOSE);
            // Single choice sends the same MAX_SIZE key that the multi-select opener uses, fixed
            // at one.
            intent.putExtra("MAX_SIZE", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开相册-多选图片
     *
     * @param activity
     * @param requestCode 请求code
     * @param maxSize     最多可以选择图片的数量
     * @param lastSize    选中的图片
     * @param photoList   已选中的图片路径
     * @param callBack    回调
     */
    public static void openAblumMulti(Activity activity, int requestCode, int maxSize, int lastSize,
                                      ArrayList<String> photoList, OnHandleResultCallBack callBack) {
        if (!UIHelper.existSDCard()) {
            Toast.makeText(activity, R.string.empty_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            mRequestCode = requestCode;
            mCallBack = callBack;
            Intent intent = new Intent(activity, HuAlbumActivity.class);
            // Multi-select passes the limit, the count already chosen and the already selected
            // paths, so the picker receives the existing selection as its starting state.
            intent.setAction(Config.ACTION_TYPE_MULTI_EDIT);
            intent.putExtra("MAX_SIZE", maxSize);
            intent.putExtra("LAST_SIZE", lastSize);
            intent.putStringArrayListExtra("SELECTED_IMAGE_PATHS", photoList);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 清除剪切图片缓存文件
     */
    public static void cleanCacheFile() {
        // The folder is checked here and then fetched again inside the thread, not captured once.
        if (Config.getEditPhotoCacheFolder() != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Deletion runs on a new thread so file I/O stays off the caller's thread;
                        // any exception is only printed, so the caller gets no sign of failure.
                        FileUtil.deleteDirectory(Config.getEditPhotoCacheFolder().getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
