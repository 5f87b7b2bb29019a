/*
 * Registration screen: it collects name, phone, SMS code, password and a store, checks them
 * locally, and hands the network calls to RegistController, which reports back through getcode and
 * loginsuccess. A store is chosen in one of two ways: a recommend code looked up in the background
 * when that field loses focus, or a pick returned by ShopsActivity. Both paths fill the store card
 * and set storeSelected, which onRegist requires before it submits. Asking for a code starts a
 * 60-second MyCount that keeps the button unclickable until onFinish, and onDestroy cancels the
 * countdown.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.CheckUtils;
import cn.com.zalrilia.lvpai.commom.Definedtypes;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册账号
 */
public class RegistActivity extends BaseActivity implements RegistController.onGetcodeListener,RegistController.onRegistSuccessListener{
	
	private EditText etName,etTel,etCheckcode,etPassword,etRecommend;
	private Button btnGetcode;
	private RegistController controller;
	private ProgressDialog dg;//加载动画
	private LinearLayout layout;
	private MyTextView tvNotice;
	private ImageView ivArraw,ivShop;
	/**
	 * Request code for ShopsActivity; onActivityResult only acts when this value comes back.
	 */
	private final int SHOPID=1;
	private RelativeLayout layoutShop;
	private MyTextView tvShopname,tvShoprange,tvShopaddress;
	/**
	 * Id of the chosen store as a string, or null when none is chosen. onRegist refuses to submit
	 * while it is null, and a failed recommend lookup resets it to null.
	 */
	private String storeSelected=null;
	 /**
	  * Each doCkechCode call replaces this with a new task, so it only refers to the latest
	  * lookup.
	  */
	 AsyncTask<String, String, Map<String, Object>> task;
	private MyCount mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		MyApplication.getInstance().addActivity(this);
		// The controller casts this activity to both of its listener interfaces, so this class
		// must keep implementing them.
		controller=new RegistController(this);
		dg=new ProgressDialog(this);
		initView();
		initData();
	}
	
	
	private void initView(){
		
		etName=(EditText)findViewById(R.id.name);
		etName.setTypeface(MyApplication.getInstanceTypeface());
		etTel=(EditText)findViewById(R.id.tel);
		etTel.setTypeface(MyApplication.getInstanceTypeface());
		etCheckcode=(EditText)findViewById(R.id.checkcode);
		etCheckcode.setTypeface(MyApplication.getInstanceTypeface());
		btnGetcode=(Button)findViewById(R.id.getcode);
		btnGetcode.setTypeface(MyApplication.getInstanceTypeface());
		etPassword=(EditText)findViewById(R.id.pword);
		etPassword.setTypeface(MyApplication.getInstanceTypeface());
		etRecommend=(EditText)findViewById(R.id.recommend_code);
		etRecommend.setTypeface(MyApplication.getInstanceTypeface());
		layout=(LinearLayout)findViewById(R.id.shop_layout);
		tvNotice=(MyTextView)findViewById(R.id.shop_notice);//提示
		ivArraw=(ImageView)findViewById(R.id.arraw);//箭头
		layoutShop=(RelativeLayout)findViewById(R.id.shop_info);
		layoutShop.setVisibility(View.GONE);
		ivShop=(ImageView)findViewById(R.id.shop_icon);
		tvShopname=(MyTextView)findViewById(R.id.shop_name);
		tvShoprange=(MyTextView)findViewById(R.id.range);
		tvShopaddress=(MyTextView)findViewById(R.id.address);
	}
	private void initData(){
		
		etRecommend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The ""+ turns the Editable into a String. The lookup runs only when focus leaves
				// a non-empty field, so passing through an empty field sends no request.
				if(!hasFocus&&(""+etRecommend.getText()).length()>0){
					doCkechCode();
				}
			}
		});
	}
	/**
	 * 验证门店码
	 */
	protected void doCkechCode() {

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("r", "store/detailByRecommend");
				// The Editable itself is stored rather than a String, and it is read on the
				// background thread.
				map.put("recommend", etRecommend.getText());
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,1,map,null);
				} catch (JsonTransformException e) {
					// The exception message is turned into a result map, so failures reach
					// onPostExecute and go through the same errorCode check as server errors.
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Comparing as strings matches both a numeric and a string 0. A missing errorCode
				// becomes "null" and falls to the failure branch.
				if("0".equals(""+result.get("errorCode"))){//网络请求成功
				
					Map<String,Object> storeMap=(Map<String,Object>)result.get("results");
					tvNotice.setVisibility(View.INVISIBLE);//提示文本框隐藏
					ivArraw.setVisibility(View.INVISIBLE);//箭头隐藏
					layoutShop.setVisibility(View.VISIBLE);
					
					// ""+ on a missing key gives the string "null", not null, so storeSelected is
					// non-null after any successful lookup.
					storeSelected=""+storeMap.get("id");
					String url=""+storeMap.get("photos");
					ImageLoader.getInstance().displayImage(url, ivShop);
					tvShopname.setText(""+storeMap.get("storename"));
					tvShoprange.setText(""+storeMap.get("localDistanceLocal"));
					tvShopaddress.setText(""+storeMap.get("address"));
				}else{
					// A failed lookup clears any earlier choice, so an unmatched code cannot
					// register with a stale store and the hint and arrow come back.
					storeSelected=null;
					layoutShop.setVisibility(View.GONE);
					tvNotice.setVisibility(View.VISIBLE);
					ivArraw.setVisibility(View.VISIBLE);
					showToast("没有找到对应的门店，请手动选择吧！");
				}
			}
		};
		task.execute("");
	}
	//点击返回键
	public void onBack(View view){
		
		finish();
		
	}
	//点击注册按钮返回登录页面
	public void onLogin(View view){
		finish();
	}
	//点击获取验证码
	public void onGetcode(View view){
		
		String tel=""+etTel.getText();
		
		if(tel.length()==0){
			showToast("请输入手机号");
		}else 
			if(!CheckUtils.isMobileNO(tel)){
			showToast("请检查您输入的手机号码是否正确");
		}else{
			
			// getCode runs asynchronously, so the countdown below starts whether or not the
			// request later succeeds.
			controller.getCode(tel);
			//获取验证码后，倒计时结束前不能再次点击
			btnGetcode.setClickable(false);
			// Alpha 120 out of 255 dims the button while it is locked; onFinish restores 255.
			btnGetcode.getBackground().setAlpha(120);
			// 60000 ms in 1000 ms ticks. onTick shows the whole seconds left, for example 59500 ms
			// shows "59秒".
			mc = new MyCount(60*1000, 1000);
			mc.start();
		}
		
	}
	
	@Override
	public void getcode(String code) {
		showToast(code);
	}
	public void onShopSelected(View view){
		// While the recommend field has focus, the first tap only moves focus, which fires the
		// lookup in the focus listener. The user taps again to open the list.
		if(etRecommend.hasFocus()){
			etPassword.requestFocus();
		}else{
			Intent intent=new Intent(this, ShopsActivity.class)
			.putExtra("storeSelected", storeSelected);
			startActivityForResult(intent, SHOPID);
		}
	}
	public void onRegist(View view){
		// As in onShopSelected, this first ends recommend editing so its lookup runs before any
		// submit.
		if(etRecommend.hasFocus()){
			etPassword.requestFocus();
			return;
		}
		// The checks run in order and only the first failing one shows a toast.
		if((""+etName.getText()).length()==0){
			showToast("为礼品正确送达，请填写真实姓名");
		}else
		if((""+etTel.getText()).length()==0){
			showToast("请输入手机号");
		}else
		if(!CheckUtils.isMobileNO(""+etTel.getText())){
			
			showToast("请检查您输入的手机号码是否正确");
			
		}else
		if((""+etCheckcode.getText()).length()==0){
			
			showToast("请输入验证码");
			
		}else
		if((""+etPassword.getText()).length()==0){
			
			showToast("请输入密码");
			
		}else
		if(storeSelected==null){
			
			showToast("请选择门店");
			
		}else{
			// Only the store id is sent; the recommend code text is not part of the request.
			controller.doRegist(""+etName.getText(),""+etTel.getText(),""+etCheckcode.getText(),""+etPassword.getText(), storeSelected);
		}
	}
	@Override
	public void loginsuccess() {
		showToast("注册成功");
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShopsActivity only sets RESULT_OK when an item is selected. Leaving with back keeps the
		// current choice unchanged.
		if(requestCode==SHOPID&&resultCode==RESULT_OK){
			//将得到的结果进行赋值，即是显示在textview上
			Bundle bundle=data.getExtras();
			Definedtypes shop=(Definedtypes) bundle.getSerializable("shop");
			
			Map<String,Object> map=shop.getMap();
			tvNotice.setVisibility(View.INVISIBLE);//提示文本框隐藏
			ivArraw.setVisibility(View.INVISIBLE);//箭头隐藏
			layoutShop.setVisibility(View.VISIBLE);
			
			storeSelected=""+map.get("id");
			// setText does not move focus, so no lookup runs here. The recommend field just shows
			// the chosen store's code.
			etRecommend.setText(""+map.get("recommend"));
			String url=""+map.get("photos");
			ivShop.setTag(url);
			ImageLoader.getInstance().displayImage(url, ivShop);
			tvShopname.setText(""+map.get("storename"));
			tvShoprange.setText(""+map.get("localDistanceLocal"));
			tvShopaddress.setText(""+map.get("address"));
		}
	}
	
	

	@Override
	protected void onDestroy() {
		// mc stays null until the first code request.
		if(mc!=null){
			mc.cancel();
		}
		super.onDestroy();
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			
			// Integer division drops the fraction of a second.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒");
			
		}

		@Override
		public void onFinish() {

			// Restores the label, full opacity and clickability, undoing what onGetcode changed.
			btnGetcode.setText("获取验证码");
			btnGetcode.getBackground().setAlpha(255);
			btnGetcode.setClickable(true);
		}
	}
}
