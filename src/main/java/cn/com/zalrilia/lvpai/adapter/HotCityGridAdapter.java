/*
 * Shows the short name of each CityModel in a grid cell inflated from city_hot_item_layout,
 * reusing cells through a holder stored as the view tag.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;

import java.util.ArrayList;
import java.util.List;

public final class HotCityGridAdapter extends BaseAdapter {
    /**
     * The empty default is replaced by the constructor argument, so the caller's list is used
     * directly.
     */
    private List<CityModel> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    public HotCityGridAdapter(Context context, List<CityModel> list) {
        this.list = list;
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this returns the
        // context's LayoutInflater.
        this.mInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    public final int getCount() {
        return this.list.size();
    }

    public final Object getItem(int position) {
        return this.list.get(position);
    }

    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HotCityGridAdapter.MyHolder holder;
        if (convertView == null) {
            holder = new HotCityGridAdapter.MyHolder();
            convertView = mInflater.inflate(R.layout.city_hot_item_layout, null);
            // The tag is the same holder object that is filled on the next line, so setting it
            // before the lookup is harmless.
            convertView.setTag(holder);
            holder.textView = (TextView) convertView.findViewById(R.id.city_hot_text);
        } else {
            holder = (HotCityGridAdapter.MyHolder) convertView.getTag();
        }

        // Only the short name is shown; other CityModel fields are not displayed.
        holder.textView.setText(this.list.get(position).getShortName());
        return convertView;
    }

    private final class MyHolder {
        TextView textView;
    }
}
