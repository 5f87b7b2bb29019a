/*
 * Login screen offering two routes. The phone-and-password form is handed to LoginController
 * through onCommit. The SINA, WEIXIN and QQ buttons run a chain of OAuth steps: doOauthVerify
 * fills unionid in umAuthListener, getPlatformInfo fills the nickname, avatar and raw data in
 * umGetAuthListener, and doValidateHasBind asks the server whether that id is already bound. A
 * bound account is saved and the screen closes. An unbound one is sent to BindUnionLoginActivity,
 * whose result comes back in onActivityResult. Both routes end the same way, chosen by the intent
 * action: broadcast-and-finish, or RESULT_OK-and-finish.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.HiddenSettingActivity;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//Login
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the left and right button taps as "L" and "R" characters for the hidden-settings
	 * sequence checked in checkTheCode.
	 */
	private String code;
	private Context context;
	private Button btnLeft,btnRight;
	private MyTextView forget;
	private LoginController model;
	private ProgressDialog progressDialog;
	private AsyncTask<String,String,Map<String,Object>> task;
	/**
	 * The intent action this screen was started with. "fromMain" makes a successful login send a
	 * broadcast instead of setting a result.
	 */
	private String mAction;
	private RelativeLayout rl_third_login;
	private ImageButton btn_sina_login,btn_weixin_login,btn_qq_login;

	/**
	 * Set by the platform button before the OAuth flow starts: "3" for SINA, "4" for WEIXIN, "2"
	 * for QQ. It is sent to the server as unionType and stored after a bound login.
	 */
	private String unionType;
	private UMShareAPI mShareAPI = null; 
	private SHARE_MEDIA platform = null;
	/**
	 * Filled step by step by the two UMAuthListeners and read later by doValidateHasBind, so they
	 * must be set before the server check runs.
	 */
	private String openname = "",unionid = "", headimgurl = "";
	private String unionContent = "";
	private EditText etTel,etPsd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		// The header's right button opens registration instead of acting on the form.
		initHeader(this,R.string.login,R.string.regist,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,RegistActivity.class));
			}
		});
		mAction = this.getIntent().getAction();
		// Kept for the whole activity, because onActivityResult must forward OAuth results to the
		// same instance.
		mShareAPI = UMShareAPI.get(this);
		ActivityManager.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		etTel = (EditText)findViewById(R.id.tel);
		etTel.setTypeface(MyApplication.getInstanceTypeface());
		etPsd = (EditText)findViewById(R.id.pword);
		etPsd.setTypeface(MyApplication.getInstanceTypeface());
		forget = (MyTextView)findViewById(R.id.forget);
		rl_third_login = (RelativeLayout) findViewById(R.id.rl_third_login);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_third_login);
        rl_third_login.startAnimation(animation);
		btn_sina_login = (ImageButton) findViewById(R.id.btn_sina_login);
		btn_weixin_login = (ImageButton) findViewById(R.id.btn_weixin_login);
		btn_qq_login = (ImageButton) findViewById(R.id.btn_qq_login);
		btn_sina_login.setOnClickListener(this);
		btn_weixin_login.setOnClickListener(this);
		btn_qq_login.setOnClickListener(this);
        btnLeft = ((Button) findViewById(R.id.left));
        btnRight = ((Button) findViewById(R.id.right));
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
		// LoginController creates its own progress dialog if mProgress is null.
		model = new LoginController(this,mProgress);	
		forget.setOnClickListener(this);
	}

	/**
	 * Clears any stored user data before the attempt, so a failed login does not leave the
	 * previous account's details in place.
	 */
	public void onCommit(View view){
		//数据清空
		UserInfoUtils.clearUserInfo(context);
		model.doLogin(etTel, etPsd,mAction);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the password every time the screen returns to the foreground, for example after
		// registration or password recovery.
		etPsd.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Second OAuth step, called by getPlatformInfo. It reads the nickname and avatar: from the
	 * JSON string under "result" for SINA, or from flat keys for the other two platforms. It keeps
	 * the whole data map as JSON in unionContent, then runs the server check with the unionid from
	 * the first step. A parse failure is only logged, and the server check still runs.
	 */
	private UMAuthListener umGetAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			if (data != null) {
				Log.i("umGetAuthListener", data.toString());

				try {

					if(platform == SHARE_MEDIA.SINA){
						if(data.containsKey("result")){
							String result = data.get("result");
							if(!StringUtils.isEmpty(result)){
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject != null){
									if(jsonObject.has("screen_name")){
										openname = StringUtils.toString(jsonObject.getString("screen_name"));
									}
									if(jsonObject.has("profile_image_url")){
										headimgurl = StringUtils.toString(jsonObject.getString("profile_image_url"));
									}
								}
							}
						}
					} else if(platform == SHARE_MEDIA.WEIXIN){
						openname = StringUtils.toString(data.get("nickname"));
						headimgurl = StringUtils.toString(data.get("headimgurl"));
					} else if(platform == SHARE_MEDIA.QQ){
						openname = StringUtils.toString(data.get("screen_name"));
						headimgurl = StringUtils.toString(data.get("profile_image_url"));
					}

					// The full platform data is kept as a JSON string and only forwarded to the
					// bind screen if the id turns out to be unbound.
					unionContent = new JSONObject(data).toString();
				} catch (Exception e) {
					Log.e("unionContent","unionContent 转换异常");
				}

			}
			//后台验证
			doValidateHasBind(unionid);

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dismissProgress();
			ToastUtil.show(context, "get fail");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			dismissProgress();
			ToastUtil.show(context, "get cancel");
		}
	};
	
	/**
	 * First OAuth step, called by doOauthVerify. It closes the "verifying" dialog and takes the
	 * platform user id: "uid" for SINA, "openid" for WEIXIN and QQ. Only a non-empty id moves on
	 * to fetching profile info; otherwise a retry toast is shown.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			cancelProgress();
			if (data != null) {
				Log.i("Authorize succeed", data.toString());
				if(platform == SHARE_MEDIA.SINA){
					unionid = StringUtils.toString(data.get("uid"));
				} else if(platform == SHARE_MEDIA.WEIXIN){
					unionid = StringUtils.toString(data.get("openid"));
				} else if(platform == SHARE_MEDIA.QQ){
					unionid = StringUtils.toString(data.get("openid"));
				}
				
				if(!StringUtils.isEmpty(unionid)){
					// A second indicator, the BaseActivity progress, covers the profile fetch.
					// umGetAuthListener dismisses it on error or cancel.
					showProgress("");
					mShareAPI.getPlatformInfo(LoginActivity.this, platform, umGetAuthListener);
				} else {
					ToastUtil.show(context, "未获取到授权，请重新尝试");
				}				
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			cancelProgress();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			cancelProgress();
		}
	};
	
	/**
	 * Any exception from cancel is ignored, for example when no ProgressDialog has been shown yet
	 * and the field is still null.
	 */
	private void cancelProgress(){
		try {
			progressDialog.cancel();
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
        {
            case R.id.left:
                // code starts as null, so the first append produces "null" followed by the letter.
                // checkTheCode only looks at the ending, so that prefix does not affect the match.
                code += "L";
                checkTheCode();
                break;
            case R.id.right:
                code += "R";
                checkTheCode();
                break;
			case R.id.forget:
				startActivity(new Intent(this, PasswordFindActivity.class));
				break;
			case R.id.btn_sina_login:
				// unionType and platform are set before doLoginOtherWay because the OAuth call and
				// the later server check both read these fields.
				unionType = "3";
				platform = SHARE_MEDIA.SINA;
				doLoginOtherWay();
				break;
			case R.id.btn_weixin_login:
				unionType = "4";
				platform = SHARE_MEDIA.WEIXIN;
				doLoginOtherWay();
				break;
			case R.id.btn_qq_login:
				unionType = "2";
				platform = SHARE_MEDIA.QQ;
				doLoginOtherWay();
				break;
			default:
			break;
        }
		
	}

	private void doLoginOtherWay(){

		// The dialog cannot be cancelled by the user. umAuthListener closes it through
		// cancelProgress when authorization completes, fails or is cancelled.
		progressDialog = ProgressDialog.show(context, "", "正在验证...", false, false);
		mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);

	}

	//登入验证
	private void doValidateHasBind(final String openid){
		// The server call runs off the UI thread. onPostExecute runs on it, so it can save data,
		// start activities and finish.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> map = new HashMap<>();
				map.put("r", "unionLogin/loginToken");
				// The platform user id is sent as unionToken. This call passes 1 to
				// getMapForUrlWithDefaultHeader, where the password calls pass 0.
				map.put("unionToken", openid);
				map.put("unionType", unionType);

				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1,map,null);
				} catch (Exception e) {
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// errorCode "0" means the check succeeded. Whether the id is bound depends on
				// whether "results" is a non-empty map; any other code only shows a retry toast.
				if("0".equals(result.get("errorCode")+"")){

					Map<String,Object> resultMap =  (Map<String,Object>) result.get("results");
					if(resultMap != null && resultMap.size() > 0){

						UserInfoResult userInfo = new UserInfoResult();
						userInfo.setNickname(resultMap.get("username")+ "");

						// extraInfo.authInfo supplies Userid, Logintime and Checkcode. If
						// extraInfo is absent, the saved user has only a nickname.
						Map<String,Object> userMap =  (Map<String,Object>) result.get("extraInfo");
						if(userMap != null){
							Map<String,Object> userinfoMap =  (Map<String,Object>) userMap.get("authInfo");

							userInfo.setUserid(userinfoMap.get("Userid") + "");
							userInfo.setLogintime(userinfoMap.get("Logintime") + "");
							userInfo.setCheckcode(userinfoMap.get("Checkcode") + "");
						}

						UserInfoUtils.saveLoginInfo(context, userInfo);
						UserInfoUtils.setPreferencesData(context, "uniontokenid", openid);
						UserInfoUtils.setPreferencesData(context, "uniontokentype", unionType);
						UserInfoUtils.setPreferencesData(context, "uniontokenname", openname);

						// "0" means no store is chosen yet, so ShopsActivity is started with the
						// account's "id" under "bind". The finish calls below still run, leaving
						// ShopsActivity on top.
						String storeSelected = resultMap.get("storeSelected") + "";
						//未选择门店时前往选择
						if(("0").equals(storeSelected)){
							Intent intent = new Intent(LoginActivity.this, ShopsActivity.class);
							intent.putExtra("bind", resultMap.get("id")+"");
							LoginActivity.this.startActivity(intent);
						}

						// setResult is called before finish so the caller receives RESULT_OK. In
						// the "fromMain" case the broadcast replaces the result.
						if(!StringUtils.isEmpty(mAction) && mAction.equals("fromMain")){
							LoginActivity.this.finish();
							context.sendBroadcast(new Intent("cn.com.zalrilia.lvpai.ui.main.loginsuccess"));
						}else{
							LoginActivity.this.setResult(RESULT_OK);
							LoginActivity.this.finish();
						}

					}else{
						//前往绑定
						Bundle bundle = new Bundle();

						// Everything gathered during OAuth goes to the bind screen, and request
						// code 1111 lets onActivityResult recognise its reply.
						bundle.putString("unionType", unionType);
						bundle.putString("unionId", openid);

						bundle.putString("openname", openname);
						bundle.putString("headimgurl", headimgurl);
						bundle.putString("unionContent", unionContent);

						UIHelper.startActivityForResultWithBundle(LoginActivity.this, BindUnionLoginActivity.class, "", 1111, bundle);
					}

				}else{
					ToastUtil.show(context, "登录验证失败，请重新尝试");
				}
			}
		};
		task.execute("");
	}


    //点击序列以 LLRRLRRL 结尾时打开隐藏设置
    private void checkTheCode()
    {
        // Returns while fewer than 8 characters exist. For example, taps L,L,R,R,L,R,R,L give
        // "nullLLRRLRRL", length 12, which ends with the sequence and opens HiddenSettingActivity;
        // further taps match again only when a new full sequence completes.
        if (code == null || code.length() < 8)
        {
            return;
        }
        else if (code.endsWith("LLRRLRRL"))
        {
            startActivity(new Intent(this, HiddenSettingActivity.class));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only 1111 is handled here, and only RESULT_OK leads to the same finish logic as a direct
    	// login. Every other request code goes to UMShareAPI, which needs it to deliver results to
    	// umAuthListener and umGetAuthListener.
    	if(requestCode == 1111){//来自绑定页面
    		if(resultCode == RESULT_OK){
    			
    			if(!StringUtils.isEmpty(mAction) && mAction.equals("fromMain")){
    				LoginActivity.this.finish();
					 context.sendBroadcast(new Intent("cn.com.zalrilia.lvpai.ui.main.loginsuccess")); //广播
    			}else{
    				LoginActivity.this.setResult(RESULT_OK);
    				LoginActivity.this.finish();
    			}
    			
    		}
    	}else{
    		//交给友盟处理授权回调
    		mShareAPI.onActivityResult(requestCode, resultCode, data);
    	}
    	
	}
    
}
