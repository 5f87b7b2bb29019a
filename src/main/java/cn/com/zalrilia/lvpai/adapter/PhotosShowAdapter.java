/*
 * Binds each sample show into the shared grid cell: its first photo as the cover, the show name as
 * the title, and an empty caption.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Map;

/**
 * 样片展示格子 (photoshow/list: photosLocalFirst, showName)
 */
public class PhotosShowAdapter extends HuBaseAdapter<Map<String, Object>> {

	public PhotosShowAdapter(Context context) {
		super(context, null, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		// The first local photo serves as the cover and goes through getImgUrl like the other
		// grids.
		holder.displayImage(R.id.mImageView, StringUtils.getImgUrl(item.get("photosLocalFirst")));
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("showName")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, "", ViewHolder.TYPE_TEXTVIEW, true);
	}
}
