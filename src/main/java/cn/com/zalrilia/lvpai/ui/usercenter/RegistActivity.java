/*
 * Registration screen that collects a name, phone, SMS code, password, an optional recommend code
 * and a linked store. It hands the code request and the registration to RegistController, which
 * reports back through getcode and loginsuccess. A store can be linked in two ways. Leaving a
 * non-empty recommend field runs doCkechCode, which looks the store up by that code; or
 * onShopSelected opens ShopsActivity, and onActivityResult fills the store card from the chosen
 * result. Both paths set storeSelected, the store id passed to doRegist, and show layoutShop;
 * MyCount locks the code button for 60 seconds after a request.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/***
 * 注册
 */
public class RegistActivity extends AppBaseActivity implements RegistController.onGetcodeListener,RegistController.onRegistSuccessListener {
	//数据对象
	private RegistController controller;
	//控件变量
	private Context context;
	private Button btnGetcode;
	private EditText etName,etTel,etCheckcode,etPassword,etRecommend;
	private RelativeLayout layoutShop;
	private ImageView ivShop;
	private MyTextView tvShopname,tvShoprange,tvShopaddress;
	private CheckBox checkBox;
	AsyncTask<String, String, Map<String, Object>> task;
	
	/**
	 * Request code for ShopsActivity; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	private final int SHOPID=1;
	/**
	 * Id of the currently linked store as a string, or null when none; it is sent to ShopsActivity
	 * as "storeSelected" and passed to doRegist.
	 */
	private String storeSelected = null;
	private MyCount count;

	@Override
	public void initView() {
		setContentView(R.layout.regist);
		context = this;
		// 头部
		initHeader(this, "注册", R.string.login, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		//控件变量
		etName = (EditText) findViewById(R.id.name);
		etName.setTypeface(MyApplication.getInstanceTypeface());
		etTel = (EditText) findViewById(R.id.tel);
		etTel.setTypeface(MyApplication.getInstanceTypeface());
		etCheckcode = (EditText) findViewById(R.id.checkcode);
		etCheckcode.setTypeface(MyApplication.getInstanceTypeface());
		btnGetcode = (Button) findViewById(R.id.getcode);
		etPassword = (EditText) findViewById(R.id.pword);
		etPassword.setTypeface(MyApplication.getInstanceTypeface());
		etRecommend = (EditText) findViewById(R.id.recommend_code);
		etRecommend.setTypeface(MyApplication.getInstanceTypeface());
		layoutShop = (RelativeLayout) findViewById(R.id.shop_info);
		// Hidden until a store is found by recommend code or picked from the list.
		layoutShop.setVisibility(View.GONE);
		ivShop = (ImageView) findViewById(R.id.shop_icon);
		tvShopname = (MyTextView) findViewById(R.id.shop_name);
		tvShoprange = (MyTextView) findViewById(R.id.range);
		tvShopaddress = (MyTextView) findViewById(R.id.address);
		checkBox = (CheckBox)findViewById(R.id.checke_agreement);
		MyTextView agreement = (MyTextView) findViewById(R.id.tv_agreement);
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreement.getPaint().setAntiAlias(true);
		agreement.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AgreementActivity.class);
				startActivity(intent);
			}});
		// 控制器
		controller = new RegistController(this,mProgress);
	}

	@Override
	public void addEvent() {
		//recomend为空检查
		etRecommend.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
				}else{
					// A lookup runs only when focus leaves a non-empty field; emptying the field
					// keeps any store linked earlier.
					if((""+etRecommend.getText()).length()>0){
						doCkechCode();
					}
				}
				
			}
		});
	}

	@Override
	public void initData() {

	}
	
	
	protected void doCkechCode() {
		
		final String recommend=etRecommend.getText().toString();
		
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
				map.put("recommend", recommend);

				Map<String, Object> realDatas;
				try {
					realDatas = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (JsonTransformException e) {
					realDatas = ErrorToastUtils.errorString2map(e.getMessage());
				}

				return realDatas;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				try {
					// On success "results" holds one store's map; its id becomes storeSelected and
					// its name, distance and address fill the card.
					if (("0").equals("" + result.get("errorCode"))) {
						 Map<String, Object> storeMap=(Map<String, Object>)result.get("results");
						 
						 layoutShop.setVisibility(View.VISIBLE);
						 storeSelected=""+storeMap.get("id");
						 
						 String url=""+storeMap.get("photos");
						 ImageLoader.getInstance().displayImage(url, ivShop);
						 
						    tvShopname.setText(""+storeMap.get("storename"));
							tvShoprange.setText(""+storeMap.get("localDistanceLocal"));
							tvShopaddress.setText(""+storeMap.get("address"));
						
					} else {
						// A failed lookup clears storeSelected and hides the card, so a wrong code
						// also unlinks a store chosen before.
						storeSelected = null;
						layoutShop.setVisibility(View.GONE);
						showToast("没有找到对应的门店，请手动选择吧！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		task.execute("");
	}

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void onGetcode(View view) {
		// 手机号码
		String tel = "" + etTel.getText();
		if (tel.length() == 0) {
			ToastUtil.show(context,R.string.register_isnull_loginno);
		} else {
			// Only the length is checked here: exactly 11 characters is accepted.
			if (tel.length() != 11) {
				ToastUtil.show(context,R.string.register_iserror_loginno);
			} else {
				// The request goes through the controller, and the button is locked and dimmed
				// until MyCount finishes.
				controller.getCode(tel);
				btnGetcode.setClickable(false);
				btnGetcode.getBackground().mutate().setAlpha(120);
				count = new MyCount(60000, 1000);
				count.start();
			}
		}
	}
	/**
	 * 获取验证码成功回调，回显验证码
	 * 
	 * @param code
	 */
	@Override
	public void getcode(String code) {
		// Shows whatever string the controller passes back.
		showToast(code);
	}
	
	/**
	 * 选择门店
	 * 
	 * @param view
	 */
	public void onShopSelected(View view) {
		// While the recommend field has focus, moving focus to the password field fires its
		// focus-change lookup and this tap ends, so the user taps again to open the store list.
		if(etRecommend.hasFocus()){
			etPassword.requestFocus();
			return;
		}else{
			startActivityForResult(new Intent(this, ShopsActivity.class).putExtra("storeSelected", storeSelected),1);
		}
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void onRegist(View view) {
		// Same focus handoff as onShopSelected, so a pending recommend lookup runs before any
		// registration.
		if(etRecommend.hasFocus()){
			etPassword.requestFocus();
			return;
		}else{
			// Checks run in order: name, phone present, phone length 11, code, password present,
			// password at least 6 characters, StringUtils.isLegal, then the agreement box. The
			// first failure shows its message and stops.
			if(("" + etName.getText()).length()==0){
				showToast("为礼品正确送达，请填写真实姓名");
			}else{
				// 手机号码
				String tel = "" + etTel.getText();
				if (tel.length() == 0) {
					ToastUtil.show(context,R.string.register_isnull_loginno);
				} else {
					if (tel.length() != 11) {
						ToastUtil.show(context,R.string.register_iserror_loginno);
					}else{
						if(("" + etCheckcode.getText()).length()==0){
							ToastUtil.show(context,R.string.register_isnull_vcode);
						}else{
							if(("" + etPassword.getText()).length()==0){
								ToastUtil.show(context,R.string.register_isnull_pwd);
							}else{
								if(etPassword.getText().toString().length() < 6 ){
									ToastUtil.show(context,R.string.error_length_pwd);
								}else{
								//匹配非法字符
								if(!StringUtils.isLegal(etPassword.getText().toString())){
									ToastUtil.show(context,R.string.error_pwd);
								}else{
									if(!checkBox.isChecked()){
										showToast("请先确认条款");
									}else{
									// storeSelected may still be null here; it goes through
									// StringUtils.toString before being handed to the controller.
									controller.doRegist(""+etName.getText(),""+etTel.getText(),""+etCheckcode.getText(),""+etPassword.getText(),StringUtils.toString(storeSelected));
									}
								}
								}
							}
						}
					}
					
				}
			}
		}
		
		
	}
	
	@Override
	public void loginsuccess() {
		// Controller callback after a successful registration; the screen closes.
		showToast("注册成功");
		finish();
	}

	@Override
	protected void onDestroy() {
		if (count != null) {
			// Cancelling stops the timer from updating the button after the activity is destroyed.
			count.cancel();
		}
		super.onDestroy();
	}
	
	
    //------------------------------------------------------------------------------
    // 倒计时，定义为内部类（也可在activity中继承CountDowntimer实现）
    class MyCount extends CountDownTimer {
     public MyCount(long millisInFuture, long countDownInterval) {
      // 传进来的参数依次是总时间，通知时间的间隔
      super(millisInFuture, countDownInterval);
     }
 
     @Override
     public void onFinish() {// 计时完毕
      // Puts back the label, full alpha and clickability that onGetcode removed.
      btnGetcode.setText("获取验证码");
      btnGetcode.getBackground().mutate().setAlpha(255);
      btnGetcode.setClickable(true);
     }
 
     @Override
     public void onTick(long millisUntilFinished) {// 计时的过程显示
      // Integer division shows whole seconds, e.g. 7900 ms left shows "7秒".
      btnGetcode.setText((millisUntilFinished / 1000) + "秒");
     }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==SHOPID && resultCode == RESULT_OK){
			// The "shop" extra is a Definedtypes wrapping the chosen store's map.
			Definedtypes type = (Definedtypes) data.getExtras().getSerializable("shop");
			Map<String,Object> map=type.getMap();
			
			 layoutShop.setVisibility(View.VISIBLE);
			 storeSelected=""+map.get("id");
			 // The recommend field takes the chosen store's code, so it agrees with storeSelected;
			 // setting text does not fire the focus-change lookup.
			 etRecommend.setText(""+map.get("recommend"));
			 
			 // The image comes from "photosLocalFirst" here, while the recommend lookup uses
			 // "photos".
			 String url=""+map.get("photosLocalFirst");
			 
			 ivShop.setTag(url);
			 ImageLoader.getInstance().displayImage(url, ivShop);
			 
			    tvShopname.setText(""+map.get("storename"));
				tvShoprange.setText(""+map.get("localDistanceLocal"));
				tvShopaddress.setText(""+map.get("address"));
		}
	}
}
