/*
 * Binds string-keyed item maps to rows of the series_list_item layout, showing image, name, price
 * with a 元 suffix, sales count, category, rating and styles. setData replaces the list and addData
 * extends it, and each is followed by a redraw. With a null list the row count is 0. Positions
 * passed to getData and getView index straight into that list.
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

public class SeriesListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public SeriesListAdapter(Context context) {
		this.context = context;
	}

	public Map<String, Object> getData(int position) {
		return list.get(position);
	}

	/**
	 * Keeps the given list object itself. null clears the rows, because getCount then returns 0.
	 */
	public void setData(List<Map<String, Object>> data) {
		list = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the held list object, so the list from the first setData must support addAll.
	 * Before any list exists, the incoming one is adopted as is.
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
		// Inflates and looks up views only for a new row. Recycled rows reuse the holder kept in
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.series_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (MyTextView) convertView.findViewById(R.id.name);
			holder.price = (MyTextView) convertView.findViewById(R.id.price);
			holder.total = (MyTextView) convertView.findViewById(R.id.total);
			holder.content = (MyTextView) convertView
					.findViewById(R.id.content);
			holder.bar = (RatingBar) convertView.findViewById(R.id.bar);
			holder.special = (MyTextView) convertView
					.findViewById(R.id.special);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				list.get(position).get("photosLocalFirst") + "",
				holder.img);
		holder.name.setText(list.get(position).get("itemName")
				+ "");
		// Reads the price key, while the grid cell shows priceOriginal.
		holder.price.setText(list.get(position).get("price")
				+ "元");
		holder.total.setText(list.get(position).get("sellCount")
				+ "人付款");
		holder.content.setText(list.get(position).get("photoCategory")
				+ "");
		// Visibility is set on every bind, so a recycled row always shows the category text.
		holder.content.setVisibility(View.VISIBLE);
		// commentRate must parse as a float. Doubling then truncating turns 4.5 into progress 9
		// and 3.7 into 7.
		holder.bar.setProgress((int) (Float.parseFloat(list.get(position).get(
				"commentRate")
				+ "") * 2));
		holder.special.setText(list.get(position).get("photoStyles")
				+ "");
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		MyTextView name;
		MyTextView price;
		MyTextView total;
		MyTextView content;
		RatingBar bar;
		MyTextView special;
	}
}
