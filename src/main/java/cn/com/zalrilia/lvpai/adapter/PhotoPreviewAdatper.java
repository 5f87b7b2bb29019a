/*
 * Binds each retouched photo into the shared grid cell, titled by its id with a hash sign in front
 * and with an empty caption.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Map;

/**
 * 精修照片格子 (photoRetouching/list: id, photo)
 */
public class PhotoPreviewAdatper extends HuBaseAdapter<Map<String, Object>> {

	public PhotoPreviewAdatper(Context context) {
		super(context, null, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		// Unlike its sibling adapters, the photo value is passed as it stands, not through
		// getImgUrl.
		holder.displayImage(R.id.mImageView, StringUtils.toString(item.get("photo")));
		// For example, id 42 gives the title #42.
		holder.setTextViewText(R.id.tv_title, "#" + StringUtils.toString(item.get("id")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, "", ViewHolder.TYPE_TEXTVIEW, true);
	}
}
