/*
 * Shows a list of selectable scenes, each built from a map with "id", "name" and "price", and lets
 * the user pick at most a set number of them. setData supplies the rows, and setSceneInfo supplies
 * the limit plus two outside TextViews that show the selected count and the total price. A click
 * on a row toggles it in selectedIds and adds or subtracts its price from totalPrice, restyling
 * that row at once. getView redraws every row from selectedIds, so selections survive scrolling
 * and view recycling. Callers read the result through choseIds and getTotalPrice.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Arith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderSceneAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Holds the string form of each selected row's "id" value, in click order; because ids are
	 * compared as strings, a numeric 5 and the text "5" count as the same row.
	 */
	private List<String> selectedIds;
	/**
	 * Stays zero until setSceneInfo runs, and while it is zero no row can be selected, because the
	 * add branch needs size < sceneMaxCount.
	 */
	private int sceneMaxCount = 0;
	private TextView choseView;
	private TextView totalPirceView;
	/**
	 * Running sum of the selected prices, kept up to date on each toggle rather than recomputed
	 * from the list.
	 */
	private double totalPrice = 0.00;

	public OrderSceneAdapter(Context context) {
		this.context = context;
		selectedIds = new ArrayList<>();
	}

	public void setData(List<Map<String, Object>> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	/**
	 * Must be called before any row is clicked, because onClick writes to both of these views; it
	 * also shows the current count at once, for example "已选(0/3)".
	 */
	public void setSceneInfo(int sceneMaxCount, TextView choseView, TextView totalPirceView) {
		this.sceneMaxCount = sceneMaxCount;
		this.choseView = choseView;
		this.totalPirceView = totalPirceView;
		choseView.setText("已选(" + selectedIds.size() + "/" + sceneMaxCount + ")");
	}

	/**
	 * Returns null, not an empty list, when nothing is selected; otherwise it returns the live
	 * selection list itself.
	 */
	public List<String> choseIds() {
		if (selectedIds == null || selectedIds.size() == 0) return null;
		return selectedIds;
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
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.order_scene_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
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

		// Styling comes from selectedIds rather than from the reused view, so a recycled row never
		// keeps another row's selected look.
		if (!selectedIds.contains("" + list.get(position).get("id"))) {
			// 未选
			holder.layout.setBackgroundResource(R.drawable.order_item_normal_bg);
			holder.name.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.left.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.right.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.price.setTextColor(context.getResources().getColor(R.color.theme));
		} else {
			// 已选
			holder.layout.setBackgroundResource(R.drawable.order_item_selected_bg);
			holder.name.setTextColor(Color.WHITE);
			holder.left.setTextColor(Color.WHITE);
			holder.right.setTextColor(Color.WHITE);
			holder.price.setTextColor(Color.WHITE);
		}

		// A fresh listener is attached on every bind so it carries this row's position and views,
		// not those of the row the view last showed.
		holder.layout.setOnClickListener(new LayoutOnClickListener(position, holder.layout, holder.name, holder.price, holder.left, holder.right));

		return convertView;
	}

	class ViewHolder {
		LinearLayout layout;
		TextView name;
		TextView price;
		TextView left;
		TextView right;
	}

	/**
	 * 点击事件
	 */
	class LayoutOnClickListener implements View.OnClickListener {
		private int position;
		private LinearLayout layout;
		private TextView name;
		private TextView price;
		private TextView left;
		private TextView right;

		public LayoutOnClickListener(int position, LinearLayout layout, TextView name, TextView price, TextView left, TextView right) {
			this.position = position;
			this.layout = layout;
			this.name = name;
			this.price = price;
			this.left = left;
			this.right = right;
		}

		@Override
		public void onClick(View v) {
			// The price is read as text and parsed, so a missing or non-numeric "price" makes
			// Double.parseDouble throw NumberFormatException.
			double priceNum = Double.parseDouble("" + list.get(position).get("price"));

			// Example with a limit of 2 and two rows already chosen: tapping a third row fails
			// this test, and the else branch finds it unselected, so the tap does nothing.
			if (!selectedIds.contains("" + list.get(position).get("id")) && selectedIds.size() < sceneMaxCount) {
				// 未选 && 没有超过最大项
				selectedIds.add("" + list.get(position).get("id"));

				totalPrice = Arith.add(totalPrice, priceNum);
				choseView.setText("已选(" + selectedIds.size() + "/" + sceneMaxCount + ")");
				totalPirceView.setText("￥" + totalPrice);

				layout.setBackgroundResource(R.drawable.order_item_selected_bg);
				name.setTextColor(Color.WHITE);
				left.setTextColor(Color.WHITE);
				right.setTextColor(Color.WHITE);
				price.setTextColor(Color.WHITE);
			} else {
				if (selectedIds.contains("" + list.get(position).get("id"))) {
					// 已选
					selectedIds.remove("" + list.get(position).get("id"));

					// Subtracts the same parsed price that was added, so the total drops back by
					// exactly what this row contributed.
					totalPrice = Arith.sub(totalPrice, priceNum);
					choseView.setText("已选(" + selectedIds.size() + "/" + sceneMaxCount + ")");
					totalPirceView.setText("￥" + totalPrice);

					layout.setBackgroundResource(R.drawable.order_item_normal_bg);
					name.setTextColor(context.getResources().getColor(R.color.text_color));
					left.setTextColor(context.getResources().getColor(R.color.text_color));
					right.setTextColor(context.getResources().getColor(R.color.text_color));
					price.setTextColor(context.getResources().getColor(R.color.theme));
				}
			}
		}
	}
}
