/*
 * Supplies the numbers of a date wheel as TextViews built in code. The wheel asks getItemsCount
 * for the size of the range and getItem for each index, and getItem gets a reset TextView from
 * getEmptyItem before filling in the number and its colour.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.wheel.adapter.WheelViewAdapter;

/**
 * 日期滚轮的数字 minValue..maxValue (item i shows minValue + i); the value equal to current is
 * drawn in the app colour.
 */
public class DateNumericAdapter implements WheelViewAdapter {
	private Context context;
	private int minValue;
	private int maxValue;
	private int current;
	private DataSetObservable observable = new DataSetObservable();

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.current = current;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: minValue 1 and maxValue 12 give 12 items, with index 0 showing 1
		// and index 11 showing 12.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getEmptyItem(convertView, parent);
		int value = minValue + index;
		view.setText(String.valueOf(value));
		view.setTextColor(context.getResources().getColor(value == current ? R.color.app_color : R.color.text_color));
		return view;
	}

	@Override
	public TextView getEmptyItem(View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView. It is reset to empty, centred, 18sp
		// text with 10 raw pixels of vertical padding, not dp.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText("");
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setPadding(0, 10, 0, 10);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
