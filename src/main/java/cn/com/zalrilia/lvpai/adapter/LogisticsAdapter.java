/*
 * Lists shipment tracking entries as text rows, with the event text as the content, its time in
 * the time slot and the title left empty. Rows arrive through setData or addData.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 物流跟踪 (orderdetail/QueryKuaidi results.data: context, time)
 */
public class LogisticsAdapter extends HuBaseAdapter<Map<String, Object>> {

	public LogisticsAdapter(Context context) {
		super(context, null, R.layout.item_list_text);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.setTextViewText(R.id.tv_title, "", ViewHolder.TYPE_TEXTVIEW, true);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("context")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_time, StringUtils.toString(item.get("time")), ViewHolder.TYPE_TEXTVIEW);
	}
}
