/*
 * Lets the user pick an area and returns its id and name to the caller through setResult under the
 * keys "areaId" and "areaName", then finishes. There are four ways to pick: the located city, the
 * hot-city grid, the letter-indexed full list, or a search over the local city database. The hot
 * cities always come from the server. Their reply's extraInfo.lastUpdateTime decides whether the
 * full list is downloaded again and written to the local database, or read back from that database
 * on a background thread. Every pick path writes the shared fields resultAreaId and
 * resultAreaLocal and then calls returnData. Background results reach the UI through
 * msearchHandler and mLocationHandler, which run on the main thread.
 */
package cn.com.zalrilia.lvpai.ui.commonactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.IndexCitySearchListAdapter;
import cn.com.zalrilia.lvpai.adapter.IndexHotCityGridAdapter;
import cn.com.zalrilia.lvpai.adapter.IndexTicketCityAdapter;
import cn.com.zalrilia.lvpai.db.IndexCityDataHelper;
import cn.com.zalrilia.lvpai.global.Utils;
import cn.com.zalrilia.lvpai.interfaces.OnRequestJSONListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.MyLetterListView;
import cn.com.zalrilia.lvpai.util.PermissionUtil;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区界面
 */
public class AreaActivity extends AppBaseActivity implements AMapLocationListener {

    private static final String TAG = "AreaActivity";
    private static final int REQ_LOC_PERMISSION = 0x100;

    private TextView tv_locate_city;
    private ProgressBar mprogressbar;
    private EditText citysearch;

    private RelativeLayout rl_data;
    private LayoutInflater mInflater;
    private ListView mListView;
    private ListView mSearchListView;
    private MGridView gv_hotcity;

    private MyLetterListView letterListView;
    private TextView overlay;
    /**
     * This list is handed to citySearchListAdapter at construction and is only ever cleared and
     * refilled in place, so a plain notifyDataSetChanged is enough to show new search results.
     */
    private List<CityModel> searchDatas = new ArrayList<CityModel>(); //搜索的列表
    //热门城市
    private ArrayList<CityModel> mHotCity;
    private IndexHotCityGridAdapter hotAdapter;
    //搜索城市
    private IndexTicketCityAdapter cityAdapter;
    private IndexCitySearchListAdapter citySearchListAdapter;
    /**
     * This is the full list shown under the two headers of mListView. Index i here appears at list
     * position i + 2, which the click listener and the letter bar both rely on.
     */
    private ArrayList<CityModel> mCityNames;
    private IndexCityDataHelper cityDataHelper;

    private WindowManager windowManager;
    private OverlayThread overlayThread;
    /**
     * This handler is created with the activity, so its posts run on the main thread. It times the
     * letter overlay, supplies Message objects for location callbacks and receives the empty post
     * from InsertToLocalThread.
     */
    private Handler mHandler = new Handler();

    private AMapLocation aMapLocation = null;//定位信息
    private AMapLocationClient aMapLocManager = null;// 声明AMapLocationClient类对象
    private AMapLocationClientOption locationOption = null;// 声明AMapLocationClientOption对象
    /**
     * This is true only after the geocode reply gave both a non-empty area id and name. While it
     * is true, tapping the located-city text returns that area instead of locating again.
     */
    private boolean isLocate;

    /**
     * These two fields are the single hand-off between every pick path and returnData. Whichever
     * path ran last decides what is returned.
     */
    private String resultAreaId = "";//返回的地区ID
    private String resultAreaLocal = "";//返回的地区名称，例如广东省
    /**
     * This formatter is used only to stamp log lines around JSON parsing.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式


    @Override
    public void initView() {
        setContentView(R.layout.activity_area);

        citysearch = (EditText) findViewById(R.id.city_search_edittext);
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);

        mSearchListView = (ListView) findViewById(R.id.mSearchListView);
        // The search list is bound once here. Later searches only mutate searchDatas.
        citySearchListAdapter = new IndexCitySearchListAdapter(this, searchDatas);
        mSearchListView.setAdapter(citySearchListAdapter);

        mListView = (ListView) findViewById(R.id.mListView);
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        letterListView.setLetterType(1);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayThread = new OverlayThread();
        // All reads (search and full list) and the bulk write of downloaded cities go through this
        // helper, always from a worker thread.
        cityDataHelper = new IndexCityDataHelper(this);

        // Both header views have to be added before initData calls setAdapter on mListView. Older
        // Android releases reject addHeaderView after an adapter is set, and the position - 2
        // offset in the item click (and + 2 in the letter bar) depends on exactly these two headers.
        addLocationView();
        addHotCityView();
        initOverlay();

    }


    @Override
    public void addEvent() {
        // The back button leaves without calling setResult, so the caller gets no area data.
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        citysearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing switches between the two panes: non-empty text hides the indexed list
                // (rl_data) and shows search results, and clearing the text restores the list.
                // Each keystroke starts its own SearchCityThread, so several may run at once and
                // finish out of order.
                if (!StringUtils.isEmpty(citysearch.getText().toString())) {
                    mSearchListView.setVisibility(View.VISIBLE);
                    rl_data.setVisibility(View.GONE);
                    //切换显示界面，显示搜索界面
                    showProgress();
                    // The query is upper-cased before the lookup. The search runs off the main
                    // thread, and its results come back through msearchHandler, which drops
                    // results whose query no longer matches the current text.
                    new SearchCityThread(msearchHandler, citysearch.getText().toString().toUpperCase()).start();
                } else {
                    mSearchListView.setVisibility(View.GONE);
                    rl_data.setVisibility(View.VISIBLE);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0 and 1 are the location and hot-city headers, so they are ignored
                // here. Position 2 maps to mCityNames index 0, position 7 to index 5. An index
                // past the list throws, and the exception is caught and printed.
                if (position >= 2) {
                    try {
                        CityModel item = mCityNames.get(position - 2);
                        resultAreaId = item.getId() + "";
                        resultAreaLocal = item.getCityName();
                        returnData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The search list has no headers, so the clicked position indexes searchDatas
                    // directly.
                    CityModel item = searchDatas.get(position);
                    resultAreaId = item.getId() + "";
                    resultAreaLocal = item.getCityName();
                    returnData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gv_hotcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map one to one onto mHotCity, which the grid adapter was built
                // over.
                CityModel item = mHotCity.get(position);
                resultAreaId = item.getId() + "";
                resultAreaLocal = item.getCityName();
                returnData();
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        tv_locate_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // After a successful geocode, resultAreaId and resultAreaLocal already hold
                    // the located area, so the tap just returns it.
                    if (isLocate) {
                        returnData();
                    } else {
                        isLocate = false;
                        // A non-null client means getLocation already configured it, so only the
                        // permission check and start are repeated. Otherwise the client is built
                        // first, and getLocation then asks for permission itself.
                        if (aMapLocManager != null) {
                            requestLocationPermission();
                        } else {
                            getLocation();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from starting location is shown to the user as a toast with
                    // its message instead of being thrown.
                    ToastUtil.show(e.getMessage());
                }
            }
        });
    }

    /**
     * 添加地址位置的View
     */
    private void addLocationView() {
        // This becomes header position 0 of mListView. The letter bar jumps here for "当前". Its
        // progress bar starts hidden and is shown only while a location request runs.
        View cityLocateView = getLayoutInflater().inflate(R.layout.city_locate_layout, null, false);
        tv_locate_city = (TextView) cityLocateView.findViewById(R.id.tv_locate_city);
        mprogressbar = (ProgressBar) cityLocateView.findViewById(R.id.mprogressbar);
        mprogressbar.setVisibility(View.GONE);
        mListView.addHeaderView(cityLocateView);
    }

    /**
     * 添加热门城市列表
     */
    private void addHotCityView() {
        // This becomes header position 1 of mListView, which the letter bar jumps to for "热门". It
        // must be added after the location header to keep that order.
        View hotcityall = mInflater.inflate(R.layout.public_cityhot_allcity, null, false);
        gv_hotcity = (MGridView) hotcityall.findViewById(R.id.gv_hotcity);
        mListView.addHeaderView(hotcityall);
    }

    /**
     * The letter overlay is a floating TextView added straight to the WindowManager rather than to
     * the layout, so it must be removed again in onDestroy.
     */
    private void initOverlay() {
        overlay = (TextView) mInflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The NOT_FOCUSABLE and NOT_TOUCHABLE flags let focus and touches pass through the overlay
        // to the list and letter bar beneath it. TRANSLUCENT lets its background blend.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * city 选择的时候，返回城市名，地区名.
     */
    private void returnData() {
        try {
            // Both fields must be non-empty before the result is set. If either is empty the
            // activity stays open and shows a toast, so a half-filled pick never reaches the
            // caller.
            if (!StringUtils.isEmpty(resultAreaId)
                    && !StringUtils.isEmpty(resultAreaLocal)) {
                Intent intent = new Intent();
                intent.putExtra("areaId", resultAreaId);
                intent.putExtra("areaName", resultAreaLocal);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
            } else {
                ToastUtil.show("城市数据获取为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载城市数据
     */
    @Override
    public void initData() {
        // Both adapters are given their still-empty lists here. loadHotCity, loadCityData and
        // msearchHandler fill these same list objects later.
        mCityNames = new ArrayList<CityModel>();

        mHotCity = new ArrayList<CityModel>();
        hotAdapter = new IndexHotCityGridAdapter(this, mHotCity);
        gv_hotcity.setAdapter(hotAdapter);

        cityAdapter = new IndexTicketCityAdapter(this, mCityNames);
        mListView.setAdapter(cityAdapter);

        // The progress shown here is dismissed by loadHotCity's onRefreshCompleted, and again by
        // loadCityData or msearchHandler if a second load follows.
        showProgress();
        loadHotCity();
    }

    /**
     * 加载热门城市
     */
    private void loadHotCity() {
        // This request and loadCityData use the same "area/locationlist" route. hotType 1 asks for
        // the hot cities and hotType 0 for the full list.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "area/locationlist");
        params.put("hotType", 1);
        requestJson(params, new OnRequestJSONListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    JSONArray jsonArray = jsonResult.getJSONArray("results");
                    Log.e("onPostExecute", "-----------" + df.format(new Date()));
                    // The grid list is replaced in place before extraInfo is read. If a later step
                    // throws, the hot cities are still shown.
                    mHotCity.clear();
                    mHotCity.addAll(new CityModel().parseJsonToListIndex(jsonArray));
                    hotAdapter.notifyDataSetChanged();

                    // The server timestamp in extraInfo is compared with the one saved after the
                    // last full download to choose where the full list comes from.
                    JSONObject extraInfo = jsonResult.getJSONObject("extraInfo");
                    String localUpdateTime = SharedPreferencesUtils.getString(AreaActivity.this,
                            "indexlastUpdateTime", "");
                    // An empty stored timestamp means no full list was ever saved, so it has to be
                    // downloaded. When a timestamp is stored but extraInfo is null, neither load
                    // runs.
                    if (!StringUtils.isEmpty(localUpdateTime)) {
                        if (extraInfo != null) {
                            String lastUpdateTime = StringUtils.toString(extraInfo.get("lastUpdateTime"));
                            Calendar calendar = Calendar.getInstance();
                            Calendar calendarLocal = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            calendar.setTime(simpleDateFormat.parse(lastUpdateTime));
                            calendarLocal.setTime(simpleDateFormat.parse(localUpdateTime));
                            // Only a server time strictly later than the stored one triggers a new
                            // download. Equal or earlier times read the local database. An empty
                            // query makes SearchCityThread report with what 2, which fills
                            // mCityNames. A timestamp that does not parse throws, and the catch
                            // shows the JSON error toast.
                            if (calendar.compareTo(calendarLocal) > 0) {
                                //从服务器加载数据
                                loadCityData();
                            } else {
                                //从本地获取数据
                                new SearchCityThread(msearchHandler, "").start();
                            }
                        }
                    } else {
                        //去服务器获取数据
                        loadCityData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("json转换错误");
                } finally {
                    Log.e("notifyDataSetChanged", "-----------" + df.format(new Date()));
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
            }
        }, true, 1);
    }

    /**
     * 获取基础数据
     */
    private void loadCityData() {
        // The full list is fetched only when loadHotCity found no stored timestamp or an older one
        // than the server's.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "area/locationlist");
        params.put("hotType", 0);
        requestJson(params, new OnRequestJSONListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                List<CityModel> newList = new ArrayList<CityModel>();
                try {
                    // A non-zero errorCode shows the server's errorStr and leaves both the current
                    // list and the stored timestamp unchanged.
                    if (jsonResult.getInt("errorCode") != 0) {
                        ToastUtil.show(jsonResult.getString("errorStr"));
                    } else {
                        //更新最后时间
                        JSONObject info = jsonResult.getJSONObject("extraInfo");
                        String lastUpdateTime = StringUtils.toString(info.get("lastUpdateTime"));

                        JSONArray jsonArray = jsonResult.getJSONArray("results");
                        Log.e("onPostExecute", "-----------" + df.format(new Date()));
                        newList.addAll(new CityModel().parseJsonToListIndex(jsonArray));

                        // newList is kept apart from mCityNames, so clearing or refilling
                        // mCityNames later does not change the list InsertToLocalThread is
                        // writing.
                        mCityNames.clear();
                        mCityNames.addAll(newList);
                        cityAdapter.setDatas(mCityNames);
                        cityAdapter.notifyDataSetChanged();
                        // The timestamp is stored and the local database rewritten only after the
                        // list was parsed, so the next launch compares against this value.
                        SharedPreferencesUtils.saveString(mContext, "indexlastUpdateTime", lastUpdateTime);
                        new InsertToLocalThread(newList).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("json转换错误");
                } finally {
                    Log.e("notifyDataSetChanged", "-----------" + df.format(new Date()));
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
            }
        }, true, 1);
    }

    /**
     * 地址数据获取
     */
    private class SearchCityThread extends Thread {
        private Handler mHandler;
        private String mSearchInfo;

        public SearchCityThread(Handler handler, String searchInfo) {
            mHandler = handler;
            mSearchInfo = searchInfo;
        }

        @Override
        public void run() {
            // Runs on a worker thread so the database query stays off the main thread. The same
            // query serves both the free-text search and the full-list load.
            List<CityModel> resultData = cityDataHelper.query(mSearchInfo);
            Message message = new Message();
            // The message code tells msearchHandler where the rows go: 1 for a non-empty search
            // query into searchDatas, 2 for the empty query into mCityNames.
            if (!StringUtils.isEmpty(mSearchInfo)) {
                message.what = 1;
            } else {
                message.what = 2;
            }
            message.obj = resultData;
            // The exact query string travels with the result, so the handler can compare it with
            // what the search box holds now.
            message.getData().putString("query", mSearchInfo);
            mHandler.sendMessage(message);
        }
    }

    /**
     * 插入数据到数据库
     */
    private class InsertToLocalThread extends Thread {
        private List<CityModel> mDatas;

        public InsertToLocalThread(List<CityModel> data) {
            mDatas = data;
        }

        @Override
        public void run() {
            // The database write for a fresh download happens off the main thread, after the UI
            // list has already been updated from memory.
            cityDataHelper.reset(mDatas);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letter touches act only while the indexed list is visible, not while search results
            // cover it.
            if (mListView.getVisibility() == View.VISIBLE) {
                if (s.equals("当前")) {
                    mListView.setSelection(0);
                } else if (s.equals("热门")) {
                    mListView.setSelection(1);
                } else {
                    // Letters with no entry in the adapter's alpha indexer are ignored. For a
                    // letter indexed at 5 the list scrolls to position 7, skipping the two
                    // headers.
                    if (cityAdapter.getAlphaIndexer().get(s) != null) {
                        int position = cityAdapter.getAlphaIndexer().get(s);
                        mListView.setSelection(position + 2);
                        // The overlay text is taken from the adapter's sections array, using the
                        // same indexer value as the index.
                        overlay.setText(cityAdapter.getSections()[position]);
                        overlay.setVisibility(View.VISIBLE);
                        // Removing the pending hide first restarts the 1.5-second timer on each
                        // letter change, so the overlay stays up while the finger keeps moving.
                        mHandler.removeCallbacks(overlayThread);
                        mHandler.postDelayed(overlayThread, 1500);
                    }
                }
            }

        }
    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            // Posted through mHandler, so it runs on the main thread.
            overlay.setVisibility(View.GONE);
        }
    }

    private Handler msearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress is dismissed before the staleness check, so even a dropped result ends the
            // spinner.
            dismissProgress();
            if (msg.what == 1) {
                // The search box text, upper-cased the same way as the query, must still match the
                // query this result was computed for. Otherwise a slower, outdated search would
                // overwrite newer results.
                if (!citysearch.getText().toString().toUpperCase().equals(msg.getData().getString("query"))) {
                    return;
                }
                List<CityModel> resultData = (List<CityModel>) msg.obj;
                searchDatas.clear();
                searchDatas.addAll(resultData);
                citySearchListAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                List<CityModel> resultData = (List<CityModel>) msg.obj;
                mCityNames.clear();
                mCityNames.addAll(resultData);
                cityAdapter.setDatas(mCityNames);
                cityAdapter.notifyDataSetChanged();
            }
        }
    };

    Handler mLocationHandler = new Handler() {
        @Override
        public void dispatchMessage(final Message msg) {
            switch (msg.what) {
                case Utils.MSG_LOCATION_START:
                    Log.i(TAG, "正在定位...");
                    break;
                case Utils.MSG_LOCATION_FINISH:
                    // The client was set to repeat every 2000 ms, so it is stopped at the first
                    // result to get a single fix.
                    aMapLocManager.stopLocation();
                    aMapLocation = (AMapLocation) msg.obj;
                    String result = Utils.getLocationStr(aMapLocation);
                    Log.i(TAG, result);
                    // A non-null location goes on to geocoding. There, isLocate and the label are
                    // set only once the server names an area.
                    if (aMapLocation != null) {
                        mprogressbar.setVisibility(View.GONE);
                        //定位成功，获取到地址和经纬度，去查询所有的地市
                        getAreaMainId(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                    } else {
                        isLocate = false;
                        tv_locate_city.setText("重新定位");
                        mprogressbar.setVisibility(View.GONE);
                        ToastUtil.show("获取定位失败");
                    }
                    break;
                // Each stop or failure resets isLocate and relabels the entry so that the next tap
                // starts locating again.
                case Utils.MSG_LOCATION_STOP:
                    isLocate = false;
                    aMapLocManager.stopLocation();
                    tv_locate_city.setText("重新定位");
                    mprogressbar.setVisibility(View.GONE);
                    Log.i(TAG, "定位停止");
                    break;
                case Utils.MSG_LOCATION_FAILED:
                    isLocate = false;
                    aMapLocManager.stopLocation();
                    ToastUtil.show("定位失败");
                    tv_locate_city.setText("重新定位");
                    mprogressbar.setVisibility(View.GONE);
                    Log.i(TAG, "定位失败");
                    break;
            }
        }
    };

    /**
     * 初始化定位
     */
    private void getLocation() {
        // The client is created once and kept in aMapLocManager. Later taps reuse it through
        // requestLocationPermission.
        isLocate = false;
        // 初始化定位
        aMapLocManager = new AMapLocationClient(getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位方式建议使用Hight_Accuracy（高精度定位模式）
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        aMapLocManager.setLocationListener(this);
        // 设置定位时间为2000ms
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(true);//GPS强制定位
        // This interval makes the client keep reporting, which is why the handler stops it after
        // the first result.
        locationOption.setInterval(2000);
        // 这里设置了定位模式类型为高精度定位模式，
        // 如果想要设置其他模式可以自行选择，也可以不设置使用提供的默认模式
        aMapLocManager.setLocationOption(locationOption);
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        // Without the fine-location permission, a runtime request is made with code 102. Location
        // starts then only through doLocationPermission.
        if (PermissionUtil.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation();
        } else {
            PermissionUtil.requestPermission(mActivity, 102, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void startLocation() {
        // The null check covers a permission callback that arrives before getLocation has built
        // the client.
        if (aMapLocManager != null) {
            aMapLocManager.startLocation();
            tv_locate_city.setText("正在定位");
            mprogressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 定位监听器接口
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // The location client's callback is turned into a message for mLocationHandler, so all UI
        // updates happen in its dispatchMessage. A null location is reported as a failure.
        Message msg = mHandler.obtainMessage();
        if (null != location) {
            msg.obj = location;
            msg.what = Utils.MSG_LOCATION_FINISH;
        } else {
            msg.what = Utils.MSG_LOCATION_FAILED;
        }
        mLocationHandler.sendMessage(msg);
    }

    private void getAreaMainId(double lng, double lat) {
        // A coordinate of exactly 0 on either axis is treated as no fix, and the server is not
        // asked.
        if (0 != lng && 0 != lat) {
            showProgress();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("r", "system/geocode");
            // Longitude comes first in the "system/geocode" parameter, as "lng,lat".
            params.put("location", lng + "," + lat);
            requestData(params, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    // When the reply has no results map, only the label is reset, and isLocate
                    // keeps its earlier value.
                    Map<String, Object> results = (Map<String, Object>) result.get("results");
                    if (results != null) {
                        // isLocate turns true only when both id and name are non-empty. Otherwise
                        // it stays false, so a later tap retries locating.
                        resultAreaId = StringUtils.toString(results.get("areaID"));
                        resultAreaLocal = StringUtils.toString(results.get("areaName"));
                        if (StringUtils.isEmpty(resultAreaId) || StringUtils.isEmpty(resultAreaLocal)) {
                            isLocate = false;
                            tv_locate_city.setText("重新定位");
                            ToastUtil.show(mContext, "地区获取为空，请重新尝试！");
                        } else {
                            isLocate = true;
                            tv_locate_city.setText(resultAreaLocal);
                            final MaterialDialog materialDialog = UIHelper.getMaterialDialog(
                                    AreaActivity.this, "提示", "定位成功，是否立即切换到：" + resultAreaLocal);
                            materialDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    materialDialog.dismiss();
                                    returnData();
                                }
                            });
                            materialDialog.show();
                        }
                    } else {
                        tv_locate_city.setText("重新定位");
                    }
                }

                @Override
                public void onFail(Map<String, Object> result) {
                    // A failed geocode request only relabels the entry for a retry and leaves
                    // isLocate as it was.
                    tv_locate_city.setText("重新定位");
                }

                @Override
                public void onCompleted() {
                    dismissProgress();
                }
            }, false, 1);
        } else {
            tv_locate_city.setText("重新定位");
        }
    }

    /**
     * 销毁页面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if the user tapped to locate, so it is stopped and destroyed only
        // when it was created.
        if (aMapLocManager != null) {
            aMapLocManager.stopLocation();
            aMapLocManager.onDestroy();
        }
        // The overlay was added to the WindowManager in initOverlay and is not part of the
        // activity's layout, so it has to be removed here.
        windowManager.removeView(overlay);
    }

    @Override
    protected void doLocationPermission() {
        // The base-class hook runs first. Then location starts with the client already configured
        // by getLocation.
        super.doLocationPermission();
        startLocation();
    }
}
