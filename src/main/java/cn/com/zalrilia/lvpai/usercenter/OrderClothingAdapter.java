/*
 * List adapter for choosing clothing quantities. Each row's map gains a "number" entry as its
 * minus and plus buttons are pressed. The adapter keeps a running total count and total price and
 * writes them to two TextViews supplied through setClothingInfo, which must be called before any
 * button press. choseInfo and getTotalPrice then report the selection.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.Arith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderClothingAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	//最大数量及已选数量
	private int clothingMaxCount = 0, totalCount = 0;
	//总价
	private double totaPrice = 0;
	private TextView choseView, totalPirceView;

	public OrderClothingAdapter(Context mContext) {
		context = mContext;
	}

	public void setData(List<Map<String, Object>> mList) {
		// Removes "number" entries left over from an earlier selection, so every row in the new
		// list starts at zero.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).containsKey("number")) {
				mList.get(i).remove("number");
			}
		}
		list = mList;
		notifyDataSetChanged();
	}

	/**
	 * @return key,number
	 */
	public Map<String, Object> choseInfo() {
		// Only rows that have a "number" entry are returned, keyed by their id as text. For
		// example, id 5 pressed up to 2 and id 7 never touched gives {"5": 2}. A row raised and
		// lowered back to zero keeps the entry and appears with 0.
		Map<String, Object> ret = new HashMap<String, Object>();
		for (Map<String, Object> map : list) {
			if(!map.containsKey("number")){
				continue;
			}
			ret.put(map.get("id") + "", map.get("number"));
		}
		return ret;
	}
	
	public double getTotalPrice(){
		return totaPrice;
	}

	public void setClothingInfo(int clothingCount, TextView view,
			TextView pirceView) {
		clothingMaxCount = clothingCount;
		choseView = view;
		totalPirceView  = pirceView;
		// Shows the current selection against the limit, e.g. "已选(0/3)" right after a limit of 3
		// is set.
		choseView.setText("已选("+totalCount+"/"+clothingMaxCount+")");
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.order_clothing_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.minus = (ImageButton) view.findViewById(R.id.minus);
			holder.plus = (ImageButton) view.findViewById(R.id.plus);
			holder.showNumber = (TextView) view.findViewById(R.id.shownumber);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Reads the count from the row map rather than from the view, because recycled views may
		// still show another row's number.
		int number = 0;
		if(list.get(position).containsKey("number")){
			number = (Integer)list.get(position).get("number");
		}
		holder.name.setText(list.get(position).get("name") + "");
		holder.price.setText("￥" + list.get(position).get("price"));
		holder.number.setText("x" + number);
		holder.showNumber.setText(number + "");
		// New listeners are made on each bind, so a recycled view's buttons always act on this
		// position and these TextViews.
		holder.minus.setOnClickListener(new NumberViewOnClickListener(
				holder.number, holder.showNumber, -1, number, position));
		holder.plus.setOnClickListener(new NumberViewOnClickListener(
				holder.number, holder.showNumber, 1, number, position));
		return view;
	}

	class ViewHolder {
		TextView name;
		TextView price;
		TextView number;
		ImageButton minus;
		ImageButton plus;
		TextView showNumber;
	}

	class NumberViewOnClickListener implements View.OnClickListener {
		TextView numberView;
		TextView shownumberView;
		int type;
		int position;
		int number;

		/**
		 * The number argument is not stored; onClick re-reads the count from the row map on each
		 * press, so earlier presses are reflected.
		 */
		public NumberViewOnClickListener(TextView numberView,
				TextView shownumber, int type, int number, int position) {
			this.numberView = numberView;
			this.shownumberView = shownumber;
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// The per-row limit and price are parsed from their string form; a missing or
			// non-numeric value throws here.
			int maxCount = Integer
					.parseInt("" + list.get(position).get("maxCount"));
			double price = Double.parseDouble("" + list.get(position).get("price"));
			number = list.get(position).containsKey("number")?(Integer)list.get(position).get("number"):0;
			// Minus does nothing at zero, so neither the row count nor the totals can go below
			// zero.
			if (type == -1 && number > 0) {
				// 减
				number--;
				totalCount--;
				totaPrice = Arith.sub(totaPrice, price);
				numberView.setText("x" + number);
				shownumberView.setText(number + "");
				choseView.setText("已选("+totalCount+"/"+clothingMaxCount+")");
				totalPirceView.setText("￥"+totaPrice);
				Map<String,Object> mapValue = list.get(position);
				// Stored as an Integer through autoboxing, which matches the (Integer) casts used
				// when the count is read back.
				mapValue.put("number", number);
				list.set(position,mapValue);
			} else if (type == 1 && number < maxCount && totalCount < clothingMaxCount) {
				// 加
				number++;
				totalCount++;
				totaPrice = Arith.add(totaPrice, price);
				numberView.setText("x" + number);
				shownumberView.setText(number + "");
				choseView.setText("已选("+totalCount+"/"+clothingMaxCount+")");
				totalPirceView.setText("￥"+totaPrice);
				Map<String,Object> mapValue = list.get(position);
				mapValue.put("number", number);
				list.set(position,mapValue);
			}
		}
	}

}
