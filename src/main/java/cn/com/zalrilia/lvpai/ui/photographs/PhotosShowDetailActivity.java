/*
 * Shows the photos of one photo show in a swipeable pager with a title, a position indicator and a
 * caption per photo. onCreate reads the "id" extra and finishes if it is missing. Otherwise it
 * restores the saved pager position and starts loadData, an AsyncTask that requests
 * r=photoshow/detail. On success the results map is stored in the map field, photosLocal becomes
 * the pages of an ImagePagerAdapter, and a page listener keeps the indicator and caption in step.
 * onBaseInfo relies on map, so it does nothing until a load succeeds, and onDestroy cancels the
 * task.
 */
package cn.com.zalrilia.lvpai.ui.photographs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoDetailActivity;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.widget.image.HackyViewPager;
import cn.com.zalrilia.lvpai.widget.image.ImageDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 样片展示详情
 */
public class PhotosShowDetailActivity extends BaseFragmentActivity {
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private HackyViewPager mPager;
    /**
     * Defaults to 0. onCreate restores it from saved state, and it is applied only after the
     * adapter is set in onPostExecute.
     */
    private int pagerPosition;
    private MyTextView tvTitle;
    private MyTextView indicator;
    private MyTextView description;
    private String id;
    /**
     * Results of the detail request. It stays null until a load succeeds.
     */
    private Map<String, Object> map;

    @Override
    protected int getContentViewId() {
        return R.layout.photograph_detail;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photograph_detail);
        ActivityManager.getInstance().addActivity(this);
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        id = getIntent().getStringExtra("id");
        // Without an id the activity closes at once and no request is made.
        if (id == null) {
            finish();
        } else {
            if (savedInstanceState != null) {
                pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            }
            tvTitle = (MyTextView) findViewById(R.id.title);
            mPager = (HackyViewPager) findViewById(R.id.pager);
            loadData();
        }
    }

    /**
     * Held in a field so onDestroy can cancel a request still running.
     */
    AsyncTask<String, String, Map<String, Object>> task;

    private void loadData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... arg0) {
                // A local map that shadows the field. Each detail request starts from a fresh map
                // holding only r and id.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "photoshow/detail");
                map.put("id", id);

                Map<String, Object> resultMap = null;
                try {
                    String url = Constant.APPURL;
                    resultMap = JsonUtils.getMapForUrlWithDefaultHeader(url, 1, map, null);

                } catch (Exception e) {
                    resultMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {

                super.onPostExecute(result);
                dismissProgress();
                if ("0".equals("" + result.get("errorCode"))) {
                    // Storing the results here is what enables onBaseInfo.
                    PhotosShowDetailActivity.this.map = (Map<String, Object>) result
                            .get("results");
                    tvTitle.setText("" + PhotosShowDetailActivity.this.map.get("showName"));
                    ArrayList<String> list = (ArrayList<String>) PhotosShowDetailActivity.this.map.get("photosLocal");
                    final ArrayList<String> descriptionList = (ArrayList<String>) PhotosShowDetailActivity.this.map.get("descriptionsLocal");
                    // The URL list is copied into an array for the adapter. For example, 5 URLs
                    // give 5 pages and the indicator starts at position 1 of 5.
                    String[] urls = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        urls[i] = list.get(i);
                    }
                    ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
                    mPager.setAdapter(mAdapter);

                    // These views are looked up only after a successful load, and the page
                    // listener uses them.
                    indicator = (MyTextView) findViewById(R.id.indicator);
                    description = (MyTextView) findViewById(R.id.description);

                    CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
                    indicator.setText(text);
                    // The first caption is set only when descriptionsLocal is present and
                    // non-empty. Otherwise the description view keeps the text it already had.
                    if (descriptionList != null && !descriptionList.isEmpty()) {
                        description.setText(descriptionList.get(0));
                    }
                    // 更新下标
                    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int arg0) {
                            // arg0 is zero-based, so page index 2 is shown as position 3.
                            CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter()
                                    .getCount());
                            indicator.setText(text);
                            // Photos can outnumber captions. With 5 photos and 3 captions, pages 3
                            // and 4 get empty text.
                            if (descriptionList != null && arg0 < descriptionList.size()) {
                                description.setText(descriptionList.get(arg0));
                            } else {
                                description.setText("");
                            }
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }
                    });
                    // Called after the adapter is set so the restored position can apply; on a
                    // fresh start it is 0.
                    mPager.setCurrentItem(pagerPosition);
                } else {
                    Toast.makeText(PhotosShowDetailActivity.this, "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute("");
    }

    public void onBack(View v) {
        finish();
    }

    public void onBaseInfo(View v) {
        // Does nothing until the detail has loaded. The photobaseID value is passed on as a
        // string.
        if (map != null) {
            Intent intent = new Intent(this,
                    BaseSiteInfoDetailActivity.class);
            intent.putExtra("baseid", "" + map.get("photobaseID"));
            startActivity(intent);
        }
    }

    public void onLeftClick(View v) {
        // No adapter is set until the load succeeds, and the current page moves back only when it
        // is above the first.
        if (mPager.getAdapter() != null && mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    public void onRightClick(View v) {
        if (mPager.getAdapter() != null
                && mPager.getCurrentItem() < mPager.getAdapter().getCount()) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is not called on purpose: BaseFragmentActivity.onCreate hides every restored
        // fragment whose tag isn't the saved one, which would blank the restored pager pages.
        // Saved so that a recreated activity reopens on the same photo; the value is read back in
        // onCreate.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter keeps only the fragments near the current page and saves the state
     * of the others. Each page is an ImageDetailFragment for one URL.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null array gives zero pages.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url, false, false);
        }

    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background request. A cancelled AsyncTask runs
        // onCancelled instead of onPostExecute, so the UI is not touched after destruction.
        dismissProgress();
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
