/*
 * Runs the phone-and-password login for an Activity. doLogin checks the two fields, sends the
 * account and the password, passed through EncryptUtils.encodeMD5String, to the user/login route
 * on an AsyncTask, and stores the returned user data with UserInfoUtils. It then opens store
 * selection if needed and ends the calling Activity, either with a broadcast or with RESULT_OK,
 * depending on mAction.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginController {
	private Activity context;
	private AsyncTask<String,String,Map<String,Object>> task;
	private MyProgressDialog dialog;
	/**
	 * The given dialog is shown and dismissed around each request. If it is null, a new
	 * MyProgressDialog is built for the activity.
	 */
	public LoginController(Activity context,MyProgressDialog dialog){
		this.context = context;
		this.dialog = dialog;
		if(this.dialog == null){
			this.dialog = new MyProgressDialog(context);
		}
	}
	
	public void doLogin(EditText etAccount,final EditText etPwd,final String mAction){
		// Empty checks run on the UI thread before any request, and each failure shows one toast
		// and returns without starting a task.
		if(etAccount.getText().length() == 0){
			ErrorToastUtils.showToast(context, "请输入手机号");
			return;
		}
		if(etPwd.getText().toString().length() == 0){
			ErrorToastUtils.showToast(context, "请输入密码");
			return;
		}
		// Texts are copied into finals so the background thread never reads the EditTexts.
		final String account = etAccount.getText().toString();
		final String password = etPwd.getText().toString();
		task = new AsyncTask<String, String, Map<String, Object>>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> map = new HashMap<>();
				map.put("r", "user/login");
				map.put("account", account);
				// The plain account goes with the password after it passes through
				// encodeMD5String. Request failures become a map through errorString2map, so
				// onPostExecute always gets a result.
				map.put("password", EncryptUtils.encodeMD5String(password));
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0,map,null);
				} catch (Exception e) {
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// The casts and lookups below assume extraInfo.authInfo and results exist. If they
				// don't, the exception is only printed and the screen stays open, with the dialog
				// already dismissed.
				try{
					if("0".equals(result.get("errorCode")+"")){

                        UserInfoResult userInfo = new UserInfoResult();

                        Map<String,Object> userMap =  (Map<String,Object>) result.get("extraInfo");
                        Map<String,Object> userinfoMap =  (Map<String,Object>) userMap.get("authInfo");
                        Map<String,Object> resultMap =  (Map<String,Object>) result.get("results");

						// areaMain is stored only when results holds a non-null storeSelectedInfo
						// map.
						if(resultMap.containsKey("storeSelectedInfo")) {
							Map<String,Object> storeSelectedInfo = (Map<String,Object>) resultMap.get("storeSelectedInfo");
							if(storeSelectedInfo != null){
								userInfo.setAreaMainId(StringUtils.toString(storeSelectedInfo.get("areaMain")));
							}
						}

						// Appending "" turns a missing value into "null", so only a literal "0"
						// triggers store selection below.
						String storeSelected = resultMap.get("storeSelected") + "";

						userInfo.setUserid(userinfoMap.get("Userid") + "");
						userInfo.setLogintime(userinfoMap.get("Logintime") + "");
						userInfo.setCheckcode(userinfoMap.get("Checkcode") + "");

						userInfo.setNickname(resultMap.get("username")+ "");
						userInfo.setPhone(account);

						UserInfoUtils.saveLoginInfo(context, userInfo);

						//未选择门店时前往选择
						if(("0").equals(storeSelected)){
							// Here "bind" carries authInfo's Userid. The social login in
							// LoginActivity passes the results "id" instead.
							Intent intent = new Intent(context, ShopsActivity.class);
							intent.putExtra("bind", userinfoMap.get("Userid")+"");
                            context.startActivity(intent);
						}

						// With "fromMain" the activity finishes and then broadcasts the
						// login-success action. Otherwise RESULT_OK is set before finish so the
						// caller receives it.
						if(!StringUtils.isEmpty(mAction) && mAction.equals("fromMain")){
							context.finish();
							context.sendBroadcast(new Intent("cn.com.zalrilia.lvpai.ui.main.loginsuccess")); //广播
                        }
                        else{
							context.setResult(Activity.RESULT_OK);
							context.finish();
						}
                    }
                    else{
                        // On a server error the password field is cleared and the server's
                        // errorStr is shown.
                        etPwd.setText("");
						ErrorToastUtils.showToast(context, result.get("errorStr")+"");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				
			}
		};
		task.execute("");
	}
}
