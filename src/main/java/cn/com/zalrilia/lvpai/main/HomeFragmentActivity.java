/*
 * Hosts the app's tabbed home screen. A RadioGroup picks which fragment fills R.id.fragment, and
 * each change flows through onCheckedChanged into showFragment. The user and shopping tabs need
 * stored login info; without it the selection is put back and LoginActivity is started, and on a
 * successful login onActivityResult checks the tab again, which re-enters onCheckedChanged. At
 * startup the activity registers for push, and HandlerExtension uploads the device token once
 * registration reports back. On resume, a push notification click is parsed and routed through
 * ActivityGoto.
 */
package cn.com.zalrilia.lvpai.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.base.BaseFragment;
import cn.com.zalrilia.lvpai.commom.ActivityGoto;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.common.NotificationService;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.countmanager.LoginActivity;
import cn.com.zalrilia.lvpai.photographs.PhotographsFragment;
import cn.com.zalrilia.lvpai.shopping.ShoppingFragment;
import cn.com.zalrilia.lvpai.usercenter.UserFragment;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页的FragmentActivity
 */
public class HomeFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,
        UserFragment.OnHomeSelectedListener, IndexFragment.OnUserCenterClickListener {

    /**
     * Request codes for LoginActivity; onActivityResult uses them to decide whether to reopen the
     * user tab or the shopping tab after a successful login.
     */
    private final int LOGINRESULT = 1;
    private final int SHOPPINGRESULT = 2;

    /**
     * Id of the tab currently shown, used to put the RadioGroup back when a login-gated tab is
     * refused; starts at R.id.index to match the first check in initView.
     */
    private int checkedid = R.id.index;
    public FragmentManager fm;

    private RadioGroup group;
    private IndexFragment indexFragment;
    private BaseFragment baseFragment;
    private UserFragment userFragment;
    private PhotographsFragment photographsFragment;
    private ShoppingFragment shoppingFragment;
    private NotificationService notificationService;
    private MsgReceiver updateListViewReceiver;
    /**
     * Written by HandlerExtension, which, as a static nested class, can reach only static members
     * of the activity without a reference to it.
     */
    static AsyncTask<String, String, Map<String, Object>> task = null;
    /**
     * Targets HandlerExtension; kept as a field so the anonymous push callback below can send it
     * later.
     */
    Message m = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        MyApplication.getInstance().addActivity(this);
        fm = getSupportFragmentManager();
        UmengUpdateAgent.update(this);
        XGPushConfig.enableDebug(this, true);
        updateListViewReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.zalrilia.lvpai.activity.UPDATE_LISTVIEW");
        // This registration is undone in onDestroy; the two calls must stay paired or the receiver
        // stays registered after the activity is gone.
        registerReceiver(updateListViewReceiver, intentFilter);
        Handler handler = new HandlerExtension(this);

        m = handler.obtainMessage();
        // Both callbacks send the same message, so the device token is reported whether push
        // registration succeeded or failed.
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                m.sendToTarget();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                m.sendToTarget();
            }
        });
        initView();
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private void initView() {
        group = (RadioGroup) this.findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);

        // getInstance is static, so calling it through the still-null field works and returns the
        // shared IndexFragment.
        indexFragment = indexFragment.getInstance();
        // Checking the index tab fires onCheckedChanged, which is what actually shows the first
        // fragment.
        group.check(R.id.index);
    }

    private void showFragment(Fragment fragment) {
        // 显示切换的Fragment
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace drops whatever fragment is in R.id.fragment, so only one tab's fragment is
        // attached there at a time.
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.index:
                checkedid = checkedId;
                indexFragment = indexFragment.getInstance();
                showFragment(indexFragment);
                break;
            case R.id.base:
                checkedid = checkedId;
                baseFragment = baseFragment.getInstance();
                showFragment(baseFragment);
                break;
            case R.id.user:
                // Example: on the index tab, tapping user while logged out calls
                // group.check(R.id.index), which re-enters this method and shows the index
                // fragment again; LoginActivity then starts with LOGINRESULT and checkedid stays
                // R.id.index.
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    group.check(checkedid);
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent1, LOGINRESULT);
                    break;
                }
                checkedid = checkedId;
                userFragment = UserFragment.getInstance();
                showFragment(userFragment);
                break;
            case R.id.photographs:
                checkedid = checkedId;
                photographsFragment = PhotographsFragment.getInstance();
                showFragment(photographsFragment);
                break;

            case R.id.shopping:
                // Same guard as the user tab, but with SHOPPINGRESULT so a successful login leads
                // back to shopping.
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    group.check(checkedid);
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent1, SHOPPINGRESULT);
                    break;
                }
                checkedid = checkedId;
                shoppingFragment = ShoppingFragment.getInstance();
                showFragment(shoppingFragment);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the one that just arrived, not
        // the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Non-null only when the activity was opened by clicking a push notification.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            try {
                Map<String, Object> json = JsonUtils.string2map(click.getCustomContent());
                // The custom content must hold an integer under "t"; a missing "t" becomes the
                // string "null" and is caught below as NumberFormatException.
                ActivityGoto.activitygoto(this, Integer.parseInt("" + json.get("t")), "" + json.get("v"));
            } catch (JsonTransformException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Paired with onActivityStarted in onResume.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateListViewReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent data) {
        super.onActivityResult(requstCode, resultCode, data);
        switch (requstCode) {
            case LOGINRESULT:  //登录
                // -1 is Activity.RESULT_OK; checking the tab re-runs onCheckedChanged, which now
                // finds login info and shows the user fragment.
                if (resultCode == -1) { //登录成功
                    group.check(R.id.user);
                }
                break;
            case SHOPPINGRESULT: //购物车
                if (resultCode == -1) { //登录成功
                    group.check(R.id.shopping);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onHomeSelected(int type) {

        // Only types 0 (index) and 3 (shopping) switch tabs; any other value is ignored.
        switch (type) {
            case 0:
                group.check(R.id.index);
                break;
            case 3:
                group.check(R.id.shopping);
                break;
        }

    }

    @Override
    public void onUserCenterClicked() {
        // Called from IndexFragment's user button; uses the same login guard as the user tab in
        // onCheckedChanged.
        if (UserInfoUtils.getLoginInfo(this) == null) {
            group.check(checkedid);
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivityForResult(intent1, LOGINRESULT);
        } else {
            group.check(R.id.user);
            checkedid = R.id.user;
            userFragment = UserFragment.getInstance();
            showFragment(userFragment);
        }
    }


    /**
     * Static, so the handler keeps no implicit reference to the activity; it holds the application
     * context for reading the token and showing the error toast.
     */
    static class HandlerExtension extends Handler {
        WeakReference<HomeFragmentActivity> mActivity;
        private final Context mAppContext;

        HandlerExtension(HomeFragmentActivity activity) {
            mActivity = new WeakReference<HomeFragmentActivity>(activity);
            mAppContext = activity.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Read when the message arrives, after registration has reported back.
                final String deviceToken = XGPushConfig.getToken(mAppContext);
                final Context appContext = mAppContext;
                // 将推送的设备token上报到服务器
                task = new AsyncTask<String, String, Map<String, Object>>() {
                    @Override
                    protected Map<String, Object> doInBackground(String... params) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Request parameters: route device/update, the push token and the device
                        // model name.
                        map.put("r", "device/update");
                        map.put("devicetoken", deviceToken);
                        map.put("deviceinfo", Build.MODEL);
                        Map<String, Object> ret;
                        try {
                            ret = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                        } catch (Exception e) {
                            // Instead of the exception escaping the background thread, its message
                            // goes to ErrorToastUtils.errorString2map and that map becomes the
                            // result.
                            ret = ErrorToastUtils.errorString2map(e.getMessage());
                        }
                        return ret;
                    }

                    @Override
                    protected void onPostExecute(Map<String, Object> result) {
                        super.onPostExecute(result);
                        // An errorCode other than "0", including a missing one (which becomes
                        // "null"), shows errorStr; on success nothing else happens.
                        if (!"0".equals("" + result.get("errorCode"))) {
                            Toast.makeText(appContext, "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                };
                task.execute("");

            }
        }
    }
}
