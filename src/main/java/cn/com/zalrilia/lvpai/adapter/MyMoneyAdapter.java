/*
 * Lists wallet log entries as text rows: the entry label as the title, the amount label as the
 * content and the creation time value in the time slot.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 钱包明细 (userMoneyLog/list: label, moneyLabel, createTimeValue)
 */
public class MyMoneyAdapter extends HuBaseAdapter<Map<String, Object>> {

	public MyMoneyAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_list_text);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("label")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("moneyLabel")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_time, StringUtils.toString(item.get("createTimeValue")), ViewHolder.TYPE_TEXTVIEW);
	}
}
