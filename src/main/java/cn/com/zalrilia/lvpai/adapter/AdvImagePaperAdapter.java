/*
 * Pages through ImageViews built by the caller, adding a position's view to the pager when it is
 * instantiated and removing it when it is destroyed.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告轮播：每页是调用方建好的 ImageView
 */
public class AdvImagePaperAdapter extends PagerAdapter {
	private List<ImageView> views;

	public AdvImagePaperAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		// Each page is that single view, so destroyItem must have removed it before this position
		// is instantiated again; addView fails for a view that still has a parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
