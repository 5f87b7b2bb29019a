/*
 * Shows each withdrawal request as a text row: the amount label as the title, the status label as
 * the content and the creation time in the time slot of the shared row layout.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 提现申请列表 (userActionMoney/list: moneyLabel, actionStatusLabel, createTimeValue)
 */
public class CashInAdapter extends HuBaseAdapter<Map<String, Object>> {

	public CashInAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_list_text);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("moneyLabel")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("actionStatusLabel")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_time, StringUtils.toString(item.get("createTimeValue")), ViewHolder.TYPE_TEXTVIEW);
	}
}
