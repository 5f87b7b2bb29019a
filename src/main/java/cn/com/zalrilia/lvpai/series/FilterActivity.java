/*
 * Builds a set of search filter parameters through four toggle buttons (area, type, style, more)
 * and hands them back to the calling screen. Each toggle, when checked, opens a dropdown popup
 * that is built on first use and reused afterwards. Choices made in a popup are written into
 * paraMap, and the confirm button wraps paraMap in a Definedtypes extra under the key "parameter"
 * and sets RESULT_OK only when the map is non-empty. On create, the screen reads an optional title
 * and incoming parameter map from the intent, shows any earlier category and style on the buttons,
 * and starts a background request whose area tree the area popup reads from jsonObject. checkedid
 * and the popups' dismiss listeners keep at most one toggle checked at a time.
 */
package cn.com.zalrilia.lvpai.series;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens for plain clicks, toggle check changes and radio group changes on every
 * widget here, and tells them apart by view id.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private MyTextView tvTitle;
    private ToggleButton btnArea;
    private ToggleButton btnType;
    private ToggleButton btnStyle;
    private ToggleButton btnMore;
    private Button btnSure;
    private String title;
    /**
     * Each popup stays null until its show method first runs; after that the same window and
     * adapters are reused, so selections made earlier stay visible.
     */
    private PopupWindow areaWindow;
    private PopupWindow typeWindow;
    private PopupWindow styleWindow;
    private PopupWindow moreWindow;
    /**
     * Holds the whole reply of the area request. It is set only when errorCode is 0 and stays null
     * before the reply arrives or after any failure.
     */
    private JSONObject jsonObject;
    private AsyncTask<String, String, String> task;
    /**
     * Collects the outgoing filters under the keys areaid, photocategory, photostyle, phototype,
     * pricemin and pricemax. It starts empty; the incoming parameter map only sets button labels
     * in doInitData.
     */
    private Map<String, Object> paraMap = new HashMap<String, Object>();
    private MyProgressDialog dg;
    /**
     * Id of the toggle that the last click left checked, or -1 when none is. onClick reads it to
     * uncheck the old toggle when another view is clicked.
     */
    int checkedid = -1;
    /**
     * These fields and the five below belong to the more popup and stay null until showMorePop has
     * built it the first time.
     */
    private RadioGroup group;
    private RadioGroup priceGroup;
    private EditText firstText;
    private EditText lastText;
    private Button cannelButton;
    private Button sureButton;
    /**
     * The popup shows these labels in this order, and the selected position indexes this array.
     * Position 0 means no category and removes the key; any other entry is sent as-is as the
     * photocategory value.
     */
    String[] types = new String[] { "全部", "婚纱礼服", "个性写真", "情侣照", "全家福", "婚礼婚庆",
            "时尚摄影", "艺术照", "儿童写真", "亲子拍摄", "闺蜜拍摄", "孕妇写真", "人体写真" };
    /**
     * Used the same way as types, for the photostyle key: position 0 clears the filter, and other
     * entries are sent as their label text.
     */
    String[] styles = new String[] { "全部", "复古", "个性", "时尚", "韩式", "宫廷", "简约",
            "欧式", "自然", "故事", "小清新", "海景" };
    /**
     * The map from the incoming Definedtypes extra, or null when the intent carries none. It is
     * only read for button labels.
     */
    private Map<String, Object> parameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);
        MyApplication.getInstance().addActivity(this);
        title = getIntent().getStringExtra("title");
        // A missing extra gives null here, so parameter stays null and doInitData leaves the
        // default labels.
        Definedtypes myObject = (Definedtypes) getIntent()
                .getSerializableExtra("parameter");
        if (myObject != null) {
            parameter = myObject.getMap();
        }

        // The dialog must exist before initData, because the task's onPreExecute shows it on the
        // UI thread as soon as execute is called.
        dg = new MyProgressDialog(this);
        // Order matters: initView looks up the buttons that doInitData writes labels into, so it
        // must run first.
        initView();
        initData();
        doInitData();
    }

    private void initView() {
        tvTitle = (MyTextView) findViewById(R.id.title);
        tvTitle.setText(title);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setTypeface(MyApplication.getInstanceTypeface());
        btnSure.setOnClickListener(this);
        btnArea = (ToggleButton) findViewById(R.id.area);
        btnArea.setTypeface(MyApplication.getInstanceTypeface());
        btnType = (ToggleButton) findViewById(R.id.type);
        btnType.setTypeface(MyApplication.getInstanceTypeface());
        btnStyle = (ToggleButton) findViewById(R.id.style);
        btnStyle.setTypeface(MyApplication.getInstanceTypeface());
        btnMore = (ToggleButton) findViewById(R.id.more);
        btnMore.setTypeface(MyApplication.getInstanceTypeface());
        btnArea.setOnCheckedChangeListener(this);
        btnType.setOnCheckedChangeListener(this);
        btnStyle.setOnCheckedChangeListener(this);
        btnMore.setOnCheckedChangeListener(this);
        btnArea.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnStyle.setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    private void initData() {

        // Loads the area tree once per screen. The network call runs in doInBackground, and
        // parsing plus the state change happen back on the UI thread in onPostExecute.
        task = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected String doInBackground(String... params) {

                // 连接 AsyncTask 发送请求并获取JSON
                Map<String, Object> map = new HashMap<String, Object>();
                // Request parameters for the area list endpoint, with the reply shape requested as
                // an array.
                map.put("r", "area/LoadAreaIdsInItem");
                map.put("outtype", "array");
                String json;
                try {
                    // 传递 map 参数给 JsonUtils 类中方法获取JSON
                    json = JsonUtils.getJsonForUrlWithDefaultHeader(
                            Constant.APPURL, 1, map, null);
                } catch (JsonTransformException e) {
                    // On a transport or conversion failure the exception message becomes the
                    // result. onPostExecute then tries to parse it, and text that is not JSON ends
                    // in the conversion-error toast.
                    json = e.getMessage();
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dg.dismiss();
                // 解析 JSON
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-zero errorCode shows the server's errorStr and returns early, so
                    // jsonObject keeps its old value, null on first load.
                    if (json.getInt("errorCode") != 0) {
                        showToast(json.getString("errorStr"));
                        return;
                    } else {
                        // Only this branch stores the reply. showAreaPop later reads its "results"
                        // array for the first-level list.
                        jsonObject = json;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("json转换错误");
                }
            }
        };
        // The argument is ignored by doInBackground. An AsyncTask instance can run only once, and
        // initData is called only from onCreate.
        task.execute("");

    }

    /**
     * Text, textOn and textOff are all set because a ToggleButton replaces its text with textOn or
     * textOff whenever its check state changes. For example, parameter {photocategory=X} shows X
     * on the type button in both states, while the style button falls back to its default label
     * because the key is absent. Values are turned to text with + "".
     */
    protected void doInitData() {
        if (parameter != null) {
            btnType.setText(parameter.containsKey("photocategory") ? parameter
                    .get("photocategory")
                    + "" : "类型");
            btnType.setTextOff(parameter.containsKey("photocategory") ? parameter
                    .get("photocategory") + "" : "类型");
            btnType.setTextOn(parameter.containsKey("photocategory") ? parameter
                    .get("photocategory") + "" : "类型");
            btnStyle.setText(parameter.containsKey("photostyle") ? parameter
                    .get("photostyle")
                    + "" : "风格");
            btnStyle.setTextOff(parameter.containsKey("photostyle") ? parameter
                    .get("photostyle") + "" : "风格");
            btnStyle.setTextOn(parameter.containsKey("photostyle") ? parameter
                    .get("photostyle") + "" : "风格");
        }
    }

    /**
     * Closes without calling setResult, so the caller receives the activity's default canceled
     * result and no extras.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * By the time this runs for a toggle, the toggle has already flipped its state and fired
     * onCheckedChanged, so isChecked below gives the new state and any popup is already open.
     */
    @Override
    public void onClick(View v) {
        // Runs before the switch for every clicked view, popup buttons included. For example, with
        // More checked (checkedid is the more id), pressing sure in its popup unchecks More first.
        // The cast holds because checkedid is only ever set from the four toggle cases.
        if (checkedid != -1 && checkedid != v.getId()) {
            ((ToggleButton) findViewById(checkedid)).setChecked(false);
        }
        switch (v.getId()) {
            // Dismisses without writing anything to paraMap. The radio selections and typed prices
            // stay in the reused popup views, and the dismiss listener unchecks the More toggle.
            case R.id.cannel: {
                moreWindow.dismiss();
                break;
            }
            case R.id.sure: {

                // With no scene button checked the id is -1, which matches no case, so any
                // phototype already stored is left as it was.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.all:
                        paraMap.put("phototype", "内外景结合");
                        break;
                    case R.id.inner:
                        paraMap.put("phototype", "全内景拍摄");
                        break;
                    case R.id.outer:
                        paraMap.put("phototype", "纯外景拍摄");
                        break;
                    case R.id.none:
                        paraMap.remove("phototype");
                        break;
                }
                // Each preset price button's label is split on '-': a label "100-200" gives
                // pricemin "100" and pricemax "200", stored as strings.
                switch (priceGroup.getCheckedRadioButtonId()) {
                    case R.id.limit:
                        // The unlimited choice removes both bounds, so an earlier price range no
                        // longer reaches the result.
                        paraMap.remove("pricemin");
                        paraMap.remove("pricemax");
                        break;
                    case R.id.first:
                        String string = ((RadioButton) priceGroup
                                .findViewById(R.id.first)).getText() + "";
                        String[] split = string.split("-");
                        paraMap.put("pricemin", split[0]);
                        paraMap.put("pricemax", split[1]);
                        break;
                    case R.id.second:
                        string = ((RadioButton) priceGroup
                                .findViewById(R.id.second)).getText() + "";
                        split = string.split("-");
                        paraMap.put("pricemin", split[0]);
                        paraMap.put("pricemax", split[1]);
                        break;
                    case R.id.thirdly:
                        string = ((RadioButton) priceGroup
                                .findViewById(R.id.thirdly)).getText() + "";
                        split = string.split("-");
                        paraMap.put("pricemin", split[0]);
                        paraMap.put("pricemax", split[1]);
                        break;
                    case R.id.fourth:
                        string = ((RadioButton) priceGroup
                                .findViewById(R.id.fourth)).getText() + "";
                        split = string.split("-");
                        paraMap.put("pricemin", split[0]);
                        paraMap.put("pricemax", split[1]);
                        break;
                    case R.id.coustom:
                        // Both custom fields must hold text. An empty field shows a toast and
                        // returns before dismiss, so the popup stays open for correction.
                        if ((firstText.getText() + "").length() == 0) {
                            showToast("请输入价格");
                            return;
                        }
                        if ((lastText.getText() + "").length() == 0) {
                            showToast("请输入价格");
                            return;
                        }
                        // parseInt throws NumberFormatException for text that isn't an int,
                        // including values past the int range, and that is shown as a range
                        // error. Equal bounds pass, and only min greater than max is rejected.
                        try {
                            if (Integer.parseInt(firstText.getText() + "") > Integer
                                    .parseInt(lastText.getText() + "")) {
                                showToast("输入价格区间有误");
                                return;
                            }
                        } catch (NumberFormatException e) {
                            showToast("输入价格区间有误");
                            return;
                        }
                        // The raw field text is stored rather than the parsed ints, so "0100" is
                        // sent as "0100" even though it was compared as 100.
                        paraMap.put("pricemin", firstText.getText() + "");
                        paraMap.put("pricemax", lastText.getText() + "");
                        break;
                }
                // Reached only after validation passes, so every early return above leaves the
                // popup on screen.
                moreWindow.dismiss();
                break;
            }
            case R.id.btn_sure: {
                // An empty map finishes without calling setResult, so the caller sees the default
                // canceled result instead of an empty filter set.
                if (paraMap.size() != 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Uses the same "parameter" key and Definedtypes wrapper that onCreate reads,
                    // so a result can be passed straight back in as input on a later visit.
                    bundle.putSerializable("parameter", new Definedtypes(
                            paraMap));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            }
            // The four toggle cases only record which toggle, if any, the click left checked; the
            // popups themselves are opened from onCheckedChanged.
            case R.id.area: {
                if (((ToggleButton) v).isChecked()) {
                    checkedid = v.getId();
                } else {
                    checkedid = -1;
                }
                break;
            }
            case R.id.type: {
                if (((ToggleButton) v).isChecked()) {
                    checkedid = v.getId();
                } else {
                    checkedid = -1;
                }
                break;
            }
            case R.id.style: {
                if (((ToggleButton) v).isChecked()) {
                    checkedid = v.getId();
                } else {
                    checkedid = -1;
                }
                break;
            }
            case R.id.more: {
                if (((ToggleButton) v).isChecked()) {
                    checkedid = v.getId();
                } else {
                    checkedid = -1;
                }
                break;
            }
        }
    }

    /**
     * Shows a three-level cascade of area lists. Picking an entry without children ends the choice
     * by storing its areaID, relabelling the area button and dismissing; picking one with children
     * fills the next list.
     */
    private void showAreaPop() {
        if (areaWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.area_pop, null);
            ListView areaone = (ListView) view.findViewById(R.id.area_one);
            ListView areatwo = (ListView) view.findViewById(R.id.area_two);
            ListView areathree = (ListView) view.findViewById(R.id.area_three);
            final AreaAdapter oneAdapter = new AreaAdapter(this);
            final AreaTwoAdapter twoAdapter = new AreaTwoAdapter(this);
            final AreaTwoAdapter threeAdapter = new AreaTwoAdapter(this);
            areaone.setAdapter(oneAdapter);
            areatwo.setAdapter(twoAdapter);
            areathree.setAdapter(threeAdapter);
            try {
                // The list is filled only when a successful load in initData set jsonObject. It
                // stays unset when errorCode is not 0 or the reply cannot be parsed.
                if (jsonObject != null) {
                    oneAdapter.setData(jsonObject.getJSONArray("results"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            areaone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A first-level click fills the second list with its subs and clears the
                    // third, so no stale third-level entries remain from an earlier branch. If
                    // subs is empty, that entry is final and is committed right away.
                    oneAdapter.setSelected(position);
                    JSONObject item;
                    try {
                        item = oneAdapter.getData(position);
                        twoAdapter.setData(item.getJSONArray("subs"));
                        threeAdapter.setData(null);
                        if (item.getJSONArray("subs").length() == 0) {
                            btnArea.setTextOff(item.getString("areaName"));
                            btnArea.setTextOn(item.getString("areaName"));
                            paraMap.put("areaid", item.getString("areaID"));
                            areaWindow.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            areatwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    twoAdapter.setSelected(position);
                    JSONObject item;
                    try {
                        item = twoAdapter.getData(position);
                        // A second-level click replaces the third list. When the chosen entry has
                        // no subs and its name equals the same catch-all label used at position 0
                        // of types, the button shows the selected first-level name instead, using
                        // the selection recorded by the earlier first-level click.
                        threeAdapter.setData(item.getJSONArray("subs"));
                        if (item.getJSONArray("subs").length() == 0) {
                            if ("全部".equals(item.getString("areaName"))) {
                                btnArea.setTextOff(oneAdapter.getData(
                                        oneAdapter.getSelected()).getString(
                                        "areaName"));
                                btnArea.setTextOn(oneAdapter.getData(
                                        oneAdapter.getSelected()).getString(
                                        "areaName"));
                            } else {
                                btnArea.setTextOff(item.getString("areaName"));
                                btnArea.setTextOn(item.getString("areaName"));
                            }
                            // areaid comes from the clicked item even for the catch-all entry, so
                            // that entry's own areaID is what is sent.
                            paraMap.put("areaid", item.getString("areaID"));
                            areaWindow.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            areathree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    threeAdapter.setSelected(position);
                    JSONObject item;
                    try {
                        item = threeAdapter.getData(position);
                        // Third-level items are always final. A catch-all entry labels the button
                        // with the selected second-level name, in the same way the second level
                        // falls back to the first.
                        if ("全部".equals(item.getString("areaName"))) {
                            btnArea.setTextOff(twoAdapter.getData(
                                    twoAdapter.getSelected()).getString(
                                    "areaName"));
                            btnArea.setTextOn(twoAdapter.getData(
                                    twoAdapter.getSelected()).getString(
                                    "areaName"));
                        } else {
                            btnArea.setTextOff(item.getString("areaName"));
                            btnArea.setTextOn(item.getString("areaName"));
                        }
                        paraMap.put("areaid", item.getString("areaID"));
                        areaWindow.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });
            // The popup is focusable so its lists take input. setOutsideTouchable together with a
            // transparent background lets a touch outside the popup dismiss it.
            areaWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, true);
            areaWindow.setTouchable(true);
            areaWindow.setOutsideTouchable(true);
            areaWindow.setBackgroundDrawable(new ColorDrawable(0));
            // Unchecking the toggle on every kind of dismissal keeps the toggle in step with the
            // popup. The resulting onCheckedChanged call with false opens nothing.
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    btnArea.setChecked(false);
                }
            });
        }
        // Calling this while the popup is open closes it instead of stacking a second show.
        if (areaWindow.isShowing()) {
            areaWindow.dismiss();
        } else {
            areaWindow.showAsDropDown(findViewById(R.id.top),
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    /**
     * Builds a single list over types. Each pick updates photocategory and the type button label,
     * then dismisses.
     */
    private void showTypePop() {
        if (typeWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.type_pop, null);
            ListView typeView = (ListView) view.findViewById(R.id.type);
            final TypeAdapter adapter = new TypeAdapter(this);
            typeView.setAdapter(adapter);
            adapter.setData(types);
            typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    adapter.setSelected(position);
                    // Position 0 clears the filter and restores the default label rather than
                    // storing the catch-all text.
                    if (position == 0) {
                        paraMap.remove("photocategory");
                        btnType.setTextOff("类型");
                        btnType.setTextOn("类型");
                    } else {
                        paraMap.put("photocategory", types[position]);
                        btnType.setTextOff(types[position]);
                        btnType.setTextOn(types[position]);
                    }
                    typeWindow.dismiss();
                }
            });
            typeWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, true);
            typeWindow.setTouchable(true);
            typeWindow.setOutsideTouchable(true);
            typeWindow.setBackgroundDrawable(new ColorDrawable(0));
            typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    btnType.setChecked(false);
                }
            });
        }
        if (typeWindow.isShowing()) {
            typeWindow.dismiss();
        } else {
            typeWindow.showAsDropDown(findViewById(R.id.top),
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    /**
     * Reuses the type_pop layout and TypeAdapter over styles. It differs from showTypePop only in
     * the array, the photostyle key and the style button.
     */
    private void showStylePop() {
        if (styleWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.type_pop, null);
            ListView typeView = (ListView) view.findViewById(R.id.type);
            final TypeAdapter adapter = new TypeAdapter(this);
            typeView.setAdapter(adapter);
            adapter.setData(styles);
            typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    adapter.setSelected(position);
                    if (position == 0) {
                        paraMap.remove("photostyle");
                        btnStyle.setTextOff("风格");
                        btnStyle.setTextOn("风格");
                    } else {
                        paraMap.put("photostyle", styles[position]);
                        btnStyle.setTextOff(styles[position]);
                        btnStyle.setTextOn(styles[position]);
                    }
                    styleWindow.dismiss();
                }
            });
            styleWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, true);
            styleWindow.setTouchable(true);
            styleWindow.setOutsideTouchable(true);
            styleWindow.setBackgroundDrawable(new ColorDrawable(0));
            styleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    btnStyle.setChecked(false);
                }
            });
        }
        if (styleWindow.isShowing()) {
            styleWindow.dismiss();
        } else {
            styleWindow.showAsDropDown(findViewById(R.id.top),
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    /**
     * Besides building the popup, this assigns group, priceGroup and the price fields that the
     * sure branch of onClick reads. Sure and cancel can only be pressed after this has run once.
     */
    private void showMorePop() {
        if (moreWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.more_pop, null);
            group = (RadioGroup) view.findViewById(R.id.scene);
            // The activity receives scene and price changes through its RadioGroup listener, which
            // enables or disables the custom price fields.
            group.setOnCheckedChangeListener(this);
            priceGroup = (RadioGroup) view.findViewById(R.id.price);
            priceGroup.setOnCheckedChangeListener(this);
            firstText = (EditText) view.findViewById(R.id.first_price);
            firstText.setTypeface(MyApplication.getInstanceTypeface());
            lastText = (EditText) view.findViewById(R.id.last_price);
            lastText.setTypeface(MyApplication.getInstanceTypeface());
            cannelButton = (Button) view.findViewById(R.id.cannel);
            cannelButton.setTypeface(MyApplication.getInstanceTypeface());
            cannelButton.setOnClickListener(this);
            sureButton = (Button) view.findViewById(R.id.sure);
            sureButton.setTypeface(MyApplication.getInstanceTypeface());
            sureButton.setOnClickListener(this);
            moreWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, true);
            moreWindow.setTouchable(true);
            moreWindow.setOutsideTouchable(true);
            moreWindow.setBackgroundDrawable(new ColorDrawable(0));
            moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    btnMore.setChecked(false);
                }
            });
        }
        if (moreWindow.isShowing()) {
            moreWindow.dismiss();
        } else {
            moreWindow.showAsDropDown(findViewById(R.id.top),
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    /**
     * Opens the matching popup only when a toggle becomes checked. Unchecking, including the call
     * made by a popup's dismiss listener, does nothing here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.area: {
                if (isChecked) {
                    showAreaPop();
                }
                break;
            }
            case R.id.type: {
                if (isChecked) {
                    showTypePop();
                }
                break;
            }
            case R.id.style: {
                if (isChecked) {
                    showStylePop();
                }
                break;
            }
            case R.id.more: {
                if (isChecked) {
                    showMorePop();
                }
                break;
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The scene branch takes no action; its selection is read only when sure is pressed.
        switch (group.getId()) {
            case R.id.scene: {
                switch (checkedId) {
                    default:
                        break;
                }
                break;
            }
            case R.id.price: {
                // Every preset price choice disables both custom fields, and only the custom
                // choice enables them, so typed bounds can be edited only while custom is
                // selected.
                switch (checkedId) {
                    case R.id.limit:
                        firstText.setEnabled(false);
                        lastText.setEnabled(false);
                        break;
                    case R.id.first:
                        firstText.setEnabled(false);
                        lastText.setEnabled(false);
                        break;
                    case R.id.second:
                        firstText.setEnabled(false);
                        lastText.setEnabled(false);
                        break;
                    case R.id.thirdly:
                        firstText.setEnabled(false);
                        lastText.setEnabled(false);
                        break;
                    case R.id.fourth:
                        firstText.setEnabled(false);
                        lastText.setEnabled(false);
                        break;
                    case R.id.coustom:
                        firstText.setEnabled(true);
                        // Only the first field is made focusable again here; the second is only
                        // enabled.
                        firstText.setFocusable(true);
                        lastText.setEnabled(true);
                        break;
                }
                break;
            }
        }
    }
}
