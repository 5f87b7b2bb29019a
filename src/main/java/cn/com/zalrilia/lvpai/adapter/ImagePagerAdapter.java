/*
 * Shows a list of image URLs as pages of centre-cropped ImageViews, reusing recycled views, and
 * opens the full-screen viewer with the whole list when a page is tapped.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;
import cn.com.zalrilia.lvpai.widget.viewpager.RecyclingPagerAdapter;

import java.util.List;

/**
 * 详情页顶部图片轮播；点击一张图打开大图浏览，从这张开始
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private List<String> urls;

	public ImagePagerAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<String> urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ImageView imageView = (ImageView) view;
		if (imageView == null) {
			imageView = new ImageView(context);
			// The scale type is set only on a new view; a recycled one already has it.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		UIHelper.setImageView(urls.get(position), imageView, R.drawable.default_img);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
				// The viewer gets an array of all the URLs and the tapped index, so it opens on
				// the same image: tapping position 2 starts the viewer at index 2.
				bundle.putStringArray(ImagePagerActivity.EXTRA_IMAGE_URLS, urls.toArray(new String[urls.size()]));
				UIHelper.startActivity(context, ImagePagerActivity.class, bundle);
			}
		});
		return imageView;
	}
}
