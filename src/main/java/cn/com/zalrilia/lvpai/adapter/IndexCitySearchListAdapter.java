/*
 * Uses the same search row as CitySearchListAdapter but leads with the full city name instead of
 * the short name; the colour span follows the length of that name.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;

/**
 * 首页地区城市搜索结果：城市名，后跟浅色英文名
 */
public class IndexCitySearchListAdapter extends CitySearchListAdapter {

	public IndexCitySearchListAdapter(Context context, List<CityModel> datas) {
		super(context, datas);
	}

	@Override
	protected String getName(CityModel item) {
		return StringUtils.toString(item.getCityName());
	}
}
