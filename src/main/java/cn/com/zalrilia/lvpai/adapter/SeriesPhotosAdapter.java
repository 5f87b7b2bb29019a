/*
 * Fills a list of Photo rows. Each row shows a cover image, title, photo count and local price,
 * plus an expandable preview with a swipeable pager of that item's photos. Rows are reused through
 * ViewHolder, so getView first clears what the previous item left (indicator dots, page listeners,
 * pager adapter) before binding the new item. The comma-separated photo string becomes an array
 * that feeds both a SamplePagerAdapter and a row of indicator dots, which a page-change listener
 * keeps in step. Tapping the row header flips the Photo's visible flag, and tapping a pager image
 * opens a full-screen image pager at that index.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.image.HackyViewPager;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SeriesPhotosAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflate;
	private ArrayList<Photo> mDatas;
	private ImageLoader imageLoader;

	/**
	 * The list is kept as passed, not copied, so a caller that changes it must call
	 * notifyDataSetChanged.
	 */
	public SeriesPhotosAdapter(Context mContext, ArrayList<Photo> list) {
		this.mContext = mContext;
		this.mDatas = list;
		this.imageLoader = ImageLoader.getInstance();
		this.inflate = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int i) {
		return mDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;

		// A row is inflated only when the ListView has no recycled view to offer; otherwise the
		// tag already holds the looked-up child views.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.item_product_pic, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.mImageView);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.mPager = (HackyViewPager) convertView
					.findViewById(R.id.mPager);
			viewHolder.ll_preview = (LinearLayout) convertView
					.findViewById(R.id.ll_preview);
			viewHolder.ll_clickitem = (LinearLayout) convertView
					.findViewById(R.id.ll_clickitem);
			viewHolder.viewGroup = (LinearLayout) convertView
					.findViewById(R.id.viewGroup);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Photo item = mDatas.get(position);
		if (item != null) {
			Log.i("position", "position:" + position);
			final String imgUrl = StringUtils.toString(item.getPhoto());
			if (!StringUtils.isEmpty(imgUrl)) {
				this.imageLoader.displayImage(StringUtils.getImgUrl(imgUrl),
						viewHolder.imageView);
			} else {
				// Cancels any load still pending for this recycled ImageView, so an earlier item's
				// image cannot land over the placeholder.
				this.imageLoader.cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageResource(R.drawable.default_img);
			}
			viewHolder.tv_title.setText(StringUtils.toString(item.getTitle()));
			viewHolder.tv_count.setText(StringUtils.toString(item
					.getPhotosCount()));
			viewHolder.tv_price.setText(StringUtils.toString(item
					.getPriceLocal()));
			// A recycled row still holds the dots and page listener of its previous item; without
			// clearing, dots would pile up and stale listeners would index into an old array.
			viewHolder.viewGroup.removeAllViews();
			viewHolder.mPager.clearOnPageChangeListeners();
			if(!StringUtils.isEmpty(item.getPhotos())){
				final String[] ss;
				// "a.jpg" gives a one-page array, while "a.jpg,b.jpg" gives two pages.
				if (item.getPhotos().contains(",")) {
					ss = item.getPhotos().split(",");
				} else {
					ss = new String[] { item.getPhotos() };
				}
				viewHolder.mPager.setAdapter(new SamplePagerAdapter(ss));
				viewHolder.mPager.setCurrentItem(0);
				// Dots and the listener are created only for two or more photos, so a single photo
				// shows no indicator.
				if (ss != null && ss.length > 1) {
					ImageView[] imageViews = new ImageView[ss.length];
					viewHolder.mPager
							.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								// Focuses the selected page's dot and blurs every other; with 3
								// photos and page 2 selected, dots 0 and 1 blur and dot 2 focuses.
								public void onPageSelected(int selectedItem) {
									if (selectedItem < ss.length) {
										for (int i = 0; i < ss.length; i++) {
											imageViews[selectedItem]
													.setBackgroundResource(R.drawable.banner_dian_focus);
											if (selectedItem != i) {
												imageViews[i]
														.setBackgroundResource(R.drawable.banner_dian_blur);
											}
										}
									}

								}

								public void onPageScrolled(int arg0,
										float arg1, int arg2) {
								}

								public void onPageScrollStateChanged(int arg0) {
								}
							});

					// Dot 0 starts focused to match setCurrentItem(0) above; each dot gets 4-pixel
					// side margins.
					for (int i = 0; i < ss.length; i++) {
						ImageView imageView = new ImageView(mContext);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.setMargins(4, 0, 4, 0);
						imageView.setLayoutParams(params);
						imageViews[i] = imageView;
						if (i == 0) {
							imageViews[i]
									.setBackgroundResource(R.drawable.banner_dian_focus);
						} else {
							imageViews[i]
									.setBackgroundResource(R.drawable.banner_dian_blur);
						}
						viewHolder.viewGroup.addView(imageViews[i]);
					}
				}
			} else {
				// Drops the previous item's pages when this item has no photos.
				viewHolder.mPager.setAdapter(null);
			}
			
			// Visibility is read from the Photo rather than the view, so a recycled row shows the
			// expanded state of the item it now displays.
			viewHolder.ll_preview.setVisibility(item.isVisibleItem() ? View.VISIBLE : View.GONE);
			viewHolder.ll_clickitem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Flips the current visibility and writes the new state to both the Photo and
					// the view, so the state survives recycling.
					if(viewHolder.ll_preview.getVisibility() == View.GONE){
						item.setIsVisibleItem(true);
						viewHolder.ll_preview.setVisibility(View.VISIBLE);
					}else{
						item.setIsVisibleItem(false);
						viewHolder.ll_preview.setVisibility(View.GONE);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView tv_title;
		TextView tv_count;
		TextView tv_price;
		LinearLayout ll_preview;
		LinearLayout ll_clickitem;
		HackyViewPager mPager;
		LinearLayout viewGroup;
	}

	/**
	 * Pages are plain ImageViews created on demand from the URL array.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private String[] mArr;

		public SamplePagerAdapter(String[] ss) {
			mArr = ss;
		}

		@Override
		public int getCount() {
			return mArr.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView mImageView = new ImageView(mContext);
			mImageView.setScaleType(ScaleType.CENTER_CROP);
			mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The viewer receives the whole array and the tapped index, so it can page
					// through every photo starting at the tapped one.
					b.putStringArray("image_urls", mArr);
					b.putInt("image_index", position);
					UIHelper.startActivity(mContext, ImagePagerActivity.class,b);
				}
			});
			ImageLoader.getInstance().displayImage(mArr[position], mImageView);
			container.addView(mImageView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			return mImageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The view returned by instantiateItem is its own page key, so an identity check is
			// enough.
			return view == object;
		}
	}
}
