/*
 * Feeds a list view from a JSON array of areas, showing each entry's local name plus an arrow only
 * when its "subs" array has items. The single index given to setSelected draws that row white with
 * pink text, and all other rows transparent with black text. setData swaps the array and redraws
 * without clearing that index, so the old highlight stays until setSelected is called again.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaAdapter extends BaseAdapter {
	private Context context;
	private JSONArray list;
	/**
	 * Selected row index; -1 matches no position, so no row is highlighted until setSelected runs.
	 */
	private int temp = -1;

	public AreaAdapter(Context mContext) {
		context = mContext;
	}

	public JSONObject getData(int position) throws JSONException {
		return list.getJSONObject(position);
	}

	public void setData(JSONArray mList) {
		list = mList;
		notifyDataSetChanged();
	}

	public void setSelected(int position) {
		temp = position;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return temp;
	}

	@Override
	public int getCount() {
		// A null array, as before the first setData, gives an empty list instead of a failure.
		return list == null ? 0 : list.length();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read through getData instead, so this gives null for every position.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.area_item, null);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.name = (MyTextView) convertView.findViewById(R.id.name);
			holder.arraw = (MyTextView) convertView.findViewById(R.id.arraw);
			// The holder kept in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Both branches set colors because a recycled row may still carry another row's highlight.
		if (position == temp) {
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(context.getResources()
					.getColor(R.color.pink));
		} else {
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
			holder.name.setTextColor(Color.BLACK);
		}

		try {
			holder.name.setText(list.getJSONObject(position).getString(
					"areaNameLocal"));

			// optJSONArray returns null when "subs" is missing or not an array, which hides
			// the arrow.
			if (list.getJSONObject(position).optJSONArray("subs") == null)
				holder.arraw.setVisibility(View.INVISIBLE);
			else if (list.getJSONObject(position).optJSONArray("subs").length() == 0)
				holder.arraw.setVisibility(View.INVISIBLE);
			else
				holder.arraw.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			// A missing "areaNameLocal" ends up here, so the row keeps the name and arrow state of
			// the view it was recycled from.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout layout;
		MyTextView name, arraw;
	}
}
