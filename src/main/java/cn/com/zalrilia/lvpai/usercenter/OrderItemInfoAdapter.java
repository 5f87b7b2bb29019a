/*
 * Adapter for an order's add-on items. Each row shows a name, a type label chosen from valueType,
 * a nested list of sub-entries inflated into a LinearLayout, a count, the line total (unit price ×
 * count) and a status. setData replaces the list, and addData appends to it.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class OrderItemInfoAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;

	public OrderItemInfoAdapter(Context mContext) {
		context = mContext;
	}

	public void setData(List<Map<String, Object>> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	public void addData(List<Map<String, Object>> mList) {
		if (list == null) {
			// With no list yet, the caller's list itself is adopted, so later addData calls append
			// into that same list object.
			setData(mList);
		} else {
			list.addAll(mList);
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.order_item_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.type = (TextView) view.findViewById(R.id.type);
			holder.items = (LinearLayout) view.findViewById(R.id.items);
			holder.total = (TextView) view.findViewById(R.id.total);
			holder.totalPrice = (TextView) view.findViewById(R.id.total_price);
			holder.orderStatus = (TextView) view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(list.get(position).get("itemNameValue") + "");
		// valueType 1 and 2 choose their own labels; any other number falls through to "精修底片". A
		// missing or non-numeric value throws.
		int valueType = Integer
				.parseInt(list.get(position).get("valueType") + "");
		if (valueType == 1) {
			holder.type.setText("场景加选");
		} else if (valueType == 2) {
			holder.type.setText("服装加拍");
		} else {
			holder.type.setText("精修底片");
		}

		// Sub-entries are expected as a list of maps under "itemOrderInfoValue"; a missing key
		// gives null and the loop below would throw.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) list
				.get(position).get("itemOrderInfoValue");
		// 复用的item需先清空之前添加的子View
		holder.items.removeAllViewsInLayout();
		for (Map<String, Object> map : mapList) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.order_item_content, null);
			TextView name = (TextView) itemView.findViewById(R.id.name);
			TextView total = (TextView) itemView.findViewById(R.id.total);
			TextView totalPrice = (TextView) itemView
					.findViewById(R.id.total_price);
			name.setText(map.get("name") + "");
			total.setText(map.get("count") + "");
			totalPrice.setText(map.get("price") + "");
			holder.items.addView(itemView);
		}
		// valueCount is parsed for the price calculation, while its raw text is what gets
		// displayed.
		int count = Integer
				.parseInt(list.get(position).get("valueCount") + "");
		holder.total.setText(list.get(position).get("valueCount") + "");
		// BigDecimal keeps the product exact. For example, price "12.50" and count 3 give "37.50";
		// toPlainString prevents exponent notation, and trim removes spaces that BigDecimal would
		// reject.
		BigDecimal everyPrice = new BigDecimal((list.get(position).get("price")
				+ "").trim());
		holder.totalPrice.setText(everyPrice.multiply(
				BigDecimal.valueOf(count)).toPlainString());
		holder.orderStatus.setText(list.get(position).get("orderStatusValue")
				+ "");
		return view;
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
