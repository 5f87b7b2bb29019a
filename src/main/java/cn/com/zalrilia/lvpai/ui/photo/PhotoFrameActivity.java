/*
 * Lets the user pick one frame for a photo and saves that choice to the server when leaving the
 * screen. onCreate takes the photo and frame-album maps from serialized intent extras, shows the
 * photo and adds one thumbnail per frame; a frame already saved for the photo starts out selected.
 * Tapping thumbnails changes selectedid, dims the chosen one and shows it in the preview. onBack
 * compares selectedid with the saved entries in photoMakeList, then finishes, deletes the saved
 * entries, adds the new frame, or deletes and then adds. Each server call runs in its own
 * AsyncTask, stored in task.
 */
package cn.com.zalrilia.lvpai.ui.photo;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 照片翻模选择
 */
public class PhotoFrameActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView imgPic;
	private ImageView imgAlbum;
	private LinearLayout albumsLayout;
	private Map<String,Object> albumsMap;
	private Map<String,Object> photoMap;
	private List<Map<String,Object>> albums;
	private List<Map<String,Object>> photoMakeList;
	/**
	 * Index into albums of the chosen frame, or -1 when none is chosen; the same index is also the
	 * view id of that frame's thumbnail.
	 */
	private int selectedid = -1;
	/** True once the saved entries were deleted on the server while this screen stays open. */
	private boolean savedDeleted = false;
	AsyncTask<String, String, Map<String, Object>> task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_frame);
		ActivityManager.getInstance().addActivity(this);
		
		Definedtypes frame = (Definedtypes) getIntent().getSerializableExtra("frame");
		Definedtypes photo = (Definedtypes) getIntent().getSerializableExtra("photo");
		// Leaves at once when either extra carries no map, since everything below reads from both
		// maps.
		if(frame.getMap() == null || photo.getMap() == null){
			finish();
			return;
		}
		photoMap = photo.getMap();
		albumsMap = frame.getMap();
		
		
		// 初始化标题
		initHeader(this, R.string.title_select_photograph);
		// 初始化组件
		initView();
		// 初始化数据
		initData();
	}
	
	private void initView() {
		imgPic = (ImageView) findViewById(R.id.picture);
		imgAlbum = (ImageView) findViewById(R.id.album);
		albumsLayout = (LinearLayout) findViewById(R.id.albums);
	}
	
	@SuppressLint("NewApi")
	private void initData() {
		// 显示照片
		ImageLoader.getInstance().displayImage(""+photoMap.get("photoFullNail"), imgPic);
		// photoFrameIDsLocal lists the frames; each entry's id and photo fields are used below.
		albums = (List<Map<String, Object>>) albumsMap.get("photoFrameIDsLocal");
		for(int i = 0; i < albums.size(); i++){
			View view = getLayoutInflater().inflate(R.layout.album_item, null);
			ImageView imgAlbum = (ImageView) view.findViewById(R.id.album);
			// Thumbnail i gets view id i, so findViewById(selectedid) can find it again later.
			imgAlbum.setId(i);
			imgAlbum.setTag(i);
			imgAlbum.setOnClickListener(new ImageViewOnclickListener(imgAlbum,i));
			// Views are added to albumsLayout in loop order, so position i on screen matches
			// albums index i.
			ImageLoader.getInstance().displayImage(""+albums.get(i).get("photo"), imgAlbum);
			albumsLayout.addView(view);
		}
		photoMakeList = (List<Map<String, Object>>) photoMap.get("photoMakeList");
		if(photoMakeList != null && photoMakeList.size() != 0){
			for(int i=0; i < albums.size(); i++){
				// Ids are compared as text through string concatenation, so a number and a string
				// with the same digits match; only the first saved entry's frame is checked.
				if((""+photoMakeList.get(0).get("photoFrameID")).equals(""+albums.get(i).get("id"))){
					// imgAlbum here is the preview field, because the loop-local one went out of
					// scope with the first loop.
					ImageLoader.getInstance().displayImage(""+albums.get(i).get("photo"), imgAlbum);
					ImageView imgAl = (ImageView) findViewById(i);
					// Alpha 90 marks the selected thumbnail; 255 restores it.
					imgAl.setImageAlpha(90);
					selectedid = i;
				}
			}
		}
	}
	
	public void onBack(View v) {
		// Four cases, by whether a frame is chosen and whether entries are saved: none chosen and
		// none saved just finishes; none chosen but some saved deletes them; one chosen and none
		// saved adds it; one chosen and some saved deletes, then adds. Example: selectedid 2 with
		// one saved entry calls doDelAlbum(true).
		if(selectedid == -1 && (photoMakeList == null || photoMakeList.size() == 0)){
			// RESULT_OK when an earlier delete already changed the server data, so the caller
			// still learns of the change.
			setResult(savedDeleted ? RESULT_OK : RESULT_CANCELED);
			finish();
		}else if(selectedid == -1 && photoMakeList.size() > 0){

			doDelAlbum(false);
		}else if(selectedid != -1 && (photoMakeList == null || photoMakeList.size() == 0)){
			doAddAlbum();
		}else if(selectedid != -1 && photoMakeList.size() > 0){
			doDelAlbum(true);
		}
	}
	
	private void doAddAlbum(){
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photomake/add");
				map.put("orderdetailid", ""+photoMap.get("orderDetailID"));
				map.put("photoid", ""+photoMap.get("id"));
				map.put("photoalbumid",""+ albumsMap.get("id"));
				// selectedid must not be -1 here; both callers reach this only after onBack has
				// checked that a frame is chosen.
				map.put("photoframeid", ""+albums.get(selectedid).get("id"));
				Map<String, Object> mapReturn;
				try {
					mapReturn = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0,map, null);
					} catch (Exception e) {
						String _error = e.getMessage();
						mapReturn = ErrorToastUtils.errorString2map(_error);
					}
				return mapReturn;
			}
			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				//判断返回errorCode
				if("0".equals(""+result.get("errorCode"))){
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(PhotoFrameActivity.this, ""+result.get("errorStr"), Toast.LENGTH_SHORT).show();
					// On failure the selection is undone: the preview is cleared, the thumbnail
					// alpha is restored and selectedid goes back to -1, so the next back press
					// just finishes.
					imgAlbum.setImageBitmap(null);
					ImageView imgAl = (ImageView) findViewById(selectedid);
					imgAl.setImageAlpha(255);
					selectedid = -1;
				}
			}
		};
		task.execute("");
	}
	
	private void doDelAlbum(final boolean update){
		// Collects every saved entry id and joins them comma-separated, so one request deletes
		// them all.
		String[] idss = new String[photoMakeList.size()];
		for(int i = 0; i < photoMakeList.size(); i++){
			idss[i] = ""+photoMakeList.get(i).get("id");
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
				map.put("ids",StringUtils.join(idss, ","));
				map.put("orderdetailid", ""+photoMap.get("orderDetailID"));
				Map<String, Object> mapReturn;
				try {
					mapReturn = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0,map, null);
					} catch (Exception e) {
						String _error = e.getMessage();
						mapReturn = ErrorToastUtils.errorString2map(_error);
					}
				return mapReturn;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				//判断返回errorCode
				if("0".equals(""+result.get("errorCode"))){
					if(update){
						// Clearing the list and setting savedDeleted record that the server no
						// longer holds the old entries before the add runs; if that add fails, a
						// later back press finishes with RESULT_OK.
						photoMakeList = null;
						savedDeleted = true;
						doAddAlbum();
					}else{
						setResult(RESULT_OK);
						finish();
					}
				}else{
					Toast.makeText(PhotoFrameActivity.this, ""+result.get("errorStr"), Toast.LENGTH_SHORT).show();
				}
			}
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

	class ImageViewOnclickListener implements View.OnClickListener{
		int position;
		ImageView view;
		public ImageViewOnclickListener(ImageView view,int position) {
			this.view = view;
			this.position = position;
		}

		@SuppressLint("NewApi") 
		@Override
		public void onClick(View v) {
			// Tapping the selected thumbnail again clears the selection; tapping another one first
			// restores the previous thumbnail's alpha, then selects the new one and shows it in
			// the preview.
			if(position == selectedid){
				imgAlbum.setImageDrawable(null);
				view.setImageAlpha(255);
				selectedid = -1;
			}else{
				if(selectedid != -1){
					ImageView imgv = (ImageView) findViewById(selectedid);
					imgv.setImageAlpha(255);
				}
				ImageLoader.getInstance().displayImage(""+albums.get(position).get("photo"), imgAlbum);
				view.setImageAlpha(90);
				selectedid = position;
			}
		}
		
	}
}
