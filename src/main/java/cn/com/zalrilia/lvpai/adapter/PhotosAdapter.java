/*
 * Lists Photo items, and each row shows a cover, title, photo count and price above a collapsible
 * preview. The preview is a ViewPager over the item's comma-separated photo URLs, with a row of
 * dot indicators when there is more than one photo. Tapping a page opens the full-screen viewer at
 * that photo. Tapping the row header toggles the preview and stores the state on the Photo, so a
 * recycled row shows each item's own state.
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

public class PhotosAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Photo> mDatas;
	private ImageLoader imageLoader;
	private LayoutInflater inflate;

	public PhotosAdapter(Context context,ArrayList<Photo> datas) {
		mContext = context;
		mDatas = datas;
		imageLoader = ImageLoader.getInstance();
		inflate = LayoutInflater.from(context);
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflate.inflate(R.layout.item_product_pic, null);
			holder=new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.mImageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		    holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mPager = (HackyViewPager) convertView.findViewById(R.id.mPager);
			holder.ll_preview = (LinearLayout) convertView.findViewById(R.id.ll_preview);
			holder.ll_clickitem = (LinearLayout) convertView.findViewById(R.id.ll_clickitem);
			holder.viewGroup = (LinearLayout) convertView.findViewById(R.id.viewGroup);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final Photo item = mDatas.get(position);
		Log.i("position", "position:"+position);
		String imgUrl = StringUtils.toString(item.getPhoto());
		if (!StringUtils.isEmpty(imgUrl)) {
			imageLoader.displayImage(StringUtils.getImgUrl(imgUrl),
					holder.imageView);
		}
		holder.tv_title.setText(StringUtils.toString(item.getTitle()));
		holder.tv_count.setText(StringUtils.toString(item.getPhotosCount()));
		holder.tv_price.setText(StringUtils.toString(item.getPrice()));
		
		// Clears the dots left by this view's previous binding before any new ones are added.
		holder.viewGroup.removeAllViews();
		if(!StringUtils.isEmpty(item.getPhotos())){
			final String[] urls;
			// Example: "a,b,c" gives three URLs and "a" gives one; split drops trailing empty
			// pieces, so "a,b," gives two.
			if(item.getPhotos().contains(",")){
				urls = item.getPhotos().split(",");
			}else{
				urls = new String[]{item.getPhotos()};
			}
			// A fresh pager adapter on each bind replaces the previous item's pages and starts at
			// the first one.
			holder.mPager.setAdapter(new SamplePagerAdapter(urls));
			holder.mPager.setCurrentItem(0);
			final ImageView[] imageViews = new ImageView[urls.length]; 
			
			//设置监听器
			if(urls!=null&& urls.length>1){
				holder.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					
					@Override
					public void onPageSelected(int selected) {
						
						//监听位置发生变换时，指示器切换
						if(selected < urls.length){
							for (int i = 0; i < urls.length; i++) {
								imageViews[selected].setBackgroundResource(R.drawable.banner_dian_focus);  
								if(selected!=i){
									imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);  
								}
							}
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {  
					}  
				});
				
				//设置小点的具体配置
				for (int i = 0; i < urls.length; i++) {  
					ImageView imageView = new ImageView(mContext);  
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
							LinearLayout.LayoutParams.WRAP_CONTENT,  
							LinearLayout.LayoutParams.WRAP_CONTENT);  
					// setMargins takes pixels, so the gap does not scale with screen density.
					lp.setMargins(4, 0, 4, 0);  
					imageView.setLayoutParams(lp);  
					imageViews[i] = imageView;

					//初始化第一个背景
					if(i==0)
						imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
					else
						imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
					holder.viewGroup.addView(imageViews[i]);  
				}
			}
		}else{
			// An item without photos gets a pager with zero pages.
			holder.mPager.setAdapter(new SamplePagerAdapter(new String[0]));
		}
		// Visibility comes from the item's flag rather than the recycled view, so each item keeps
		// its own expanded state.
		holder.ll_preview.setVisibility(item.isVisibleItem() ? View.VISIBLE : View.GONE);
		final ViewHolder finalHolder = holder;
		holder.ll_clickitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles based on the current visibility and writes the new state back to the
				// item, so the next bind restores it.
				if (finalHolder.ll_preview.getVisibility() == View.GONE) {
					item.setIsVisibleItem(true);
					finalHolder.ll_preview.setVisibility(View.VISIBLE);
				}else{
					item.setIsVisibleItem(false);
					finalHolder.ll_preview.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView tv_title;
		TextView tv_price;
		TextView tv_count;
		LinearLayout viewGroup;
		HackyViewPager mPager;
		LinearLayout ll_preview;
		LinearLayout ll_clickitem;

	}
	
	/**
	 * Creates one center-cropped ImageView per URL; the view itself is the page key, so
	 * isViewFromObject compares by identity and destroyItem removes that view.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private String[] mArr;

		public SamplePagerAdapter(String[] arr) {
			super();
			this.mArr = arr;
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
					Bundle bundle = new Bundle();
					// The viewer gets the full URL array and the tapped page's index, so it opens
					// on that photo.
					bundle.putStringArray("image_urls", mArr);
					bundle.putInt("image_index", position);
					UIHelper.startActivity(mContext,ImagePagerActivity.class,bundle);
				}
			});
			
			ImageLoader.getInstance().displayImage(mArr[position], mImageView);
			// Pages fill the container's width and wrap their height.
			container.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			return mImageView;
		}

		@Override
		public void destroyItem(ViewGroup container,int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
