/*
 * Feeds a list of series items from a list of maps, with each row showing an image, name, price,
 * sales count, category, rating, photo styles, a promotion timer and an optional selection radio
 * button. The radio button shows only when the action is "select". Its checked state comes from
 * the item's "isChecked" flag when present, and otherwise from matching the item's "id" against
 * the selected id given at construction. setData replaces the list and addData appends to it, and
 * both trigger a redraw.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class SeriesListAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> mDatas;
	private String mAction;
	private String mid;

	public SeriesListAdapter(Context context, String action, String selectedid, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.mAction = action;
		this.mDatas = list;
		this.mid = selectedid;
	}

	/**
	 * Leaves the list null, so getCount returns 0 until setData or addData provides data.
	 */
	public SeriesListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * This needs a list already set; with a null list, or a position outside it, the call throws.
	 */
	public Map<String, Object> getData(int position) {
        return mDatas.get(position);
    }
	public void setData(List<Map<String, Object>> data) {
        this.mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * With no list yet, the given list itself is adopted; otherwise its items are appended into
     * the current list object, which changes that list for anyone else holding it.
     */
    public void addData(List<Map<String, Object>> data) {
        if(null == mDatas) {
        	setData(data);
        } else {
        	mDatas.addAll(data);
        	notifyDataSetChanged();
        }
    }

    @Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.series_list_item, null);
			h.img = (ImageView)convertView.findViewById(R.id.img);
			h.tv_time = (MyTextView)convertView.findViewById(R.id.tv_time);
			h.name = (MyTextView)convertView.findViewById(R.id.name);
			h.price = (MyTextView)convertView.findViewById(R.id.price);
			h.total = (MyTextView)convertView.findViewById(R.id.total);
			h.content = (MyTextView)convertView.findViewById(R.id.content);
			h.bar = (RatingBar)convertView.findViewById(R.id.bar);
			h.special = (MyTextView)convertView.findViewById(R.id.special);
			h.rdo_sel = (RadioButton)convertView.findViewById(R.id.rdo_sel);

			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		// These resets matter because rows are recycled: a reused row would otherwise keep the
		// previous item's check state and countdown text.
		h.rdo_sel.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(mAction) && mAction.equals("select")) {
			h.rdo_sel.setVisibility(View.VISIBLE);
		}
		h.rdo_sel.setChecked(false);
		// Unlike the grid cell, the timer view is only cleared here and never hidden, so
		// non-promotion rows show it with empty text.
		h.tv_time.setText("");

		Map<String, Object> item = mDatas.get(position);
		if (item != null && item.size() > 0) {

            // For promotion items (pageType 2), a positive end timestamp shows the remaining time
            // and a value of 0 or less shows "已结束".
            if(StringUtils.toInt(item.get("pageType"))==2){
                long terminalTimestamp = StringUtils.toLong(item.get("promotionEndTimestamp"));
                if(terminalTimestamp>0) {
                    h.tv_time.setText("仅剩"+ StringUtils.getTimerStr(terminalTimestamp));
                }else{
                    h.tv_time.setText("已结束");
                }
            }
            // Concatenating with "" turns missing keys into the text "null" instead of throwing,
            // for the image URI, name, category and styles alike.
            ImageLoader.getInstance().displayImage(item.get("photosLocalFirst")+"",h.img);
            h.name.setText(item.get("itemName")+"");
            h.price.setText(item.get("price")+"元");
            h.total.setText(item.get("sellCount")+"人付款");
            h.content.setText(item.get("photoCategory")+"");
            h.content.setVisibility(View.VISIBLE);
            // Float.parseFloat throws on a missing or non-numeric commentRate, so each item needs
            // one. The value is doubled, so 3.5 sets progress 7.
            h.bar.setProgress((int)(Float.parseFloat(""+item.get("commentRate"))*2));
            h.special.setText(item.get("photoStyles")+"");
            final String id = ""+item.get("id");
            // The item's own "isChecked" Boolean wins when present. Otherwise the row is checked
            // only when its id equals a selected id that is neither empty nor "0".
            if(item.containsKey("isChecked")) {
                final boolean ischecked = (Boolean) item.get("isChecked");
                h.rdo_sel.setChecked(ischecked);
            } else if(!StringUtils.isEmpty(mid) && !mid.equals("0") && id.equals(mid)) {
                h.rdo_sel.setChecked(true);
            }
		}

		return convertView;
	}


	class ViewHolder {
		public ImageView img;
		public MyTextView name;
		public MyTextView price;
		public MyTextView total;
		public MyTextView content;
		public RatingBar bar;
		public MyTextView special;
		public MyTextView tv_time;
		public RadioButton rdo_sel;
	}
}
