/*
 * Lists order items, each row showing a name, a type label, a nested list of sub-entries, a count,
 * a price and a status, all read from map keys. setData replaces the list. addData appends to it,
 * or falls back to setData while no list exists, so pages can be loaded one after another. getView
 * rebuilds the nested sub-entry rows on every bind.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

public class OrderItemInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public OrderItemInfoAdapter(Context mContext) {
		this.context = mContext;
	}

	public void setData(List<Map<String, Object>> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	public void addData(List<Map<String, Object>> mList) {
		if (this.list == null) {
			setData(mList);
		} else {
			// addAll appends into the same list object given to setData, so the caller's list
			// grows as well.
			this.list.addAll(mList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.items = (LinearLayout) convertView.findViewById(R.id.items);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.total_price);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).get("itemNameValue") + "");
		
		// valueType is parsed from its string form: 1 and 2 pick the first two labels and any
		// other integer picks the third. A non-numeric value throws NumberFormatException.
		int type = Integer.parseInt(list.get(position).get("valueType") + "");
		holder.type.setText(type == 1 ? "场景加选" : type == 2 ? "服装加拍" : "精修底片");

		// Each map in this list becomes one inflated order_item_content row showing its name, its
		// count after "×" and its price after "￥".
		List<Map<String, Object>> items = (List<Map<String, Object>>) list.get(position).get("itemOrderInfoValue");
		// A recycled row still holds the sub-rows of its previous position, so they are cleared
		// before the new ones are added.
		holder.items.removeAllViewsInLayout();
		for (Map<String, Object> map : items) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.order_item_content, null);
			TextView name = (TextView) itemView.findViewById(R.id.name);
			TextView total = (TextView) itemView.findViewById(R.id.total);
			TextView totalPrice = (TextView) itemView
					.findViewById(R.id.total_price);
			name.setText(map.get("name") + "");
			total.setText("×"+StringUtils.toString(map.get("count")));
			totalPrice.setText("￥" + StringUtils.toString(map.get("price")));
			holder.items.addView(itemView);
		}
		holder.total.setText(list.get(position).get("valueCount") + "");
		holder.totalPrice.setText("￥" + StringUtils.toString(list.get(position).get("price")));
		holder.orderStatus.setText(list.get(position).get("orderStatusValue") + "");

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView type;
		LinearLayout items;
		TextView total;
		TextView totalPrice;
		TextView orderStatus;
	}

}
