/*
 * Shows the detail screen for one photo base. The record is fetched by id from the app server in a
 * background task, then fills the text views, an auto-scrolling image pager and an AMap marker.
 * The marker's coordinates are reverse-geocoded so it can be labelled with a readable address.
 * onCreate resolves the id, builds the views and starts the first load, and pull-to-refresh
 * repeats that load. dataMap holds the last successful result and is read by the phone, address
 * and info-window handlers, so those handlers are only wired after a load succeeds. Scrolling
 * fades in the top bar's background and copies the city name into the title.
 */
package cn.com.zalrilia.lvpai.ui.sites;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.ImagePagerAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.MapDetailActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoGridActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.util.AMapUtil;
import cn.com.zalrilia.lvpai.util.MPullScrollView;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MScrollView;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the click, geocode, info-window and scroll listener, so each of
 * those callbacks is implemented here.
 */
public class BaseSiteInfoDetailActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnInfoWindowClickListener, MScrollView.OnScrollListener {

    private MyTextView tv_city, tv_count, tvContent, tvTel, tvAddress, tv_traffic;
    private Map<String, Object> dataMap;
    private LinearLayout telLayout, addressLayout, ll_desc, ll_watch, ll_series, ll_theme, ll_traffic, ll_traffic_content, ll_content_str;
    private String baseid;
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private LatLonPoint latLonPoint;
    private Marker regeoMarker;
    private AutoScrollViewPager viewPager;
    private ImagePagerAdapter adapter;
    private ImageView img_desc, img_traffic;
    private MPullScrollView mPullScrollView;
    private ImageButton back;
    private TextView title;
    private RelativeLayout rl_top;
    /**
     * Pixel distance over which the top bar fades from transparent to opaque, derived from 202 dp
     * in onCreate.
     */
    private int topHeight;
    /**
     * Holds the most recently started load; each refresh replaces the reference with a new task.
     */
    private AsyncTask<String, String, Map<String, Object>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info_detail);
        // Converts 202 dp to pixels, so a screen with density 3.0 gives 606 px.
        topHeight = (int) (202 * getResources().getDisplayMetrics().density);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs onCreate with the saved state before its map is used; resume, pause and
        // destroy are forwarded further down.
        mapView.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);

        // A non-empty "adValue" extra replaces the "baseid" extra as the record id.
        baseid = getIntent().getStringExtra("baseid");
        String adValue = getIntent().getStringExtra("adValue");
        if(!StringUtils.isEmpty(adValue)){
            baseid = adValue;
        }

        // Views must be bound before initData runs, because onPostExecute writes into them.
        initView();
        showProgress();
        initData();
    }

    private void initView() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // mutate() keeps the alpha change on this view's own drawable instance rather than on
        // state shared with other views using the same resource; the bar starts fully transparent.
        rl_top.getBackground().mutate().setAlpha(0);
        back = (ImageButton) findViewById(R.id.ivbtn_back);
        back.setImageResource(R.mipmap.btn_back);
        title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullScrollView = (MPullScrollView) findViewById(R.id.mScrollView);
        // A pull re-runs the whole load, and onPostExecute ends the refresh animation.
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MScrollView> refreshView) {
                initData();
            }
        });
        MScrollView mScrollView = mPullScrollView.getRefreshableView();
        // Scroll offsets from the inner scroll view drive onScroll.
        mScrollView.setOnScrollListener(this);
        tv_city = (MyTextView) findViewById(R.id.tv_city);
        tv_count = (MyTextView) findViewById(R.id.tv_count);
        tvContent = (MyTextView) findViewById(R.id.content);
        tvTel = (MyTextView) findViewById(R.id.tel);
        tvAddress = (MyTextView) findViewById(R.id.address);
        tv_traffic = (MyTextView) findViewById(R.id.tv_traffic);
        ll_content_str = (LinearLayout) findViewById(R.id.ll_content_str);
        ll_desc = (LinearLayout) findViewById(R.id.ll_desc);

        telLayout = (LinearLayout) findViewById(R.id.ll_phone);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        ll_watch = (LinearLayout) findViewById(R.id.ll_watch);
        ll_theme = (LinearLayout) findViewById(R.id.ll_theme);
        ll_series = (LinearLayout) findViewById(R.id.ll_series);
        ll_traffic = (LinearLayout) findViewById(R.id.ll_traffic);
        ll_traffic_content = (LinearLayout) findViewById(R.id.ll_traffic_content);

        img_desc = (ImageView) findViewById(R.id.img_desc);
        img_traffic = (ImageView) findViewById(R.id.img_traffic);

        // The phone and address rows are not wired here; they get listeners only after data
        // arrives, because their handlers read dataMap.
        ll_desc.setOnClickListener(this);
        ll_traffic.setOnClickListener(this);
        ll_theme.setOnClickListener(this);
        ll_watch.setOnClickListener(this);
        ll_series.setOnClickListener(this);


        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);

        // The pager advances every 2000 ms.
        viewPager.setInterval(2000);
        viewPager.startAutoScroll();
    }

    private void initData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... arg0) {
                Map<String, Object> params = new HashMap<String, Object>();
                // The server selects the action from "r" and the record from "id".
                params.put("r", "photobase/detail");
                params.put("id", baseid);
                Map<String, Object> results;
                try {
                    results = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, params, null);
                } catch (Exception e) {
                    // A failed request is turned into an error map, so the failure reaches
                    // onPostExecute through the same result path as a server error.
                    results = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return results;
            }

            @Override
            protected void onPostExecute(final Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                mPullScrollView.onRefreshComplete();
                // Prefixing "" lets a numeric or string errorCode both compare to "0"; a missing
                // code becomes "null" and goes to the error branch.
                if ("0".equals("" + result.get("errorCode"))) {
                    dataMap = (Map<String, Object>) result.get("results");
                    // Concatenating with "" turns a missing value into the text "null" rather than
                    // failing.
                    tv_city.setText(dataMap.get("storename") + "");
                    tv_count.setText("");
                    List<String> datas = (List<String>) dataMap.get("photosLocal");
                    adapter.setData(datas);
                    tvContent.setText(dataMap.get("content") + "");
                    tv_traffic.setText(StringUtils.toString(dataMap.get("routeContent")));
                    tvTel.setText("电话：" + dataMap.get("contactCell"));
                    tvAddress.setText(dataMap.get("address") + "");
                    // The coordinates arrive as the "lngBaidu" and "latBaidu" values and are
                    // parsed as doubles, latitude first in both objects. LatLonPoint is kept for
                    // reverse geocoding, and LatLng places the marker.
                    String lng2str = dataMap.get("lngBaidu") + "";
                    String lat2str = dataMap.get("latBaidu") + "";
                    latLonPoint = new LatLonPoint(Double.parseDouble(lat2str), Double.parseDouble(lng2str));
                    LatLng latLng = new LatLng(Double.parseDouble(lat2str), Double.parseDouble(lng2str));
                    init(latLng);
                    telLayout.setOnClickListener(BaseSiteInfoDetailActivity.this);
                    addressLayout.setOnClickListener(BaseSiteInfoDetailActivity.this);
                } else {
                    showToast("" + result.get("errorStr"));
                }
            }
        };

        task.execute("");
    }

    private void init(LatLng latLng) {
        // The map and marker are created only on the first successful load. Later refreshes reuse
        // them, and the marker is moved in onRegeocodeSearched.
        if (aMap == null) {
            aMap = mapView.getMap();
            regeoMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(330))
                    .draggable(false));
            regeoMarker.showInfoWindow();

            aMap.setOnInfoWindowClickListener(this);//点击bubble
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        getAddress();
    }

    /**
     * The finally block runs even when dismissProgress throws, and the return in catch does not
     * skip it, so the reverse-geocode query is still sent.
     */
    public void getAddress() {
        try{
            dismissProgress();
        }catch (Exception e){
            return ;
        }finally {
            // Looks up addresses within 200 metres of the point, using AMap coordinates; the
            // answer comes back in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The progress dialog may already be dismissed by onPostExecute, so a failure here is
        // ignored and the finally block still handles the result.
        try{
            dismissProgress();
        }catch (Exception e){
            // the result is shown whether or not dismissing the progress fails
        }finally {
            // 1000 is treated as success; 27 and 32 are mapped to the network and key error
            // messages, and any other code is appended to a generic message.
            if (rCode == 1000) {
                if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    // Appends "附近" ("nearby") to the formatted address.
                    String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                    if (aMap != null) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                AMapUtil.convertToLatLng(latLonPoint), 15));
                        regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
                        // Addresses longer than 20 characters are split after the 18th; a
                        // 25-character label becomes 18 characters, a newline, then the remaining
                        // 7.
                        if(!StringUtils.isEmpty(addressName)&&addressName.length()>20){
                            addressName = addressName.substring(0,18)+"\n"+addressName.substring(18);
                        }
                        regeoMarker.setTitle(addressName);
                        regeoMarker.showInfoWindow();
                    }
                } else {
                    ToastUtil.show(this, R.string.no_result);
                }
            } else if (rCode == 27) {
                ToastUtil.show(this, R.string.error_network);
            } else if (rCode == 32) {
                ToastUtil.show(this, R.string.error_key);
            } else {
                ToastUtil.show(this, getString(R.string.error_other) + rCode);
            }
        }


    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_phone:
                // dataMap is set by the time this row is clickable, because its listener is
                // attached only after a successful load.
                UIHelper.callPhoneStartActivity(BaseSiteInfoDetailActivity.this, StringUtils.toString(dataMap.get("contactCell")));
                break;
            case R.id.ll_desc:
                // Tapping the row toggles the description body, and the arrow shows the state:
                // down when open, right when closed.
                if (ll_content_str.getVisibility() == View.GONE) {
                    ll_content_str.setVisibility(View.VISIBLE);
                    img_desc.setBackgroundResource(R.drawable.icon_bottom_arrow);
                } else {
                    ll_content_str.setVisibility(View.GONE);
                    img_desc.setBackgroundResource(R.drawable.icon_right_arrow);
                }
                break;
            case R.id.ll_theme:
                // The theme and watch entries open the same grid activity and differ only in the
                // tag and title passed.
                bundle.putString("photobaseID", baseid);
                bundle.putString("title", getResources().getString(R.string.lable_base_theme));
                UIHelper.startActivity(this, CustomerPhotoGridActivity.class, "theme", bundle);
                break;
            case R.id.ll_watch:
                bundle.putString("photobaseID", baseid);
                bundle.putString("title", getResources().getString(R.string.lable_base_watch));
                UIHelper.startActivity(this, CustomerPhotoGridActivity.class, "watch", bundle);
                break;
            case R.id.ll_series:
                bundle.putString("photobaseid", baseid);
                UIHelper.startActivity(this, SeriesListActivity.class, "series", bundle);
                break;
            case R.id.ll_traffic:
                // Tapping the row toggles the route text in the same way as the description row.
                if (ll_traffic_content.getVisibility() == View.GONE) {
                    ll_traffic_content.setVisibility(View.VISIBLE);
                    img_traffic.setBackgroundResource(R.drawable.icon_bottom_arrow);
                } else {
                    ll_traffic_content.setVisibility(View.GONE);
                    img_traffic.setBackgroundResource(R.drawable.icon_right_arrow);
                }
                break;
            case R.id.ll_address:
                // Longitude travels under the "log" key.
                bundle.putString("lat", dataMap.get("latBaidu") + "");
                bundle.putString("log", dataMap.get("lngBaidu") + "");
                bundle.putString("title", dataMap.get("storename") + "");
                UIHelper.startActivity(this, MapDetailActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwarding onDestroy releases the map view's resources along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void render(Marker marker, View view) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Bundle bundle = new Bundle();
        bundle.putString("lat", dataMap.get("latBaidu") + "");
        bundle.putString("log", dataMap.get("lngBaidu") + "");
        bundle.putString("title", dataMap.get("storename") + "");
        UIHelper.startActivity(this, MapDetailActivity.class, bundle);
    }

    @Override
    public void onScroll(int scrollY) {
        // At or past topHeight the bar is fully opaque and shows the city name as its title.
        if (scrollY >= topHeight) {
            rl_top.getBackground().mutate().setAlpha(255);
            title.setText(tv_city.getText().toString());
        } else {
            // Alpha grows linearly with scroll; with topHeight 606 and scrollY 303 it is 127.
            int progress = (int) (new Float(scrollY) / new Float(topHeight) * 255);
            rl_top.getBackground().mutate().setAlpha(progress);
            // The title is cleared only at 48 px or less, so between 48 px and topHeight any title
            // already shown stays.
            if (scrollY <= 48) {
                title.setText("");
            }
        }
    }
}
