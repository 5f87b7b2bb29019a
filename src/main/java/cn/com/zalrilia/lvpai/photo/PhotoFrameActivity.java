/*
 * Lets the user choose one frame image for a single photo and saves that choice to the server when
 * the user leaves through onBack. The photo map and the frame-set map arrive as serialized intent
 * extras. initData builds one thumbnail per frame, using each index as the thumbnail's view id. It
 * also preselects the frame that matches the first saved entry. selectedid holds the chosen index
 * and is shared by the click listener, onBack and the async callbacks. onBack compares that choice
 * with the saved entries to decide whether to finish, delete, add, or delete and then add.
 */
package cn.com.zalrilia.lvpai.photo;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PhotoFrameActivity extends BaseActivity implements View.OnClickListener {

	private MyTextView tvTitle;
	private ImageView imgPic;
	private ImageView imgAlbum;
	private LinearLayout albumsLayout;
	/**
	 * Entries already saved on the server for this photo; a successful delete sets it to null, so
	 * a later onBack sees nothing saved.
	 */
	private List<Map<String, Object>> photoMakeList;
	private Map<String, Object> photoMap;

	/**
	 * Frames from the frame set's "photoFrameIDsLocal"; each list index is also the view id of its
	 * thumbnail, which findViewById(selectedid) depends on.
	 */
	private List<Map<String, Object>> albums;
	private Map<String, Object> albumsMap;

	/**
	 * Index into albums of the chosen frame, or -1 for none; the chosen thumbnail is dimmed to
	 * alpha 90 and its image is shown in imgAlbum.
	 */
	private int selectedid = -1;
	/** True once the saved entries were deleted on the server while this screen stays open. */
	private boolean savedDeleted = false;

	/**
	 * Holds the most recent request; each new request replaces this reference without cancelling
	 * the old one.
	 */
	AsyncTask<String, String, Map<String, Object>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_frame);
		MyApplication.getInstance().addActivity(this);
		Definedtypes dtFrame = (Definedtypes) getIntent().getSerializableExtra(
				"frame");
		Definedtypes dtPhoto = (Definedtypes) getIntent().getSerializableExtra(
				"photo");
		// Both maps are required; if either is null the screen closes before any view is bound.
		if (dtFrame.getMap() == null || dtPhoto.getMap() == null) {
			finish();
			return;
		}
		this.photoMap = dtPhoto.getMap();
		this.albumsMap = dtFrame.getMap();

		initView();
		initData();
	}

	private void initView() {
		tvTitle = (MyTextView) findViewById(R.id.title);
		imgPic = (ImageView) findViewById(R.id.picture);
		imgAlbum = (ImageView) findViewById(R.id.album);
		albumsLayout = (LinearLayout) findViewById(R.id.albums);
	}

	@SuppressLint("NewApi")
	private void initData() {
		ImageLoader.getInstance().displayImage("" + photoMap.get("photoFullNail"), imgPic);
		albums = (List<Map<String, Object>>) albumsMap.get("photoFrameIDsLocal");
		for (int i = 0; i < albums.size(); i++) {
			View rowView = getLayoutInflater().inflate(R.layout.album_item,
					null);
			ImageView imgAlbum = (ImageView) rowView.findViewById(R.id.album);
			// Thumbnails get ids 0, 1, 2 and so on, matching their albums index, so selectedid can
			// be turned back into a view with findViewById.
			imgAlbum.setId(i);
			imgAlbum.setTag(i);
			imgAlbum.setOnClickListener(new ImageViewOnclickListener(imgAlbum,
					i));
			ImageLoader.getInstance().displayImage("" + albums.get(i).get("photo"), imgAlbum);
			albumsLayout.addView(rowView);
		}
		this.photoMakeList = (List<Map<String, Object>>) photoMap
				.get("photoMakeList");
		if (photoMakeList != null && photoMakeList.size() != 0) {
			for (int i = 0; i < albums.size(); i++) {

				// Only the first saved entry is compared, as text on both sides. If its
				// photoFrameID equals the id of albums[2], frame 2 is previewed, dimmed and
				// becomes selectedid 2.
				if (("" + photoMakeList.get(0).get("photoFrameID"))
						.equals("" + albums.get(i).get("id"))) {
					ImageLoader.getInstance().displayImage(
							"" + albums.get(i).get("photo"), imgAlbum);
					ImageView img = (ImageView) findViewById(i);
					img.setImageAlpha(90);
					selectedid = i;
				}
			}
		}
	}

	/**
	 * With nothing chosen and nothing saved, the screen simply finishes. With nothing chosen but
	 * entries saved, they are deleted. With a choice and nothing saved, it is added. With both,
	 * the saved entries are deleted and the choice is added, even when it is the same frame.
	 */
	public void onBack(View v) {
		if (selectedid == -1
				&& (photoMakeList == null || photoMakeList.size() == 0)) {
			// Reports OK after an earlier delete succeeded, for example when a delete-then-add
			// failed at the add step and selectedid was reset to -1.
			setResult(savedDeleted ? RESULT_OK : RESULT_CANCELED);
			finish();
		} else if (selectedid == -1 && photoMakeList.size() > 0) {
			doDelAlbum(false);
		} else if (selectedid != -1
				&& (photoMakeList == null || photoMakeList.size() == 0)) { // 添加相框
			doAddAlbum();
		} else if (selectedid != -1 && photoMakeList.size() > 0) {
			doDelAlbum(true);
		}
	}

	/**
	 * On errorCode "0" it finishes with RESULT_OK. Otherwise it shows errorStr, clears the
	 * preview, undims the thumbnail and resets selectedid, so the next onBack will not add again.
	 */
	private void doAddAlbum() {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photomake/add");
				map.put("orderdetailid", "" + photoMap.get("orderDetailID"));
				map.put("photoid", "" + photoMap.get("id"));
				map.put("photoalbumid", "" + albumsMap.get("id"));
				// selectedid is read on the background thread when the task runs, so it must still
				// index albums at that point.
				map.put("photoframeid",
						"" + albums.get(selectedid).get("id"));
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL,
							0, map, null);
				} catch (Exception e) {
					// The exception message becomes a result map that onPostExecute checks in the
					// same way as a server reply.
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Comparing as text accepts both a numeric 0 and the string "0"; a missing
				// errorCode becomes "null" and takes the error branch.
				if ("0".equals("" + result.get("errorCode"))) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(PhotoFrameActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
					imgAlbum.setImageBitmap(null);
					ImageView img = (ImageView) findViewById(selectedid);
					img.setImageAlpha(255);
					selectedid = -1;
				}
			};
		};
		task.execute("");
	}

	/**
	 * All saved entries are deleted in one request, with their ids joined by commas (ids 12 and 15
	 * give "12,15"). When update is true, a successful delete is followed by doAddAlbum.
	 */
	private void doDelAlbum(final boolean update) {

		final String[] idss = new String[photoMakeList.size()];

		for (int i = 0; i < photoMakeList.size(); i++) {
			idss[i] = "" + photoMakeList.get(i).get("id");
		}
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photomake/DeletePhotoMake");
				map.put("ids", StringUtils.join(idss, ","));
				map.put("orderdetailid", "" + photoMap.get("orderDetailID"));
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL,
							0, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if ("0".equals("" + result.get("errorCode"))) {
					// Clearing the list and setting savedDeleted keeps the local state in step
					// with the server, so a failed add after this can still return OK.
					photoMakeList = null;
					savedDeleted = true;
					if (update) {
						doAddAlbum();
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					// On failure no state changes, so pressing back again retries the same branch.
					Toast.makeText(PhotoFrameActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}
			};
		};
		task.execute("");

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	class ImageViewOnclickListener implements View.OnClickListener {

		ImageView view;
		int position;

		public ImageViewOnclickListener(ImageView view, int position) {
			this.view = view;
			this.position = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Tapping the chosen thumbnail deselects it. Tapping another one undims the previous
			// thumbnail through its index id and then selects the new one.
			if (position == selectedid) {
				imgAlbum.setImageDrawable(null);
				view.setImageAlpha(255);
				selectedid = -1;
			} else {
				if (selectedid != -1) {
					ImageView img = (ImageView) findViewById(selectedid);
					img.setImageAlpha(255);
				}
				ImageLoader.getInstance().displayImage("" + albums.get(position).get("photo"),
						imgAlbum);
				view.setImageAlpha(90);
				selectedid = position;
			}
		}

	}

}
