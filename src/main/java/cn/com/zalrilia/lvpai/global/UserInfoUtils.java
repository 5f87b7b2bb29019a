/*
 * Stores and reads user data as strings in the private SharedPreferences file "config". It covers
 * login fields, push ids, a delivery address and arbitrary key/value pairs. Every write ends with
 * a synchronous commit. getLoginInfo and getBaiduPush are read by HttpUtils_2 to fill request
 * headers.
 */
package cn.com.zalrilia.lvpai.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.com.zalrilia.lvpai.bean.AddressInfoResult;
import cn.com.zalrilia.lvpai.bean.PushInfoResult;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Map;

/**
 * SharedPreferences 存取用户信息
 *
 */
public class UserInfoUtils {

    static AsyncTask<String, String, Map<String, Object>> task;

    /**
     * Equals Context.MODE_PRIVATE, so only this app can read the file.
     */
    private static final int MODE_PRIVATE = 0;

    /**
     * Null login fields are skipped, so an earlier stored value survives; for example, saving with
     * a null nickname keeps the old nickname. Phone and areaMainId are also skipped when
     * StringUtils.isEmpty reports them empty.
     */
    public static void saveLoginInfo(Context context, UserInfoResult info) {
        //key、value成对出现
        //实例化SharedPreferences对象  参数1为存储文件名  参数2位存储权限
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        //实例化Editor对象
        SharedPreferences.Editor editor = sharedPre.edit();

        if (info.getUserid() != null)
            editor.putString("Userid", info.getUserid());
        if (info.getLogintime() != null)
            editor.putString("Logintime", info.getLogintime());
        if (info.getCheckcode() != null)
            editor.putString("Checkcode", info.getCheckcode());
        if (info.getNickname() != null)
            editor.putString("nickname", info.getNickname());

        if (!StringUtils.isEmpty(info.getPhone()))
            editor.putString("userphone", info.getPhone());
        if (!StringUtils.isEmpty(info.getAreaMainId()))
            editor.putString("areaMainId", info.getAreaMainId());


        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();//提交修改
    }

    /**
     * Returns null when no Userid is stored; the other fields may still be null individually.
     */
    public static UserInfoResult getLoginInfo(Context context) {
        UserInfoResult info = null;
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        String Userid = sharedPre.getString("Userid", null);
        String Logintime = sharedPre.getString("Logintime", null);
        String Checkcode = sharedPre.getString("Checkcode", null);
        String nickname = sharedPre.getString("nickname", null);
        String userphone = sharedPre.getString("userphone", null);
        String areaMainId = sharedPre.getString("areaMainId", null);
        if (Userid != null) {
            info = new UserInfoResult();
            info.setUserid(Userid);
            info.setLogintime(Logintime);
            info.setCheckcode(Checkcode);
            info.setNickname(nickname);
            info.setPhone(userphone);
            info.setAreaMainId(areaMainId);
        }
        return info;
    }

    /**
     * Removes the six login keys plus three union token keys that no other method here writes;
     * push ids and the address are kept.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.remove("Userid");
        editor.remove("Logintime");
        editor.remove("Checkcode");
        editor.remove("nickname");
        editor.remove("userphone");
        editor.remove("areaMainId");

        editor.remove("uniontokenid");
        editor.remove("uniontokentype");
        editor.remove("uniontokenname");
        editor.commit();
    }

    public static void setBaiduPush(Context context, PushInfoResult info) {
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();

        editor.putString("BuserID", info.getBuserID());
        editor.putString("Channelid", info.getChannelid());
        editor.commit();
    }

    /**
     * Returns null unless both ids are stored.
     */
    public static PushInfoResult getBaiduPush(Context context) {
        PushInfoResult info = null;
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        String BuserID = sharedPre.getString("BuserID", null);
        String Channelid = sharedPre.getString("Channelid", null);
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
        String name = sharedPre.getString("name", "");
        String tel = sharedPre.getString("tel", "");
        String address = sharedPre.getString("address", "");
        AddressInfoResult info = new AddressInfoResult();
        info.setName(name);
        info.setTel(tel);
        info.setAddress(address);
        return info;
    }

    /* 通用存储 */
    public static void setPreferencesData(Context context, String key, String value) {
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /* 获取对应数据 */
    public static String getPreferencesData(Context context, String key) {
        SharedPreferences sharedPre = context.getSharedPreferences("config",
                MODE_PRIVATE);
        // Returns null when the key was never stored.
        String value = sharedPre.getString(key, null);
        return value;
    }

}
