/*
 * Feeds a second-level area list from a JSON array, showing each entry's local name and an arrow
 * when its "subs" array is non-empty. The selected row only changes its text to pink, with no
 * background change. Unlike the first-level adapter, setData clears the selection, so each newly
 * loaded list starts with no row highlighted.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaTwoAdapter extends BaseAdapter {
	private Context context;
	private JSONArray list;
	/**
	 * -1 means no row is selected, because no position is ever negative.
	 */
	private int temp = -1;

	public AreaTwoAdapter(Context mContext) {
		this.context = mContext;
	}

	public JSONObject getData(int position) throws JSONException {
		return list.getJSONObject(position);
	}

	public void setData(JSONArray mList) {
		// Cleared first so an index picked in the previous list does not highlight an unrelated
		// row in the new one.
		this.temp = -1;
		this.list = mList;
		super.notifyDataSetChanged();
	}

	public void setSelected(int position) {
		this.temp = position;
		super.notifyDataSetChanged();
	}

	public int getSelected() {
		return this.temp;
	}

	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.length();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The null parent means the row layout is inflated without layout parameters from the
			// list.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.area_two_item, null);
			holder.arraw = (MyTextView) convertView.findViewById(R.id.arraw);
			holder.name = (MyTextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The color is set in both cases because recycled rows may still hold pink text.
		if (position == this.temp)
			holder.name.setTextColor(this.context.getResources().getColor(
					R.color.pink));
		else
			holder.name.setTextColor(Color.BLACK);

		try {
			holder.name.setText(this.list.getJSONObject(position).getString(
					"areaNameLocal"));
			// If "subs" is present but not an array, getJSONArray throws and the catch leaves the
			// arrow's visibility as the recycled view had it.
			if (!this.list.getJSONObject(position).has("subs"))
				holder.arraw.setVisibility(View.INVISIBLE);
			else if (this.list.getJSONObject(position).getJSONArray("subs") == null)
				holder.arraw.setVisibility(View.INVISIBLE);
			else if (this.list.getJSONObject(position).getJSONArray("subs")
					.length() == 0)
				holder.arraw.setVisibility(View.INVISIBLE);
			else
				holder.arraw.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		MyTextView name, arraw;
	}
}
