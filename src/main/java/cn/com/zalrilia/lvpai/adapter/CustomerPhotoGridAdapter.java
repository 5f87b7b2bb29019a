/*
 * Binds photo maps to grid cells that show the image and its name, with the content line emptied.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 客片/基地图片格子 (photoView/list, photobaseView/list: photo, photoName)
 */
public class CustomerPhotoGridAdapter extends HuBaseAdapter<Map<String, Object>> {

	public CustomerPhotoGridAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		// The photo value is passed as a plain string, while the other grids here route their
		// picture through StringUtils.getImgUrl.
		holder.displayImage(R.id.mImageView, StringUtils.toString(item.get("photo")));
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("photoName")), ViewHolder.TYPE_TEXTVIEW, true);
		holder.setTextViewText(R.id.tv_content, "", ViewHolder.TYPE_TEXTVIEW, true);
	}
}
