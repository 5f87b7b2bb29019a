/*
 * Shows a list of scenes as tappable rows and lets the user pick up to a set number of them,
 * tracking the picked ids and a running price total. getView binds each row's text and colours
 * from whether its id is in selectedIds, and attaches a fresh click listener that toggles that id,
 * updates the total through Arith, and rewrites the count and price labels handed in through
 * setSceneInfo. setSceneInfo must run before any row is clicked, since the click handler writes to
 * those labels and the cap starts at 0, which blocks every selection.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.Arith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderSceneAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	/**
	 * Ids are stored as the string form of each row's "id" value, so rows whose ids print the same
	 * share one selection state.
	 */
	private List<String> selectedIds;
	private Context context;
	private TextView choseView;
	private TextView totalPirceView;
	private int sceneMaxCount = 0;
	/**
	 * Sum of the prices of the selected rows, kept in step with selectedIds: added on select,
	 * subtracted on deselect.
	 */
	private double totalPrice = 0;

	public OrderSceneAdapter(Context context) {
		this.context = context;
		this.selectedIds = new ArrayList<String>();
	}

	/**
	 * Replaces the rows without clearing selectedIds or totalPrice, so earlier picks and their
	 * total carry over to the new list.
	 */
	public void setData(List<Map<String, Object>> mList) {
		this.list = mList;
		this.notifyDataSetChanged();
	}

	public void setSceneInfo(int sceneMaxCount, TextView choseView,
			TextView totalPirceView) {
		this.sceneMaxCount = sceneMaxCount;
		this.choseView = choseView;
		this.totalPirceView = totalPirceView;
		choseView.setText("已选(" + selectedIds.size() + "/" + sceneMaxCount + ")");
	}

	/**
	 * Returns null rather than an empty list when nothing is picked, so callers must check for
	 * null.
	 */
	public List<String> choseIds() {
		return (selectedIds == null || selectedIds.size() == 0) ? null
				: selectedIds;
	}

	public double getTotalPrice() {
		return totalPrice;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_scene_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.left = (TextView) convertView.findViewById(R.id.left);
			holder.right = (TextView) convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText("" + list.get(position).get("name"));
		holder.price.setText("￥" + list.get(position).get("price"));

		// Recycled views keep the previous row's colours, so both branches set every colour
		// explicitly.
		if (!selectedIds.contains("" + list.get(position).get("id"))) {
			holder.layout
					.setBackgroundResource(R.drawable.order_item_normal_bg);
			holder.name.setTextColor(context.getResources().getColor(
					R.color.text_color));
			holder.left.setTextColor(context.getResources().getColor(
					R.color.text_color));
			holder.right.setTextColor(context.getResources().getColor(
					R.color.text_color));
			holder.price.setTextColor(context.getResources().getColor(
					R.color.theme));
		} else {
			holder.layout
					.setBackgroundResource(R.drawable.order_item_selected_bg);
			holder.name.setTextColor(Color.WHITE);
			holder.left.setTextColor(Color.WHITE);
			holder.right.setTextColor(Color.WHITE);
			holder.price.setTextColor(Color.WHITE);
		}

		// A new listener is bound on every call so the captured position and views match the row
		// now shown, not the one the recycled view held before.
		holder.layout.setOnClickListener(new LayoutOnClickListener(position,
				holder.layout, holder.name, holder.price, holder.left,
				holder.right));
		return convertView;
	}

	class LayoutOnClickListener implements View.OnClickListener {

		private int position;
		private LinearLayout layout;
		private TextView name;
		private TextView price;
		private TextView left;
		private TextView right;

		public LayoutOnClickListener(int position, LinearLayout layout,
				TextView name, TextView price, TextView left, TextView right) {
			this.position = position;
			this.layout = layout;
			this.name = name;
			this.price = price;
			this.left = left;
			this.right = right;
		}

		@Override
		public void onClick(View v) {
			// The price is parsed from the row value's text form; a value that is not a number
			// throws NumberFormatException here, before any state changes.
			double priceNum = Double.parseDouble(""
					+ list.get(position).get("price"));
			// Selects only while under the cap: with sceneMaxCount 3 and three ids picked, tapping
			// a fourth row falls through both branches and does nothing, while tapping a picked
			// row still deselects it.
			if (!selectedIds.contains("" + list.get(position).get("id"))
					&& selectedIds.size() < sceneMaxCount) {
				selectedIds.add("" + list.get(position).get("id"));
				totalPrice = Arith.add(totalPrice, priceNum);
				choseView.setText("已选(" + selectedIds.size() + "/"
						+ sceneMaxCount + ")");
				totalPirceView.setText("￥" + totalPrice);
				layout.setBackgroundResource(R.drawable.order_item_selected_bg);
				name.setTextColor(Color.WHITE);
				left.setTextColor(Color.WHITE);
				right.setTextColor(Color.WHITE);
				price.setTextColor(Color.WHITE);
			} else if (selectedIds.contains(""
					+ list.get(position).get("id"))) {
				selectedIds.remove("" + list.get(position).get("id"));
				totalPrice = Arith.sub(totalPrice, priceNum);
				choseView.setText("已选(" + selectedIds.size() + "/"
						+ sceneMaxCount + ")");
				totalPirceView.setText("￥" + totalPrice);
				layout.setBackgroundResource(R.drawable.order_item_normal_bg);
				name.setTextColor(context.getResources().getColor(
						R.color.text_color));
				left.setTextColor(context.getResources().getColor(
						R.color.text_color));
				right.setTextColor(context.getResources().getColor(
						R.color.text_color));
				price.setTextColor(context.getResources().getColor(
						R.color.theme));
			}
		}

	}

	class ViewHolder {
		LinearLayout layout;
		TextView left;
		TextView name;
		TextView price;
		TextView right;
	}
}
