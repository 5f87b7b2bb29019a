/*
 * Lists stores as single-choice rows, where each CheckBox acts like a radio button. Checking a box
 * stores its position in selected, and a full refresh unchecks the other rows. setSelectedItem can
 * preselect a store by id; the id waits until getView draws the row whose "id" matches, then
 * becomes a position. Each row also has a dial button for the contact's number and a route button
 * that opens the map screen with the store's coordinates and name.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.MapDetailActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

// 显示商店的列表
public class ShopsAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	/**
	 * Position of the checked row, or -1 when none is checked.
	 */
	private int selected = -1;
	private boolean isShow = true;
	private Activity activity;
	/**
	 * Pending store id from setSelectedItem, cleared once a matching row is bound.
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
	 * Only stores the flag; rows already on screen change when they are next bound.
	 */
	public void showSelected(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * With no list yet, the given list itself becomes the data; otherwise its entries are
	 * appended.
	 */
	public void addData(List<Map<String, Object>> data) {
		if (this.list == null) {
			setData(data);
		} else {
			this.list.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void setSelectedItem(String storeSelected) {
		// A null id leaves any earlier pending id in place.
		if (storeSelected != null) {
			this.storeSelected = storeSelected;
		}

	}

	public int getSelectItemId() {
		return selected;
	}

	/**
	 * Returns the entry at the current selected position.
	 */
	public Map<String, Object> getSelectedItem() {
		return getItem(getSelectItemId());
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.shop_item, null);
			holder.box = (CheckBox) convertView.findViewById(R.id.checked);
			holder.img = (ImageView) convertView.findViewById(R.id.shop_icon);
			holder.name = (MyTextView) convertView.findViewById(R.id.shop_name);
			holder.range = (MyTextView) convertView.findViewById(R.id.range);
			holder.address = (MyTextView) convertView.findViewById(R.id.address);
			holder.contacts = (MyTextView) convertView.findViewById(R.id.contacts);
			holder.call = (Button) convertView.findViewById(R.id.call);
			holder.btngps = (Button) convertView.findViewById(R.id.btngps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// setSelectedItem("12") selects the row whose id is 12 the first time that row is drawn;
		// "" + value lets a numeric id 12 match the string "12".
		if (storeSelected != null
				&& storeSelected.equals("" + list.get(position).get("id"))) {
			selected = position;
			storeSelected = null;
		}

		// 是否显示多选框
		if (isShow) {
			holder.box.setVisibility(View.VISIBLE);
		} else {
			holder.box.setVisibility(View.GONE);
		}

		// a recycled row still carries the listener of its previous position
		holder.box.setOnCheckedChangeListener(null);
		// The check is set while no listener is attached, so binding does not change selected.
		if (selected == position) {
			holder.box.setChecked(true);
		} else {
			holder.box.setChecked(false);
		}
		holder.box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Checking sets selected and redraws every row, which unchecks the
						// previous choice; unchecking clears selected only if this row held it.
						if (isChecked) {
							selected = position;
						} else {
							if (selected == position) {
								selected = -1;
							}
						}
						notifyDataSetChanged();
					}
				});
		String url = "" + list.get(position).get("photosLocalFirst");
		ImageLoader.getInstance().displayImage(url, holder.img);

		holder.name.setText("" + list.get(position).get("storename"));
		holder.range.setText("" + list.get(position).get("localDistanceLocal"));
		holder.address.setText("" + list.get(position).get("address"));
		holder.contacts.setText("联系人：" + list.get(position).get("contactName"));
		holder.call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + list.get(position).get("contactCell")));
				activity.startActivity(intent);
			}
		});

		holder.btngps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The longitude travels under the "log" key, next to "lat" and "title", and
				// "route" is passed with them to the map screen.
				Bundle b = new Bundle();
				b.putString("log", StringUtils.toString(list.get(position)
						.get("lngBaidu")));
				b.putString("lat", StringUtils.toString(list.get(position)
						.get("latBaidu")));
				b.putString("title", StringUtils.toString(list.get(position)
						.get("storename")));
				UIHelper.startActivity(activity, MapDetailActivity.class,
						"route", b);
			}
		});

		return convertView;
	}

	class ViewHolder {
		CheckBox box;
		ImageView img;
		MyTextView name;
		MyTextView range;
		Button btngps, call;
		MyTextView address;
		MyTextView contacts;
	}

}
