/*
 * Lets the user rate an order, write a comment and attach photos, then submits them in one order
 * update. Tapping the comment button checks the rating and text, shows the progress dialog and
 * starts doUploadPic. For each chosen photo, doUploadPic queues an upload-token request under this
 * activity's toString() key. Each finished upload runs the next queued request, and after the last
 * one doComment posts the order update with the collected download URLs. Any failure removes the
 * whole queue and dismisses the dialog. picUrlCahce and dg are shared by these steps.
 */
package cn.com.zalrilia.lvpai.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.PhotoUploadView;
import cn.com.zalrilia.lvpai.http.ICallBack;
import cn.com.zalrilia.lvpai.http.QiNiuManager;
import cn.com.zalrilia.lvpai.http.Request;
import cn.com.zalrilia.lvpai.http.RequestManager;
import cn.com.zalrilia.lvpai.http.SimpleCallBack;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 订单评论
 *
 */
public class CommentActivity extends BaseActivity implements PhotoUploadView.OnPhotoAddListener {
	
	private PhotoUploadView mPhotoUploadView;
	private RatingBar bar;
	private EditText etContent;
	
	private AsyncTask<String, String, Map<String, Object>> task;
	private MyProgressDialog dg;
	
	private String orderid;
	private String orderaction;
	
	/**
	 * Download URLs from the token replies, joined in doComment. It is cleared at the start of
	 * every upload pass, so a retry after a failure starts empty.
	 */
	private ArrayList<String> picUrlCahce = new ArrayList<String>();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);

		orderid = this.getIntent().getStringExtra("orderid");
		orderaction = this.getIntent().getStringExtra("orderaction");
		// Both extras are sent with the update request in doComment, so without either of them the
		// screen is closed.
		if (orderid == null || orderaction == null) {
			finish();
		}
		initView();
		initData();
	}
	
	
	private void initView() {
		mPhotoUploadView = (PhotoUploadView) this.findViewById(R.id.mPhotoUploadView);
		bar = (RatingBar)findViewById(R.id.room_ratingbar);
		etContent = (EditText)findViewById(R.id.content);
		etContent.setTypeface(MyApplication.getInstanceTypeface());
		Button comment = (Button)findViewById(R.id.comment);
		comment.setTypeface(MyApplication.getInstanceTypeface());
		mPhotoUploadView.setOnPhotoAddListener(this);
	}
	
	private void initData() {
	}
	
	private void doCommit(){
	}
	
	
	 //****************上传照片********************
	@Override
		public void onPhotoAdd() {
			new AlertDialog.Builder(this)
			.setTitle("选择图片")
			.setPositiveButton("相册", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPhotoUploadView.openPicFromTuKu(CommentActivity.this);
				}
			}).show();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Passes the picker result to the photo view, which turns a picked image into a
			// thumbnail that getImages later returns.
			mPhotoUploadView.onActivityResult(this, requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	//********************上传照片********************
	public void onBack(View v){
		finish();
	}
	
	private void doUploadPic(){
		final ArrayList<String> paths= mPhotoUploadView.getImages();
		picUrlCahce.clear();
		// With no photos there are no token requests, so the comment is posted at once.
		if (paths.size() == 0) {

			doComment();
		}else{
			try {
				for (int i = 0; i < paths.size(); i++) {
					// The file is final so that both the token callback and the upload callback
					// below can reach it.
					final File file = new File(paths.get(i));
					Request rq = new Request();
					rq.put("r", "qiniu/getUploadTokenForQiniu");
					// getMd5ByFile can throw FileNotFoundException, which stops the loop and is
					// handled in the catch below.
					rq.put("md5",QiNiuManager.getMd5ByFile(file));
					rq.put("filesize", file.length());
					rq.put("filetype", "jpg");
					rq.setCallBack(new SimpleCallBack() {

						@SuppressWarnings({ "unchecked", "hiding" })
						@Override
						public void onSuccess(Map<String, Object> result) {
							Map<String, Object> results = (Map<String, Object>) result
									.get("results");
							final String token = (String) results
									.get("uploadToken");
							final String key = (String) results.get("SaveKey");
							final String cloudpicUrl = (String) results
									.get("urlDownload");
							// The URL is recorded when the token arrives, before the file itself
							// has been uploaded.
							picUrlCahce.add(cloudpicUrl);
							QiNiuManager.getInstance().uploadFile(file.getAbsolutePath(), key, token, new UpCompletionHandler() {

								@Override
								public void complete(String arg0,
										ResponseInfo info, JSONObject arg2) {
											// The queue key is this activity's toString(), the
											// same key used at addQueue, so this drops every photo
											// not yet started.
											if (info == null || !info.isOK()) {
												RequestManager.getInstance().removeQueue(CommentActivity.this.toString());
												showToast("图片上传失败!");
												dg.dismiss();
												return;
											}
											// Continues the chain one request at a time; only the
											// last completed upload reaches doComment.
											if(RequestManager.getInstance().hasNextQueue(CommentActivity.this.toString())){
												
												RequestManager.getInstance().executeNext(CommentActivity.this.toString());
											}else{
												//表示已栓都执行完成
												doComment();
											}
										}
									}, null);
						}

						@Override
						public void onFailure(Exception exception) {
							
							CommentActivity.this.handlerException(exception);
							
							//当出现一个异常的时候就立刻停止剩余的所有上传任务
							RequestManager.getInstance().removeQueue(CommentActivity.this.toString());
							
							dg.dismiss();
						}
						
					});
					// toString() here is the activity's, matching CommentActivity.this.toString()
					// in the callbacks.
					RequestManager.getInstance().addQueue(toString(), rq);
				}
				// Starts only after every photo is queued. A missing file throws earlier, so the
				// catch removes the queue before anything runs.
				RequestManager.getInstance().executeQueue(toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				showToast("文件不存在!");
				RequestManager.getInstance().removeQueue(toString());
				dg.dismiss();
			}
			
		}
	}
	
	/**
	 * 提交评论
	 */
	private void doComment(){
		// The checks repeat those in onComment because this method is also reached from the end of
		// the upload chain.
		if (bar.getRating() == 0) {
			showToast("请轻按或滑动星形来评分！");
		} else if (("" + etContent.getText()).length() == 0) {
			showToast("请输入评论内容吧！");
			etContent.requestFocus();
		} else {
			String picUrl = "";
			if(picUrlCahce.size() > 0){
				// A comma goes between items only. URLs a, b, c give "a,b,c"; a single URL a gives
				// "a".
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
			// The float rating is truncated, so 4.5 becomes 4.
			request.put("commentrate", (int) bar.getRating());
			request.put("commentcontent", etContent.getText() + "");
			// The photos parameter is left out when no URL was collected.
			if (!TextUtils.isEmpty(picUrl)) {
				request.put("photos", picUrl);
			}
			request.setCallBack(new ICallBack() {

				@Override
				public void onSuccess(Map<String, Object> result) {

					// errorCode is turned into a string, so both an integer 0 and the text "0"
					// count as success.
					if ("0".equals("" + result.get("errorCode"))) {
						// -1 is Activity.RESULT_OK, which tells the caller the comment was saved.
						CommentActivity.this.setResult(-1);
						showToast("评价成功!");
						dg.dismiss();
						finish();

					} else {
						showToast("评价失败!");
						dg.dismiss();
					}
				}

				@Override
				public void onFailure(Exception exception) {
					CommentActivity.this.handlerException(exception);
					dg.dismiss();
					
				}
			});
			request.execute();

		}
	}
	/**
	 * 评论
	 * @param v
	 */
	public void onComment(View v) {		
		// A rating of 0 means no star was chosen. Validating here keeps the dialog hidden and no
		// uploads start when input is incomplete.
		if (bar.getRating() == 0) {
			showToast("请轻按或滑动星形来评分！");
		} else if (("" + etContent.getText()).length() == 0) {
			showToast("请输入评论内容吧！");
			etContent.requestFocus();
		} else {
			dg.show();
			doUploadPic();
		}
	}

}
