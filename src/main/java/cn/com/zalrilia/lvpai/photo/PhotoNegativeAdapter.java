/*
 * Backs the negatives grid, where each cell shows a thumbnail, a checkbox bound to the photo's
 * isEpic value and a progress bar. setData stores the server rows and builds urls from them index
 * for index; tapping a thumbnail opens ImagePagerActivity with that array and the cell's position.
 * Tapping the checkbox runs a "photo/epicit" request through PhotoClickListener, replaces that row
 * with the returned map and writes the counters and title on the owning PhotoNegativeActivity.
 * Each bind redraws the checkbox from the stored isEpic, so the row maps are what decide its
 * state.
 */
package cn.com.zalrilia.lvpai.photo;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoNegativeAdapter extends BaseAdapter {

	/**
	 * Null until setData is first called; getCount reports 0 until then.
	 */
	private List<Map<String, Object>> list;

	private PhotoNegativeActivity context;
	/**
	 * Parallel to list: urls[i] is row i's photoFullNail. It is built only in setData, so a
	 * toggle's list.set leaves it unchanged.
	 */
	private String[] urls;
	public PhotoNegativeAdapter(PhotoNegativeActivity mContext) {
		context = mContext;
	}

	public void setData(List<Map<String, Object>> mList) {
		list = mList;
		// mList must not be null. For three rows, urls gets length 3, and a row without
		// photoFullNail yields the string "null".
		urls = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			urls[i] = list.get(i).get("photoFullNail")+"";
		}
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reused cells keep their ViewHolder in the tag, so the findViewById calls run only when a
		// cell is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_negative_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.loading);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cbSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A row without photoThumbNail passes the string "null" as the image URL.
		ImageLoader.getInstance().displayImage(
				list.get(position).get("photoThumbNail") + "", holder.img);
		
		// position is final and captured, so the pager opens at this cell's index into urls.
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}
		});
		// A new listener is attached on every bind and holds this cell's position and views. A
		// recycled cell's old listener is replaced.
		holder.cbSelect.setOnClickListener(new PhotoClickListener(position, holder.img, holder.bar, holder.cbSelect));
		// isEpic is parsed from its string form: 0 unchecks the box and any other integer checks
		// it. A non-numeric value throws NumberFormatException. setChecked does not fire the
		// OnClickListener.
		if(Integer.parseInt(list.get(position).get("isEpic")+"")==0){
			holder.cbSelect.setChecked(false);
		}else{
			holder.cbSelect.setChecked(true);
		}
		return convertView;
	}

	class PhotoClickListener implements View.OnClickListener{
		
		int position;
		ImageView img;
		ProgressBar bar;
		CheckBox cbSelect;

		public PhotoClickListener(int position, ImageView img,
				ProgressBar bar, CheckBox cbSelect) {
			super();
			this.position = position;
			this.img = img;
			this.bar = bar;
			this.cbSelect = cbSelect;
		}

		@Override
		public void onClick(View v) {
			// Stored in the adapter's single task field, so each click overwrites the reference
			// left by any earlier toggle.
			task = new AsyncTask<String, String, Map<String, Object>>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Shows the spinner in this cell while the toggle request runs.
					bar.setVisibility(View.VISIBLE);
				}
				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("r", "photo/epicit");
					// Only the row's id is sent. The returned row carries the new isEpic value.
					map.put("id", list.get(position).get("id") + "");
					Map<String, Object> back = null;
					try {
						back = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,
								0, map, null);
					} catch (Exception e) {
						back = ErrorToastUtils.errorString2map(e.getMessage());
					}

					return back;
				}
				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					bar.setVisibility(View.GONE);
					if ("0".equals(result.get("errorCode") + "")) {
						
						Map<String, Object> extraInfo = (Map<String, Object>) result
								.get("extraInfo");
						// Writing the activity's public counters keeps its next-button check in
						// step with the server after every toggle.
						context.countEpic = (Integer) extraInfo.get("countEpic");
						context.countEpicMax = (Integer) extraInfo.get("countEpicMax");
						
						context.title.setText("挑选精修底片("+context.countEpic+"/"+context.countEpicMax+")");
						
						// Unlike the list load, "results" here is a single row map. It replaces
						// the row at position, so the next bind reads the updated isEpic.
						Map<String, Object> photos = (Map<String, Object>) result.get("results");
						list.set(position, photos);
						notifyDataSetChanged();
						if(Integer.parseInt(photos.get("isEpic")+"")==0){
							cbSelect.setChecked(false);
						}else{
							cbSelect.setChecked(true);
						}
					} else {
						// On failure the grid is rebound, so the box shows the stored isEpic again.
						notifyDataSetChanged();
						Toast.makeText(context, result.get("errorStr") + "", Toast.LENGTH_LONG).show();
					}
				}
			};
			task.execute("");
		}
	}
	

	/**
	 * Caches a cell's views in the convertView tag.
	 */
	class ViewHolder {
		public ImageView img;
		public ProgressBar bar;
		public CheckBox cbSelect;
	}

	/**
	 * Shared by all PhotoClickListener instances and only ever holds the latest toggle request.
	 */
	AsyncTask<String, String, Map<String, Object>> task;
}
