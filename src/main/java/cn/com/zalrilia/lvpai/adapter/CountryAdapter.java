/*
 * Binds each country map to a grid cell showing its picture, its name and a line with the city
 * count.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 国家格子 (country/list: picture, countryName, cityCount)；补位格子不显示图片
 */
public class CountryAdapter extends HuBaseAdapter<Map<String, Object>> {

	public CountryAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		int cityCount = StringUtils.toInt(item.get("cityCount"));
		String picture = StringUtils.getImgUrl(item.get("picture"));
		// 补位格子没有图片
		holder.setView(R.id.mImageView, StringUtils.isEmpty(picture) ? View.INVISIBLE : View.VISIBLE, null);
		holder.displayImage(R.id.mImageView, picture);
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("countryName")), ViewHolder.TYPE_TEXTVIEW);
		// The count line appears only for a positive count: 12 gives 12个城市, while any value that
		// StringUtils.toInt turns into 0 or less leaves the line empty.
		holder.setTextViewText(R.id.tv_content, cityCount > 0 ? cityCount + "个城市" : "", ViewHolder.TYPE_TEXTVIEW);
	}
}
