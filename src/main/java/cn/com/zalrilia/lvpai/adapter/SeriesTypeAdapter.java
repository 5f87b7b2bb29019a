package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 套系类别格子 (item/list extraInfo.photoCategory.option: key, value)。
 * The selected cell (pink) is selectedIndex, or, while none is picked, the option whose key is the
 * value set by setSelectedValue.
 */
public class SeriesTypeAdapter extends HuBaseAdapter<Map<String, Object>> {
	public int selectedIndex = -1;
	private String selectedValue = "";

	public SeriesTypeAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.area_two_item);
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = StringUtils.toString(selectedValue);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		TextView name = holder.getView(R.id.name);
		name.setText(StringUtils.toString(item.get("value")));
		boolean selected = selectedIndex == -1 ? !StringUtils.isEmpty(selectedValue)
				&& selectedValue.equals(StringUtils.toString(item.get("key"))) : selectedIndex == position;
		name.setTextColor(selected ? mContext.getResources().getColor(R.color.pink) : Color.BLACK);
		holder.getView(R.id.arraw).setVisibility(View.INVISIBLE);
	}
}
