/*
 * Lists areas from a JSON array, showing each object's "areaNameLocal" and an arrow when its
 * "subs" array is non-empty. setSelected marks one row at a time, stored in temp with -1 meaning
 * none, and that row is drawn with a white background and pink text. Callers read rows through
 * getData, since getItem returns null and getItemId returns 0.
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

public class MainAreaAdapter extends BaseAdapter{
	private Context context;
	private JSONArray list ;
	private int temp = -1 ;
	
	public MainAreaAdapter(Context mContext) {
		this.context = mContext;
	}
	
	public JSONObject getData(int position) throws JSONException{
		return list.getJSONObject(position);
	}
	
	public void setData(JSONArray mList){
		this.list = mList;
		notifyDataSetChanged();
	}
	
	public void setSelected(int position){
		this.temp = position;
		notifyDataSetChanged();
	}
	
	public int getSelected(){
		return temp;
	}
	
	@Override
	public int getCount() {
		// The count is zero until setData supplies an array.
		return list == null ? 0 : list.length();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.area_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.name = (MyTextView) convertView.findViewById(R.id.name);
			holder.arraw = (MyTextView) convertView.findViewById(R.id.arraw);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets both the background and the text color because a recycled row keeps the
		// colors of its previous position.
		if(position == temp){
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(context.getResources().getColor(R.color.pink));
		}else{
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			holder.name.setTextColor(Color.BLACK);
		}
		try {
			holder.name.setText(list.getJSONObject(position).getString("areaNameLocal"));
			// INVISIBLE rather than GONE keeps the arrow's space, so names line up whether or not
			// a row has subs.
			if(list.getJSONObject(position).getJSONArray("subs") != null && list.getJSONObject(position).getJSONArray("subs").length() != 0){
				holder.arraw.setVisibility(View.VISIBLE);
			}else{
				holder.arraw.setVisibility(View.INVISIBLE);
			}
			
		} catch (JSONException e) {
			// A missing or mistyped key throws here; the error is printed and the row is still
			// returned.
			e.printStackTrace();
		}
		
		return convertView;
	}

	class ViewHolder{
		LinearLayout layout;
		MyTextView name;
		MyTextView arraw;
	}
}
