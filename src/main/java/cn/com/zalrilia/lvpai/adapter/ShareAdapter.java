/*
 * Binds each Icons entry of the share panel into an item_share cell: its image resource goes into
 * iv_icon and its title into tv_title.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Icons;

import java.util.List;

/**
 * 分享平台格子：图标和名称
 */
public class ShareAdapter extends HuBaseAdapter<Icons> {

	public ShareAdapter(Context context, List<Icons> datas) {
		super(context, datas, R.layout.item_share);
	}

	@Override
	public void convert(ViewHolder holder, Icons item, int position) {
		holder.displayImage(R.id.iv_icon, item.getRes());
		holder.setTextViewText(R.id.tv_title, item.getTitle(), ViewHolder.TYPE_TEXTVIEW);
	}
}
