/*
 * Binds each shooting story into the shared grid cell: cover image, title, and a caption of author
 * and like count.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Map;

/**
 * 拍摄故事格子 (shootMessage/list: coverImages, title, nickname, clickLoveCount)
 */
public class PhotographsAdapter extends HuBaseAdapter<Map<String, Object>> {

	public PhotographsAdapter(Context context) {
		super(context, null, R.layout.item_grid_image);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.displayImage(R.id.mImageView, StringUtils.getImgUrl(item.get("coverImages")));
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("title")), ViewHolder.TYPE_TEXTVIEW);
		// The caption is the nickname, two spaces, then the count, so nickname Lin with
		// clickLoveCount 5 gives "Lin  5人喜欢".
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("nickname")) + "  "
				+ StringUtils.toInt(item.get("clickLoveCount")) + "人喜欢", ViewHolder.TYPE_TEXTVIEW);
	}
}
