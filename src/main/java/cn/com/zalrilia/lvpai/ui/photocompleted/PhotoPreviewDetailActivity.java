/*
 * Full-screen pager over the photo URLs passed in EXTRA_IMAGE_URLS, opened at EXTRA_IMAGE_INDEX or
 * at the page saved when the activity was recreated. Each page is an ImageDetailFragment created
 * on demand by ImagePagerAdapter. A page-change listener keeps the "n of total" indicator and,
 * when EXTRA_IMAGE_TITLES is given, the title in step with the selected page. Titles are indexed
 * by the same positions as the URLs, so both arrays need the same length.
 */
package cn.com.zalrilia.lvpai.ui.photocompleted;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.widget.image.HackyViewPager;
import cn.com.zalrilia.lvpai.widget.image.ImageDetailFragment;

public class PhotoPreviewDetailActivity extends FragmentActivity implements ImageDetailFragment.OnFinishedCurrentListener {

    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_TITLES = "image_titles";
    private HackyViewPager mPager;
    private MyTextView indicator;
    private MyTextView tvTitle;
    private int pagerPosition;
    private String[] titles;
    private String title;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopreview_detail);
        ActivityManager.getInstance().addActivity(this);
        title = getIntent().getStringExtra("title");
        titles = getIntent().getStringArrayExtra(EXTRA_IMAGE_TITLES);
        String[] url=getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        if(url==null){
            finish();
        }
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // A saved position overrides the intent index so recreation returns to the page last
        // viewed.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        initView();
        initData();
    }
    
    private void initView() {
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
                
            }
        });
        tvTitle = (MyTextView) findViewById(R.id.title);
        mPager = (HackyViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        if (titles != null) {
            // Reads titles at pagerPosition, which onCreate took from EXTRA_IMAGE_INDEX or the
            // saved state.
            tvTitle.setText(titles[pagerPosition]);
        } else {
            tvTitle.setText(title);
        }
        
        String[] urls=getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (MyTextView) findViewById(R.id.indicator);
        // Starts at 1 of the adapter count; onPageSelected updates it afterwards.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based and shown one-based: page 0 of 5 displays as 1 and 5.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager
                        .getAdapter().getCount());
                indicator.setText(text);
                if (PhotoPreviewDetailActivity.this.titles != null) {
                    tvTitle.setText(PhotoPreviewDetailActivity.this.titles[arg0]);
                }
            }
        });
        mPager.setCurrentItem(pagerPosition);
    }

    public void onBack(View v) {
        finish();
    }

    public void onLeftClick(View v) {
        // Stops at the first page instead of asking for index -1.
        if (mPager.getCurrentItem() > 0)
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }

    public void onRightClick(View v) {
        if (mPager.getCurrentItem() < mPager.getAdapter().getCount())
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible page so onCreate can restore it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state,
     * which suits a long list of full-size images.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager rather than an exception.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url,false,false);
        }

    }

    @Override
    public void doFinish(boolean isFinish) {
    }
}
