/*
 * Pages through country groups: each map in listGroupCountry supplies a "cityList" that becomes a
 * PageSlideFragment and a "countryName" shown on a custom tab view. getPageTitle returns an empty
 * string, so tab text comes only from getTabView. getItem, getCount and getTabView all read
 * listGroupCountry, which only the two-argument constructor sets.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.main.PageSlideFragment;
import cn.com.zalrilia.lvpai.util.StringUtils;

import cn.com.zalrilia.lvpai.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * 国家分页适配器
 */

public class IndexFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Map<String, Object>> listGroupCountry;

    public IndexFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public IndexFragmentPagerAdapter(FragmentManager fm, List<Map<String, Object>> listGroupCountry) {
        super(fm);
        this.listGroupCountry = listGroupCountry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Fragment getItem(int position) {
        // The entry must hold a List under "cityList"; the cast is unchecked, so a wrong element
        // type only surfaces where the maps are later read.
        List<Map<String, Object>> cityList = (List<Map<String, Object>>) listGroupCountry.get(position).get("cityList");
        // The page index is passed as text, so page 2 becomes "2".
        return PageSlideFragment.newInstance(cityList, position + "");
    }

    @Override
    public int getCount() {
        return listGroupCountry.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Empty because the tab text comes from getTabView.
        return "";
    }

    /**
     * 设置自定义样式tab
     */
    public View getTabView(int position, int selectdPosition) {
        // Each call inflates a new tab view using the application context.
        View v = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_tablayout_item, null);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText(StringUtils.toString(listGroupCountry.get(position).get("countryName")));
        tv_title.setTextSize(13);
        tv_title.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.tab_normal_color));
        // The argument is not compared with position: any value other than -1 gives the selected
        // style (16sp, selected color), while -1 keeps 13sp and the normal color.
        if (selectdPosition != -1) {
            tv_title.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.tab_selected_color));
            tv_title.setTextSize(16);
        }
        // The position is kept as the tag so the tab can be traced back to its page.
        v.setTag(position);
        return v;
    }
}
