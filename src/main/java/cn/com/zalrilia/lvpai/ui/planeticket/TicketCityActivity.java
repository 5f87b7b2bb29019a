/*
 * Lets the user pick a flight city and returns it to the caller as a "POINT" extra with RESULT_OK.
 * Startup asks the server for hot cities, then compares the server's lastUpdateTime with the one
 * saved in shared preferences. If the server's stamp is newer or none is saved, the full city list
 * is downloaded, shown and written to the local database on a worker thread; otherwise the list is
 * read back from that database. Typing in the search box queries the same database off the main
 * thread and swaps the A–Z list for a result list. Worker threads never touch adapter lists; they
 * post results through a main-thread handler.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CitySearchListAdapter;
import cn.com.zalrilia.lvpai.adapter.HotCityGridAdapter;
import cn.com.zalrilia.lvpai.adapter.TicketCityAdapter;
import cn.com.zalrilia.lvpai.db.PlaneCityDataHelper;
import cn.com.zalrilia.lvpai.interfaces.OnRequestJSONListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.MyLetterListView;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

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

public class TicketCityActivity extends AppBaseActivity {

    private static final String TAG = "TicketCityActivity";

    /**
     * mCityLit is the full A–Z list that carries the hot-city grid as its header; mListView shows
     * search results and is visible only while the search box has text.
     */
    private ListView mCityLit, mListView;
    /**
     * These lists are the instances handed to the adapters in initData, so every update clears and
     * refills them in place instead of assigning new lists.
     */
    private ArrayList<CityModel> mCityNames, mHotCity;
    private MyLetterListView letterListView; // A-Z listview
    private HotCityGridAdapter hotAdapter; // 热门城市adapter
    private TicketCityAdapter cityAdapter;
    private TextView overlay; // 对话框首字母textview
    private OverlayThread overlayThread; // 隐藏首字母对话框
    private Handler handler;
    private GridView localGridView; // 热门城市GridView
    private EditText citysearch; // 搜索框
    private TextView tv_mark;
    private LinearLayout ll_mark;

    private RadioGroup rgp_type;
    private RadioButton rdo_native, rdo_international;
    private TextView tv_right;
    /**
     * View id of the tab last animated; it starts at 0, so the first real selection always passes
     * the check in the radio listener.
     */
    private int lastCheckedId;
    private RelativeLayout rl_data;

    private int screenWidth;
    private int itemWidth;
    private int count = 2;

    LayoutInflater mInflater;
    WindowManager windowManager;
    private PlaneCityDataHelper cityDataHelper;
    /**
     * Backs citySearchListAdapter and is changed only inside the runnable posted by
     * SearchCityThread.
     */
    private List<CityModel> searchDatas = new ArrayList<CityModel>();
    private CitySearchListAdapter citySearchListAdapter;
    /**
     * A field initializer runs on the thread that builds the activity, so this handler posts to
     * the main thread.
     */
    private Handler msearchHandler = new Handler();
    /**
     * Used only to stamp log lines.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * initData and addEvent both use views found here, such as localGridView and rgp_type, so this
     * must run before either of them.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_ticket_city);

        cityDataHelper = new PlaneCityDataHelper(TicketCityActivity.this);

        screenWidth = UIHelper.getMetrics(this).widthPixels;
        // With count 2, a 1080 px wide screen gives itemWidth 540, the distance the tab marker
        // slides.
        itemWidth = screenWidth / count;

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler();
        overlayThread = new OverlayThread();
        citysearch = (EditText) findViewById(R.id.city_search_edittext);
        mCityLit = (ListView) findViewById(R.id.public_allcity_list);
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);
        mListView = (ListView) findViewById(R.id.mListView);
        citySearchListAdapter = new CitySearchListAdapter(TicketCityActivity.this, searchDatas);
        mListView.setAdapter(citySearchListAdapter);

        rgp_type = (RadioGroup) findViewById(R.id.rgp_type);
        rgp_type.setVisibility(View.GONE);

        rdo_native = (RadioButton) findViewById(R.id.rdo_native);
        rdo_international = (RadioButton) findViewById(R.id.rdo_international);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Inflated against mCityLit for layout params but not attached; addHeaderView then makes
        // it row 0, shifting every city row in mCityLit down by one.
        View hotcityall = mInflater.inflate(R.layout.public_cityhot_allcity, mCityLit,false);
        localGridView = (GridView) hotcityall.findViewById(R.id.gv_hotcity);
        mCityLit.addHeaderView(hotcityall);

        // The overlay window must exist before the letter bar can write into it.
        initOverlay();
    }

    @Override
    public void addEvent() {
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rgp_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdo_native:
                        // Reselecting the current tab does nothing, so it neither re-animates nor
                        // sends a second request.
                        if (lastCheckedId != checkedId) {
                            startTranslationX(rdo_native, 0);
                            mCityLit.setVisibility(View.VISIBLE);
                            getHotCity(1);
                        }
                        break;
                    case R.id.rdo_international:
                        if (lastCheckedId != checkedId) {
                            startTranslationX(rdo_international, itemWidth);
                            // Hiding mCityLit also hides the hot-city grid, because the grid lives
                            // in its header.
                            mCityLit.setVisibility(View.GONE);
                            getHotCity(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        localGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The grid has no header, so pos indexes hotAdapter directly.
                CityModel cityModel = (CityModel) localGridView.getAdapter().getItem(pos);
                if (cityModel != null) {
                    Intent data = new Intent();
                    data.putExtra("POINT", cityModel);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mCityLit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // getAdapter here returns the header-wrapping adapter, so a pos counted with the
                // header maps to the right city, and a tap on the header row yields a null item
                // and is ignored.
                CityModel cityModel = (CityModel) mCityLit.getAdapter().getItem(pos);
                if (cityModel != null) {
                    Intent data = new Intent();
                    data.putExtra("POINT", cityModel);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        citysearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke starts a separate database query; older ones are filtered out
                // when they finish.
                if (!StringUtils.isEmpty(citysearch.getText().toString())) {
                    mListView.setVisibility(View.VISIBLE);
                    ll_mark.setVisibility(View.GONE);
                    rl_data.setVisibility(View.GONE);

                    showProgress();
                    // The query is uppercased, and SearchCityThread compares it against the box's
                    // text in the same uppercased form. Type 0 sends the result to the search list
                    // rather than the A–Z list.
                    new SearchCityThread(TicketCityActivity.this, msearchHandler, citysearch.getText().toString().toUpperCase(), 0).start();
                } else {
                    // Clearing the box restores the A–Z view; a search still running is dropped on
                    // arrival because its query no longer matches the empty text.
                    mListView.setVisibility(View.GONE);
                    ll_mark.setVisibility(View.VISIBLE);
                    rl_data.setVisibility(View.VISIBLE);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                CityModel cityModel = (CityModel) mListView.getAdapter().getItem(pos);
                if (cityModel != null) {
                    Intent data = new Intent();
                    data.putExtra("POINT", cityModel);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        mCityNames = new ArrayList<CityModel>();
        mHotCity = new ArrayList<CityModel>();
        hotAdapter = new HotCityGridAdapter(this, mHotCity);
        localGridView.setAdapter(hotAdapter);

        cityAdapter = new TicketCityAdapter(this, mCityNames);
        mCityLit.setAdapter(cityAdapter);

        // The domestic list (type 1) is loaded first; with rgp_type hidden, no other type is
        // requested at startup.
        getHotCity(1);
    }

    private void getHotCity(final int cityType) {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "flightCityCode/list");
        params.put("hotType", 2);
        params.put("cityType", cityType);//城市类型  1：国内城市 2：国际城市

        requestJson(params, new OnRequestJSONListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    JSONObject jsonExtraInfo = jsonResult.getJSONObject("extraInfo");

                    JSONArray jsonHotCitys = jsonResult.getJSONArray("results");

                    Log.e("onPostExecute", "-----------" + df.format(new Date()));

                    // The hot list is replaced before the timestamp check, and the finally block
                    // notifies hotAdapter, so the grid shows the new hot cities even if the
                    // comparison below throws.
                    mHotCity.clear();
                    mHotCity.addAll(new CityModel().parseJsonToList(jsonHotCitys));

                    String localUpdateTime = SharedPreferencesUtils.getString(TicketCityActivity.this, "lastUpdateTime", "");
                    // A missing saved stamp, as on first run, always leads to a full download.
                    if (!StringUtils.isEmpty(localUpdateTime)) {
                        if (jsonExtraInfo != null) {
                            String sereverUpdateTime = StringUtils.toString(jsonExtraInfo.get("lastUpdateTime"));
                            Calendar calendarServer = Calendar.getInstance();
                            Calendar calendarLocal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Both stamps are parsed with the same pattern; a ParseException falls
                            // into the generic catch, which shows a toast and starts neither the
                            // download nor the database read.
                            calendarServer.setTime(sdf.parse(sereverUpdateTime));
                            calendarLocal.setTime(sdf.parse(localUpdateTime));
                            // Only a strictly newer server stamp triggers a download; identical
                            // stamps give compareTo 0, and the list is then read from the database
                            // with an empty query.
                            if (calendarServer.compareTo(calendarLocal) > 0) {
                                getCityNames(cityType);
                            } else {
                                // With cityType 1 the posted result replaces mCityNames; progress
                                // is dismissed when the query finishes.
                                new SearchCityThread(TicketCityActivity.this, msearchHandler, "", cityType).start();
                            }
                        }
                    } else {
                        getCityNames(cityType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("json转换错误");
                } finally {
                    // 更新热门数据
                    hotAdapter.notifyDataSetChanged();
                    Log.e("notifyDataSetChanged", "-----------" + df.format(new Date()));
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
            }
        }, true, 1);
    }

    private void getCityNames(final int cityType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "flightCityCode/list");
        params.put("cityType", 1);//城市类型  1：国内城市 2：国际城市
        params.put("isSize", 1);

        requestJson(params, new OnRequestJSONListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                List<CityModel> newList = new ArrayList<>();

                try {
                    // On a non-zero errorCode the server's message is shown and newList stays
                    // empty, so the finally block leaves the database alone.
                    int errorCode = jsonResult.getInt("errorCode");
                    if (errorCode != 0) {
                        String errorStr = jsonResult.getString("errorStr");
                        ToastUtil.show(errorStr);
                    } else {
                        JSONObject jsonExtraInfo = jsonResult.getJSONObject("extraInfo");
                        // extraInfo is read before results, so a reply without it throws before
                        // the on-screen list or the database is touched.
                        String updateTime = StringUtils.toString(jsonExtraInfo.get("lastUpdateTime"));

                        JSONArray jsonCitys = jsonResult.getJSONArray("results");
                        Log.e("onPostExecute", "-----------" + df.format(new Date()));

                        newList.addAll(new CityModel().parseJsonToList(jsonCitys));

                        mCityNames.clear();
                        // mCityNames receives a copy of the parsed entries, so the UI list and the
                        // list handed to the database thread are separate objects.
                        mCityNames.addAll(newList);

                        cityAdapter.setDatas(mCityNames);
                        cityAdapter.notifyDataSetChanged();
                        // The server time is saved only after "results" was read, so a reply that
                        // fails to parse is fetched again on the next launch.
                        SharedPreferencesUtils.saveString(mContext, "lastUpdateTime", updateTime);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("json转换错误");
                } finally {
                    Log.e("notifyDataSetChanged", "-----------" + df.format(new Date()));
                    // Replaces the local table only when the response yielded parsed cities.
                    if (!newList.isEmpty()) {
                        // The database write runs on its own thread with the freshly parsed list,
                        // keeping it off the main thread.
                        new InsertToLocalThread(TicketCityActivity.this, newList, cityType).start();
                    }
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
            }
        }, true, 1);
    }

    /**
     * Worker that hands a downloaded city list to cityDataHelper.reset, so later SearchCityThread
     * queries read the new data.
     */
    private class InsertToLocalThread extends Thread {

        private Context mContext;

        private List<CityModel> mDatas;
        private int cityType;

        public InsertToLocalThread(Context context, List<CityModel> data, int cityType) {
            this.mContext = context;
            this.mDatas = data;
            this.cityType = cityType;
        }

        @Override
        public void run() {
            // Runs on this worker thread; nothing here touches views or adapter lists.
            cityDataHelper.reset(mDatas);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private void initOverlay() {
        // Inflated without a parent because it becomes the root of its own window.
        overlay = (TextView) mInflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE keep the overlay from taking key or touch
        // input, so touches reach the activity underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onDestroy() {
        // Removes the view added in initOverlay before the activity goes away; leaving it attached
        // would leak the window.
        windowManager.removeView(overlay);
        super.onDestroy();
    }

    /**
     * Built on the main thread at construction; InsertToLocalThread posts to it when its write
     * ends.
     */
    Handler mHandler = new Handler();

    // 字母索引触摸监听，弹出首字母提示框
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letter touches are ignored while the A–Z list is hidden, for example during a
            // search.
            if (mCityLit.getVisibility() == View.VISIBLE) {
                if (s.equals("热门")) {
                    // Row 0 is the hot-city header, so this scrolls to the top.
                    mCityLit.setSelection(0);
                } else {
                    // Letters with no cities have no indexer entry and leave the list where it is.
                    if (cityAdapter.getAlphaIndexer().get(s) != null) {
                        int position = cityAdapter.getAlphaIndexer().get(s);
                        // Adds the header rows, so a letter whose first city is at adapter index 5
                        // selects list row 6.
                        mCityLit.setSelection(position + mCityLit.getHeaderViewsCount());
                        overlay.setText(cityAdapter.getSections()[position]);
                        overlay.setVisibility(View.VISIBLE);
                        // Cancelling the pending hide restarts the 1.5 s timer, so while the
                        // finger keeps sliding the overlay stays up until 1.5 s after the last
                        // letter change.
                        handler.removeCallbacks(overlayThread);
                        // 延迟1.5秒后执行，让overlay为不可见
                        handler.postDelayed(overlayThread, 1500);
                    }
                }
            }
        }
    }

    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            // Runs on the main thread through handler, so it may touch the overlay view directly.
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Greys both tabs, then colours only the selected one, leaving exactly one highlighted.
     */
    private void setButtonTextColor(View view) {
        rdo_native.setTextColor(getResources().getColor(R.color.gray_color));
        rdo_international.setTextColor(getResources().getColor(R.color.gray_color));
        ((RadioButton) view).setTextColor(getResources().getColor(R.color.top_bg));
    }

    private void startTranslationX(View view, float translationX) {
        lastCheckedId = view.getId();
        setButtonTextColor(view);

        // translationX is 0 for the first tab and itemWidth for the second, so the marker slides
        // under whichever tab was chosen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv_mark, "translationX", translationX);
        animator.setDuration(300);
        animator.start();

        // With itemWidth 540, choosing the second tab moves tv_right 540 px left; any other choice
        // returns it to 0.
        if (translationX == itemWidth) {
            ObjectAnimator animator_r = ObjectAnimator.ofFloat(tv_right, "translationX", -itemWidth);
            animator_r.setDuration(300);
            animator_r.start();
        } else {
            ObjectAnimator animator_r = ObjectAnimator.ofFloat(tv_right, "translationX", 0);
            animator_r.setDuration(300);
            animator_r.start();
        }
    }

    private class SearchCityThread extends Thread {

        private Context mContext;
        private Handler mHandler;

        private String mSearchInfo;
        private int cityType;

        public SearchCityThread(Context context, Handler mHandler, String searchInfo, int cityType) {
            this.mContext = context;
            this.mHandler = mHandler;
            this.mSearchInfo = searchInfo;
            this.cityType = cityType;
        }

        @Override
        public void run() {
            // The database query runs on this worker thread; only its result list crosses to the
            // main thread.
            final List<CityModel> resultData = cityDataHelper.query(mSearchInfo, cityType);
            // The adapters' lists change only through the handler, together with their notify.
            // msearchHandler is created with the activity, so this runs on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // Type 1 refills the A–Z list and type 0 the search list; any other type only
                    // dismisses progress.
                    if (cityType == 1) {
                        mCityNames.clear();
                        mCityNames.addAll(resultData);
                        cityAdapter.setDatas(mCityNames);
                        cityAdapter.notifyDataSetChanged();
                    } else if (cityType == 0 && mSearchInfo.equals(citysearch.getText().toString().toUpperCase())) {
                        searchDatas.clear();
                        searchDatas.addAll(resultData);
                        citySearchListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
