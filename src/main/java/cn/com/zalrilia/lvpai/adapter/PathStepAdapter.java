/*
 * Lists the steps of a driving route as numbered text rows, with each step's action as the title,
 * its road as the content and the time slot blank.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.amap.api.services.route.DriveStep;

import java.util.List;

/**
 * 驾车路线的各个步骤：序号和动作，下面是道路
 */
public class PathStepAdapter extends HuBaseAdapter<DriveStep> {

	public PathStepAdapter(Context context, List<DriveStep> datas) {
		super(context, datas, R.layout.item_list_text);
	}

	@Override
	public void convert(ViewHolder holder, DriveStep item, int position) {
		// Numbering is 1-based from the position, so position 0 shows "1. " before the action.
		holder.setTextViewText(R.id.tv_title, (position + 1) + ". " + StringUtils.toString(item.getAction()), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.getRoad()), ViewHolder.TYPE_TEXTVIEW, true);
		holder.setTextViewText(R.id.tv_time, "", ViewHolder.TYPE_TEXTVIEW, true);
	}
}
