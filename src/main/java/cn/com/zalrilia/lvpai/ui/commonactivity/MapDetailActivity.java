/*
 * Shows one place, given as latitude and longitude text in the launching intent, as a marker on an
 * AMap 2D map, and reverse-geocodes it into an address for the marker's info window. When the
 * intent action is "route", the screen also plans a route to that place. A location fix is taken
 * first, and the handler turns the first good fix into the start point and calls
 * searchRouteResult. The search results come back asynchronously to the drive, bus or walk
 * callbacks, which fill the step list. The three route buttons change routeType and search again
 * from the same start point, and the open button offers an installed Gaode or Baidu map app for
 * the place.
 */
package cn.com.zalrilia.lvpai.ui.commonactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PathStepAdapter;
import cn.com.zalrilia.lvpai.bean.Choise;
import cn.com.zalrilia.lvpai.global.Utils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.AMapUtil;
import cn.com.zalrilia.lvpai.util.DialogHelper;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class MapDetailActivity extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener, AMapLocationListener ,View.OnClickListener {

    // 定位
    private AMapLocationClient aMapLocManager = null;
    private AMapLocationClientOption locationOption = null;
    // 路线搜索
    private RouteSearch routeSearch;
    /**
     * Last drive result with at least one path; the overlay is built from its first path.
     */
    private DriveRouteResult driveRouteResult;
    /**
     * The drawn drive route, kept so it can be removed before the next search or before a newer
     * drive result is drawn.
     */
    private DrivingRouteOverlay drivingRouteOverlay;
    // 地址查询
    private GeocodeSearch geocoderSearch;
    /**
     * Formatted address with the nearby suffix, possibly with a line break inserted. It stays null
     * until reverse geocoding succeeds and is passed to the Baidu app as it is.
     */
    private String addressName;
    private AMap aMap;
    // 从上个页面获取数据
    private String lat;
    /**
     * Second coordinate of every point built in onCreate; lat and log are the raw intent extras,
     * reused when handing the place to another map app.
     */
    private String log;
    private String name;

    private MapView mapView;
    /**
     * Destination parsed through float; it is the point that is reverse-geocoded and that the
     * camera and marker move to.
     */
    private LatLonPoint latLonPoint;
    /**
     * Destination as a map LatLng, used only for the first marker position.
     */
    private LatLng latLng;


    /**
     * Destination marker; onRegeocodeSearched fills in its title.
     */
    private Marker regeoMarker;
    // 头部
    private ImageButton back;

    // 路径规划
    private static final String TAG = MapDetailActivity.class.getSimpleName();
    /**
     * Last successful fix; its city feeds the bus query.
     */
    private AMapLocation aMapLocation;
    private Marker regeoMarkerStart;
    //起始点
    private LatLonPoint startPoint;
    /**
     * Route destination, built from the same extras as latLonPoint but parsed as doubles.
     */
    private LatLonPoint endPoint;
    private Button btn_bus;
    private Button btn_drive;
    private Button btn_walk;
    private int busMode = 0;// 公交默认模式
    private int drivingMode = 0;// 驾车默认模式
    private int walkMode = 0;// 步行默认模式

    private int routeType = 2;// 1代表公交模式，2代表驾车模式，3代表步行模式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        ActivityManager.getInstance().addActivity(this);
        initView();
        // 此方法必须重写
        mapView.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            lat = getIntent().getStringExtra("lat");
            log = getIntent().getStringExtra("log");
            name = getIntent().getStringExtra("title");

            // Without both extras there is nothing to show, so the screen closes at once; the
            // return keeps init and the route setup from running.
            if (null == lat || null == log) {
                showToast("暂无经纬度");
                finish();
                return;
            }

            endPoint = new LatLonPoint(StringUtils.toDouble(lat),
                    StringUtils.toDouble(log));
            // The same text is parsed three ways: endPoint and latLng as doubles, latLonPoint
            // through float.
            latLonPoint = new LatLonPoint(Float.parseFloat(lat),
                    Float.parseFloat(log));
            latLng = new LatLng(Double.parseDouble(lat),
                    Double.parseDouble(log));
            // init needs mapView.onCreate to have run above, because it calls getMap. It also
            // needs latLonPoint set, since it reverse-geocodes that point.
            init();
            String mAction = intent.getAction();
            // Only the route action creates routeSearch and starts locating. Otherwise routeSearch
            // stays null and searchRouteResult returns at once, so the route buttons only change
            // colour.
            if (mAction != null && mAction.equals("route")) {
                routeSearch = new RouteSearch(this);
                routeSearch.setRouteSearchListener(this);
                // 开始定位
                getLocation();
            }
        }
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.ivbtn_back);
        back.setImageResource(R.mipmap.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mapView must be looked up here, before onCreate forwards the saved state to it.
        mapView = (MapView) findViewById(R.id.map);
        // 打开本地地图或者其他应用程序

        Button btn_open = (Button) findViewById(R.id.btn_open);
        // 将背景设置为半透明
        btn_open.getBackground().mutate().setAlpha(80);

        btn_drive = (Button) findViewById(R.id.btn_drive);
        btn_bus = (Button) findViewById(R.id.btn_bus);
        btn_walk = (Button) findViewById(R.id.btn_walk);
        // The activity handles all four buttons in onClick, keyed by view id.
        btn_drive.setOnClickListener(this);
        btn_bus.setOnClickListener(this);
        btn_walk.setOnClickListener(this);
        btn_open.setOnClickListener(this);
    }

    /*开始定位*/
    private void getLocation(){
        // 初始化定位
        aMapLocManager = new AMapLocationClient(this.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        aMapLocManager.setLocationListener(this);
        // 需要获取位置描述信息
        locationOption.setNeedAddress(true);
        //设置优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        aMapLocManager.setLocationOption(locationOption);
        // The progress dialog is dismissed by the handler on any message and by every search
        // callback.
        showProgress();
        //启动定位
        aMapLocManager.startLocation();
        // Posts the start message so the handler logs it; the fixes themselves arrive through
        // onLocationChanged.
        mHandler.sendEmptyMessage(Utils.MSG_LOCATION_START);
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Message codes: 1 carries a non-null location in obj, and 3 means the client reported
        // null or an error code.
        Message msg = mHandler.obtainMessage();
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            msg.obj = aMapLocation;
            msg.what = Utils.MSG_LOCATION_FINISH;
        } else {
            msg.what = Utils.MSG_LOCATION_FAILED;
        }
        // Fixes are handed to mHandler so the markers and route search are driven from the
        // handler's thread.
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the activity. Because
     * dispatchMessage is overridden, every message, whatever its code, first dismisses the
     * progress dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                //开始定位
                case Utils.MSG_LOCATION_START:
                    Log.i(TAG, "正在定位...");
                    break;
                // 定位完成
                case Utils.MSG_LOCATION_FINISH:
                    // Only the first good fix is used: stopLocation below ends the 2000 ms
                    // updates, and the route search starts right after the start marker is added.
                    aMapLocation = (AMapLocation) msg.obj;
                    String result = Utils.getLocationStr(aMapLocation);
                    aMapLocManager.stopLocation();
                    Log.i(TAG, result);
                    // aMapLocation and startPoint are set together, so a city is available to the
                    // bus query whenever startPoint is non-null.
                    startPoint = new LatLonPoint(
                            aMapLocation.getLatitude(),
                            aMapLocation.getLongitude()
                    );
                    regeoMarkerStart = aMap
                            .addMarker(new MarkerOptions().
                                            position(new LatLng(
                                                            aMapLocation.getLatitude(),
                                                            aMapLocation.getLongitude()
                                                    )
                                            ).icon(BitmapDescriptorFactory
                                            .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                            .draggable(true)
                            );
                    regeoMarkerStart.showInfoWindow();
                    // Searches with the current routeType, which is 2 (drive) unless a route
                    // button was pressed before the fix.
                    searchRouteResult(startPoint , endPoint);
                    break;
                // 停止定位
                case Utils.MSG_LOCATION_STOP:
                    Log.i(TAG, "定位停止");
                    break;
                // 定位失败
                case Utils.MSG_LOCATION_FAILED:
                    Log.i(TAG, "定位失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        dismissProgress();
        // 1000 is treated as success. 27 and 32 select the network and key error messages, and any
        // other code is shown after the generic error text.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
                addressName = addressName + "附近";
                if (aMap != null) {

                    // Zooms to level 13 on the float-parsed point, and the destination marker is
                    // moved to the same point.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            AMapUtil.convertToLatLng(latLonPoint), 13));
                    regeoMarker
                            .setPosition(AMapUtil.convertToLatLng(latLonPoint));
                    // Long addresses are wrapped for the info window: a 25-character address
                    // becomes its first 18 characters, a line break, and the last 7. The wrapped
                    // text is also what the Baidu choice receives.
                    if (!StringUtils.isEmpty(addressName) && addressName.length() > 20){
                        addressName = addressName.substring(0,18) + "\n" + addressName.substring(18);
                    }
                    regeoMarker.setTitle(name + "\n" + addressName);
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
            ToastUtil.show(this,
                    getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        dismissProgress();
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Kept only when at least one path came back; an empty path list just shows
                    // the no-result toast.
                    driveRouteResult = result;
                    //获得路径
                    List<DrivePath> listPath = driveRouteResult.getPaths();
                    // Every path and its steps are logged, but only path 0 is drawn and listed.
                    for (int i = 0; i < listPath.size(); i++ ){
                        DrivePath item = listPath.get(i);
                        Log.i(TAG,"path:" + item.getStrategy() + " " + item.getTollDistance() + " " + item.getTolls()
                                        + " " + item.getDistance() +" " + item.getDuration() + " ");
                        List<DriveStep> listSteps = item.getSteps();
                        //获得每条路径的步骤
                        for (int j = 0; j < listSteps.size(); j++ ){
                            DriveStep itemStep = listSteps.get(j);
                            Log.i(TAG,"step:" + itemStep.getAction() + " " + itemStep.getRoad());
                        }

                        // The adapter is replaced on every pass of the outer loop, but it always
                        // lists the steps of path 0, the path the map draws.
                        ListView mListView = (ListView)findViewById(R.id.mListView);
                        PathStepAdapter mAdapter = new PathStepAdapter(MapDetailActivity.this,listPath.get(0).getSteps());
                        mListView.setAdapter(mAdapter);
                    }
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    // Removing the previous overlay first keeps a single drive route on the map.
                    if (drivingRouteOverlay != null) {
                        drivingRouteOverlay.removeFromMap();
                    }
                    drivingRouteOverlay = new DrivingRouteOverlay(
                            this, aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos());
                    drivingRouteOverlay.addToMap();
                    // Fits the camera to the bounds of the drawn route.
                    drivingRouteOverlay.zoomToSpan();

                } else {
                    ToastUtil.show(this, R.string.no_result);
                }

            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this,
                    getString(R.string.error_other) + rCode);
        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // The first path's steps, each a ride on a bus line.
        List<DriveStep> steps = new ArrayList<DriveStep>();
        // Steps whose bus line is null are skipped, so a first path with no bus ride yields an
        // empty list and the no-result toast.
        if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            for (BusStep busStep : result.getPaths().get(0).getSteps()) {
                if (busStep.getBusLine() != null) {
                    steps.add(step("乘坐", busStep.getBusLine().getBusLineName()));
                }
            }
        }
        // Bus and walk routes draw nothing on the map. searchRouteResult has already removed any
        // drive overlay, so only the list shows the route.
        showSteps(steps, rCode);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        List<DriveStep> steps = new ArrayList<DriveStep>();
        if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            for (WalkStep walkStep : result.getPaths().get(0).getSteps()) {
                // Each walk step's action and road are copied unchanged.
                steps.add(step(walkStep.getAction(), walkStep.getRoad()));
            }
        }
        showSteps(steps, rCode);
    }

    /**
     * Wraps a bus or walk step in a DriveStep, because PathStepAdapter lists DriveSteps.
     */
    private static DriveStep step(String action, String road) {
        DriveStep step = new DriveStep();
        step.setAction(action);
        step.setRoad(road);
        return step;
    }

    /**
     * Lists a bus or walk route's steps where the drive route's are listed, with the same toasts.
     */
    private void showSteps(List<DriveStep> steps, int rCode) {
        dismissProgress();
        // Uses the same code handling as the drive callback. On success with an empty list, the
        // no-result toast shows and the previous list stays in place.
        if (rCode == 1000) {
            if (steps.size() > 0) {
                ListView mListView = (ListView)findViewById(R.id.mListView);
                mListView.setAdapter(new PathStepAdapter(MapDetailActivity.this, steps));
            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this,
                    getString(R.string.error_other) + rCode);
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        dismissProgress();
        // Nothing is searched until routeSearch exists (route action only) and a fix has set
        // startPoint. Button presses before that only change the colours.
        if (routeSearch == null || startPoint == null) return;
        // Any drive route is cleared before every search, whatever the new mode is.
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);

        // Only routeType values 1, 2 and 3 send a query; the result arrives later in the matching
        // callback.
        if (routeType == 1) {// 公交路径规划
            // 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                    busMode, aMapLocation.getCity(), 0);
            routeSearch.calculateBusRouteAsyn(query);
        } else if (routeType == 2) {// 驾车路径规划
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                    drivingMode, null,
                    null, "");
            // drivingMode keeps its initial 0, since no method in this class changes it.
            routeSearch.calculateDriveRouteAsyn(query);
        } else if (routeType == 3) {// 步行路径规划
            // 第一个参数表示路径规划的起点和终点，第二个参数表示步行模式
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard adds the destination marker only once. The geocoder is still rebuilt and the
        // lookup rerun on each call.
        if (aMap == null) {
            aMap = mapView.getMap();
            regeoMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_ROSE))
                    .draggable(true));
            regeoMarker.showInfoWindow();
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Starts the asynchronous lookup that later titles the marker in onRegeocodeSearched.
        getAddress(latLonPoint);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards the same event to mapView, which the map view needs to
        // run correctly.
        mapView.onResume();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // The location client exists only when the route action started locating.
        if (null != aMapLocManager) {
            aMapLocManager.stopLocation();//停止定位
            aMapLocManager.onDestroy();//销毁定位客户端。
        }
        if (null != mapView) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }


    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        // This is a reverse lookup, so its result goes to onRegeocodeSearched, and
        // onGeocodeSearched below receives nothing from this class.
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_open:
                LayoutInflater inflater = LayoutInflater.from(this);
                inflater.inflate(R.layout.layout_material_choise, null);
                final List<Choise> listData = new ArrayList<Choise>();
                //判断是否安装高德地图客户端
                if (UIHelper.isInstallByread("com.autonavi.minimap")) {
                    Choise temp = new Choise(1, "高德地图");
                    listData.add(temp);
                }
                //判断是否安装百度地图客户端
                if (UIHelper.isInstallByread("com.baidu.BaiduMap")) {
                    Choise temp = new Choise(2, "百度地图");
                    listData.add(temp);
                }

                // With neither app installed, only a toast appears and no dialog is shown.
                if (listData == null || listData.size() == 0) {
                    ToastUtil.show(this, "您尚未安装高德地图或者百度地图");
                } else {
                    // Titles keep listData order, so the dialog's which index picks the matching
                    // Choise. For example, with only Baidu installed, which 0 gives id 2 and opens
                    // Baidu.
                    String[] arr = new String[listData.size()];
                    for (int i = 0; i < listData.size() ; i++){
                        arr[i] = listData.get(i).getTitle();
                    }
                    DialogHelper.getSelectDialog(this, "选择其它地图客户端",
                            arr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Choise temp = listData.get(which);
                    if (temp.getId() == 1) {
                        // lat, log and name are the raw intent extras. Baidu also gets
                        // addressName, which is null if the address lookup has not succeeded.
                        UIHelper.openGaoDeMap(MapDetailActivity.this, name, lat, log);
                    } else if (temp.getId() == 2) {
                        UIHelper.openBaiduMap(MapDetailActivity.this, name, addressName, lat, log);
                    }
                }
            }).show();
                }
                break;
            case R.id.btn_drive:
                // Each route button sets the mode and button colours first, then reruns the search
                // from the same start point.
                drivingRoute();
                searchRouteResult(startPoint, endPoint);
                break;
            case R.id.btn_bus:
                busRoute();
                searchRouteResult(startPoint, endPoint);
                break;
            case R.id.btn_walk:
                walkRoute();
                searchRouteResult(startPoint, endPoint);
                break;
        }
    }
    /**
     * Highlights the bus button and resets the bus mode to 0 before the search.
     */
    private void busRoute() {
        routeType = 1;
        busMode = 0;
        btn_bus.setBackgroundColor(getResources().getColor(R.color.yellow_color));
        btn_drive.setBackgroundColor(getResources().getColor(R.color.top_bg));
        btn_walk.setBackgroundColor(getResources().getColor(R.color.top_bg));

    }

    /**
     * Drive keeps drivingMode at its initial 0 and only switches the highlight.
     */
    private void drivingRoute() {
        routeType = 2;
        btn_bus.setBackgroundColor(getResources().getColor(R.color.top_bg));
        btn_drive.setBackgroundColor(getResources().getColor(R.color.yellow_color));
        btn_walk.setBackgroundColor(getResources().getColor(R.color.top_bg));
    }

    private void walkRoute() {
        routeType = 3;


        // After this, walk searches use mode 1, while the field starts at 0.
        walkMode = 1;
        btn_bus.setBackgroundColor(getResources().getColor(R.color.top_bg));
        btn_drive.setBackgroundColor(getResources().getColor(R.color.top_bg));
        btn_walk.setBackgroundColor(getResources().getColor(R.color.yellow_color));
    }
}
