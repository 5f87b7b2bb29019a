/*
 * Fills a grid of menu buttons from a city's button list; each cell shows an image, a name and a
 * title line.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 城市详情的菜单格子 (city/info buttonList: buttonImage, buttonName, title)
 */
public class CityInfoMenuAdapter extends HuBaseAdapter<Map<String, Object>> {

	public CityInfoMenuAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		String picture = StringUtils.getImgUrl(item.get("buttonImage"));
		// 补位格子没有图片
		holder.setView(R.id.mImageView, StringUtils.isEmpty(picture) ? View.INVISIBLE : View.VISIBLE, null);
		// INVISIBLE rather than GONE keeps the image's space in the layout, so a filler cell still
		// takes the room of an image.
		holder.displayImage(R.id.mImageView, picture);
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("buttonName")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("title")), ViewHolder.TYPE_TEXTVIEW);
	}
}
