/*
 * Renders each city search hit as one text line: the name from getName, two spaces, and the
 * English name in the hint colour. Subclasses change only which name leads.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;

/**
 * 机票城市搜索结果：城市简称，后跟浅色英文名
 */
public class CitySearchListAdapter extends HuBaseAdapter<CityModel> {
	private int lightTextColor;

	public CitySearchListAdapter(Context context, List<CityModel> datas) {
		super(context, datas, R.layout.public_cityhot_item);
		lightTextColor = context.getResources().getColor(R.color.hint_color);
	}

	/** 显示的城市名 */
	protected String getName(CityModel item) {
		return StringUtils.toString(item.getShortName());
	}

	@Override
	public void convert(ViewHolder holder, CityModel item, int position) {
		String name = getName(item);
		TextView textView = holder.getView(R.id.public_cityhot_item_textview);
		// The span start is name.length() + 2, the first character of the English name; because it
		// uses getName's result, an override keeps the colouring aligned.
		textView.setText(StringUtils.getSpannableString(name + "  " + StringUtils.toString(item.getEnglishName()),
				lightTextColor, name.length() + 2, 0));
		holder.getView(R.id.ll_alpha).setVisibility(View.GONE);
		holder.getView(R.id.vline).setVisibility(View.VISIBLE);
	}
}
