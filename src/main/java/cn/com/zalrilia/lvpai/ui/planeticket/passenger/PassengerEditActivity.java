/*
 * Edits one air passenger, either adding a new one or modifying an existing one depending on the
 * intent action, and sends the form to the server as a map whose "r" entry names the route.
 * Passenger and card types are shown as labels, while their 1-based codes are kept in each view's
 * tag, so the save request reads codes from tags rather than from text. A birthday comes either
 * from a three-wheel year/month/day popup, whose choice persists in currYear, currMonth and
 * currDate between openings, or from a server lookup that runs when an 18-character ID number is
 * typed. In modify mode the ID-number watcher is attached only after the detail request for the
 * stored record returns.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.passenger;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.DateNumericAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.DialogHelper;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MPopView;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.wheel.OnWheelChangedListener;
import cn.com.zalrilia.lvpai.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PassengerEditActivity extends AppBaseActivity {
    /**
     * Intent action: "Modify" loads an existing record, and any other non-null value is handled as
     * an add in initView.
     */
    private String mAction;
    private String id;
    private String title;

    private EditText txt_name, tv_cardnum, txt_phone;

    private TextView tv_birth, tv_passengertype, tv_cardtype;
    private Button btn_delete;

    private MPopView mPopView;
    private int mScreenHeight;
    private View vBottom;

    private String[] months;
    /**
     * Zero means no year chosen yet, so the first popup starts on the current year.
     */
    private int currYear;
    /**
     * -1 means no month chosen yet, so the first popup starts on the current month; values are
     * 0-based, as Calendar.MONTH uses them.
     */
    private int currMonth = -1;
    /**
     * Zero until updateDays first fills in today's day of month.
     */
    private int currDate;
    private int maxYear;
    private int minYear;
    /**
     * Span of the year wheel in years: it runs from 120 years before the current year up to the
     * current year.
     */
    private int yearMin = 120;

    /**
     * Default 1-based type codes; initData shows entry code minus one of the matching string
     * array.
     */
    private int passengerType = 1;
    private int cardType = 1;

    private String[] passengerTypeArr, cardTypeArr;


    @Override
    public void initView() {
        setContentView(R.layout.activity_passenger_edit);
        mAction = getIntent().getAction();
        btn_delete = (Button) findViewById(R.id.btn_delete);

        txt_name = (EditText) findViewById(R.id.txt_name);
        tv_passengertype = (TextView) findViewById(R.id.tv_passengertype);
        tv_cardtype = (TextView) findViewById(R.id.tv_cardtype);
        tv_cardnum = (EditText) findViewById(R.id.tv_cardnum);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        tv_birth = (TextView) findViewById(R.id.tv_birth);

        vBottom = findViewById(R.id.vBottom);

        // With no action neither branch runs, so title stays null and the ID watcher is never
        // attached.
        if (mAction != null) {
            if (mAction.equals("Modify")) {
                id = getIntent().getStringExtra("id");
                title = "修改乘机人";
                btn_delete.setVisibility(View.VISIBLE);
                // The record is fetched asynchronously, and the watcher is attached from
                // loadData's callbacks so that filling the ID field from the record does not start
                // a lookup.
                loadData();
            } else { //Add
                btn_delete.setVisibility(View.GONE);
                title = "新增乘机人";
                // A new passenger's ID field starts empty, so the watcher can be attached at once.
                addValidate();
            }
        }
        initHeader(this, title, R.string.btn_save, onSaveClickListener);
    }

    @Override
    public void addEvent() {
        btn_delete.setOnClickListener(onDeleteClickListener);
        tv_passengertype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.getSelectDialog(PassengerEditActivity.this, "", passengerTypeArr, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int pos) {
                                // The tag keeps the 1-based code (list position plus one), which
                                // the save request sends as passengerType; the text is only the
                                // label.
                                tv_passengertype.setTag(pos + 1);
                                tv_passengertype.setText(passengerTypeArr[pos]);
                                dialogInterface.dismiss();
                            }
                        }).show();

            }
        });
        tv_cardtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.getSelectDialog(PassengerEditActivity.this, "", cardTypeArr, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int pos) {
                                // Same 1-based code scheme for the certificate type, which is sent
                                // as certificatesType.
                                tv_cardtype.setTag(pos + 1);
                                tv_cardtype.setText(cardTypeArr[pos]);
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        tv_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens with an empty header title; the popup is built anew on every tap but
                // starts from the last chosen date.
                initDatePopupWindw("");
            }
        });


    }

    private void addValidate() {
        tv_cardnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each edit that leaves exactly 18 trimmed characters
                // sends a new lookup; shorter or longer values send nothing.
                String idnum = tv_cardnum.getText().toString().trim();
                if (!TextUtils.isEmpty(idnum) && idnum.length() == 18) {
                    showProgress("正在校验身份证...");
                    Map<String, Object> params = new HashMap<>();
                    params.put("r", "passengers/getCertificatesIDInfo");
                    params.put("certificatesID", idnum);
                    requestData(params, new OnRequestListener() {
                        @Override
                        public void onSuccess(Map<String, Object> data) {
                            // The reply fills the birthday and replaces both the passenger type
                            // label and its code; the local passengerType shadows the field and
                            // does not change it.
                            Map<String, Object> results = (Map) data.get("results");
                            tv_birth.setText(StringUtils.toString(results.get("birthday")));

                            int passengerType = StringUtils.toInt(results.get("passengerType"));
                            String passengerTypeLabel = StringUtils.toString(results.get("passengerTypeLabel"));
                            tv_passengertype.setText(passengerTypeLabel);
                            tv_passengertype.setTag(passengerType);

                            // A non-empty error text is only shown as a toast, and the fields
                            // above are filled regardless.
                            String passengerTypeError = StringUtils.toString(results.get("passengerTypeError"));
                            if (!StringUtils.isEmpty(passengerTypeError)) {
                                ToastUtil.show(passengerTypeError);
                            }
                        }

                        @Override
                        public void onFail(Map<String, Object> data) {

                        }

                        @Override
                        public void onCompleted() {
                            dismissProgress();
                        }
                    }, false, 1);
                }
            }
        });

    }

    @Override
    public void initData() {
        // Screen height is kept for the date popup, which takes 30% of it.
        mScreenHeight = UIHelper.getMetrics(this).heightPixels;

        months = UIHelper.getMonths();
        passengerTypeArr = getResources().getStringArray(R.array.passenger_type);
        cardTypeArr = getResources().getStringArray(R.array.card_type);

        // Tags get the default codes, so a save made without touching the selectors still sends 1
        // for both types.
        tv_passengertype.setTag(passengerType);
        tv_passengertype.setText(passengerTypeArr[passengerType - 1]);

        tv_cardtype.setTag(cardType);
        tv_cardtype.setText(cardTypeArr[cardType - 1]);

    }


    private void initDatePopupWindw(String title) {
        final View viewWheel = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_date, null);

        ((TextView) viewWheel.findViewById(R.id.tvheadertitle)).setText(title);

        final WheelView mWheelYear = (WheelView) viewWheel.findViewById(R.id.mWheelYear);
        final WheelView mWheelMonth = (WheelView) viewWheel.findViewById(R.id.mWheelMonth);
        final WheelView mWheelDate = (WheelView) viewWheel.findViewById(R.id.mWheelDate);
        // Shared by the year and month wheels: it recomputes the chosen year and month and resets
        // the day to 1 before rebuilding the day wheel, so a day past the new month's length (say
        // the 31st when moving to a 30-day month) cannot stay selected.
        final OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar calendar = Calendar.getInstance();
                // Year item i maps to the current year minus yearMin plus i, so item 0 is 120
                // years back and item 120 is the current year.
                currYear = calendar.get(Calendar.YEAR) + mWheelYear.getCurrentItem() - yearMin;
                calendar.set(Calendar.YEAR, currYear);
                currMonth = mWheelMonth.getCurrentItem();
                calendar.set(Calendar.MONTH, currMonth);
                currDate = 1;

                updateDays(mWheelDate);
            }
        };

        Calendar calendar = Calendar.getInstance();
        maxYear = calendar.get(Calendar.YEAR);
        minYear = maxYear - yearMin;


        // The first opening starts on the current year; later openings keep the last confirmed or
        // scrolled year.
        if (currYear == 0) {
            currYear = maxYear;
        }
        mWheelYear.setViewAdapter(new DateNumericAdapter(this, minYear, maxYear, currYear));
        // Inverse of the listener's mapping: currYear minus minYear gives the item, so the current
        // year lands on item 120.
        mWheelYear.setCurrentItem(currYear - minYear);
        mWheelYear.addChangingListener(listener);

        // The month item index equals the 0-based Calendar month, while the adapter labels start
        // from 1, so item 0 is shown as 1.
        if (currMonth == -1) {
            currMonth = calendar.get(Calendar.MONTH);
        }
        mWheelMonth.setViewAdapter(new DateNumericAdapter(this, 1, months.length, currMonth));
        mWheelMonth.setCurrentItem(currMonth);
        mWheelMonth.addChangingListener(listener);

        // The day wheel is sized for the chosen year and month before the popup is shown.
        updateDays(mWheelDate);

        // Full width and 30% of the screen height, e.g. 600 pixels on a 2000-pixel screen, shown
        // below vBottom.
        mPopView = new MPopView(viewWheel, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.3), true);
        mPopView.setAnimationStyle(R.style.anim_popup_wheel);
        mPopView.showAsDropDown(vBottom, 0, 0);
        // Restores full window opacity whenever the popup closes, undoing the dimming set just
        // below.
        mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Dims the activity to 70% opacity while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        viewWheel.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();

                // Reads all three wheels again rather than relying on the fields, because
                // scrolling the day wheel alone runs no listener and leaves currDate unchanged.
                currYear = calendar.get(Calendar.YEAR) + mWheelYear.getCurrentItem() - yearMin;
                calendar.set(Calendar.YEAR, currYear);
                currMonth = mWheelMonth.getCurrentItem();
                calendar.set(Calendar.MONTH, currMonth);
                // Day items are 0-based, so item 0 is the 1st.
                currDate = mWheelDate.getCurrentItem() + 1;
                calendar.set(Calendar.DATE, currDate);

                // 显示并格式化
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // The text is stored as yyyy-MM-dd, which is the same text the save request sends
                // as birthday.
                tv_birth.setText(format.format(calendar.getTime()));

                mPopView.dismiss();
            }
        });
    }

    /**
     * Rebuilds the day wheel for currYear and currMonth: getActualMaximum gives the month's
     * length, e.g. 29 for February of a leap year, and the wheel lists 1 up to that number.
     */
    void updateDays(WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // Day 1, so that today's day (say the 31st) doesn't roll a short month over.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, currYear);
        calendar.set(Calendar.MONTH, currMonth);

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // currDate is 0 only before the first fill, and it then takes today's day of month; the
        // listener sets it to 1 whenever the year or month changes.
        if (currDate == 0) {
            currDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, currDate));
        // Selects currDate, shifted to a 0-based item.
        day.setCurrentItem(currDate - 1);
    }

    /**
     * Checks name, ID number, phone and birthday in that order and shows a toast for only the
     * first empty one; nothing is sent until all four are filled.
     */
    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (StringUtils.isEmpty(txt_name.getText().toString())) {
                ToastUtil.show(R.string.null_passenger_name);
            } else if (StringUtils.isEmpty(tv_cardnum.getText().toString())) {
                ToastUtil.show(R.string.null_passenger_cardnum);
            } else if (StringUtils.isEmpty(txt_phone.getText().toString())) {
                ToastUtil.show(R.string.null_passenger_phone);
            } else if (StringUtils.isEmpty(tv_birth.getText().toString())) {
                ToastUtil.show(R.string.null_passenger_birth);
            } else {
                Map<String, Object> map = new HashMap<>();
                // With no action nothing is sent.
                if (mAction != null) {
                    // Add and Modify differ only in the route and in the id of the record being
                    // updated.
                    if (mAction.equals("Add")) { //Add
                        map.put("r", "passengers/add");
                    } else if (mAction.equals("Modify")) {//modify
                        map.put("r", "passengers/update");
                        map.put("id", id);
                    }
                    map.put("name", txt_name.getText().toString());
                    // Codes come from the view tags, which are set by the selectors, the ID
                    // lookup, the loaded record or the initData defaults.
                    map.put("passengerType", tv_passengertype.getTag());
                    map.put("certificatesType", tv_cardtype.getTag());
                    map.put("certificatesID", tv_cardnum.getText().toString());
                    map.put("telephone", txt_phone.getText().toString());
                    map.put("birthday", tv_birth.getText().toString());
                    // On success the screen closes; progress is dismissed on completion either
                    // way.
                    requestData(map, new OnRequestListener() {
                        @Override
                        public void onSuccess(Map<String, Object> data) {
                            ToastUtil.show("添加成功");
                            finish();
                        }

                        @Override
                        public void onFail(Map<String, Object> data) {

                        }

                        @Override
                        public void onCompleted() {
                            dismissProgress();
                        }
                    }, true, 0);
                }
            }
        }
    };

    /**
     * Asks for confirmation first; if MaterialDialog.getmInstance returns null, no dialog is shown
     * and nothing is deleted.
     */
    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final MaterialDialog mMaterialDialog = MaterialDialog.getmInstance(PassengerEditActivity.this);
            if (mMaterialDialog != null) {
                mMaterialDialog.setTitle("提示").setMessage("确认要删除乘机人？")
                        .setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMaterialDialog.dismiss();
                            }
                        }).setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming closes the dialog first, then sends the delete request for
                        // the loaded id and closes the screen on success.
                        mMaterialDialog.dismiss();
                        Map<String, Object> map = new HashMap<>();
                        map.put("r", "passengers/delete");
                        map.put("id", id);
                        requestData(map, new OnRequestListener() {
                            @Override
                            public void onSuccess(Map<String, Object> data) {
                                ToastUtil.show(PassengerEditActivity.this, "删除成功");
                                finish();
                            }

                            @Override
                            public void onFail(Map<String, Object> data) {

                            }

                            @Override
                            public void onCompleted() {
                                dismissProgress();
                            }
                        }, true, 0);
                    }
                }).show();
            }

        }
    };

    /**
     * Fetches the record by id and fills every field, putting each type code in a tag beside its
     * label.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("r", "passengers/detail");
        map.put("id", id);
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                final Map<String, Object> item = (Map<String, Object>) data.get("results");
                // Missing or empty results leave the form untouched, and in that case no ID
                // watcher is attached.
                if (item != null && item.size() > 0) {
                    txt_name.setText(StringUtils.toString(item.get("name")));
                    txt_phone.setText(StringUtils.toString(item.get("telephone")));
                    tv_passengertype.setText(StringUtils.toString(item.get("passengerTypeLabel")));
                    tv_passengertype.setTag(StringUtils.toInt(item.get("passengerType")));
                    tv_cardtype.setText(StringUtils.toString(item.get("certificatesTypeLabel")));
                    tv_cardtype.setTag(StringUtils.toInt(item.get("certificatesType")));
                    tv_cardnum.setText(StringUtils.toString(item.get("certificatesID")));
                    tv_birth.setText(StringUtils.toString(item.get("birthday")));
                    // Attached only after the setText calls above, so loading the stored ID number
                    // does not start a lookup.
                    addValidate();
                }

            }

            @Override
            public void onFail(Map<String, Object> data) {
                // On failure the form stays as it is, but the watcher is still attached so that a
                // typed number is checked.
                addValidate();
            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, true, 1);
    }

}
