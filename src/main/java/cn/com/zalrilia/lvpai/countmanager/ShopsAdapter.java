/*
 * Binds a list of shop records (string-keyed maps) to rows showing a photo, name, distance,
 * address, contact and a dial button, plus a checkbox for picking one shop. The pick is stored as
 * a row position in `selected`. setSelectedItem instead stores an id, which getView turns into a
 * position when it binds the row whose "id" matches. Checking a box calls notifyDataSetChanged, so
 * every row is bound again and every other box comes out unchecked. setData replaces the list and
 * addData appends to it.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ShopsAdapter extends BaseAdapter {
	/**
	 * Position of the checked row, or -1 when none is checked, so at most one row is checked.
	 */
	private int selected = -1;
	private List<Map<String, Object>> list;
	private Activity activity;
	private boolean isShow = true;
	/**
	 * Pending id that stays set until a bound row's "id" matches it, so a row added later through
	 * addData can still become selected once it is drawn.
	 */
	private String storeSelected;
	public ShopsAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(List<Map<String, Object>> data) {
		this.list = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Only sets the flag without notifying, so rows already on screen keep their checkbox
	 * visibility until they are bound again.
	 */
	public void showSelected(boolean show){
		isShow = show;
	}

	/**
	 * Appends to the list object passed earlier to setData, changing that caller's list in place.
	 */
	public void addData(List<Map<String, Object>> data) {
		if (this.list == null) {
			setData(data);
		} else {
			this.list.addAll(data);
			notifyDataSetChanged();
		}
	}
	/**
	 * A null id is ignored, so any earlier pending id stays in place.
	 */
	public void setSelectedItem(String id) {
		if(id != null){
			this.storeSelected = id;
		}		
	}
	
	public int getSelectItemId() {
		return selected ;
	}
	/**
	 * With nothing selected this calls getItem(-1), and list.get(-1) throws
	 * IndexOutOfBoundsException for a java.util.List, so check getSelectItemId() first.
	 */
	public Map<String, Object> getSelectedItem() {
		return getItem(getSelectItemId());
	}
	@Override
	public int getCount() {
		// Before any setData the list is null and counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.shop_item, null);
			h.box = (CheckBox) convertView.findViewById(R.id.checked);
			h.img = (ImageView) convertView.findViewById(R.id.shop_icon);
			h.name = (MyTextView) convertView.findViewById(R.id.shop_name);
			h.range = (MyTextView) convertView.findViewById(R.id.range);
			h.address = (MyTextView) convertView.findViewById(R.id.address);
			h.contacts = (MyTextView) convertView.findViewById(R.id.contacts);
			h.call = (Button) convertView.findViewById(R.id.call);
			h.call.setTypeface(MyApplication.getInstanceTypeface());
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		
	// The id is compared as text, so a stored Integer 12 matches "12", and a row with no "id" key
	// gives "null".
	if(storeSelected != null && storeSelected.equals(""+list.get(position).get("id"))){
		selected = position;
		storeSelected = null;
	}
	
	if(isShow){
		h.box.setVisibility(View.VISIBLE);
	}else{
		h.box.setVisibility(View.GONE);
	}
		
	// Detach the recycled row's old listener, which still holds another position, so the
	// setChecked calls below cannot change `selected`.
	h.box.setOnCheckedChangeListener(null);
	if(selected == position){
		h.box.setChecked(true);
	}else{
		h.box.setChecked(false);
	}
		
		// Example: row 2 is selected and the user checks row 5, so `selected` becomes 5. The
		// refresh then unchecks row 2 while its listener is detached, and `selected` stays 5.
		h.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selected = position;
				}else{
					if(selected == position){
						selected = -1;
					}	
				}
				
				notifyDataSetChanged();
			}
		});
		
		// A missing key yields the text "null", both here and in the fields below.
		String url = "" + list.get(position).get("photosLocalFirst");
		ImageLoader.getInstance().displayImage(url, h.img);
		h.name.setText("" + list.get(position).get("storename"));
		h.range.setText("" + list.get(position).get("localDistanceLocal"));
		h.address.setText("" + list.get(position).get("address"));
		h.contacts.setText("联系人：" + list.get(position).get("contactName"));
		h.call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and needs the user to
				// press call, so no call permission is required.
				Intent myIntentDial = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ list.get(position).get("contactCell")));
				activity.startActivity(myIntentDial);

			}
		});
		return convertView;
	}

	/**
	 * Row views are looked up once per inflated row and kept in the row's tag, so recycled rows
	 * skip findViewById.
	 */
	class ViewHolder {
		MyTextView name;
		CheckBox box;
		ImageView img;
		MyTextView range;
		MyTextView address;
		MyTextView contacts;
		Button call;
	}

	
}
