/*
 * Shows a destination picker that loads a hot-city grid and a country grid from the server and
 * lets the user type a keyword to search. onCreate reads the title from the launch intent, then
 * builds the views and adapters before starting the data load, because the loaders fill lists
 * those adapters already hold. The hot-city request runs first, and its result handler starts the
 * country request. A progress indicator is shown before the first request and hidden only when the
 * second one finishes. Taps on either grid or a submitted search open further destination screens.
 */
package cn.com.zalrilia.lvpai.ui.destination;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CityAdapter;
import cn.com.zalrilia.lvpai.adapter.CountryAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDestinationActivity extends BaseActivity {

    private Context context;
    private LinearLayout ll_hint;
    private ImageView iv_begin;
    private TextView tv_hint;
    private EditText txt_search;
    private CityAdapter adapterCity;
    private CountryAdapter adapterCountry;
    /**
     * Backing list for the hot-city grid, shared by reference with CityAdapter, so updates clear
     * and refill it in place and then notify the adapter instead of replacing the list.
     */
    private List<Map<String, Object>> listHotArea = new ArrayList<Map<String, Object>>();
    /**
     * Backing list for the country grid, shared with CountryAdapter in the same way; after a load
     * it may end with one blank padding entry.
     */
    private List<Map<String, Object>> listArea = new ArrayList<Map<String, Object>>();

    private String title;
    private String adType, adValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);

        context = this;
        ActivityManager.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            adType = intent.getStringExtra("adType");
            adValue = intent.getStringExtra("adValue");
        }
        // A missing or empty title extra, including the case of no intent, falls back to the
        // default destination title string.
        if (StringUtils.isEmpty(title)) {
            title = getResources().getString(R.string.title_destination);
        }

        // Order matters: initView creates the adapters and lists that the tasks started by
        // initData update when they finish.
        initHeader(this, title, R.color.top_bg);
        initView();
        initData();
    }

    private void initView() {

        iv_begin = (ImageView) findViewById(R.id.iv_begin);
        // The start state hides iv_begin and shows the hint, matching an empty search box, which
        // the text watcher below then keeps in step.
        iv_begin.setVisibility(View.GONE);

        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        ll_hint.setVisibility(View.VISIBLE);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        txt_search = (EditText) findViewById(R.id.txt_search);
        tv_hint.setHint(R.string.hint_search_destination);

        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search is sent only for non-empty text, and then either for the IME send
                // action or for a key event whose key code is 66; the null check on event guards
                // the key-code read, since && binds tighter than ||.
                if (!StringUtils.isEmpty(txt_search.getText().toString()) && (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == 66)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keyword", txt_search.getText().toString());
                    Intent intent = new Intent(SelectDestinationActivity.this, DestinationActivity.class);
                    intent.putExtras(bundle);
                    // The search is marked by the "search" action plus a keyword extra, unlike the
                    // country grid below, which opens DestinationActivity with an id and title
                    // bundle.
                    intent.setAction("search");
                    startActivity(intent);
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after a search is launched.
                return false;
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-checks the whole box, so clearing it by any means brings the
                // hint back and hides iv_begin.
                if (TextUtils.isEmpty(txt_search.getText())) {
                    iv_begin.setVisibility(View.GONE);
                    ll_hint.setVisibility(View.VISIBLE);
                } else {
                    iv_begin.setVisibility(View.VISIBLE);
                    ll_hint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        MGridView gridViewHotArea = (MGridView) findViewById(R.id.gridViewHotArea);
        MGridView gridViewArea = (MGridView) findViewById(R.id.gridViewArea);

        adapterCity = new CityAdapter(context, listHotArea);
        gridViewHotArea.setAdapter(adapterCity);
        gridViewHotArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listHotArea, the same list the adapter shows, and the
                // item's id is passed as a string.
                UIHelper.startActivity(context, DestinationDetailActivity.class, listHotArea.get(position).get("id").toString());
            }
        });

        adapterCountry = new CountryAdapter(context, listArea);
        gridViewArea.setAdapter(adapterCountry);
        gridViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = listArea.get(position);
                String countryId = StringUtils.toString(item.get("id"));
                int cityCount = StringUtils.toInt(item.get("cityCount"));
                // Both tests must pass: a country with a cityCount of 0 does nothing on tap, and
                // the blank padding entry added in initArea carries an empty id.
                if (!countryId.equals("") && cityCount != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", countryId);
                    bundle.putString("title", StringUtils.toString(item.get("countryName")));
                    UIHelper.startActivity(context, DestinationActivity.class, bundle);
                }
            }
        });

    }

    private void initData() {
        initHotArea();
    }

    /**
     * Loads the hot cities in the background, and its onPostExecute chains into initArea, so the
     * two requests run one after the other, never at once.
     */
    private void initHotArea() {
        AsyncTask<String, String, Map<String, Object>> taskHotArea = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress shown here stays up through both requests, because only initArea's
                // onPostExecute dismisses it.
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", "city/list");
                map.put("hotType", "1");

                Map<String, Object> map2 = null;
                try {
                    map2 = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    // A failed request becomes an error map built from the exception message, so
                    // onPostExecute reads errorCode and errorStr the same way for failures and
                    // server replies.
                    map2 = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map2;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // The country load starts before this result is checked, so countries still load
                // and the progress still closes even when the hot-city request fails.
                initArea();
                // Prefixing "" turns the code into a string, so both an Integer 0 and a String "0"
                // count as success; a missing errorCode becomes "null" and goes to the toast
                // branch.
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> tempList = (List<Map<String, Object>>) result.get("results");
                    // A null or empty result list leaves the grid's current contents untouched
                    // instead of clearing it.
                    if (tempList != null && tempList.size() > 0) {
                        listHotArea.clear();
                        listHotArea.addAll(tempList);
                        adapterCity.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(context, "" + result.get("errorStr"));
                }
            }
        };
        taskHotArea.execute("");
    }

    private void initArea() {
        AsyncTask<String, String, Map<String, Object>> taskArea = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", "country/list");

                Map<String, Object> map2 = null;
                try {
                    map2 = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    map2 = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map2;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // Hides the progress that initHotArea's onPreExecute showed, since this is the
                // last step of the chained load.
                dismissProgress();
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> tempList = (List<Map<String, Object>>) result.get("results");
                    if (tempList != null && tempList.size() > 0) {
                        listArea.clear();
                        listArea.addAll(tempList);
                        // pad an odd count with an empty item so the two-column grid stays even
                        if (listArea != null && listArea.size() > 0 && listArea.size() % 2 != 0) {
                            // For example, 7 countries become 8 entries; the padding entry gets
                            // empty fields and a type of "0".
                            Map<String, Object> item = new HashMap<>();
                            item.put("id", "");
                            item.put("countryName", "");
                            item.put("cityCount", "");
                            item.put("type", "0");
                            item.put("picture", "");
                            listArea.add(item);
                        }
                        // The adapter is notified only when non-empty results arrived, so an empty
                        // reply keeps the previous countries on screen.
                        adapterCountry.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(context, "" + result.get("errorStr"));
                }
            }
        };
        taskArea.execute("");
    }

}
