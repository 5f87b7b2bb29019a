/*
 * Shows the detail page for one photo base. It takes an id from the launching intent, builds the
 * image pager and text views, then loads the record on a background task and fills the views from
 * the returned map. The loaded record is kept in dataMap, which onClick later reads to dial the
 * contact number or open the map screen. The tel and address rows get their click listener only
 * after a successful load, so those clicks never run before dataMap is set. The photo and series
 * rows open other screens keyed by the same id.
 */
package cn.com.zalrilia.lvpai.ui.sites;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.ImagePagerAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.MapDetailActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotosShowActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSiteDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id sent to the server and passed on to the photo and series screens; it comes from the
     * "baseid" extra unless adValue replaces it in onCreate.
     */
    private String baseid;
    private String adType,adValue;
    private AsyncTask<String, String, Map<String, Object>> task;
    private MyTextView tvContent, tvTel, tvAddress;
    private LinearLayout telLayout, addressLayout;
    private ImagePagerAdapter adapter;
    private AutoScrollViewPager viewPager;
    private LinearLayout photograph, serieses;
    /**
     * Record from the last successful load; it stays null until one succeeds.
     */
    private Map<String, Object> dataMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_detail);
        ActivityManager.getInstance().addActivity(this);
        // The title starts empty and is set again to the store name once the record arrives.
        initHeader(this, "");
        baseid = getIntent().getStringExtra("baseid");
        adType=getIntent().getStringExtra("adType");
        adValue=getIntent().getStringExtra("adValue");
        // A non-empty adValue takes precedence, e.g. baseid "12" with adValue "40" leaves baseid
        // as "40" for the request and for later clicks.
        if (!StringUtils.isEmpty(adValue)) {
            baseid = adValue;
        }

        initView();
        initData();
    }

    private void initView() {
        tvContent = (MyTextView) findViewById(R.id.content);
        tvTel = (MyTextView) findViewById(R.id.tel);
        tvAddress = (MyTextView) findViewById(R.id.address);
        telLayout = (LinearLayout) findViewById(R.id.tel_layout);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);

        photograph = (LinearLayout) findViewById(R.id.photograph);
        photograph.setOnClickListener(this);
        serieses = (LinearLayout) findViewById(R.id.serieses);
        serieses.setOnClickListener(this);

        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Scrolling starts before any images exist; adapter.setData fills the pager once the load
        // returns.
        viewPager.setInterval(2000);
        viewPager.startAutoScroll();
    }

    private void initData() {
        // onPreExecute and onPostExecute run on the main thread, so progress and views are only
        // touched there, while doInBackground makes the network call.
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> result;
                map.put("r", "photobase/detail");
                if (!StringUtils.isEmpty(baseid)) {
                    map.put("id", baseid);
                }
                // This second put replaces any id taken from baseid under the same key, so adValue
                // wins when both are set.
                if (!StringUtils.isEmpty(adValue)) {
                    map.put("id", adValue);
                }
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,1, map, null);
                } catch (Exception e) {
                    // The exception is turned into a result map here, so onPostExecute always
                    // receives a map and can show errorStr instead of the task failing.
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // Concatenating with "" compares the code as text, so an Integer 0 and the String
                // "0" both count as success; a missing code becomes "null" and goes to the toast.
                if ("0".equals("" + result.get("errorCode"))) {
                    dataMap = (Map<String, Object>) result.get("results");
                    initHeader(BaseSiteDetailActivity.this, "" + dataMap.get("storename"));
                    List<String> photos = (List<String>) dataMap.get("photosLocal");
                    adapter.setData(photos);
                    tvContent.setText("" + dataMap.get("content"));
                    tvTel.setText("电话：" + dataMap.get("contactCell"));
                    tvAddress.setText("" + dataMap.get("address"));

                    // Registered only here, after dataMap is assigned, so the tel and address
                    // branches of onClick can read it without a null check.
                    telLayout.setOnClickListener(BaseSiteDetailActivity.this);
                    addressLayout.setOnClickListener(BaseSiteDetailActivity.this);
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photograph:
                Intent photographIntent = new Intent(this, PhotosShowActivity.class);
                photographIntent.putExtra("photobaseid", baseid);
                startActivity(photographIntent);
                break;
            case R.id.serieses:
                Intent seriesIntent = new Intent(this, SeriesListActivity.class);
                seriesIntent.putExtra("photobaseid", baseid);
                startActivity(seriesIntent);
                break;
            case R.id.tel_layout:
                Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + dataMap.get("contactCell")));
                startActivity(telIntent);
                break;
            case R.id.address_layout:
                Intent addressIntent = new Intent(this, MapDetailActivity.class);
                // Coordinates travel as strings under "lat" and "log"; a missing key becomes the
                // text "null".
                addressIntent.putExtra("lat", "" + dataMap.get("latBaidu"));
                addressIntent.putExtra("log", "" + dataMap.get("lngBaidu"));
                addressIntent.putExtra("title", "" + dataMap.get("storename"));
                startActivity(addressIntent);
                break;

            default:
                break;
        }
    }
}
