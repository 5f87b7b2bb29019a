/*
 * Shows a row of photo thumbnails for one order detail, where each row is a map in `list`. The
 * activity's shared data map is captured once, and its "frameType" value sets how every row
 * behaves. "1" shows a frame overlay and opens the frame editor on tap. "0" shows a checkbox and
 * opens a full-screen viewer. Any other value hides both and disables taps. Checkbox clicks run
 * add or delete requests in background tasks. On success they change the row's "photoMakeList" in
 * place, and every result, success or failure, re-binds the rows from that list.
 */
package cn.com.zalrilia.lvpai.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PhotoSelectAdapter extends BaseAdapter {

	private PhotoSelectActivity context;
	private MyProgressDialog dg;
	/**
	 * Holds only the most recently started add or delete task; each checkbox click replaces it.
	 */
	AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Stays null until setData or addData, and getCount reports 0 rows until then.
	 */
	private List<Map<String, Object>> list;

	public PhotoSelectAdapter(PhotoSelectActivity context) {
		this.context = context;
		dg = new MyProgressDialog(context);
		// The activity's map object is kept by reference, so later changes inside it show up on
		// the next bind, but assigning a new map to the activity field would not.
		photoMap = context.data;
	}

	public void setData(List<Map<String, Object>> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	/**
	 * When no list exists yet, the passed list itself becomes the backing list, so later appends
	 * are added into that same list object.
	 */
	public void addData(List<Map<String, Object>> mList) {
		if (list == null) {
			setData(mList);
		} else {
			list.addAll(mList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private Map<String, Object> photoMap;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_select_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.albums = (ImageView) convertView.findViewById(R.id.albums);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every bind because rows are recycled, and a reused row would
		// otherwise keep the overlay or checkbox state of its previous position.
		if("1".equals(""+photoMap.get("frameType"))){
			holder.albums.setVisibility(View.VISIBLE);
			holder.cbSelect.setVisibility(View.GONE);
		}else if("0".equals(""+photoMap.get("frameType"))){
			holder.albums.setVisibility(View.GONE);
			holder.cbSelect.setVisibility(View.VISIBLE);
		}else{
			holder.albums.setVisibility(View.GONE);
			holder.cbSelect.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind so each one captures the current position; the else
		// branch clears the listener so a recycled row does not open another row's photo.
		if("1".equals(""+photoMap.get("frameType"))){
			holder.photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PhotoFrameActivity.class);
					// The frame comes from the activity's frameMap under "photoAlbum", and the
					// editor is started for a result with request code 1, so the activity receives
					// the outcome.
					Definedtypes frameObject = new Definedtypes((Map<String, Object>)context.frameMap.get("photoAlbum"));
					Definedtypes photoObject = new Definedtypes(list.get(position));
					intent.putExtra("frame", frameObject);
					intent.putExtra("photo", photoObject);
					context.startActivityForResult(intent, 1);
				}
			});
		}else if("0".equals(""+photoMap.get("frameType"))){
			holder.photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					// The pager gets a one-element array with index 0, so it shows only this row's
					// full-size image.
					String[] imgList = { "" + list.get(position).get("photoFullNail") };
					intent.putExtra("image_urls", imgList);
					intent.putExtra("image_index", 0);
					context.startActivity(intent);
				}
			});
		}else{
			holder.photo.setOnClickListener(null);
		}
	
		ImageLoader.getInstance().displayImage("" + list.get(position).get("photoThumbNail"), holder.photo);
		
		// A non-empty "photoMakeList" means the photo already has a make record. Frame mode shows
		// the first record's frame image, and checkbox mode shows it checked.
		List<Map<String, Object>> photoMakeList = (List<Map<String, Object>>) list.get(position).get("photoMakeList");
		if (photoMakeList != null && photoMakeList.size() != 0) {
			if("1".equals(""+photoMap.get("frameType"))){
				Map<String, Object> photoFrameIDLocal = (Map<String, Object>) photoMakeList.get(0).get("photoFrameIDLocal");
				ImageLoader.getInstance().displayImage("" + photoFrameIDLocal.get("photo"), holder.albums);
			}else if("0".equals(""+photoMap.get("frameType"))){
				holder.cbSelect.setChecked(true);
			}
		} else {
			// An empty or missing list clears the overlay or unchecks the box, so a recycled row
			// does not keep the previous row's state.
			if("1".equals(""+photoMap.get("frameType"))){
				holder.albums.setImageBitmap(null);
			}else if("0".equals(""+photoMap.get("frameType"))){
				holder.cbSelect.setChecked(false);
			}
		}
		// A new listener is attached on each bind because the holder's checkbox is reused for
		// different positions.
		holder.cbSelect.setOnClickListener(new CheckboxListener(holder.cbSelect, position));
		return convertView;
	}

	class ViewHolder {
		ImageView photo;
		ImageView albums;
		CheckBox cbSelect;
	}

	class CheckboxListener implements OnClickListener {
		int position;
		CheckBox cbSelect;
		
		public CheckboxListener(CheckBox cbSelect,int position) {
			super();
			this.position = position;
			this.cbSelect = cbSelect;
		}

		@Override
		public void onClick(View v) {
			// The CheckBox has already toggled when the click fires, so isChecked is the new
			// state: checked adds a record and unchecked deletes the row's records.
			if (cbSelect.isChecked()) {
				doAddActions(cbSelect, position);
			} else {
				doDelActions(cbSelect, position);
			}
		}
	}

	public void doDelActions(final CompoundButton buttonView, final int position) {
		// The delete path expects "photoMakeList" to be present, since it is only reached after a
		// bind showed the box as checked.
		List<Map<String, Object>> photoMakeList = (List<Map<String, Object>>) list.get(position).get("photoMakeList");

		final String[] idss = new String[photoMakeList.size()];

		// All record ids are collected and sent joined by commas; for example, records with ids 5
		// and 9 are sent as "5,9".
		for (int i = 0; i < photoMakeList.size(); i++) {
			idss[i] = "" + photoMakeList.get(i).get("id");
		}

		task = new AsyncTask<String, String, Map<String, Object>>() {

			protected void onPreExecute() {
				super.onPreExecute();
				// The box stays unclickable while the request is in flight, so a second click
				// cannot start an overlapping request for the same row.
				buttonView.setClickable(false);
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photomake/DeletePhotoMake");
				map.put("ids", StringUtils.join(idss, ","));
				map.put("orderdetailid", "" + list.get(position).get("orderDetailID"));

				Map<String, Object> jObject;
				try {
					jObject = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					// A failed request is turned into a result map, so onPostExecute handles it
					// through the same errorCode and errorStr check as a server reply.
					jObject = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return jObject;

			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				Log.e("aaa", result + "");

				buttonView.setClickable(true);
				if ("0".equals("" + result.get("errorCode"))) {
					// On success the row gets an empty list rather than null, so the next bind
					// unchecks the box.
					list.get(position).put("photoMakeList", new ArrayList<Map<String, Object>>());
				} else {
					Toast.makeText(context, result.get("errorStr") + "", Toast.LENGTH_SHORT).show();
				}
				// This runs on failure too, so the re-bind restores the checkbox from the
				// unchanged "photoMakeList" and undoes the user's toggle.
				notifyDataSetChanged();
			}

		};
		task.execute("");

	}

	public void doAddActions(final CompoundButton buttonView, final int position) {

		task = new AsyncTask<String, String, Map<String, Object>>() {

			protected void onPreExecute() {
				super.onPreExecute();
				buttonView.setClickable(false);
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photomake/add");
				map.put("orderdetailid", "" + list.get(position).get("orderDetailID"));
				map.put("photoid", "" + list.get(position).get("id"));
				map.put("photoalbumid", "" + photoMap.get("id"));
				// A checkbox selection is recorded with frame id "0", and the album id is taken
				// from the shared map.
				map.put("photoframeid", "0");
				Map<String, Object> jObject;
				try {
					jObject = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					jObject = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return jObject;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				Log.e("bbb", result + "");
				buttonView.setClickable(true);
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> object = (Map<String, Object>) result.get("results");

					List<Map<String, Object>> photoMakeList = (List<Map<String, Object>>) list.get(position).get("photoMakeList");
					// A row without a list gets a new one, which is then stored back on the row.
					if (photoMakeList == null) {
						photoMakeList = new ArrayList<Map<String, Object>>();
					}
					// The server's "results" map is appended, so the next bind sees a non-empty
					// list and keeps the box checked.
					photoMakeList.add(object);

					list.get(position).put("photoMakeList", photoMakeList);
				} else {
					Toast.makeText(context, result.get("errorStr") + "", Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
			}

		};
		task.execute("");

	}

}
