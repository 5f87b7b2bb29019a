/*
 * Extends the city search list so that rows are grouped by sort name and the first row of each
 * group shows a letter header. setDatas replaces the rows and rebuilds two indexes, alphaIndexer
 * and sections, which callers read through the getters to jump to a group. convert lets the parent
 * bind the row, then shows the header on group-first rows.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机票城市 A-Z 列表：每组首行显示索引字母。alphaIndexer maps a sort name to the first row of its
 * group; sections holds the sort name at those rows (null elsewhere).
 */
public class TicketCityAdapter extends CitySearchListAdapter {
	/**
	 * Maps each sort name to the position of its group's first row.
	 */
	private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Holds one slot per row; only group-first rows hold a name.
	 */
	private String[] sections = new String[0];

	public TicketCityAdapter(Context context, List<CityModel> datas) {
		super(context, datas);
	}

	public Map<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	public String[] getSections() {
		return sections;
	}

	/**
	 * Equal sort names must sit next to each other. For example, sort names A, A, B give
	 * alphaIndexer {A:0, B:2} and sections [A, null, B].
	 */
	public void setDatas(List<CityModel> datas) {
		mDatas = datas;
		alphaIndexer.clear();
		sections = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			if (isFirstOfGroup(i)) {
				String name = StringUtils.toString(datas.get(i).getSortName());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	/**
	 * Position 0 always starts a group. Any other row starts one when its sort name differs from
	 * the previous row's in mDatas.
	 */
	private boolean isFirstOfGroup(int position) {
		return position == 0 || !StringUtils.toString(mDatas.get(position - 1).getSortName())
				.equals(StringUtils.toString(mDatas.get(position).getSortName()));
	}

	@Override
	public void convert(ViewHolder holder, CityModel item, int position) {
		super.convert(holder, item, position);
		// Header views are only changed on group-first rows. Other rows keep whatever the parent's
		// convert left.
		if (isFirstOfGroup(position)) {
			holder.getView(R.id.ll_alpha).setVisibility(View.VISIBLE);
			holder.setTextViewText(R.id.alpha, StringUtils.toString(item.getSortName()), ViewHolder.TYPE_TEXTVIEW);
			holder.getView(R.id.vline).setVisibility(View.GONE);
		}
	}
}
