/*
 * Reuses BaseListAdapter's photo-base row binding and adds a row click that opens the base detail
 * screen.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoDetailActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import java.util.Map;

/**
 * 目的地的影像基地列表；点击一行打开该基地详情 (extra baseid)
 */
public class BaseInfoAdapter extends BaseListAdapter {

	public BaseInfoAdapter(Context context) {
		// There are no rows until data is set; the null action keeps the check box hidden, and the
		// null mid never matches a row.
		super(context, null, null, null);
	}

	@Override
	public void convert(ViewHolder holder, final Map<String, Object> item, int position) {
		super.convert(holder, item, position);
		// The listener is set on every bind, so a recycled row opens the item it now shows.
		holder.getmConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("baseid", StringUtils.toString(item.get("id")));
				UIHelper.startActivity(mContext, BaseSiteInfoDetailActivity.class, bundle);
			}
		});
	}
}
