/*
 * Shows City items in a grid, each with a picture drawn with rounded corners and the city name
 * below it. The constructor builds one set of display options. convert loads each picture through
 * the global ImageLoader with those options, not through the holder's displayImage helper.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.City;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 城市格子：图片按 radius (px) 圆角显示，下面是城市名
 */
public class RoundedGridViewAdapter extends HuBaseAdapter<City> {
	/**
	 * Built once in the constructor and shared by every cell, so each cell gets the same corners
	 * and placeholders.
	 */
	private DisplayImageOptions options;

	public RoundedGridViewAdapter(Context context, List<City> datas, float radius) {
		super(context, datas, R.layout.item_destination_recycler);
		// The radius is cut to an int, so 8.7 becomes 8 pixels. default_img covers loading, an
		// empty address and a failed load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_img).showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).displayer(new RoundedBitmapDisplayer((int) radius)).build();
	}

	@Override
	public void convert(ViewHolder holder, City item, int position) {
		ImageView imageView = holder.getView(R.id.mImageView);
		// The cell's ImageView is fetched directly so that the rounded options can be passed to
		// the loader.
		ImageLoader.getInstance().displayImage(StringUtils.getImgUrl(item.getPicture()), imageView, options);
		holder.setTextViewText(R.id.tv_title, StringUtils.toString(item.getCityName()), ViewHolder.TYPE_TEXTVIEW);
	}
}
