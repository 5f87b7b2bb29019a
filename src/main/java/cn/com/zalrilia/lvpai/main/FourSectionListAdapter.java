/*
 * Adapter for a home list where each row is one section: a title, a more link and up to five
 * tiles, each with an image, a name and an info line, all read from one map in the data list.
 * getView reuses a row only when its tag is this adapter's holder. It then resets all five tiles
 * and fills them from the section's results list. Tapping a tile or the more link hands the
 * matching map to ActivityGoto. setData replaces the list and redraws, and a null list shows zero
 * rows.
 */
package cn.com.zalrilia.lvpai.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.ActivityGoto;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class FourSectionListAdapter extends BaseAdapter {

	/**
	 * Caches the row's views so recycled rows skip the findViewById lookups; tile n pairs tabn
	 * with name_tabn and price_tabn.
	 */
	class ViewHolder {
		MyTextView type, more;

		ImageView tab1, tab2, tab3, tab4, tab5;

		MyTextView name_tab1, price_tab1;
		MyTextView name_tab2, price_tab2;
		MyTextView name_tab3, price_tab3;
		MyTextView name_tab4, price_tab4;
		MyTextView name_tab5, price_tab5;
	}

	private Context context;
	/**
	 * Each entry is a section map read for the keys title, more and results.
	 */
	private List<Map<String, Object>> list;

	public FourSectionListAdapter(Context c) {
		context = c;
	}

	public FourSectionListAdapter(Context c, List<Map<String, Object>> data) {
		context = c;

		list = data;

	}

	public void setData(List<Map<String, Object>> pList) {
		list = pList;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		/** 判断缓存对象是否为空 */
		if (convertView == null || convertView.getTag() == null
				|| convertView.getTag() == null
				|| convertView.getTag().getClass() != ViewHolder.class)
			convertView = null;

		// A recycled view whose tag is missing or of another type was discarded just above, so a
		// fresh row is inflated instead of casting a foreign tag.
		if (convertView == null) {
			holder = new ViewHolder();

			/** 获得视图填充器 */
			LayoutInflater li = LayoutInflater.from(context);

			/** 获取列表视图 */
			convertView = li.inflate(R.layout.index_list_item, parent, false);
			holder.type = (MyTextView) convertView.findViewById(R.id.title);
			holder.more = (MyTextView) convertView.findViewById(R.id.more);

			holder.tab1 = (ImageView) convertView.findViewById(R.id.tab1);
			holder.name_tab1 = (MyTextView) convertView.findViewById(R.id.name1);
			holder.price_tab1 = (MyTextView) convertView
					.findViewById(R.id.price1);
			holder.tab2 = (ImageView) convertView.findViewById(R.id.tab2);
			holder.name_tab2 = (MyTextView) convertView.findViewById(R.id.name2);
			holder.price_tab2 = (MyTextView) convertView
					.findViewById(R.id.price2);
			holder.tab3 = (ImageView) convertView.findViewById(R.id.tab3);
			holder.name_tab3 = (MyTextView) convertView.findViewById(R.id.name3);
			holder.price_tab3 = (MyTextView) convertView
					.findViewById(R.id.price3);
			holder.tab4 = (ImageView) convertView.findViewById(R.id.tab4);
			holder.name_tab4 = (MyTextView) convertView.findViewById(R.id.name4);
			holder.price_tab4 = (MyTextView) convertView
					.findViewById(R.id.price4);
			holder.tab5 = (ImageView) convertView.findViewById(R.id.tab5);
			holder.name_tab5 = (MyTextView) convertView.findViewById(R.id.name5);
			holder.price_tab5 = (MyTextView) convertView
					.findViewById(R.id.price5);
			// The holder is stored on the view so the else branch can recover it when the row is
			// reused.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.type.setText(list.get(position).get("title") + "");
		// A new listener is set on each bind so the click reads the section at this row's current
		// position.
		holder.more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The section's more map is changed in place: its title key is overwritten with
				// the section title before it is passed on, so the same object keeps that title on
				// later clicks.
				Map<String, Object> dataMap = (Map<String, Object>) list.get(
						position).get("more");
				dataMap.put("title", list.get(position).get("title") + "");
				ActivityGoto.activitygoto(context, dataMap);
			}
		});
		
		final List<Map<String, Object>> dataList = (List<Map<String, Object>>) list
				.get(position).get("results");
		// All tiles are reset first because a recycled row may still hold images, text and
		// listeners from a section with more results; cancelling the pending load keeps a late
		// image from landing in a reused tile.
		clearTile(holder.tab1, holder.name_tab1, holder.price_tab1);
		clearTile(holder.tab2, holder.name_tab2, holder.price_tab2);
		clearTile(holder.tab3, holder.name_tab3, holder.price_tab3);
		clearTile(holder.tab4, holder.name_tab4, holder.price_tab4);
		clearTile(holder.tab5, holder.name_tab5, holder.price_tab5);
		// A null results list leaves all five tiles blank.
		if (dataList != null)
			switch (Math.min(dataList.size(), 5)) {
			case 5:
				ImageLoader.getInstance().displayImage(
						dataList.get(4).get("photo") + "", holder.tab5);
				holder.name_tab5.setText(dataList.get(4).get("title") + "");
				holder.price_tab5.setText(dataList.get(4).get("info") + "");
				holder.tab5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// dataList is final, so each listener opens the same result map its tile
						// was drawn from.
						ActivityGoto.activitygoto(context, dataList.get(4));
					}
				});
			case 4:
				ImageLoader.getInstance().displayImage(
						dataList.get(3).get("photo") + "", holder.tab4);
				holder.name_tab4.setText(dataList.get(3).get("title") + "");
				holder.price_tab4.setText(dataList.get(3).get("info") + "");
				holder.tab4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityGoto.activitygoto(context, dataList.get(3));
					}
				});
			case 3:
				ImageLoader.getInstance().displayImage(
						dataList.get(2).get("photo") + "", holder.tab3);
				holder.name_tab3.setText(dataList.get(2).get("title") + "");
				holder.price_tab3.setText(dataList.get(2).get("info") + "");
				holder.tab3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityGoto.activitygoto(context, dataList.get(2));
					}
				});
			case 2:
				ImageLoader.getInstance().displayImage(
						dataList.get(1).get("photo") + "", holder.tab2);
				holder.name_tab2.setText(dataList.get(1).get("title") + "");
				holder.price_tab2.setText(dataList.get(1).get("info") + "");
				holder.tab2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityGoto.activitygoto(context, dataList.get(1));
					}
				});
			case 1:
				ImageLoader.getInstance().displayImage(
						dataList.get(0).get("photo") + "", holder.tab1);
				holder.name_tab1.setText(dataList.get(0).get("title") + "");
				holder.price_tab1.setText(dataList.get(0).get("info") + "");
				holder.tab1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityGoto.activitygoto(context, dataList.get(0));
					}
				});
			}
		return convertView;
	}

	/**
	 * Cancels any pending image load, then blanks the image, text and click handler of one tile.
	 */
	private void clearTile(ImageView tab, MyTextView name, MyTextView price) {
		ImageLoader.getInstance().cancelDisplayTask(tab);
		tab.setImageDrawable(null);
		tab.setOnClickListener(null);
		name.setText("");
		price.setText("");
	}
}
