/*
 * Lets the user rate an order and write a comment with optional photos, then posts it to
 * orderdetail/update. onComment checks the rating and text, shows the progress dialog and calls
 * doUploadPic. With no photos this goes straight to doComment. Otherwise one token request per
 * photo is queued in RequestManager under this activity's toString key, and each successful upload
 * runs the next queued request until the last one calls doComment. The collected download URLs are
 * joined into the photos field. Any failure removes the queue and dismisses the dialog; a success
 * result sets RESULT_OK and finishes.
 */
package cn.com.zalrilia.lvpai.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.MBaseActivity;
import cn.com.zalrilia.lvpai.util.http.ICallBack;
import cn.com.zalrilia.lvpai.util.http.QiNiuManager;
import cn.com.zalrilia.lvpai.util.http.Request;
import cn.com.zalrilia.lvpai.util.http.RequestManager;
import cn.com.zalrilia.lvpai.util.http.SimpleCallBack;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.PhotoUploadView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends MBaseActivity implements PhotoUploadView.OnPhotoAddListener {
    private MyProgressDialog dg;
    private RatingBar bar;
    private EditText etContent;
    private String orderid;
    private String orderaction;
    private PhotoUploadView mPhotoUploadView;
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Download URLs in the order their upload tokens arrived; doComment joins them into the photos
     * parameter.
     */
    private ArrayList<String> picUrlCahce = new ArrayList<String>();

    @Override
    public void initView() {
        setContentView(R.layout.comment);
        dg = new MyProgressDialog(this);
        orderid = getIntent().getStringExtra("orderid");
        orderaction = getIntent().getStringExtra("orderaction");
        // finish() does not return, so the views below are still bound when an extra is missing.
        if (orderid == null || orderaction == null) {
            finish();
        }
        mPhotoUploadView = (PhotoUploadView) findViewById(R.id.mPhotoUploadView);
        bar = (RatingBar) findViewById(R.id.room_ratingbar);
        etContent = (EditText) findViewById(R.id.content);
        etContent.setTypeface(MyApplication.getInstanceTypeface());
        ((Button) findViewById(R.id.comment)).setTypeface(MyApplication.getInstanceTypeface());
    }

    @Override
    public void addEvent() {
        mPhotoUploadView.setOnPhotoAddListener(this);
    }

    @Override
    protected void doOnPostExecute() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onPhotoAdd() {
        // The only choice offered is the album, handled by PhotoUploadView.
        new AlertDialog.Builder(this).setTitle("选择图片").setPositiveButton("相册", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhotoUploadView.openPicFromTuKu(CommentActivity.this);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to PhotoUploadView first so a picked picture reaches its image list.
        mPhotoUploadView.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBack(View v) {
        finish();
    }

    private void doCommit() {

    }

    private void doUploadPic() {

        // Entries are file paths; each one becomes a File for hashing and uploading.
        final ArrayList<String> images = mPhotoUploadView.getImages();
        // Cleared on each attempt so a retry after a failure does not send URLs twice.
        picUrlCahce.clear();
        if (images.size() == 0) {
            doComment();
        } else {
            try {
                // One queued request per picture: fetch an upload token, upload, then run the next; the comment is sent after the last one
                for (int i = 0; i < images.size(); i++) {
                    final File file = new File(images.get(i));
                    Request reques = new Request();
                    reques.put("r", "qiniu/getUploadTokenForQiniu");
                    // The MD5 is computed while the queue is being built, so a missing file throws
                    // FileNotFoundException before anything runs and the catch drops the partly
                    // built queue.
                    reques.put("md5", QiNiuManager.getMd5ByFile(file));
                    reques.put("filesize", file.length());
                    reques.put("filetype", "jpg");
                    reques.setCallBack(new SimpleCallBack() {

                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            Map<String, Object> map = (Map<String, Object>) result.get("results");
                            String uploadToken = (String) map.get("uploadToken");
                            final String keySave = (String) map.get("SaveKey");
                            final String cloudpicUrl = (String) map.get("urlDownload");

                            // The URL is recorded as soon as the token arrives, before the upload
                            // finishes; if that upload fails the comment is never sent.
                            picUrlCahce.add(cloudpicUrl);

                            QiNiuManager.getInstance().uploadFile(file.getAbsolutePath(), keySave, uploadToken, new UpCompletionHandler() {

                                        @Override
                                        public void complete(String arg0, ResponseInfo arg1, JSONObject arg2) {
                                            if (!arg1.isOK()) {
                                                showToast("图片上传失败!");
                                                RequestManager.getInstance().removeQueue(CommentActivity.this.toString());
                                                dg.dismiss();
                                                return;
                                            }
                                            // Chains the uploads: each successful upload runs the
                                            // next queued token request, and the last one sends
                                            // the comment.
                                            if (RequestManager.getInstance().hasNextQueue(CommentActivity.this.toString())) {
                                                RequestManager.getInstance().executeNext(CommentActivity.this.toString());
                                            } else {
                                                doComment();
                                            }
                                        }
                                    }, null);
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            handlerException(exception);
                            RequestManager.getInstance().removeQueue(
                                    CommentActivity.this.toString());
                            dg.dismiss();
                        }
                    });
                    RequestManager.getInstance().addQueue(this.toString(),
                            reques);
                }
                // Starts the queue; the upload callback moves it on with executeNext.
                RequestManager.getInstance()
                        .executeQueue(this.toString());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("文件不存在!");
                RequestManager.getInstance().removeQueue(this.toString());
                dg.dismiss();
            }
        }
    }

    private void doComment() {
        // doComment checks again because it is also reached from the upload callback, not only
        // from onComment.
        if (bar.getRating() == 0) {
            showToast("请轻按或滑动星形来评分！");
            return;
        }
        if (("" + etContent.getText()).length() == 0) {
            showToast("请输入评论内容吧！");
            etContent.requestFocus();
            return;
        }
        // Commas go only between entries: ["a","b","c"] gives "a,b,c", a single URL stays as is,
        // and an empty list leaves "" so photos is omitted.
        String picUrl = "";
        if (picUrlCahce.size() > 0) {
            for (int i = 0; i < picUrlCahce.size(); i++) {
                if (i != picUrlCahce.size() - 1) {
                    picUrl = picUrl + picUrlCahce.get(i) + ",";
                } else {
                    picUrl = picUrl + picUrlCahce.get(i);
                }
            }
        }

        Request request = new Request();
        request.put("r", "orderdetail/update");
        request.put("id", orderid);
        request.put("orderaction", orderaction);
        // The int cast drops half stars: a rating of 3.5 is sent as 3.
        request.put("commentrate", (int) bar.getRating());
        request.put("commentcontent", "" + etContent.getText());
        if (!TextUtils.isEmpty(picUrl)) {
            request.put("photos", picUrl);
        }
        request.setCallBack(new ICallBack() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                // RESULT_OK is returned only when errorCode is "0".
                if ("0".equals("" + result.get("errorCode"))) {
                    showToast("评价成功!");
                    dg.dismiss();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast("评价失败!");
                    dg.dismiss();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // Network errors go to the base class handler; the activity stays open so the user
                // can retry.
                handlerException(exception);
                dg.dismiss();
            }
        });
        request.execute();
    }

    public void onComment(View v) {
        // The checks run before the dialog is shown so a rejected comment never shows the progress
        // dialog.
        if (bar.getRating() == 0) {
            showToast("请轻按或滑动星形来评分！");
            return;
        }
        if (("" + etContent.getText()).length() == 0) {
            showToast("请输入评论内容吧！");
            etContent.requestFocus();
            return;
        }
        dg.show();
        doUploadPic();
    }
}
