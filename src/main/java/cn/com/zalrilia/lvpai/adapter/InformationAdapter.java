/*
 * Shows news items as text rows of title, category and creation time. It has no rows until data is
 * set, and it opens the news detail screen for a tapped row.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.information.InformationDetailActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import java.util.Map;

/**
 * 资讯列表 (news/list: id, title, category, createTime)；点击一行打开资讯详情 (extra id)
 */
public class InformationAdapter extends HuBaseAdapter<Map<String, Object>> {

	public InformationAdapter(Context context) {
		super(context, null, R.layout.item_list_text);
	}

	@Override
	public void convert(ViewHolder holder, final Map<String, Object> item, int position) {
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("title")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("category")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_time, StringUtils.toString(item.get("createTime")), ViewHolder.TYPE_TEXTVIEW);
		// The listener is set on every bind, so a recycled row opens the item it now shows; the id
		// goes to UIHelper.startActivity as its third argument.
		holder.getmConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startActivity(mContext, InformationDetailActivity.class, StringUtils.toString(item.get("id")));
			}
		});
	}
}
