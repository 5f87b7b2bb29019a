/*
 * Runs the user settings screen. On creation it shows the image-cache size and asks the server
 * whether push is allowed for this device. On every resume it reloads the user's detail to show
 * the bound store, the QR-card link and the linked QQ, WeChat and Weibo accounts. Linking an
 * account is a chain of steps. A tap sets unionType and platform, umAuthListener takes the
 * platform id, umGetAuthListener takes the profile, and doBind posts them all through the shared
 * fields. That chain only works in that order. The push toggle posts device/update, and logout
 * revokes the saved authorization, clears the stored user and finishes with result -10.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.util.FileUtil;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button btnExit;
    private Context context;
    private ToggleButton btnPush;
    /**
     * Shared by initData and doUpdate; each call puts a new task here, because an AsyncTask
     * instance can only be executed once.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    private LinearLayout nickLayout, psdLayout, addressmanage, clean,ll_myqrcode;
    private TextView cache,wechat_status,qq_status,sina_status,tv_shop_bind_arrow;
    private MyTextView tv_qq_nickname,tv_wechat_nickname,tv_sina_nickname,tv_shop;
    private RelativeLayout ll_sina, ll_wechat, ll_qq,rl_shop;
    /**
     * Set in onCreate before any click can start authorization; onActivityResult forwards results
     * to it.
     */
    private UMShareAPI mShareAPI = null;
    /**
     * Chosen in onClick right before doLoginOtherWay and passed to the SDK as the authorization
     * target.
     */
    private SHARE_MEDIA platform = null;
    private AsyncTask<String, String, Map<String, Object>> taskGetUser;
    /**
     * Holds "2", "3" or "4", set in onClick for QQ, Weibo or WeChat; doBind sends it and saves it
     * for deleteOauth.
     */
    private String unionType;
    private AsyncTask<String, String, Map<String, Object>> taskBind;
    /**
     * Filled step by step during linking (unionid by umAuthListener, the others by
     * umGetAuthListener) and read by doBind; they start empty so doBind's isEmpty checks leave
     * absent values out of the request.
     */
    private String unionid = "", openname = "", headimgurl = "",unionContent="";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // context is assigned before initView and initData because the async callbacks and
        // listeners below show toasts with it.
        context = this;
        mShareAPI = UMShareAPI.get(this);
        ActivityManager.getInstance().addActivity(this);
        initHeader(this,R.string.title_setting);
        // initView must run before initData, since initData writes into the cache label and the
        // push toggle found here.
        initView();
        initData();
    }

    private void initView() {
        ll_myqrcode = (LinearLayout) findViewById(R.id.ll_myqrcode);
        ll_myqrcode.setOnClickListener(this);

        ll_sina = (RelativeLayout) findViewById(R.id.ll_sina);
        ll_wechat = (RelativeLayout) findViewById(R.id.ll_wechat);
        ll_qq = (RelativeLayout) findViewById(R.id.ll_qq);
        ll_sina.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        sina_status = (TextView) findViewById(R.id.sina_status);
        wechat_status = (TextView) findViewById(R.id.wechat_status);
        qq_status = (TextView) findViewById(R.id.qq_status);

        tv_qq_nickname = (MyTextView) findViewById(R.id.tv_qq_nickname);
        tv_wechat_nickname = (MyTextView) findViewById(R.id.tv_wechat_nickname);
        tv_sina_nickname = (MyTextView) findViewById(R.id.tv_sina_nickname);
        tv_shop = (MyTextView) findViewById(R.id.tv_shop);
        tv_shop_bind_arrow = (TextView) findViewById(R.id.tv_shop_bind_arrow);
        rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
        //设置未关联状态
        qq_status.setText("未绑定QQ");
        wechat_status.setText("未绑定微信");
        sina_status.setText("未绑定微博");

        // No click listener is set on the toggle here; initData adds it only after the push state
        // has loaded, so earlier taps send nothing.
        btnPush = (ToggleButton) findViewById(R.id.push);
        nickLayout = (LinearLayout) findViewById(R.id.nickname);
        psdLayout = (LinearLayout) findViewById(R.id.changepsd);
        addressmanage = (LinearLayout) findViewById(R.id.addressmanage);
        btnExit = (Button) findViewById(R.id.exit);
        nickLayout.setOnClickListener(this);
        psdLayout.setOnClickListener(this);
        addressmanage.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        clean = (LinearLayout) findViewById(R.id.cleandata);
        cache = (TextView) findViewById(R.id.tv_cache_sise);
        clean.setOnClickListener(this);
    }

    private void initData() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        long result = FileUtil.getDirSize(cacheDir);
        // Integer division of the byte count, e.g. 5,767,168 bytes / 1024 = 5632, / 1024 = 5,
        // shown as "5M"; anything under 1 MiB shows "0M".
        cache.setText((result / 1024 / 1024) + "M");
        task = new AsyncTask<String, String, Map<String, Object>>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... args) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The "r" entry names the server route; the same helper and URL serve every
                // request in this class, with only the parameters differing.
                map.put("r", "device/GetMyDevice");
                Map<String, Object> resultMap;
                try {
                    resultMap = JsonUtils
                            .getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map,
                                    null);
                } catch (Exception e) {
                    // A thrown exception becomes a result map from its message, so onPostExecute
                    // can handle it through the same errorCode/errorStr checks as a server reply.
                    resultMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return resultMap;
            }

            @SuppressWarnings({"unchecked"})
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // Concatenating with "" turns a numeric 0 into "0" and a missing code into "null",
                // so both a string and a number zero count as success while a missing code does
                // not.
                if ("0".equals("" + result.get("errorCode"))) {
                    Map<String, Object> userInfoMap = (Map<String, Object>) result
                            .get("results");
                    // Only a value of "0" unchecks the toggle; any other value, including a
                    // missing key (read as "null"), leaves it checked.
                    if ("0".equals("" + userInfoMap.get("isPushAllowed"))) {
                        btnPush.setChecked(false);
                    } else {
                        btnPush.setChecked(true);
                    }
                    // Attaching the listener only after a successful load means a failed load
                    // leaves the toggle unable to send updates for this screen instance.
                    btnPush.setOnClickListener(SettingActivity.this);
                } else {
                    Toast.makeText(SettingActivity.this, result.get("errorStr") + "", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        // The argument is ignored by doInBackground; the task reads only the fixed route.
        task.execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume refreshes the store and linked-account display after returning
        // from ShopsActivity, EditUserInfoActivity or the other screens started here.
        getUserInfo();
    }
    //获取用户信息
    private void getUserInfo() {
        // A new task per call, since doBind also calls this method after a successful link and an
        // AsyncTask cannot be run twice.
        taskGetUser = new AsyncTask<String, String, Map<String, Object>>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Map<String, Object> doInBackground(String... args) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "user/GetMyDetail");
                Map<String, Object> resultMap;
                try {
                    resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
                            Constant.APPURL, 1, map, null);
                } catch (Exception e) {
                    resultMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dismissProgress();
                // Casts and lookups on the reply can throw; the catch shows the exception message
                // as a toast instead of ending the activity.
                try {
                    if ("0".equals("" + result.get("errorCode"))) {
                        Map<String, Object> dataMap =(Map<String, Object>) result.get("results");
                        if (dataMap != null) {
                            String storeSelected = StringUtils.toString(dataMap.get("storeSelected"));
                            // A storeSelected of "0" means no store: the row shows the prompt and
                            // arrow and opens ShopsActivity with action BindFromSetting.
                            if(storeSelected.equals("0")){
                                tv_shop.setText("未绑定门店");
                                tv_shop_bind_arrow.setVisibility(View.VISIBLE);
                                rl_shop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SettingActivity.this, ShopsActivity.class);
                                        intent.setAction("BindFromSetting");
                                        startActivity(intent);
                                    }
                                });

                            }else{
                                tv_shop_bind_arrow.setVisibility(View.GONE);
                                // Once a store is bound the row stops reacting to taps; its name
                                // comes from storeSelectedInfo and is left unchanged if that map
                                // is absent.
                                rl_shop.setOnClickListener(null);
                                Map<String,Object> storeSelectedInfo = (Map<String, Object>) dataMap.get("storeSelectedInfo");
                                if(storeSelectedInfo!=null){
                                    String storename = StringUtils.toString(storeSelectedInfo.get("storename"));
                                    tv_shop.setText(storename);
                                }
                            }
                            String barcodeUrl=StringUtils.toString(dataMap.get("barcodeUrl"));
                            // The URL is kept in the row's tag; onClick reads it back as
                            // targetValue for WebViewActivity, so before the first reply the tag
                            // is unset.
                            ll_myqrcode.setTag(barcodeUrl);
                            String unionLoginTypes= StringUtils.toString(dataMap.get("unionLoginTypes")); //2:qq,3:微博,4:微信
                            List<Map<String,Object>> unionLoginInfo= (List<Map<String, Object>>) dataMap.get("unionLoginInfo");
                            if(unionLoginInfo!=null&&unionLoginInfo.size()>0){
                                for (int i = 0; i <unionLoginInfo.size() ; i++) {
                                    // Each entry's username goes to the nickname view of its type;
                                    // entries with any other type are skipped.
                                    String unionType= StringUtils.toString(unionLoginInfo.get(i).get("unionType"));
                                    if(!StringUtils.isEmpty(unionType)){
                                        if(unionType.equals("2")){
                                            tv_qq_nickname.setText(StringUtils.toString(unionLoginInfo.get(i).get("username")));
                                        }else if(unionType.equals("4")){
                                            tv_wechat_nickname.setText(StringUtils.toString(unionLoginInfo.get(i).get("username")));
                                        }else if(unionType.equals("3")){
                                            tv_sina_nickname.setText(StringUtils.toString(unionLoginInfo.get(i).get("username")));
                                        }
                                    }
                                }
                            }
                            //设置已绑定的QQ、微信与微博状态
                            if(!StringUtils.isEmpty(unionLoginTypes))
                            {
                                // A substring test on the type list, e.g. "2,4" marks QQ and
                                // WeChat as bound while Weibo keeps its placeholder.
                                if(unionLoginTypes.contains("2")){
                                    qq_status.setText("已绑定QQ");
                                }
                                if(unionLoginTypes.contains("4")){
                                    wechat_status.setText("已绑定微信");
                                }
                                if(unionLoginTypes.contains("3")){
                                    sina_status.setText("已绑定微博");
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, result.get("errorStr") + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ToastUtil.show(context, e.getMessage()+"");
                }
            }
        };
        taskGetUser.execute("");
    }
    public void onBack(View v) {
        // Closes the screen without setting a result, unlike logout, which sets -10.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sina:
                // unionType must be set before doLoginOtherWay, because doBind reads it only after
                // the whole authorization chain completes.
                unionType="3";
                platform=SHARE_MEDIA.SINA;
                doLoginOtherWay();
                break;
            case R.id.nickname:
                startActivity(new Intent(this, EditUserInfoActivity.class));
                break;
            case R.id.push:
                // A ToggleButton changes its checked state before onClick runs, so isChecked
                // already holds the user's new choice; a failed request does not reset it.
                if (btnPush.isChecked()) {
                    doUpdate(true);
                } else {
                    doUpdate(false);
                }
                break;
            case R.id.ll_qq:
                unionType="2";
                platform=SHARE_MEDIA.QQ;
                doLoginOtherWay();
                break;
            case R.id.ll_wechat:
                unionType="4";
                platform=SHARE_MEDIA.WEIXIN;
                doLoginOtherWay();
                break;
            case R.id.changepsd:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.ll_myqrcode:
                Bundle bundle=new Bundle();
                bundle.putString("targetValue", StringUtils.toString(ll_myqrcode.getTag()));
                bundle.putString("title","我的二维码名片");
                UIHelper.startActivity(context,WebViewActivity.class,"myqrcode",bundle);
                break;
            case R.id.addressmanage:
               UIHelper.startActivity(this,AddressListManageActivity.class);
                break;
            case R.id.cleandata:
                // Clears both image-loader caches and sets the label to "0M" directly instead of
                // measuring the directory again.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                cache.setText("0M");
                ToastUtil.show(this,"缓存清理完毕");
                break;
            case R.id.exit:
                // The actions below run only when the dialog's positive button is pressed; closing
                // the dialog any other way keeps the user logged in.
                final MaterialDialog materialDialog = UIHelper.getMaterialDialog(this,"提示","确定要注销吗？");
                materialDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        // deleteOauth reads the saved union type from preferences, so it is called
                        // before the stored user data is cleared.
                        deleteOauth();
                        UserInfoUtils.clearUserInfo(SettingActivity.this);
                        setResult(-10);
                        finish();
                    }
                });
                materialDialog.show();
                break;
        }
    }

    private void deleteOauth() {
        // Maps the type saved by doBind back to a platform: "2" QQ, "3" Weibo, "4" WeChat; an
        // empty or other value revokes nothing.
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        String uniontype= UserInfoUtils.getPreferencesData(this,"uniontokentype");
        if(!StringUtils.isEmpty(uniontype)){
            if(uniontype.equals("2")){
                mShareAPI.deleteOauth(this, SHARE_MEDIA.QQ, umdelAuthListener);
            }else if(uniontype.equals("3")){
                mShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, umdelAuthListener);
            }else if(uniontype.equals("4")){
                mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, umdelAuthListener);
            }
        }
    }


    //登录
    private void doLoginOtherWay() {
        // Starts the SDK authorization; the SDK reports back through onActivityResult, which then
        // calls umAuthListener.
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
    }
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The platform id comes from "uid" for Weibo and from "openid" for WeChat and QQ; if
            // it is empty, the profile request is not made and a retry toast is shown.
            if(data!=null){
                Log.i("Authorize succeed",String.valueOf(platform));
                if (platform == SHARE_MEDIA.SINA) {
                    unionid = StringUtils.toString(data.get("uid"));
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    unionid = StringUtils.toString(data.get("openid"));
                } else if (platform == SHARE_MEDIA.QQ) {
                    unionid = StringUtils.toString(data.get("openid"));
                }
                if (!StringUtils.isEmpty(unionid)) {
                    mShareAPI.getPlatformInfo(SettingActivity.this, platform, umGetAuthListener);
                } else {
                    ToastUtil.show(context, "未获取到授权，请重新尝试");
                }
            }else{
                ToastUtil.show(context, "未获取到授权，请重新尝试");
            }
        }

        // Authorization errors and cancellation are silent: no message is shown and the link chain
        // stops here.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Only logs the outcome; logout calls finish right after deleteOauth without waiting for this
     * listener.
     */
    private UMAuthListener umdelAuthListener = new UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            UIHelper.HxLog("delete Authorize succeed");
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            UIHelper.HxLog("delete Authorize fail");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            UIHelper.HxLog("delete Authorize cancel");
        }
    };

    //获取用户信息
    private UMAuthListener umGetAuthListener = new UMAuthListener(){
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WeChat profiles use "nickname" and "headimgurl", while Weibo and QQ use
            // "screen_name" and "profile_image_url"; a null map ends the chain without binding.
            if (data!=null) {
                Log.i("umGetAuthListener",data.toString());
                if (platform == SHARE_MEDIA.SINA) {
                    openname = StringUtils.toString(data.get("screen_name"));
                    headimgurl = StringUtils.toString(data.get("profile_image_url"));
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    openname = StringUtils.toString(data.get("nickname"));
                    headimgurl = StringUtils.toString(data.get("headimgurl"));
                } else if (platform == SHARE_MEDIA.QQ) {
                    openname = StringUtils.toString(data.get("screen_name"));
                    headimgurl = StringUtils.toString(data.get("profile_image_url"));
                }
                try {
                    // The whole profile map is sent as JSON text in unionContent; if conversion
                    // fails, the previous value is kept and doBind still runs.
                    JSONObject json=new JSONObject(data);
                    unionContent=json.toString();
                }catch (Exception e){
                    Log.e("unionContent","unionContent 转换异常");
                }
                doBind();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Profile errors and cancellation show a short toast, and doBind is not called.
            ToastUtil.show(context, "get fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.show(context, "get cancel");
        }
    };

    private void doBind() {
        final UserInfoResult user=UserInfoUtils.getLoginInfo(context);
        // Binding runs only for a saved login whose user id is neither "0" nor empty; otherwise
        // the method returns without any message.
        if(user!=null&&!user.getUserid().equals("0")&&!StringUtils.isEmpty(user.getUserid())){
            taskBind = new AsyncTask<String, String, Map<String, Object>>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    try{
                        // A failure to show the progress dialog is only logged, so the request
                        // still goes ahead.
                        showProgress("正在绑定...");
                    }catch (Exception e){
                        Log.e("doBind","error："+e.getMessage());
                    }
                }
                @Override
                protected Map<String, Object> doInBackground(String... args) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("r", "unionLogin/bindToken");
                    // The platform id, the type and the saved phone number are always sent;
                    // username, picture and unionContent are added only when they are non-empty.
                    map.put("unionToken", unionid);
                    map.put("unionType", unionType);
                    map.put("telephone",user.getPhone());
                    if(!StringUtils.isEmpty(openname)){
                        map.put("username",openname);
                    }
                    if(!StringUtils.isEmpty(headimgurl)){
                        map.put("picture", headimgurl);
                    }
                    if(!StringUtils.isEmpty(unionContent)){
                        map.put("unionContent",unionContent);
                    }
                    Map<String, Object> resultMap;
                    try {
                        resultMap = JsonUtils
                                .getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,
                                        null);
                    } catch (Exception e) {
                        resultMap = ErrorToastUtils.errorString2map(e.getMessage());
                    }
                    return resultMap;
                }

                @SuppressWarnings({"unchecked"})
                @Override
                protected void onPostExecute(Map<String, Object> result) {
                    super.onPostExecute(result);
                    try{
                        // Handling the reply in the finally block makes it run even when
                        // dismissing the dialog throws.
                        dismissProgress();
                    }catch (Exception e){
                        Log.e("doBind","error："+e.getMessage());
                    }finally {
                        if ("0".equals("" + result.get("errorCode"))) {
                            // These preferences record the linked account; "uniontokentype" is
                            // what deleteOauth reads at logout.
                            UserInfoUtils.setPreferencesData(context,"uniontokenid",unionid);
                            UserInfoUtils.setPreferencesData(context,"uniontokentype",unionType);
                            UserInfoUtils.setPreferencesData(context,"uniontokenname",openname);

                            // The login record is rebuilt from extraInfo.authInfo (Userid,
                            // Logintime, Checkcode) and results.username. Concatenating with ""
                            // stores a missing value as the text "null".
                            Map<String, Object> userinfoMap = (Map<String, Object>) ((Map<String, Object>)result.get("extraInfo")).get("authInfo");
                            Map<String, Object>  resultMap = (Map<String, Object>)result.get("results");
                            UserInfoResult userInfo = new UserInfoResult();
                            userInfo.setUserid(userinfoMap.get("Userid") + "");
                            userInfo.setLogintime(userinfoMap.get("Logintime") + "");
                            userInfo.setCheckcode(userinfoMap.get("Checkcode") + "");
                            userInfo.setNickname(resultMap.get("username") + "");//不保存手机号，直接保存昵称
                            UserInfoUtils.saveLoginInfo(context, userInfo);
                            // Reloads the user detail so the new link and nickname appear without
                            // leaving the screen.
                            getUserInfo();
                        } else {
                            ToastUtil.show(context, result.get("errorStr") + "");
                        }
                    }
                }
            };
            taskBind.execute("");
        }
    }
    /**
     * Sends the push-service device token and the choice as 1 or 0; no progress dialog is shown,
     * and only a failure is reported, by toast.
     */
    private void doUpdate(final boolean b) {
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected Map<String, Object> doInBackground(String... args) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "device/update");
                map.put("devicetoken", XGPushConfig.getToken(SettingActivity.this));
                map.put("ispushallowed", b?1:0);
                Map<String, Object> resultMap;
                try {
                    resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
                            Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    resultMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return resultMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                if ("0".equals("" + result.get("errorCode"))) {
                } else {
                    Toast.makeText(SettingActivity.this, result.get("errorStr") + "", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute("");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only when data is present; this forwarding is how the SDK completes the
        // authorization started in doLoginOtherWay and reaches umAuthListener.
        if (mShareAPI != null&&data!=null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }
}
