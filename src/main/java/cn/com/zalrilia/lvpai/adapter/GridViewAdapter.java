/*
 * Binds maps to square image cells with both text lines hidden; the cell size stays unset, and
 * layout params untouched, until setColumnWidth computes it from the screen width and redraws.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 菜单格子：每格一张方图 (photo)，边长由 setColumnWidth 按屏宽算出
 */
public class GridViewAdapter extends HuBaseAdapter<Map<String, Object>> {
	private int itemWidth;

	public GridViewAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.item_grid_image);
	}

	/**
	 * columns 每行格数；spacing 格间距、paddingLeft/paddingRight 网格左右内边距 (dp)
	 */
	public void setColumnWidth(int columns, int spacing, int paddingLeft, int paddingRight) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Paddings and gaps are in dp and are scaled by density before being subtracted from the
		// pixel width. For example, 1080 px, density 3, 3 columns, spacing 10 and paddings of 15
		// and 15 give (1080 - 50 × 3) / 3 = 310 px, truncated by the cast.
		itemWidth = (int) ((dm.widthPixels - (paddingLeft + paddingRight + spacing * (columns - 1)) * dm.density) / columns);
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		ImageView imageView = holder.getView(R.id.mImageView);
		if (itemWidth > 0) {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
		}
		holder.displayImage(R.id.mImageView, StringUtils.getImgUrl(item.get("photo")));
		holder.setView(R.id.tv_title, View.GONE, null);
		holder.setView(R.id.tv_content, View.GONE, null);
	}
}
