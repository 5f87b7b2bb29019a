/*
 * Runs an image carousel on a ViewPager: one ImageView per ad entry, a row of indicator dots, and
 * timed auto-advance. The caller gets an instance from getInstance and passes the pager, dot
 * container, ad data and placeholder through the setters. It then calls initView to build pages
 * and dots, and startPlay to begin cycling. A single-thread scheduler bumps currentItem and sends
 * message 100 to a Handler, which moves the pager. currentItem is guarded by locking on the pager,
 * because the scheduler thread, the Handler and the page listener all touch it.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.AdvImagePaperAdapter;
import cn.com.zalrilia.lvpai.global.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 类概述：广告控件
 */
public class AdvUtil {
    /**
     * Each getInstance call makes an instance for its caller's activity, which images and click
     * navigation use. Nothing static keeps the activity or its views once it is gone.
     */
    private Activity mActivity;
    /**
     * Dots and pages built by initView, in ad order, so index i in each list matches page i.
     */
    List<ImageView> listPoints;
    List<ImageView> listImages;
    ViewPager mAdvViewPager;
    LinearLayout ll_point;
    private ScheduledExecutorService scheduledExecutorService;
    private List<Map<String, Object>> advData;//广告数据
    private int defaultImageRes;
    /**
     * Index of the page shown or about to be shown; written by the timer task and by
     * onPageSelected, read by the Handler.
     */
    int currentItem = 0;
    /**
     * Cleared while the user drags and set again when the pager settles; while it is false, timer
     * messages are dropped.
     */
    boolean isAutoPlay = true;

    public static AdvUtil getInstance(Activity activity) {
        AdvUtil instance = new AdvUtil();
        instance.mActivity = activity;
        return instance;
    }


    public void setmAdvViewPager(ViewPager mAdvViewPager) {
        this.mAdvViewPager = mAdvViewPager;
    }

    public void setLl_point(LinearLayout ll_point) {
        this.ll_point = ll_point;
    }

    public void setAdvData(List<Map<String, Object>> advData) {
        this.advData = advData;
    }

    public void setDefaultImageRes(int defaultImageRes) {
        this.defaultImageRes = defaultImageRes;
    }

    public void initView() {
        initAdvViewPager();
    }

    private void initAdvViewPager() {
        // With no data the pager and dots are left untouched; startPlay makes the same check, so
        // no timer starts either.
        if (advData == null || advData.size() == 0) {
            return;
        }
        listImages = new ArrayList<>();
        int count = advData.size();
        for (int i = 0; i < count; i++) {
            final Map<String, Object> item = advData.get(i);
            ImageView advImage = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            advImage.setLayoutParams(params);
            String imgUrl = item.get("photo") + "";
            UIHelper.setImageView(imgUrl, advImage, defaultImageRes);
            listImages.add(advImage);
            //可以选择性的绑定点击事件
            advImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each image captures its own ad map, so a tap hands that entry to
                    // UIHelper.startActivity.
                    UIHelper.startActivity(mActivity, item,false);
                }
            });

        }
        //设置适配器
        AdvImagePaperAdapter adapter = new AdvImagePaperAdapter(listImages);
        mAdvViewPager.setAdapter(adapter);
        mAdvViewPager.setCurrentItem(0);//设置当前（初始）显示的page）
        mAdvViewPager.addOnPageChangeListener(new MyPageChangeListener());
        //添加点视图
        initPointsView(count);
    }

    private void initPointsView(int count) {
        listPoints = new ArrayList<>();//每次请求的时候
        // Old dots are removed first so a rebuild for new data does not add to the previous row.
        // The first dot starts selected with no margin; every later dot gets a 5dp left gap
        // converted to pixels.
        ll_point.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dotView = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dotView.setImageResource(R.drawable.point_bg);
            if (i == 0) {//初始状态，第一个点默认可以是选中的状态
                dotView.setSelected(true);
                params.leftMargin = 0;
            } else {
                dotView.setSelected(false);
                params.leftMargin = DisplayUtil.dip2px(mActivity, 5);//设置点点view的左边距
            }
            ll_point.addView(dotView, params);
            listPoints.add(dotView);//把当前的点View添加到一个List属性中，方便后面进行点切换

        }
    }


    public void startPlay() {
        if (advData == null || advData.size() == 0) {
            return;
        }
        // Stopping any earlier scheduler first keeps at most one timer running across repeated
        // calls; the first tick comes after 1 second, then one every 4 seconds.
        stopPlay();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }


    public void stopPlay() {
        if (scheduledExecutorService != null) {
            // shutdown lets a running tick finish but runs no further ones.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    private class SlideShowTask implements Runnable {
        public void run() {
            synchronized (mAdvViewPager) {
                // Wraps around: with 3 images and currentItem 2, the next value is (2+1)%3 = 0.
                // The pager is moved only through the Handler, because this task runs on the
                // scheduler thread.
                currentItem = (currentItem + 1) % listImages.size();
                advHandler.sendEmptyMessage(100);
            }
        }

    }

    // 在主线程中切换到轮播的当前页
    private Handler advHandler = new Handler() {
        // The Handler is built without a Looper argument, so it delivers on the thread that
        // constructed this AdvUtil.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (!isAutoPlay)
                return;// 如果手动停止了广告播放，则结束消息队列
            if (msg.what == 100) {
                int item;
                synchronized (mAdvViewPager) {
                    item = currentItem;
                }
                mAdvViewPager.setCurrentItem(item);
            }
        }

        ;
    };

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // States follow ViewPager's constants: 1 dragging, 2 settling, 0 idle. Reaching idle
            // with isAutoPlay still false means a drag was not followed by settling. The edge
            // checks then wrap the pager: from the last page to page 0, and from page 0 to the
            // last page.
            switch (state) {
                case 1:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    break;
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (mAdvViewPager.getCurrentItem() == mAdvViewPager.getAdapter().getCount() - 1
                            && !isAutoPlay) {
                        mAdvViewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (mAdvViewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        mAdvViewPager.setCurrentItem(mAdvViewPager.getAdapter()
                                .getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // do nothing
        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the timer in step with manual swipes, so the next tick advances from the page
            // the user chose; only the matching dot is marked selected.
            synchronized (mAdvViewPager) {
                currentItem = pos;
            }
            //此处实现圆点的切换效果
            for (int i = 0; i < listPoints.size(); i++) {
                if (i == pos) {
                    listPoints.get(pos).setSelected(true);
                } else {
                    listPoints.get(i).setSelected(false);
                }
            }
        }
    }

}
