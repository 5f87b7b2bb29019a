/*
 * Runs the two registration network calls on background threads and reports back to the screen
 * that created it. The constructor casts the given Context to both listener interfaces, so it must
 * implement onGetcodeListener and onRegistSuccessListener or construction throws
 * ClassCastException. getCode posts the phone number to the verify-code route and passes errorStr
 * to getcode on success; doRegist posts the form and calls loginsuccess on success. In both calls
 * any failure shows errorStr as a toast through ErrorToastUtils.
 */
package cn.com.zalrilia.lvpai.countmanager;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.zalrilia.lvpai.commom.EncryptUtils;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class RegistController {
	
    private onGetcodeListener getcodeListener;
	private onRegistSuccessListener loginSuccessListener;
	private Context context;
	 /**
	  * Each call replaces this, so only the most recent task is referenced.
	  */
	 AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Shown only around doRegist; getCode runs without a dialog.
	 */
	private MyProgressDialog dg;
    
	public RegistController(Context context) {
		
		this.context=context;
		dg=new MyProgressDialog(context);
		getcodeListener=(onGetcodeListener)context;
		loginSuccessListener=(onRegistSuccessListener) context;
	}
	
	//点击获取验证码
	public void getCode(final String tel){
		
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("r", "smsverify/SendVerifyCode");
				map.put("telephone", tel);
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,0,map,null);
				} catch (JsonTransformException e) {
					// The exception message becomes a result map, so onPostExecute handles it
					// through the errorCode check.
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if("0".equals(""+result.get("errorCode"))){//网络请求成功
					
					// On success the server's errorStr is the text forwarded, and RegistActivity
					// toasts it.
					getcodeListener.getcode(""+result.get("errorStr"));
				}else{
					
					ErrorToastUtils.showToast(context, ""+result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}
	
	public void doRegist(final String name,final String tel,final String checkcode,final String password,final String storeSelected){
		
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("r", "user/add");
				map.put("telephone", tel);
				map.put("verifycode", checkcode);
				map.put("username", name);
				// The password goes through EncryptUtils.encodeMD5String before it is put in the
				// map, so the raw text is never sent.
				map.put("password", EncryptUtils.encodeMD5String(password));
				map.put("storeSelected", storeSelected);
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL,0,map,null);
				} catch (JsonTransformException e) {
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the branch, so it closes on both success and
				// failure.
				dg.dismiss();
				if("0".equals(""+result.get("errorCode"))){//网络请求成功
					loginSuccessListener.loginsuccess();
				}else{
					
					ErrorToastUtils.showToast(context, ""+result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}
	public interface onGetcodeListener{
		public void getcode(String code);
	}
	public interface onRegistSuccessListener{
		
		public void loginsuccess();
	}
}
