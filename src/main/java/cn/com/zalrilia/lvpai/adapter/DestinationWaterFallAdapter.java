/*
 * Binds city maps to waterfall cells, with the picture passed through StringUtils.getImgUrl and
 * the city name as the title; it maps the same fields as CityAdapter and differs only in its row
 * layout.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 目的地瀑布流 (city/list: picture, cityName)
 */
public class DestinationWaterFallAdapter extends HuBaseAdapter<Map<String, Object>> {

	public DestinationWaterFallAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_destination_waterfall);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.displayImage(R.id.mImageView, StringUtils.getImgUrl(item.get("picture")));
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("cityName")), ViewHolder.TYPE_TEXTVIEW);
	}
}
