package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 影像基地列表 (photobase/list: id, storename, photosLocalFirst, address)。
 * With the "select" action each row shows a check box: checked when the screen marked the row
 * isChecked, or, before any pick, when its id is the trip's current base mid.
 */
public class BaseListAdapter extends HuBaseAdapter<Map<String, Object>> {
	private boolean select;
	private String mid;

	public BaseListAdapter(Context context, List<Map<String, Object>> datas, String action, String mid) {
		super(context, datas, R.layout.item_base_list);
		this.select = "select".equals(action);
		this.mid = mid;
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		holder.displayImage(R.id.mImageView, StringUtils.getImgUrl(item.get("photosLocalFirst")));
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.get("storename")), ViewHolder.TYPE_TEXTVIEW);
		holder.setTextViewText(R.id.tv_content, StringUtils.toString(item.get("address")), ViewHolder.TYPE_TEXTVIEW);
		CheckBox chk = holder.getView(R.id.chk_select);
		chk.setVisibility(select ? View.VISIBLE : View.GONE);
		Object checked = item.get("isChecked");
		chk.setChecked(checked != null ? Boolean.TRUE.equals(checked)
				: !StringUtils.isEmpty(mid) && mid.equals(StringUtils.toString(item.get("id"))));
	}
}
