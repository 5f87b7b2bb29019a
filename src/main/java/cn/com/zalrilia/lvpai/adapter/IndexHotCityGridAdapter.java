/*
 * Binds a list of CityModel entries to a grid, one text cell per city showing its city name.
 * getView inflates the cell layout only when no recycled cell is given and caches its TextView in
 * a holder stored as the view's tag, so later binds only reset the text. The constructor keeps the
 * caller's list by reference, so changes to it show once the grid is refreshed.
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

public final class IndexHotCityGridAdapter extends BaseAdapter {
	private Context context;  
	private List<CityModel> list = new ArrayList<CityModel>(); 
    private LayoutInflater mInflater;   
    
    public IndexHotCityGridAdapter(Context context,List<CityModel> list) {
        this.list = list;
        this.context = context;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public final int getCount() {
		return list.size();
	}

	public final Object getItem(int position) {
		return list.get(position); 
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder mHolder ;
		// A null convertView means no recycled cell is available; otherwise its tag already holds
		// the holder made in this branch.
		if (convertView == null) {
			mHolder = new MyHolder();
			convertView = mInflater.inflate(R.layout.city_hot_item_layout, null);
			convertView.setTag(mHolder);
			mHolder.textView = (TextView)convertView.findViewById(R.id.city_hot_text);
		}else {
			mHolder = (MyHolder)convertView.getTag();
		}
		
		// Text is set on every bind because a recycled cell still shows the city of its previous
		// position.
		mHolder.textView.setText(list.get(position).getCityName());
		
		return convertView;
	}

	 private final class MyHolder {
	    	TextView textView ;
	    }
}
