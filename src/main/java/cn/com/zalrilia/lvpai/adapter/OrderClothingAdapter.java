/*
 * Lets the user pick a count of each clothing item with minus and plus buttons, limited by a
 * per-row maxCount and by a shared cap set through setClothingInfo. Each row keeps its own count
 * in its map under "number". totalCount and totaPrice run across all rows and are changed only by
 * the click listeners. setClothingInfo supplies the two TextViews the listeners write to, so it
 * has to run before any click. choseInfo then reads the picks back from the maps.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Arith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderClothingAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<>();
	private TextView choseView;
	private TextView totalPirceView;
	/**
	 * This is the cap on picks summed over all rows. It stays 0 until setClothingInfo sets it, and
	 * at 0 every plus is ignored.
	 */
	private int clothingMaxCount = 0;
	private int totalCount = 0;
	private double totaPrice = 0;

	public OrderClothingAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Map<String, Object>> list) {
		// Removing any "number" left in the maps makes every row start at a count of 0.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).containsKey("number")) {
				list.get(i).remove("number");
			}
		}
		this.list = list;
		notifyDataSetChanged();

	}

	/**
	 * Maps each picked id, as a string, to its count. A row decremented back to 0 is left out.
	 */
	public Map<String, Object> choseInfo() {
		Map<String, Object> choseMap = new HashMap<>();
		for (Map<String, Object> map : list) {
			if (map.containsKey("number") && (int) map.get("number") > 0) {
				choseMap.put(map.get("id") + "", map.get("number"));
			}
		}
		return choseMap;
	}

	public double getTotalPrice() {
		return totaPrice;
	}

	public void setClothingInfo(int number, TextView choseView,
			TextView totalPirceView) {
		this.clothingMaxCount = number;
		this.choseView = choseView;
		this.totalPirceView = totalPirceView;
		this.choseView.setText("已选(" + totalCount + "/" + clothingMaxCount + ")");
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
					R.layout.order_clothing_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.minus = (ImageButton) convertView.findViewById(R.id.minus);
			holder.plus = (ImageButton) convertView.findViewById(R.id.plus);
			holder.showNumber = (TextView) convertView
					.findViewById(R.id.shownumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int number = 0; // 每件服装的数量
		// A row that was never clicked has no "number" key and shows 0.
		if (list.get(position).containsKey("number")) {
			number = (int) list.get(position).get("number");
		}
		holder.name.setText(list.get(position).get("name") + "");
		holder.price.setText("￥" + list.get(position).get("price"));
		holder.number.setText("x" + number);
		holder.showNumber.setText(number + "");

		// Fresh listeners on each bind tie the buttons of a recycled row to its current position.
		holder.minus.setOnClickListener(new NumberViewOnClickListener(
				holder.number, holder.showNumber, -1, number, position));
		holder.plus.setOnClickListener(new NumberViewOnClickListener(
				holder.number, holder.showNumber, 1, number, position));

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView price;
		TextView number;
		ImageButton minus;
		ImageButton plus;
		TextView showNumber;
	}

	/**
	 * One handler class serves both buttons: type sets the direction, and position selects the row
	 * whose map is updated.
	 */
	class NumberViewOnClickListener implements View.OnClickListener {
		TextView numberView;
		TextView shownumberView;
		int type; // -1表示减少，1表示增加
		int position;
		int number;

		public NumberViewOnClickListener(TextView numberView,
				TextView shownumber, int type, int number, int position) {
			this.numberView = numberView;
			this.shownumberView = shownumber;
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int maxCount = Integer.parseInt(list.get(position).get("maxCount")
					+ "");
			double price = Double.parseDouble(list.get(position).get("price")
					+ "");
			// The count is read from the map on every click, so repeated taps build on the latest
			// stored value.
			number = list.get(position).containsKey("number") ? (int) list
					.get(position).get("number") : 0;
			// Minus acts only while the row count is above 0, so counts and totals never drop
			// below what was picked.
			if (type == -1 && number > 0) {
				number--;
				totalCount--;
				totaPrice = Arith.sub(totaPrice, price);
				numberView.setText("x" + number);
				shownumberView.setText("" + number);
				choseView.setText("已选(" + totalCount + "/" + clothingMaxCount
						+ ")");
				totalPirceView.setText("￥" + totaPrice);
				Map<String, Object> map = list.get(position);
				// The count is stored as an Integer, which choseInfo and getView cast back to int.
				map.put("number", number);
				list.set(position, map);
			} else if (type == 1 && number < maxCount
					&& totalCount < clothingMaxCount) {
				// Plus needs room both in the row and under the shared cap. With a cap of 3, a row
				// maxCount of 2 and a price of 50, two taps give x2, a total of 2 and 100. A third
				// tap on that row is ignored. One tap on another row reaches 3/3, and after that
				// every plus is ignored.
				number++;
				totalCount++;
				totaPrice = Arith.add(totaPrice, price);
				numberView.setText("x" + number);
				shownumberView.setText("" + number);
				choseView.setText("已选(" + totalCount + "/" + clothingMaxCount
						+ ")");
				totalPirceView.setText("￥" + totaPrice);
				Map<String, Object> map = list.get(position);
				map.put("number", number);
				list.set(position, map);
			}
		}
	}

}
