/*
 * Binds a list of string-keyed maps to grid cells of the series_grid_item layout, showing image,
 * name, original price, rating, sales count and category for each map. setData swaps the whole
 * list and addData extends it, and each call makes the grid redraw. A null list counts as empty.
 * getData and getView read rows by index from that list, so callers must pass positions inside it.
 */
package cn.com.zalrilia.lvpai.series;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class SeriesGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public SeriesGridAdapter(Context context) {
		this.context = context;
	}

	public Map<String, Object> getData(int position) {
		return list.get(position);
	}

	/**
	 * Keeps the given list object itself. Passing null empties the grid, because getCount then
	 * reports 0.
	 */
	public void setData(List<Map<String, Object>> data) {
		list = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the held list object, so that list must support addAll. With no list yet, the
	 * incoming one is adopted as is.
	 */
	public void addData(List<Map<String, Object>> data) {
		if (list == null) {
			setData(data);
		} else {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up once per cell. When the grid recycles a cell, the
		// holder stored in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.series_grid_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (MyTextView) convertView.findViewById(R.id.name);
			holder.price = (MyTextView) convertView.findViewById(R.id.price);
			holder.bar = (RatingBar) convertView.findViewById(R.id.bar);
			holder.total = (MyTextView) convertView.findViewById(R.id.total);
			holder.content = (MyTextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				list.get(position).get("photosLocalFirst") + "",
				holder.img);
		holder.name.setText(list.get(position).get("itemName")
				+ "");
		holder.price.setText(list.get(position).get("priceOriginal")
				+ "");
		// commentRate must parse as a float. It is doubled and then truncated, so 4.5 sets
		// progress 9 and 3.7 sets 7.
		holder.bar.setProgress((int) (Float.parseFloat(list.get(position).get(
				"commentRate")
				+ "") * 2));
		holder.total.setText(list.get(position).get("sellCount")
				+ "人付款");
		holder.content.setText(list.get(position).get("photoCategory")
				+ "");
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		MyTextView name;
		MyTextView price;
		RatingBar bar;
		MyTextView total;
		MyTextView content;
	}
}
