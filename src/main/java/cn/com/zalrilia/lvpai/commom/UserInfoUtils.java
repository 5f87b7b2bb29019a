/*
 * Stores login data, push ids, a name, phone and address, and arbitrary strings in the private
 * SharedPreferences file "config". Each change is written with a synchronous commit. Setters and
 * getters pair up by key. HttpUtils_2 calls getLoginInfo and getBaiduPush on every request to fill
 * its headers, so what is saved here changes the headers and signature of later requests.
 */
package cn.com.zalrilia.lvpai.commom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.com.zalrilia.lvpai.result.AddressInfoResult;
import cn.com.zalrilia.lvpai.result.PushInfoResult;
import cn.com.zalrilia.lvpai.result.UserInfoResult;

import java.util.Map;

/**
 * 用户信息保存
 */
public class UserInfoUtils {

	/**
	 * Has the same value as Context.MODE_PRIVATE, so the file is private to this app.
	 */
	private static final int MODE_PRIVATE = 0;
	static AsyncTask<String, String, Map<String, Object>> task;

	/**
	 * Null fields are skipped rather than cleared, so an earlier stored value stays; info itself
	 * must not be null.
	 */
	public static void saveLoginInfo(Context context, UserInfoResult info) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		if (info.getUserid() != null) {
			editor.putString("Userid", info.getUserid());
		}
		if (info.getLogintime() != null) {
			editor.putString("Logintime", info.getLogintime());
		}
		if (info.getCheckcode() != null) {
			editor.putString("Checkcode", info.getCheckcode());
		}
		if (info.getNickname() != null)
		{
			editor.putString("nickname", info.getNickname());
		}
		editor.commit();
	}

	/**
	 * Returns null unless a Userid is stored; the other fields may still be null.
	 */
	public static UserInfoResult getLoginInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		String Userid =sharedPre.getString("Userid", null);
		String Logintime = sharedPre.getString("Logintime", null);
		String Checkcode = sharedPre.getString("Checkcode", null);
		String nickname = sharedPre.getString("nickname", null);
		UserInfoResult info = null;
		if (Userid != null) {
			info = new UserInfoResult();
			info.setUserid(Userid);
			info.setLogintime(Logintime);
			info.setCheckcode(Checkcode);
			info.setNickname(nickname);
		}
		return info;
	}

	/**
	 * nickname is not removed; after this call, getLoginInfo returns null because Userid is gone.
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.remove("Userid");
		editor.remove("Logintime");
		editor.remove("Checkcode");
		editor.commit();
	}

	/**
	 * putString with a null value acts like remove, so a null id deletes the key, and getBaiduPush
	 * then returns null.
	 */
	public static void setBaiduPush(Context context, PushInfoResult info) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("BuserID", info.getBuserID());
		editor.putString("Channelid", info.getChannelid());
		editor.commit();
	}

	/**
	 * Returns null unless both ids are present.
	 */
	public static PushInfoResult getBaiduPush(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		String BuserID =sharedPre.getString("BuserID", null);
		String Channelid = sharedPre.getString("Channelid", null);
		PushInfoResult info = null;
		if (BuserID != null && Channelid != null) {
			info = new PushInfoResult();
			info.setBuserID(BuserID);
			info.setChannelid(Channelid);
		}
		return info;
	}
	
	public static void setAddressInfo(Context context, AddressInfoResult info) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("name", info.getName());
		editor.putString("tel", info.getTel());
		editor.putString("address", info.getAddress());
		editor.commit();
	}

	/**
	 * Never returns null; missing fields come back as empty strings.
	 */
	public static AddressInfoResult getAddressInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		String name =sharedPre.getString("name", "");
		String tel = sharedPre.getString("tel", "");
		String address = sharedPre.getString("address", "");
		AddressInfoResult info = null;
			info = new AddressInfoResult();
			info.setName(name);
			info.setTel(tel);
			info.setAddress(address);
		return info;
	}
	
	/**
	 * Shares the "config" file with the fixed keys above, so a key such as "Userid" would
	 * overwrite login data.
	 */
	public static void setPreferencesData(Context context,String key,String value){
	
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Returns null when the key has never been set.
	 */
	public static String getPreferencesData(Context context,String key){
		SharedPreferences sharedPre = context.getSharedPreferences("config",
				MODE_PRIVATE);
		String value =sharedPre.getString(key, null);
		return value;
	}
}
