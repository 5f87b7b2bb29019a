/*
 * Binds each Photo in a list to an item_diy_product row showing a cover image, title, photo count
 * and price. Each row also has a collapsible preview pager built from the item's comma-separated
 * photo URLs, with indicator dots, and a selection checkbox. getView reuses rows through a
 * ViewHolder tag and rebinds every child view on each call, so nothing left by an earlier item
 * stays visible. The expanded and checked states are stored back into the Photo so they survive
 * reuse, and checkbox clicks are also passed to the registered OnFrameAdapterCheckedListener.
 * Tapping a preview page opens ImagePagerActivity on the whole URL list at that page.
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

/**
 * 为你专属定制适配器
 *
 */
public class DiyProductAdapterFrame extends BaseAdapter {
    /**
     * Used to create indicator dots and preview image views, and to start the full-screen viewer.
     */
    private Context mContext;
    /**
     * The caller's list, kept by reference, so changes the caller makes show up once the adapter
     * is refreshed.
     */
    private ArrayList<Photo> mDatas;
    private LayoutInflater inflate;
    /**
     * Shared ImageLoader singleton used for cover images.
     */
    private ImageLoader imageLoader;
    /**
     * Optional; while null, a checkbox click only updates the Photo.
     */
    private OnFrameAdapterCheckedListener onAdapterCheckedListener;

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnAdapterCheckedListener(OnFrameAdapterCheckedListener listner) {
        this.onAdapterCheckedListener = listner;
    }

    /**
     * 定制产品选择监听
     */
    public interface OnFrameAdapterCheckedListener {
        /**
         * Called after a row's checkbox is clicked; the item already carries its new checked
         * state.
         */
        void onFrameAdapterChecked(Photo item);
    }


    public DiyProductAdapterFrame(Context context, ArrayList<Photo> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.imageLoader = ImageLoader.getInstance();
        this.inflate = LayoutInflater.from(context);
    }


    //定制产品
    private class ViewHolder {
        /**
         * Caches the row's child views so findViewById runs once per inflated row instead of on
         * every bind.
         */
        CheckBox chkSel;
        ImageView imageView;
        TextView tv_title;
        TextView tv_count;
        TextView tv_price;
        HackyViewPager mPager;
        /**
         * ll_preview is the collapsible area holding the pager and dots; ll_clickitem is the
         * header that toggles it.
         */
        LinearLayout ll_preview, ll_clickitem;
        /**
         * Holds the page indicator dots and is rebuilt on every bind.
         */
        LinearLayout viewGroup;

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
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflate.inflate(R.layout.item_diy_product, null);
            holder = new ViewHolder();
            holder.chkSel = (CheckBox) view.findViewById(R.id.chkSel);
            holder.imageView = (ImageView) view.findViewById(R.id.mImageView);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.mPager = (HackyViewPager) view.findViewById(R.id.mPager);
            holder.ll_preview = (LinearLayout) view.findViewById(R.id.ll_preview);
            holder.ll_clickitem = (LinearLayout) view.findViewById(R.id.ll_clickitem);
            holder.viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
            // The holder is stored as the tag so that later reuses of this row skip the view
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so that the listeners below can capture it; they are reattached on every bind, so
        // a reused row always acts on its current item.
        final Photo item = mDatas.get(position);
        Log.i("position", "position:" + position);
        final String imgUrl = StringUtils.toString(item.getPhoto());
        // With an empty cover URL no load starts, and the image view goes back to the layout's
        // placeholder.
        if (!StringUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(StringUtils.getImgUrl(imgUrl), holder.imageView);
        } else {
            imageLoader.cancelDisplayTask(holder.imageView);
            holder.imageView.setImageResource(R.drawable.default_img);
        }
        holder.tv_title.setText(StringUtils.toString(item.getTitle()));
        holder.tv_count.setText(StringUtils.toString(item.getPhotosCount()));
        holder.tv_price.setText(StringUtils.toString(item.getPrice()));
        // Clears the dots of whichever item used this row before; without this, dots would pile up
        // on every rebind.
        holder.viewGroup.removeAllViews();
        final ImageView[] imageViews;
        if (!StringUtils.isEmpty(item.getPhotos())) {
            String[] preUrls;
            // "a.jpg,b.jpg,c.jpg" yields three pages and three dots, and a single URL with no
            // comma yields one. String.split drops trailing empty parts, so "a.jpg," also gives
            // one page.
            if (item.getPhotos().contains(",")) {
                preUrls = item.getPhotos().split(",");
            } else {
                preUrls = new String[]{item.getPhotos()};
            }
            // A fresh pager adapter on each bind limits the pager to this item's URLs, and
            // setCurrentItem(0) resets a reused pager to the first page.
            holder.mPager.setAdapter(new SamplePagerAdapter(preUrls));
            holder.mPager.setCurrentItem(0);
            // page indicator dots
            imageViews = new ImageView[preUrls.length];
            // Replaced on every bind and tied to this bind's dot array, so dots from earlier
            // bindings no longer receive page changes.
            holder.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int pagePosition) {
                    // Positions past the dot array are ignored. Otherwise the selected page's dot
                    // gets the focus drawable and every other dot the blur one; with three dots
                    // and page 2 selected, dots 0 and 1 blur and dot 2 is focused.
                    if (pagePosition < preUrls.length) {
                        for (int i = 0; i < preUrls.length; i++) {
                            imageViews[pagePosition].setBackgroundResource(R.drawable.banner_dian_focus);
                            if (pagePosition != i) {
                                imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Adds one wrap-content dot per URL with 4-pixel side margins. Dot 0 starts focused to
            // match setCurrentItem(0).
            for (int i = 0; i < preUrls.length; i++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(4, 0, 4, 0);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
                holder.viewGroup.addView(imageViews[i]);
            }

        } else {
            // Without preview photos, both the listener and the adapter are cleared so a reused
            // row shows no pages or dot updates from an earlier item.
            holder.mPager.setOnPageChangeListener(null);
            holder.mPager.setAdapter(null);
        }
        // Restores the expanded state saved in the Photo, since the reused row may have been left
        // open or closed by another item.
        holder.ll_preview.setVisibility(item.isVisibleItem() ? View.VISIBLE : View.GONE);
        // Toggles the preview and records the result in the Photo, so the state holds when the row
        // scrolls away and is rebound.
        holder.ll_clickitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.ll_preview.getVisibility() == View.GONE) {
                    item.setIsVisibleItem(true);
                    holder.ll_preview.setVisibility(View.VISIBLE);
                } else {
                    item.setIsVisibleItem(false);
                    holder.ll_preview.setVisibility(View.GONE);
                }
            }
        });

        // The callback is an OnClickListener, not a checked-change listener, so setting the state
        // here does not fire it.
        holder.chkSel.setChecked(item.isChecked());
        holder.chkSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself by the time this runs; flipping the
                // model keeps both in step, given they matched at bind time.
                item.setIsChecked(!item.isChecked());
                if (onAdapterCheckedListener != null)
                    onAdapterCheckedListener.onFrameAdapterChecked(item);
            }
        });
        return view;
    }


    /**
     * Pages through a URL array, creating one ImageView per page on demand and removing it when
     * the pager discards that page.
     */
    class SamplePagerAdapter extends PagerAdapter {

        /**
         * Passed unchanged to the viewer as its image list.
         */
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
            // Each page is a center-cropped image loaded straight from its URL, unlike the cover,
            // which first goes through getImgUrl. The view itself is returned as the page key.
            ImageView mImageView = new ImageView(
                    mContext);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // "image_urls" carries the whole list and "image_index" the tapped page, so
                    // the viewer opens on the same image.
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("image_urls", mArr);
                    bundle.putInt("image_index", position);
                    UIHelper.startActivity(
                            mContext,
                            ImagePagerActivity.class, bundle);
                }
            });
            ImageLoader.getInstance().displayImage(
                    mArr[position], mImageView);
            container.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return mImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager calls this for pages it drops, such as those beyond its offscreen limit.
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity match works because instantiateItem returns the view itself as the key.
            return view == object;
        }

    }
}
