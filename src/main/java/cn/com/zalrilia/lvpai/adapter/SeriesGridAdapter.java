/*
 * Feeds a grid of series items from a list of maps, with each cell showing an image, name, price,
 * rating, sales count and category, plus an optional promotion timer and selection radio button.
 * The radio button shows only when the action is "select". Its checked state comes from the item's
 * "isChecked" flag when present, and otherwise from matching the item's "id" against the selected
 * id given at construction. setData replaces the list and addData appends to it, and both trigger
 * a redraw.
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

public class SeriesGridAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> mDatas;
	private int itemWidth;
	private int itemHeight;
	private String mAction;
	private String mid;

	public SeriesGridAdapter(Context context, String action, String selectedid, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.mAction = action;
		this.mDatas = list;
		this.mid = selectedid;

	}

	/**
	 * Leaves the list null, so getCount returns 0 until setData or addData supplies one.
	 */
	public SeriesGridAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Like getItem, this needs a list already set; with a null list it throws
	 * NullPointerException.
	 */
	public Map<String, Object> getData(int position) {
        return mDatas.get(position);
    }
	public void setData(List<Map<String, Object>> data) {
        this.mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * With no list yet, the given list itself becomes the backing list; otherwise its items are
     * appended into the existing list object.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.series_grid_item, null);
			h.img = (ImageView) convertView.findViewById(R.id.img);
			h.name =(MyTextView) convertView.findViewById(R.id.name);
			h.price = (MyTextView) convertView.findViewById(R.id.price);
			h.bar = (RatingBar) convertView.findViewById(R.id.bar);
			h.total = (MyTextView) convertView.findViewById(R.id.total);
			h.content = (MyTextView) convertView.findViewById(R.id.content);
			h.rdo_sel = (RadioButton) convertView.findViewById(R.id.rdo_sel);
			h.tv_time = (MyTextView)convertView.findViewById(R.id.tv_time);

			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		// The radio button and timer are reset on every bind because a recycled cell keeps the
		// check and countdown of the item it showed before.
		h.rdo_sel.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(mAction) && mAction.equals("select")) {
			h.rdo_sel.setVisibility(View.VISIBLE);
		}
		h.rdo_sel.setChecked(false);
		h.tv_time.setText("");
		h.tv_time.setVisibility(View.GONE);

		Map<String, Object> item = mDatas.get(position);
		if (item != null && item.size() > 0) {

			// pageType 2 marks a promotion item: the timer shows the remaining time for
			// promotionEndTimestamp, or "已结束" when that value converts to 0 or less.
			if(StringUtils.toInt(item.get("pageType"))==2){
				h.tv_time.setVisibility(View.VISIBLE);
				long terminalTimestamp = StringUtils.toLong(item.get("promotionEndTimestamp"));
				if(terminalTimestamp>0) {
					h.tv_time.setText("仅剩"+ StringUtils.getTimerStr(terminalTimestamp));
				}else{
					h.tv_time.setText("已结束");
				}
			}
			// Concatenating with "" turns a missing key into the string "null", which is then
			// passed to the image loader as the URI.
			ImageLoader.getInstance().displayImage(item.get("photosLocalFirst")+"",h.img);
			h.name.setText(item.get("itemName")+"");
			h.price.setText(item.get("price")+"元");
			// commentRate must be present and numeric, because Float.parseFloat throws on "null".
			// Its value is doubled for the bar, so a rate of 4.5 gives progress 9.
			h.bar.setProgress((int)(Float.parseFloat(""+item.get("commentRate"))*2));
			h.total.setText(item.get("sellCount")+"人付款");
			h.content.setText(item.get("photoCategory")+"");
			final String id = ""+item.get("id");
			// An explicit "isChecked" flag takes priority and must hold a Boolean. Otherwise a
			// selected id of "" or "0" means nothing is preselected.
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
		public RatingBar bar;
		public MyTextView total;
		public MyTextView content;
		public RadioButton rdo_sel;
		MyTextView tv_time;
	}
}
