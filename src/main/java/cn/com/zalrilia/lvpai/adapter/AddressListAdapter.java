/*
 * Shows each receiving address as one text row: consignee and telephone joined by two spaces as
 * the title, and area label and address joined by one space as the content.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 收货地址列表 (receivingAddress/list: consignee, telephone, areaLabel, address)
 */
public class AddressListAdapter extends HuBaseAdapter<Map<String, Object>> {

	public AddressListAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_list_text);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("consignee")) + "  "
				+ StringUtils.toString(item.get("telephone")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("areaLabel")) + " "
				+ StringUtils.toString(item.get("address")), ViewHolder.TYPE_TEXTVIEW);
		// The shared row layout has a time slot that addresses do not use, so it is bound with an
		// empty string.
		holder.setTextViewText(R.id.tv_time, "", ViewHolder.TYPE_TEXTVIEW, true);
	}
}
