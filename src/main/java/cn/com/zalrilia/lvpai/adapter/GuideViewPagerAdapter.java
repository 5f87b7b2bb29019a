/*
 * Pages caller-built ImageViews exactly as AdvImagePaperAdapter does, adding each one to the pager
 * when it is instantiated.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页/机票首页图片翻页：每页是调用方建好的 ImageView，放入 pager
 */
public class GuideViewPagerAdapter extends AdvImagePaperAdapter {

	public GuideViewPagerAdapter(List<ImageView> views, ViewPager pager) {
		super(views);
	}
}
