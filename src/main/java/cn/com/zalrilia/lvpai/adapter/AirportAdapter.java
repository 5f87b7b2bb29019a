/*
 * Renders each departure airport as one line of text: the airport name, two spaces, the city name,
 * a space and the code, with the part after the name drawn in the hint colour.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;

/**
 * 出发机场列表：机场名，后跟浅色城市名和三字码
 */
public class AirportAdapter extends HuBaseAdapter<Airport> {
	private int lightTextColor;

	public AirportAdapter(Context context, List<Airport> datas) {
		super(context, datas, R.layout.public_cityhot_item);
		lightTextColor = context.getResources().getColor(R.color.hint_color);
	}

	@Override
	public void convert(ViewHolder holder, Airport item, int position) {
		String name = StringUtils.toString(item.getAirportName());
		TextView textView = holder.getView(R.id.public_cityhot_item_textview);
		// The span start is name.length() + 2, the first character after the name and its two
		// spaces; a 4-character name gives 6.
		textView.setText(StringUtils.getSpannableString(
				name + "  " + StringUtils.toString(item.getCityName()) + " " + StringUtils.toString(item.getCode()),
				lightTextColor, name.length() + 2, 0));
		holder.getView(R.id.ll_alpha).setVisibility(View.GONE);
		holder.getView(R.id.vline).setVisibility(View.VISIBLE);
	}
}
