/*
 * Lists Photo items as rows with a checkbox, cover image, title, photo count, price and a
 * collapsible preview. The preview holds a pager over the item's comma-separated photo urls plus a
 * row of dot indicators, and tapping a pager image opens ImagePagerActivity at that index. The
 * expanded and checked states are stored on each Photo, so a recycled row shows them again on the
 * next bind. A checkbox click is passed on through OnAdapterCheckedListener.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.image.HackyViewPager;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiyProductAdapter extends BaseAdapter {

	private OnAdapterCheckedListener onAdapterCheckedListener;

	public void setOnAdapterCheckedListener(OnAdapterCheckedListener onAdapterCheckedListener) {
		this.onAdapterCheckedListener = onAdapterCheckedListener;
	}

	/**
	 * Held by reference; getCount and getView read it directly.
	 */
	private ArrayList<Photo> mDatas;
	private ImageLoader imageLoader;
	private LayoutInflater inflate;
	private Context mContext;

	public DiyProductAdapter(Context mContext, ArrayList<Photo> list) {
		this.mContext = mContext;
		mDatas = list;
		imageLoader = ImageLoader.getInstance();
		inflate = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.item_diy_product, null);

			holder = new ViewHolder();
			holder.chkSel = (CheckBox) convertView.findViewById(R.id.chkSel);
			holder.imageView = (ImageView) convertView.findViewById(R.id.mImageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

			holder.mPager = (HackyViewPager) convertView.findViewById(R.id.mPager);
			holder.ll_preview = (LinearLayout) convertView.findViewById(R.id.ll_preview);
			holder.ll_clickitem = (LinearLayout) convertView.findViewById(R.id.ll_clickitem);

			holder.viewGroup = (LinearLayout) convertView.findViewById(R.id.viewGroup);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder capturedHolder = holder;

		final Photo item = mDatas.get(position);

		Log.i("position", "position:" + position);

		String pictureUrl = StringUtils.toString(item.getPhoto());
		if (!StringUtils.isEmpty(pictureUrl)) {
			imageLoader.displayImage(StringUtils.getImgUrl(pictureUrl), holder.imageView);
		} else {
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.default_img);
		}

		holder.tv_title.setText(StringUtils.toString(item.getTitle()));
		// 照片数量
		holder.tv_count.setText(StringUtils.toString(item.getPhotosCount()));

		holder.tv_price.setText(StringUtils.toString(item.getPrice()));

		// A recycled row may still hold dots and a page listener from the item it showed before,
		// so both are cleared before this item's are added.
		holder.viewGroup.removeAllViews();
		holder.mPager.clearOnPageChangeListeners();
		if (!StringUtils.isEmpty(item.getPhotos())) {
			String[] urlsarr;
			// The photos string is split on commas into pager urls. For example, "a,b,c" gives
			// three pages and three dots, and a value without a comma becomes a one-url array.
			if (item.getPhotos().contains(",")) {
				urlsarr = item.getPhotos().split(",");

			} else {
				urlsarr = new String[] { item.getPhotos() };
			}

			holder.mPager.setAdapter(new SamplePagerAdapter(urlsarr));
			holder.mPager.setCurrentItem(0);

			// tips is filled by the loop below before any page change can fire the listener that
			// reads it.
			final ImageView[] tips = new ImageView[urlsarr.length];

			final String[] pageUrls = urlsarr;
			holder.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int page) {
					// Selecting page 2 of three marks tips[2] focused and tips[0] and tips[1]
					// blurred; a page index at or past the url count is ignored.
					if (page < pageUrls.length) {
						// 当前页导航设为选中，其余设为未选中
						for (int i = 0; i < pageUrls.length; i++) {
							tips[page].setBackgroundResource(R.drawable.banner_dian_focus);
							if (page != i) {
								tips[i].setBackgroundResource(R.drawable.banner_dian_blur);
							}
						}
					}

				}

				@Override
				public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// Adds one dot per url with 4 pixels of margin on each side, and shows the first dot
			// focused to match setCurrentItem(0).
			for (int i = 0; i < urlsarr.length; i++) {
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(4, 0, 4, 0);
				imageView.setLayoutParams(params);
				tips[i] = imageView;
				if (i == 0) {
					tips[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					tips[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
				holder.viewGroup.addView(tips[i]);
			}
		} else {
			// With no photos, the pager gets no adapter, so it shows no pages left over from a
			// previous item.
			holder.mPager.setAdapter(null);
		}

		// Restores the expanded state that the click toggle below saved on the Photo, so expansion
		// survives scrolling and row reuse.
		if (item.isVisibleItem()) {
			holder.ll_preview.setVisibility(View.VISIBLE);
		} else {
			holder.ll_preview.setVisibility(View.GONE);
		}

		// The toggle reads the current visibility, then writes the new state to both the Photo and
		// the view.
		holder.ll_clickitem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (capturedHolder.ll_preview.getVisibility() == View.GONE) {
					item.setIsVisibleItem(true);
					capturedHolder.ll_preview.setVisibility(View.VISIBLE);
				} else {
					item.setIsVisibleItem(false);
					capturedHolder.ll_preview.setVisibility(View.GONE);
				}
			}
		});

		// The check state is restored from the Photo before the click listener is set. A click
		// flips the stored flag, then hands the item to the listener.
		holder.chkSel.setChecked(item.isChecked());
		holder.chkSel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setIsChecked(!item.isChecked());

				if (onAdapterCheckedListener != null) {
					onAdapterCheckedListener.onAdapterChecked(item);
				}

			}
		});

		return convertView;
	}

	/**
	 * Pager adapter over a fixed url array, showing one CENTER_CROP image per page.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private String[] mArr;

		public SamplePagerAdapter(String[] arrs) {
			mArr = arrs;
		}

		@Override
		public int getCount() {
			return mArr.length;
		}
		
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView mImageView = new ImageView(mContext);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The full url array and the tapped index go in the bundle under "image_urls"
					// and "image_index" for the viewer activity.
					Bundle bundle = new Bundle();
					bundle.putStringArray("image_urls", mArr);
					bundle.putInt("image_index", position);
					UIHelper.startActivity(mContext, ImagePagerActivity.class, bundle);
				}
				
			});
			
			ImageLoader.getInstance().displayImage(mArr[position], mImageView);

			container.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return mImageView;
		}

		/**
		 * instantiateItem returns the ImageView itself as the page key, so removal and
		 * isViewFromObject both work by comparing that same view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class ViewHolder {
		CheckBox chkSel;
		ImageView imageView;
		TextView tv_title;
		TextView tv_count, tv_price;

		HackyViewPager mPager;
		LinearLayout ll_preview, ll_clickitem;

		LinearLayout viewGroup;
	}

	/**
	 * Called after the item's checked flag has been flipped, so isChecked() already returns the
	 * new value.
	 */
	public interface OnAdapterCheckedListener {
		void onAdapterChecked(Photo item);
	}
}
