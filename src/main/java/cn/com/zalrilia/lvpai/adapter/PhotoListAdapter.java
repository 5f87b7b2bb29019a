/*
 * Binds each album or product of an order into the shared grid cell: cover image, album name, and
 * a caption of selected over total photos.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Map;

/**
 * 订单的相册/产品格子 (orderFactoryGoods/list: photo, albumName, selectedCount, photosCount)
 */
public class PhotoListAdapter extends HuBaseAdapter<Map<String, Object>> {

	public PhotoListAdapter(Context context) {
		super(context, null, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.displayImage(R.id.mImageView, StringUtils.getImgUrl(item.get("photo")));
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("albumName")), ViewHolder.TYPE_TEXTVIEW);
		// For example, selectedCount 3 and photosCount 20 give 已选3/20张.
		holder.setTextViewText(R.id.tv_content, "已选" + StringUtils.toInt(item.get("selectedCount")) + "/"
				+ StringUtils.toInt(item.get("photosCount")) + "张", ViewHolder.TYPE_TEXTVIEW);
	}
}
