/*
 * Binds a third-party login, whose identity arrives in intent extras, to a phone-number account.
 * Typing an 11-digit number triggers a server check that decides whether a password is required
 * and whether a store must be chosen. A store is then chosen either through a recommend-code
 * lookup or from ShopsActivity, and both paths write storeSelected. The get-code button sends an
 * SMS code and starts a 60-second countdown. Commit validates the inputs and sends the bind
 * request, then on success saves the union identity and login info, records the agreement and
 * returns RESULT_OK. Every request reuses the task field and reads an errorCode of "0" as success.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class BindUnionLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Identity fields copied from the launch intent; any may be null when its extra is absent, and
     * the last three are sent with the bind request only when non-empty.
     */
    private String  unionType;
    private String  unionId;
    private String  unionContent;
    private String  openname;
    private String  headimgurl;

    private Button  commit;
    private Button  btnGetcode;
    private EditText tel;
    private EditText checkcode;
    private EditText pwd;
    private Context context;
    /**
     * Holds the most recently started request; each new request simply overwrites the reference.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    private EditText recommendCode;
    private RelativeLayout shop_info;
    private LinearLayout recommendLayout;
    private MyTextView shop;
    /**
     * Store id sent with the bind request; set by validatePhone from the server, by the
     * recommend-code lookup, or by the ShopsActivity result, and passed back into ShopsActivity.
     */
    private String storeSelected;

    private CircleImageView icon;
    private MyTextView shopName;
    private MyTextView range;
    private MyTextView address;

    private LinearLayout ll_pwd;
    private LinearLayout shopLayout;
    private RelativeLayout rlAgreement;
    private CheckBox  agreement;
    private MyTextView tvAgreement;

    /**
     * Request code for ShopsActivity, matched in onActivityResult.
     */
    private final int   SHOPID=1;
    /**
     * Countdown that re-enables the get-code button; it is cancelled in onDestroy.
     */
    private MyCount count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_union_login);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            unionType = intent.getStringExtra("unionType");
            unionId = intent.getStringExtra("unionId");
            openname = intent.getStringExtra("openname");
            headimgurl = intent.getStringExtra("headimgurl");
            unionContent = intent.getStringExtra("unionContent");
        }

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        btnGetcode = (Button) findViewById(R.id.getcode);
        commit = (Button) findViewById(R.id.commit);
        tel = (EditText) findViewById(R.id.tel);
        checkcode = (EditText) findViewById(R.id.checkcode);
        pwd = (EditText) findViewById(R.id.pwd);
        shop_info = (RelativeLayout) findViewById(R.id.shop_info);
        recommendLayout = (LinearLayout) findViewById(R.id.recommend_layout);
        recommendCode = (EditText) findViewById(R.id.recommend_code);
        recommendCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	
            	String code = recommendCode.getText().toString().trim();
            	// The lookup runs only for a non-empty trimmed code submitted with the search
            	// action or an Enter key event; returning false leaves the default editor-action
            	// handling in place.
            	if(!TextUtils.isEmpty(code)&&(actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER))){
            		doCkechCode(code);
            	}
                return false;
            }
        });

        shopLayout = (LinearLayout) findViewById(R.id.shop_layout);
        shop = (MyTextView) findViewById(R.id.shop_notice);
        icon= (CircleImageView) findViewById(R.id.shop_icon);
        shopName = (MyTextView) findViewById(R.id.shop_name);
        range = (MyTextView) findViewById(R.id.range);
        address = (MyTextView) findViewById(R.id.address);

        commit.setOnClickListener(this);
        btnGetcode.setOnClickListener(this);
        tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires whenever the text reaches exactly 11 characters, so editing one digit of a
                // full number triggers a fresh check.
                if (tel.getText().toString().length() == 11) {
                    validatePhone();
                }
            }

        });
        
        rlAgreement = (RelativeLayout) findViewById(R.id.rl_agreement);
        agreement = (CheckBox) findViewById(R.id.bind_checke_agreement);
        tvAgreement = (MyTextView) findViewById(R.id.tv_agreement);
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.getPaint().setAntiAlias(true);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAgreement = new Intent(BindUnionLoginActivity.this, AgreementActivity.class);
                startActivity(intentAgreement);
            }
        });
        
        // The flag is saved after a successful bind; once it is set, the agreement row is hidden
        // and pre-checked so doLoginBind's agreement check passes without user action.
        boolean hasAgreement = SharedPreferencesUtils.getBoolean(context, "agreement", false);
        if(hasAgreement) {
        	rlAgreement.setVisibility(View.GONE);
        	agreement.setChecked(true);
        }else {
        	rlAgreement.setVisibility(View.VISIBLE);
        	agreement.setChecked(false);
        }
    }

    protected void doCkechCode(final String code) {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "store/detailByRecommend");
                map.put("recommend", code);
                try {
                    map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (JsonTransformException e) {
                    // A conversion failure is turned into a map so onPostExecute can read
                    // errorCode the same way as for a server reply.
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // Concatenating with "" makes an Integer 0 and a String "0" both match; a missing
                // key becomes "null" and falls to the else branch.
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> storeMap= (Map<String, Object>) result.get("results");
                    shop.setText("跟换门店");
                    shop_info.setVisibility(View.VISIBLE);
                    // The store's id becomes storeSelected, which the bind request sends.
                    storeSelected = ""+storeMap.get("id");
                    String url=""+storeMap.get("photos");
                    ImageLoader.getInstance().displayImage(url,icon);
                    shopName.setText(""+storeMap.get("storename"));
                    range.setText(""+storeMap.get("localDistanceLocal"));
                    address.setText(""+storeMap.get("address"));
                }else{
                    showToast("没有找到对应的门店，请手动选择吧！");
                }
            } 
        };
        task.execute("");
    }

    public void onShopSelected(View v){
        // Passes the current store id and waits for the pick under SHOPID.
        Intent intent=new Intent(this,ShopsActivity.class);
        intent.putExtra("storeSelected",storeSelected);
        startActivityForResult(intent,SHOPID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SHOPID && resultCode == RESULT_OK){
            // The chosen store arrives as a Definedtypes wrapping a map; its recommend value is
            // also copied into the recommend-code field.
            Definedtypes type= (Definedtypes) data.getExtras().getSerializable("shop");
            Map<String,Object>map=type.getMap();
            shop.setText("更换门店");
            storeSelected=""+map.get("id");
            recommendCode.setText(""+map.get("recommend"));
            String url=""+map.get("photosLocalFirst");
            shop_info.setVisibility(View.VISIBLE);
            icon.setTag(url);
            ImageLoader.getInstance().displayImage(url,icon);
            shopName.setText(""+map.get("storename"));
            range.setText(""+map.get("localDistanceLocal"));
            address.setText(""+map.get("address"));
        }
    }

    public void onGetcode() {
        String phone = tel.getText().toString();
        // Checks emptiness first, then an exact length of 11, before any request is made.
        if (StringUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        } else if (phone.length() != 11) {
            showToast("请输入长度为11位的手机号码");
            return;
        }
        getCode(phone);
        btnGetcode.setClickable(false);
        // The button is disabled and dimmed to alpha 120 of 255 until MyCount.onFinish restores
        // it; mutate keeps the alpha change off drawables shared with other views.
        btnGetcode.getBackground().mutate().setAlpha(120);
        // 60000 ms with 1000 ms ticks, so the label counts down from about 59秒 to 0 before being
        // reset.
        count = new MyCount(60000, 1000);
        count.start();
    }

    private void validatePhone() {
        final String phone = tel.getText().toString();
        // Clears any typed password, since whether a password is needed is decided anew for each
        // number.
        pwd.setText("");
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "unionLogin/checkTelephone");
                map.put("telephone", phone);
                try {
                    map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
                } catch (JsonTransformException e) {
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> results = (Map<String, Object>) result.get("results");
                    if (results != null) {
                        // A checkTelephone of 1 hides the password row and any other value shows
                        // it; doLoginBind demands a password only while the row is visible.
                        if (StringUtils.toInt(results.get("checkTelephone")) == 1) {
                            ll_pwd.setVisibility(View.GONE);
                        } else {
                            ll_pwd.setVisibility(View.VISIBLE);
                        }
                        storeSelected = (String) results.get("storeSelected");
                        // "0" shows the recommend-code and store-choice areas and hides the store
                        // card until a store is picked; any other value hides both areas and keeps
                        // the server's store id.
                        if("0".equals(storeSelected)){
                            recommendLayout.setVisibility(View.VISIBLE);
                            shopLayout.setVisibility(View.VISIBLE);
                            shop_info.setVisibility(View.INVISIBLE);
                        }else{
                            recommendLayout.setVisibility(View.GONE);
                            shopLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ErrorToastUtils.showToast(context, "" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }


    public void getCode(final String tel) {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            // No progress indicator is shown for the SMS request, as the countdown has already
            // started.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
              }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "smsverify/SendVerifyCode");
                map.put("telephone", tel);
                try {
                    map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (JsonTransformException e) {
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                 if ("0".equals("" + result.get("errorCode"))) {
                    // Both outcomes display the server's errorStr, once with the plain toast and
                    // once with the error toast.
                    ToastUtil.show(context, "" + result.get("errorStr"));
                } else {
                    ErrorToastUtils.showToast(context, "" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    private void doLoginBind() {
        // Phone and code are only checked for emptiness here; the 11-digit rule is applied when
        // requesting the code.
        if (StringUtils.isEmpty(tel.getText().toString())) {
            ToastUtil.show(context, "请输入要绑定的手机号");
            return;
        } else if (StringUtils.isEmpty(checkcode.getText().toString())) {
            ToastUtil.show(context, "请输入验证码");
            return;
        }
        // Password rules (non-empty, at least 6 characters, StringUtils.isLegal) apply only while
        // the row is visible.
        if (ll_pwd.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(pwd.getText().toString())) {
                ToastUtil.show(context, R.string.register_isnull_pwd);
                return;
            } else if (pwd.getText().toString().length() < 6) {
                ToastUtil.show(context, R.string.error_length_pwd);
                return;
            } else if (!StringUtils.isLegal(pwd.getText().toString())) {
                ToastUtil.show(context, R.string.error_pwd);
                return;
            }
        }
        final String recommend=recommendCode.getText().toString().trim();
        
        // The agreement is checked after the field validation, so field errors are reported first.
        if (!agreement.isChecked()) {
        	ToastUtil.show(context, "请先确认条款");
        	return;
        }
        
        final String phone=tel.getText().toString();
        final String vcode=checkcode.getText().toString();
        // The trimmed password is MD5-encoded and sent only when non-empty; with the row hidden it
        // is empty, since validatePhone cleared it.
        final String pwdStr = pwd.getText().toString().trim();
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "unionLogin/bindToken");
                map.put("unionToken",unionId);
                map.put("unionType", unionType);
                map.put("verifyCode", vcode);
                map.put("telephone",phone);
                map.put("storeSelected", storeSelected);
                if (!StringUtils.isEmpty(pwdStr)) {
                    map.put("password", EncryptUtils.encodeMD5String(pwdStr));
                }
                if (!StringUtils.isEmpty(openname)) {
                    map.put("username", openname);
                }
                if (!StringUtils.isEmpty(headimgurl)) {
                    map.put("picture", headimgurl);
                }
                if (!StringUtils.isEmpty(unionContent)) {
                    map.put("unionContent", unionContent);
                }

                try {
                    map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    // Unlike the other requests, this one converts any Exception into an error
                    // map.
                    map = ErrorToastUtils.errorString2map(e.getMessage());
                }

                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                if ("0".equals("" + result.get("errorCode"))) {
                    // 保存unionId unionType
                    UserInfoUtils.setPreferencesData(context, "uniontokenid", unionId);
                    UserInfoUtils.setPreferencesData(context, "uniontokentype", unionType);
                    UserInfoUtils.setPreferencesData(context, "uniontokenname", openname);

                    Map<String, Object> extraInfo = (Map<String, Object>) result.get("extraInfo");
                    // authInfo inside extraInfo supplies Userid, Logintime and Checkcode, while
                    // the nickname comes from results.username.
                    Map<String, Object> userinfoMap = (Map<String, Object>) extraInfo.get("authInfo");
                    Map<String, Object> resultMap = (Map<String, Object>) result.get("results");
                    // 登陆成功 1.保存userId loginTime和checkCode等信息
                    UserInfoResult userInfo = new UserInfoResult();
                    userInfo.setUserid("" + userinfoMap.get("Userid"));
                    userInfo.setLogintime("" + userinfoMap.get("Logintime"));
                    userInfo.setCheckcode("" + userinfoMap.get("Checkcode"));
                    userInfo.setNickname(""+resultMap.get("username"));
                    UserInfoUtils.saveLoginInfo(context, userInfo);
                    // RESULT_OK tells the caller the bind succeeded, and the saved agreement flag
                    // hides the agreement row on later visits.
                    setResult(RESULT_OK);
					SharedPreferencesUtils.saveBoolean(context,
							"agreement", true);
                    // The keyboard is hidden before finishing, and only when some view still holds
                    // focus.
                    hideInput();
                    finish();
                } else {
                    ToastUtil.show(context, "" + result.get("errorStr"));
                }
            }
            
            private void hideInput() {
                InputMethodManager imm = (InputMethodManager) getSystemService(BindUnionLoginActivity.this.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };
        task.execute("");
    }
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, e.g. 42999 ms left shows 42秒.
            btnGetcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btnGetcode.setText("获取验证码");
            btnGetcode.getBackground().mutate().setAlpha(255);
            btnGetcode.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further tick callbacks from updating the button after the screen is
        // destroyed.
        if (count != null) {
            count.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the get-code and commit buttons register this listener, in onCreate.
        switch (v.getId()) {
        case R.id.getcode:
            onGetcode();
            break;
        case R.id.commit:
            doLoginBind();
            break;
        }
    }
}
