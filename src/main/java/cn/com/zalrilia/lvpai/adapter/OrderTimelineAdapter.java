/*
 * Binds one timeline entry per map to a row showing its title, time, rating stars, icon,
 * description, an optional image grid and optional share and judge buttons. Every optional part is
 * first reset to its default state and then shown only when the entry's data calls for it, so a
 * recycled row never keeps the previous entry's content. The share button reports its data through
 * the OnSharedClickListener set by the caller. The judge button opens OrderJudgeActivity with the
 * orderId given to setOrderId. Tapping a grid image opens ImagePagerActivity at that image's
 * index.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Icons;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.ui.order.OrderJudgeActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderTimelineAdapter  extends BaseAdapter{

	/** 上下文 */
	private Context mContext;	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mDatas;
	/**
	 * Read when the judge button is clicked, not when the row is bound, so setting it after the
	 * rows are drawn still reaches OrderJudgeActivity.
	 */
	private String orderId;
	/**
	 * May stay null, in which case share clicks do nothing; it is also read at click time.
	 */
	private OnSharedClickListener onSharedClickListener;
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public OrderTimelineAdapter(Context context,List<Map<String, Object>> list) {
		mContext = context;
		mDatas = list;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_timeline, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.mImageView = (ImageView)convertView.findViewById(R.id.mImageView);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_description = (TextView)convertView.findViewById(R.id.tv_description);
			holder.mGridview = (MGridView)convertView.findViewById(R.id.mGridview);
			holder.btn_share = (Button)convertView.findViewById(R.id.btn_share);
			holder.btn_judge = (ImageButton)convertView.findViewById(R.id.btn_judge);
			holder.ll_stars = (LinearLayout)convertView.findViewById(R.id.ll_stars);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> item = mDatas.get(position);
		int highlight = StringUtils.toInt(item.get("highlight"));
		// Both colours are reset to their defaults before the highlight check, because a recycled
		// row may still carry the highlight colour.
		holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.black2));
		holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.text_color));
		
		if(highlight == 1){
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.rdo_selected));
			holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.rdo_selected));
		}
		holder.tv_title.setText(StringUtils.toString(item.get("title")));
		
		//显示星级
		holder.ll_stars.removeAllViews();
		// Adds one 15dp square star per rating point, each with a 5px left margin; for example, a
		// totalRating of 3 adds three stars, and 0 or less leaves the row empty after
		// removeAllViews.
		int totalRating = StringUtils.toInt(item.get("totalRating"));
		int mWidth = DisplayUtil.dip2px(mContext, 15);
		if(totalRating > 0){
			for (int i = 0; i < totalRating; i++) {
				ImageView starView = new ImageView(mContext);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mWidth,mWidth);
				mParams.setMargins(5, 0, 0, 0);
				starView.setLayoutParams(mParams);
				starView.setImageResource(R.drawable.love_orange);
				starView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.ll_stars.addView(starView);
			}
		}
		
		holder.tv_description.setText(StringUtils.toString(item.get("description")));
		// The icon is loaded by URL through the shared Universal Image Loader instance, into a
		// view that may be recycled.
		ImageLoader.getInstance().displayImage(StringUtils.toString(item.get("icon")), holder.mImageView);
		
		String time = StringUtils.toString(item.get("createTimeValue"));				
		holder.tv_time.setText(time);
		holder.tv_time.setVisibility(View.VISIBLE);
		// An empty time hides its view entirely, so no blank line is left in the row.
		if(StringUtils.isEmpty(time)){
			holder.tv_time.setVisibility(View.GONE);
		}
		
		final String[] imagesArr = StringUtils.getImgUrlArr(StringUtils.toString(item.get("images")));
		// The grid is hidden first and shown again only when there is at least one image URL.
		holder.mGridview.setVisibility(View.GONE);
		
		if(imagesArr != null && imagesArr.length > 0){			
			List<Icons> imgList = new ArrayList<Icons>();
			for(int i=0; i<imagesArr.length; i++){
				imgList.add(new Icons(imagesArr[i]));
			}
			AddPhotoGridAdapter mAdapter = new AddPhotoGridAdapter(mContext, imgList, 3, 100, 5);
			mAdapter.setRemoveVisibility(false);
			holder.mGridview.setAdapter(mAdapter);
			// The inner position is the tapped image's index in the grid, which matches its index
			// in imagesArr because imgList is built in the same order.
			holder.mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putInt("image_index", position);
					// The whole URL array is passed so the pager can swipe between all of this
					// entry's images.
					bundle.putStringArray("image_urls", imagesArr);
					UIHelper.startActivity(mContext, ImagePagerActivity.class, bundle);
				}
			});
			holder.mGridview.setVisibility(View.VISIBLE);
		}
		
		holder.btn_share.setVisibility(View.GONE);
		// Unchecked cast: a "shareInfo" value that is not a Map throws ClassCastException, while a
		// missing value or an empty map leaves the button hidden.
		Map<String, Object> shareInfo = (Map<String, Object>)item.get("shareInfo");
		if(shareInfo != null && shareInfo.size() > 0){
			// The share strings are captured when the row is bound, so a click reports the values
			// the entry held at that moment.
			final String title = StringUtils.toString(shareInfo.get("title"));
			final String content = StringUtils.toString(shareInfo.get("content"));
			final String url = StringUtils.toString(shareInfo.get("url"));
			final String image = StringUtils.toString(shareInfo.get("img"));
			
			holder.btn_share.setVisibility(View.VISIBLE);
			holder.btn_share.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(onSharedClickListener != null){
						onSharedClickListener.onSharedClick(image, url, title, content);
					}
				}
			});
		}
		
		// Hidden by default; only an entry whose evaluationActions has a non-empty actionLabel
		// shows the button.
		holder.btn_judge.setVisibility(View.GONE);
		Map<String, Object> evaluationActions = (Map<String, Object>)item.get("evaluationActions");
		if(evaluationActions !=null && evaluationActions.size() > 0){
			final String actionType = StringUtils.toString(evaluationActions.get("actionType"));
			String actionLabel = StringUtils.toString(evaluationActions.get("actionLabel"));
			
			//判断是否有评论权限
			if(!StringUtils.isEmpty(actionLabel)){
				holder.btn_judge.setVisibility(View.VISIBLE);
				holder.btn_judge.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putString("actionType", actionType);
						bundle.putString("orderId", orderId);
						bundle.putString("title", StringUtils.toString(item.get("title")));
						// The "fromtimeline" argument and the bundle are passed to UIHelper, and
						// the bundle carries the action type, order id and entry title to the
						// judge screen.
						UIHelper.startActivity(mContext, OrderJudgeActivity.class, "fromtimeline", bundle);
					}
				});
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {		
		public TextView tv_time;
		public ImageView mImageView;
		public TextView tv_title;
		public TextView tv_description;
		public MGridView mGridview;
		public Button btn_share;
		public ImageButton btn_judge;
		public LinearLayout ll_stars;
	}
		
	public interface OnSharedClickListener {
		public void onSharedClick(String image, String url, String title, String description);
	}	

	public void setOnSharedClickListener(OnSharedClickListener onSharedClickListener) {
		this.onSharedClickListener = onSharedClickListener;
	}
}
