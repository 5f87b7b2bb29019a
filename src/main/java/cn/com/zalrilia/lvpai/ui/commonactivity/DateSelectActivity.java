/*
 * Shows a month calendar grid for picking a shooting date, starting from the "selectedDate" extra
 * or else today. Each month change builds a new CalendarAdapter with a month offset, refreshes the
 * month heading and fetches that month's per-day schedule data in an AsyncTask, which is then
 * handed to the adapter. On confirm, the chosen day and its schedule ID take one of three routes:
 * they go to PlaneAirportActivity when tickets are involved, are saved to a trip by a second
 * request, or are returned through the DateSelectListener callback, depending on the intent
 * action. calV must exist before the heading or the fetched data touch it.
 */
package cn.com.zalrilia.lvpai.ui.commonactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CalendarAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.DateSelectListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.PlaneAirportActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateSelectActivity extends BaseActivity {
    private CalendarAdapter calV = null;
    private GridView gridView = null;
    /**
     * year_c, month_c and day_c hold the base date that every month offset is measured from; they
     * come from today unless a previous date was passed in.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private TextView topText = null;
    private Context context;
    private Map<String, Object> dataMap;
    int stepYear;
    int stepMonth;
    private TextView tv_top;
    private TextView tv_select;
    private String photoBaseTitle;
    private String itemID, previousDate;
    private String selectedDate;//选中的档期
    private Intent intent;
    /**
     * Static, so the offset outlives an activity instance; initView resets both to zero so each
     * new screen opens on the base month.
     */
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    /**
     * Read from the intent with default 0; any positive value sends the confirm flow to
     * PlaneAirportActivity ahead of the action-based branches.
     */
    private int airTicketCount;
    private String photobaseID, id;
    /**
     * Intent action: "select" saves the date to a trip, "selectSeriesDate" returns it through the
     * callback.
     */
    private String mAction;
    private String photographerID;
    private String paymentType;
    private AsyncTask<String, String, Map<String, Object>> task;
    private AsyncTask<String, String, Map<String, Object>> taskUpdate;
    private String photobaseDailyCountID;//档期ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_select);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            itemID = intent.getStringExtra("itemID");
            photoBaseTitle = intent.getStringExtra("photoBaseTitle");
            previousDate = intent.getStringExtra("selectedDate");
            id = intent.getStringExtra("id");
            photobaseID = intent.getStringExtra("photobaseID");
            photographerID = intent.getStringExtra("photographerID");
            paymentType = intent.getStringExtra("paymentType");
            airTicketCount = intent.getIntExtra("airTicketCount",0);
        }
        initHeader(this, "选择档期");
        initView();
    }

    /**
     * Counts how often the photoTips dialog was shown; it lives on the instance, so the tip
     * appears at most once however many months are browsed.
     */
    int tipCount;

    private void initView() {
        tv_top = (TextView) findViewById(R.id.tv_top);
        if (!StringUtils.isEmpty(photoBaseTitle)) {
            tv_top.setVisibility(View.VISIBLE);
            tv_top.setText(photoBaseTitle + "档期");
        }
        tv_select = (TextView) findViewById(R.id.tv_select);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date);
        // Splitting on "-" relies on the yyyy-MM-dd shape, e.g. "2023-07-05" gives 2023, 7 and 5.
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        // A previously chosen date replaces today as the base, so the calendar opens on that
        // month; it must split into three integer parts or parseInt throws.
        if (!StringUtils.isEmpty(previousDate)) {
            tv_select.setText("已选档期：“" + previousDate + "“");
            year_c = Integer.parseInt(previousDate.split("-")[0]);
            month_c = Integer.parseInt(previousDate.split("-")[1]);
            day_c = Integer.parseInt(previousDate.split("-")[2]);
        }
        jumpMonth = 0;
        jumpYear = 0;
        ImageButton left_img = (ImageButton) findViewById(R.id.left_img);
        left_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The offset may go below zero or past 12; the adapter and getCalenderData both
                // turn base plus offset into a real year and month.
                jumpMonth--;
                // A fresh adapter is built per month rather than updated, so calV must be replaced
                // before the heading and the fetch read it.
                calV = new CalendarAdapter(DateSelectActivity.this, getResources(), jumpMonth, jumpYear,
                        year_c, month_c, day_c, tv_select);
                gridView.setAdapter(calV);
                addTextToTopTextView(topText);
                getCalenderData();
            }
        });
        ImageButton right_img = (ImageButton) findViewById(R.id.right_img);
        right_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jumpMonth++;
                calV = new CalendarAdapter(DateSelectActivity.this, getResources(), jumpMonth, jumpYear,
                        year_c, month_c, day_c, tv_select);
                gridView.setAdapter(calV);
                addTextToTopTextView(topText);
                getCalenderData();
            }
        });
        Button btnCommit = (Button) findViewById(R.id.commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //确定
                if (null == calV.getDateBySelectedItem()) {
                    showToast("请选择预约日期");

                } else {
                    try {
                        // Year, month and day come from the adapter's shown month and selected
                        // cell, not from the fetched data.
                        selectedDate = calV.getShowYear() + "-" + calV.getShowMonth() + "-" + calV.getDateBySelectedItem();
                        photobaseDailyCountID = calV.getPhotobaseDailyCountID();
                        if (!StringUtils.isEmpty(previousDate)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date selDate = format.parse(selectedDate);
                            format.format(selDate);
                            Date preDate = format.parse(previousDate);
                            format.format(preDate);
                        }
                    } catch (Exception e) {
                    }
                    // The ticket count takes precedence over the intent action.
                    if(airTicketCount>0){
                        Bundle bundle=new Bundle();
                        bundle.putString("photobaseID", photobaseID);
                        bundle.putString("photoDate",selectedDate);
                        bundle.putString("photobaseDailyCountID",photobaseDailyCountID);
                        UIHelper.startActivity(DateSelectActivity.this, PlaneAirportActivity.class,bundle);
                    }else if (!StringUtils.isEmpty(mAction)) {
                        if (mAction.equals("select")) {
                            updateTrip();
                        } else if (mAction.equals("selectSeriesDate")) {
                            // Nothing happens when no callback is registered; otherwise the
                            // activity stack is told to finish before the listener receives the
                            // date and schedule ID, with null as the second argument.
                            if (DateSelectListener.getmCallBack() != null) {
                                ActivityManager.getInstance().finishActivity();
                                DateSelectListener.getmCallBack().onSelectedAllInfo(airTicketCount,null,selectedDate, photobaseDailyCountID);
                            }
                        }
                    }

                }
            }
        });
        //动态生成日历
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, tv_select);
        // calV was built just above because addTextToTopTextView and the fetch callback both read
        // it.
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(calV);
        topText = (TextView) findViewById(R.id.tv_month);
        addTextToTopTextView(topText);
        getCalenderData();
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling reports an empty date together with whatever schedule ID an earlier
                // confirm left, null if none.
                selectedDate = "";
                if (DateSelectListener.getmCallBack() != null) {
                    ActivityManager.getInstance().finishActivity();
                    DateSelectListener.getmCallBack().onSelectedAllInfo(airTicketCount,null, selectedDate, photobaseDailyCountID);
                }
            }
        });
    }

    /**
     * Turns the base month plus offset into the year and month sent to the server, then starts the
     * fetch that fills the adapter.
     */
    private void getCalenderData() {
        // Both branches below assign stepYear again from year_c, so the request year depends on
        // year_c and the month offset.
        stepYear = year_c + jumpYear;
        stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            //往下推月份
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            //往上推月份
            stepYear = year_c - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
            if (stepMonth % 12 == 0) {

            }
        }
        // doInBackground reads stepYear and stepMonth from the fields, so they are set before
        // execute.
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", "photobasedailycount/list");
                map.put("page", 1);
                // Page 1 with size 999 asks for the whole month in a single page.
                map.put("size", 999);
                if (!StringUtils.isEmpty(photobaseID)) {
                    map.put("photobaseid", photobaseID);
                }
                if (!StringUtils.isEmpty(photographerID)) {
                    map.put("photographerID", photographerID);
                }
                if (!StringUtils.isEmpty(paymentType)) {
                    map.put("paymentType", paymentType);
                }
                // itemID is put in even when null, unlike the optional IDs above.
                map.put("itemID", itemID);
                // The month is not zero padded here, e.g. "2024-3".
                map.put("photomonth", stepYear + "-" + stepMonth);
                Map<String, Object> mapReturn;
                try {
                    // A failed request is converted into a result map through ErrorToastUtils
                    // instead of propagating out of the background thread.
                    mapReturn = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    mapReturn = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return mapReturn;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                try {

                    // Progress is dismissed before any parsing so a bad response cannot leave it
                    // showing; parse failures are caught below and toasted.
                    dismissProgress();
                    // Concatenating with "" makes a numeric 0 and the string "0" both count as
                    // success, while a missing key becomes "null" and fails.
                    if ("0".equals("" + result.get("errorCode"))) {
                        Map<String, Object> extraInfo = (Map<String, Object>) result.get("extraInfo");
                        if (extraInfo != null && extraInfo.containsKey("photoTips")) {
                            final String photoTips = StringUtils.toString(extraInfo.get("photoTips"));
                            // tipCount limits the dialog to the first fetch that returns a
                            // non-empty tip.
                            if (!StringUtils.isEmpty(photoTips) && tipCount == 0) {
                                final MaterialDialog materialDialog = UIHelper.getMaterialDialog(context, "提示", photoTips);
                                materialDialog.setPositiveButton(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        materialDialog.dismiss();
                                    }
                                });
                                materialDialog.setNegativeButton(null);
                                materialDialog.show();
                                tipCount++;
                            }

                        }

                        // Each row is indexed by its photoDayLocal "day" value as a string so the
                        // adapter can look up a cell by day; rows without photoDayLocal are
                        // dropped and a repeated day keeps the last row.
                        List<Map<String, Object>> maps = (List<Map<String, Object>>) result.get("results");
                        if (maps != null && maps.size() > 0) {
                            Map<String, Object> dayDetailMap = new HashMap<>();
                            for (Map<String, Object> map : maps) {
                                Map<String, Object> photoDayLocal = (Map<String, Object>) map.get("photoDayLocal");
                                if (photoDayLocal != null && photoDayLocal.size() > 0) {
                                    dayDetailMap.put("" + photoDayLocal.get("day"), map);
                                }
                            }

                            Log.e("dayDetailMap", "" + dayDetailMap);
                            // Details go to whatever adapter calV holds at this moment; an empty
                            // or missing list leaves the adapter without details.
                            calV.setDayDertailsInfo(dayDetailMap);
                        }


                    } else {
                        showToast("" + result.get("errorStr"));
                    }
                } catch (Exception e) {
                    ToastUtil.show("" + e.getMessage());
                }
            }
        };
        task.execute("");

    }

    /**
     * The heading comes from the adapter's shown year and month, e.g. "2024年3月", so it must run
     * after calV is replaced.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").append(
                calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Sends the chosen date as tripStep 3 for the trip named by the "id" extra, and closes the
     * screen only when errorCode is "0".
     */
    private void updateTrip() {
        taskUpdate = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", "userTrip/update");
                map.put("tripStep", "3");
                // The date is rebuilt from the adapter rather than read from selectedDate; both
                // use the same three getters.
                map.put("photoDate", calV.getShowYear() + "-" + calV.getShowMonth() + "-" + calV.getDateBySelectedItem());
                map.put("id", id);
                Map<String, Object> mapReturn;
                try {
                    mapReturn = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    mapReturn = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return mapReturn;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // On failure the screen stays open and errorStr is shown, so another day can be
                // picked.
                if ("0".equals("" + result.get("errorCode"))) {
                    finish();
                } else {
                    ToastUtil.show(DateSelectActivity.this, "" + result.get("errorStr"));
                }
            }
        };
        taskUpdate.execute("");
    }
}
