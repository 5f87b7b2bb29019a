/*
 * Feeds a carousel pager with images whose URLs come from each map's "photo" entry, loaded through
 * the shared ImageLoader instance. setData swaps the list and refreshes the pager; until it is
 * called, getCount is 0. With infinite loop on, getCount reports Integer.MAX_VALUE and getPosition
 * folds any page index back onto the list with a modulo, so the pager can keep scrolling forward.
 * Tapping a page passes that page's whole map to UIHelper.startActivity.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.viewpager.RecyclingPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 首页轮播
 * @ClassName: IndexImagePagerAdapter 
 */
public class IndexImagePagerAdapter extends RecyclingPagerAdapter {
    private Activity activity;
    private boolean isInfiniteLoop;
    private List<Map<String,Object>> imageIdList;

    public IndexImagePagerAdapter(Activity activity) {
        this.activity = activity;
        this.isInfiniteLoop = false;
    }

    public void setData(List<Map<String,Object>> imageIdList) {
    	this.imageIdList = imageIdList;
        notifyDataSetChanged();
    }
    
    public List<Map<String,Object>> getImageIdList() {
    	return imageIdList;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return imageIdList == null ? 0 : isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get really position
     * 
     * @param position
     * @return
     */
    private int getPosition(int position) {
    	if(imageIdList == null || imageIdList.size()==0){
    		return -1;
    	}
        // For example, with 3 images and looping on, page 7 maps to 7 % 3 = 1; with looping off
        // the page index is used unchanged.
        return isInfiniteLoop ? position % imageIdList.size() : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
    	ViewHolder holder;
        // The page view is the ImageView itself, and it carries its holder as its tag for reuse.
        if (view == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(activity);
            view = holder.imageView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(
        		imageIdList.get(getPosition(position)).get("photo")+"", holder.imageView);
        // The listener is replaced on every bind and looks the map up only when clicked, so it
        // reads whichever list is current at that moment.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.startActivity(activity,
						imageIdList.get(getPosition(position)), false);
			}
		});
        return view;
    }

    private static class ViewHolder {

        ImageView imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop
     *            the isInfiniteLoop to set
     */
    public IndexImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returns this so the call can be chained onto the constructor.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
