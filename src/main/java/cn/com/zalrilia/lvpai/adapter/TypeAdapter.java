/*
 * Lists plain strings in a filter popup and colours the row at the selected position pink and the
 * rest black. The arrow of the shared row layout is always hidden.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

import java.util.Arrays;

/**
 * 筛选弹窗的类型/风格列表，选中的一项文字为粉色
 */
public class TypeAdapter extends HuBaseAdapter<String> {
	/**
	 * -1 matches no position, so no row is highlighted.
	 */
	private int selected = -1;

	public TypeAdapter(Context context) {
		super(context, null, R.layout.area_two_item);
	}

	public void setData(String[] datas) {
		// Arrays.asList wraps the array as a fixed-size list backed by it.
		setData(Arrays.asList(datas));
	}

	public void setSelected(int position) {
		// The list is redrawn at once so the new colour shows.
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder holder, String item, int position) {
		TextView name = holder.getView(R.id.name);
		name.setText(item);
		name.setTextColor(position == selected ? mContext.getResources().getColor(R.color.pink) : Color.BLACK);
		holder.getView(R.id.arraw).setVisibility(View.INVISIBLE);
	}
}
