/*
 * Shows a list of photo thumbnails, each with a checkbox for the row's "isEpic" flag. Tapping a
 * thumbnail opens a full-size pager over every photo. Tapping the checkbox toggles the flag on the
 * server in a background task. On success the task updates the activity's counters and title and
 * replaces the row's map with the one the server returns. The list, the parallel urls array and
 * the latest task are shared between the adapter and its listeners.
 */
package cn.com.zalrilia.lvpai.adapter;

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
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.photo.PhotoNegativeActivity;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoNegativeAdapter extends BaseAdapter{
	private List<Map<String,Object>> list;
	private PhotoNegativeActivity context;
	private String[] urls;
	
	public PhotoNegativeAdapter(PhotoNegativeActivity mContext) {
		super();
		this.context = mContext;
	}
	
	/**
	 * Builds urls in step with list, so urls[i] is row i's "photoFullNail" as a string; a missing
	 * key becomes the text "null". A null list throws here, and an empty list gives an empty
	 * array.
	 */
	public void setData(List<Map<String,Object>> mList){
		this.list = mList;
		this.urls=new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			this.urls[i] = ""+list.get(i).get("photoFullNail");
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setData is called, list is null and the adapter reports no rows.
		return list==null?0:list.size();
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
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.photo_negative_item, null);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			holder.bar=(ProgressBar) convertView.findViewById(R.id.loading);
			holder.cbSelect=(CheckBox) convertView.findViewById(R.id.cbSelect);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		//加载图片
		ImageLoader.getInstance().displayImage(""+list.get(position).get("photoThumbNail"), holder.img);
		// The pager gets the whole urls array plus this row's position, so it opens on this photo
		// and can swipe through all of them.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls",urls );
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}
		});
		// A new listener is made on each bind and captures this position together with the
		// holder's views.
		holder.cbSelect.setOnClickListener(new PhotoClickListener(position, holder.img, holder.bar, holder.cbSelect));
		// The tag records which row the recycled views now show, so a late reply can tell.
		holder.cbSelect.setTag(position);
		// The bar is hidden on every bind because a recycled view may still be showing the bar for
		// another row's request.
		holder.bar.setVisibility(View.GONE);
		// "isEpic" is read through its string form, so a non-numeric value throws
		// NumberFormatException; 0 unchecks the box and any other number checks it.
		if(Integer.parseInt(""+list.get(position).get("isEpic"))==0){
			holder.cbSelect.setChecked(false);
		}else{
			holder.cbSelect.setChecked(true);
		}
		return convertView;
	}
	
	/**
	 * Holds the row position and the views that showed that row when it was clicked; those views
	 * may be rebound to another row before the reply arrives.
	 */
	class PhotoClickListener implements View.OnClickListener{
		int position;
		ImageView img;
		ProgressBar bar;
		CheckBox cbSelect;
		
		public PhotoClickListener(int position, ImageView img, ProgressBar bar,
				CheckBox cbSelect) {
			super();
			this.position = position;
			this.img = img;
			this.bar = bar;
			this.cbSelect=cbSelect;
		}

		@Override
		public void onClick(View v) {
			
			// Each click starts a new task and overwrites the shared field, so the field refers
			// only to the most recent request.
			task=new AsyncTask<String, String, Map<String, Object>>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					bar.setVisibility(View.VISIBLE);
				}

				@Override
				protected Map<String, Object> doInBackground(String... arg0) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("r", "photo/epicit");
					params.put("id", ""+list.get(position).get("id"));
					Map<String, Object> map=null;
					try {
						map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, params, null);
					} catch (Exception e) {
						// A failed request is turned into a result map built from the exception
						// message, so onPostExecute still receives a map instead of the task
						// ending in an exception.
						map = ErrorToastUtils.errorString2map(e.getMessage());
					}
					return map;
				}

				@Override
				protected void onPostExecute(final Map<String, Object> result) {
					super.onPostExecute(result);
					// Example: row 3 is clicked, the list scrolls and the same checkbox is rebound
					// to row 9; its tag is now 9, so the list data is still updated but the views
					// are left alone.
					boolean bound = Integer.valueOf(position).equals(cbSelect.getTag());
					if(bound){
						bar.setVisibility(View.GONE);
					}
					// Comparing string forms accepts both an Integer 0 and the text "0".
					if("0".equals(""+result.get("errorCode"))){
						Map<String, Object> extraInfo = (Map<String, Object>) result.get("extraInfo");
						// These casts expect Integer values; any other numeric type throws
						// ClassCastException.
						context.countEpic=(Integer) extraInfo.get("countEpic");
						context.countEpicMax=(Integer) extraInfo.get("countEpicMax");
						context.title.setText("挑选精修底片("+context.countEpic+"/"+context.countEpicMax+")");
						Map<String,Object> photos = (Map<String, Object>) result.get("results");
						// Storing the server's row means later binds and the failure branch read
						// the updated "isEpic".
						list.set(position, photos);
						if(bound){
							cbSelect.setChecked(Integer.parseInt(""+photos.get("isEpic"))!=0);
						}
					}else{
						// On any failure the box goes back to the row's stored state.
						if(bound){
							cbSelect.setChecked(Integer.parseInt(""+list.get(position).get("isEpic"))!=0);
						}
						Toast.makeText(context, ""+result.get("errorStr"), Toast.LENGTH_LONG).show();
					}
				}
			};
			// The argument is ignored by doInBackground.
			task.execute("");
		}
	}
	
	AsyncTask<String, String, Map<String, Object>> task;
	
	class ViewHolder{
		ImageView img;
		ProgressBar bar;
		CheckBox cbSelect;
	}

}
