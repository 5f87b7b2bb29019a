/*
 * Shows a city list grouped by sort name: the first row of each group carries a header with that
 * sort name, and the other rows show a divider line instead. setDatas precomputes data for a
 * fast-scroll index: a map from each sort name to the row where its group starts, and an array
 * holding the name only at those rows. A group starts wherever a row's sort name differs from the
 * row before it, and row 0 is compared with a single space. getView applies the same test, so the
 * headers and the index agree when setDatas is given the list the adapter displays.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class IndexTicketCityAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<CityModel> list;  
	
	private int lightTextColor;
	
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections; 
	
	public HashMap<String, Integer> getAlphaIndexer(){
		return alphaIndexer;
	}
	
	public void setDatas(List<CityModel> mDatas){
		// The array is sized to the row count, and rows inside a group stay null. For example,
		// sort names A, A, B give sections [A, null, B] and alphaIndexer A→0, B→2.
		sections = new String[mDatas.size()];
		for (int i = 0; i < mDatas.size(); i++) {
			String currentStr = StringUtils.toString(mDatas.get(i).getSortName());
			String previewStr = (i - 1) >=0 ? StringUtils.toString(mDatas.get(i-1).getSortName()) : " ";
			if(!previewStr.equals(currentStr)){
				String name = mDatas.get(i).getSortName();
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}
	public String[] getSections(){
		return sections;
	}
	
	public IndexTicketCityAdapter(Context context,List<CityModel> list) {
		lightTextColor = context.getResources().getColor(R.color.hint_color);
		this.list = list;
		inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<>();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_cityhot_item, null);
			holder = new ViewHolder();
			holder.ll_alpha = (LinearLayout) convertView.findViewById(R.id.ll_alpha);
			holder.alpha = (TextView)convertView.findViewById(R.id.alpha);
			holder.name  = (TextView)convertView.findViewById(R.id.public_cityhot_item_textview);
			holder.vline = convertView.findViewById(R.id.vline);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityModel item = list.get(position);
		if (item != null) {
			// The offset length + 2 points just past the city name and its two-space separator,
			// where the English name begins; for "Rome" it is 6. It is passed together with
			// lightTextColor.
			holder.name.setText(StringUtils.getSpannableString(item.getCityName()+"  "+item.getEnglishName(), lightTextColor, item.getCityName().length()+2, 0));
		
			String currentStr = StringUtils.toString(list.get(position).getSortName());
			String previewStr = (position - 1) >= 0 ? StringUtils.toString(list.get(position-1).getSortName()) : " ";
			// Both branches set every view's visibility because a recycled row keeps the state of
			// its previous position.
			if (!previewStr.equals(currentStr)) {
				holder.ll_alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
				holder.vline.setVisibility(View.GONE);
			} else {
				holder.vline.setVisibility(View.VISIBLE);
				holder.ll_alpha.setVisibility(View.GONE);
				holder.alpha.setText("");
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		LinearLayout ll_alpha ;
		TextView alpha;
		TextView name; 
		View vline;
	}
}
