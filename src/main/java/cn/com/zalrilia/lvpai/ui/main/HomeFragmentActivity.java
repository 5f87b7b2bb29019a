/*
 * Runs the app's five-tab home screen, where a RadioGroup picks which of five fragments is visible
 * inside R.id.fragment. Fragments are hidden and shown, not recreated. The shopping and user tabs
 * need login info: without it the radio selection goes back to the previous tab and LoginActivity
 * is started for a result, and onActivityResult checks the tab again once login has succeeded.
 * onCreate also stores screen metrics in MyApplication, starts update checks and registers for
 * Tencent push. Both push callbacks send a message whose handler posts the device token and model
 * to the server on a background task. Other screens can switch tabs through onHomeSelected and
 * onUserCenterClicked.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographsFragment;
import cn.com.zalrilia.lvpai.ui.series.OrderSetFragment;
import cn.com.zalrilia.lvpai.ui.shopping.ShoppingFragment;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.UserFragment;
import cn.com.zalrilia.lvpai.util.UpdateManager;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HomeFragmentActivity extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener {

    private IndexFragment indexFragment;
    private PhotographsFragment photographsFragment;
    private ShoppingFragment shoppingFragment;
    private UserFragment userFragment;
    private OrderSetFragment orderSetFragment;
    /**
     * Order matters: position in this array is the index value that onCheckedChanged assigns, 0
     * for the index tab through 4 for the user tab.
     */
    private Fragment[] fragments;
    /**
     * Request codes for LoginActivity, telling onActivityResult which tab to select after a
     * successful login.
     */
    private final int LOGINRESULT = 1;
    private final int SHOPPINGRESULT = 2;
    private RadioGroup group;
    /**
     * Position in fragments of the visible fragment; the default 0 matches the index fragment that
     * onCreate puts in place.
     */
    private int currentTabIndex;
    private int index;
    /**
     * Static, and replaced each time the push handler runs, so it holds only the latest
     * device-update task.
     */
    static AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Obtained once in onCreate; whichever push callback fires sends this same Message.
     */
    Message message = null;
    /**
     * Radio id of the last accepted tab, re-checked to undo a selection when login is required.
     */
    private int checkedid = R.id.index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        MyApplication.getInstance().addActivity(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        MyApplication.screenWidth = outMetrics.widthPixels;// 获取屏幕分辨率宽度
        MyApplication.screenHeight = outMetrics.heightPixels;// 获取屏幕分辨率高度
        MyApplication.density = outMetrics.density;
        UmengUpdateAgent.update(this);
        // 腾讯推送
        XGPushConfig.enableDebug(this, false);

        // The handler is created before registering push so that the message exists before either
        // callback can run.
        Handler handler = new HandlerExtension(this);
        message = handler.obtainMessage();

        // The success path puts the token text in obj and the failure path sends it empty; the
        // handler only tests msg for null, so either path starts the device update.
        XGPushManager.registerPush(this.getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        message.obj = "+++ register push sucess. token:" + data;
                        message.sendToTarget();
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        message.sendToTarget();
                    }
                });

        initView();
        indexFragment = new IndexFragment();
        photographsFragment = new PhotographsFragment();
        shoppingFragment = new ShoppingFragment();
        orderSetFragment = OrderSetFragment.getInstance(false, "", "定套餐", "",
                "", "", "", "", "", "", "", 0L);
        userFragment = new UserFragment();
        fragments = new Fragment[] { indexFragment, photographsFragment,
                shoppingFragment, orderSetFragment, userFragment };
        // Only the index fragment is attached at start; onCheckedChanged adds the others the first
        // time they are selected.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, indexFragment).commit();
        new UpdateManager(this, this, false).checkUpdate();
    }

    private void initView() {
        group = (RadioGroup) findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.index:
                index = 0;
                break;
            case R.id.city:
                index = 1;
                break;
            case R.id.shopping:
                index = 2;
                // group.check(checkedid) calls this listener again with the old id, which sets
                // index back to the current tab and changes nothing. The return then skips the
                // rest, so tab state stays on the previous tab while login runs.
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    group.check(checkedid);
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, SHOPPINGRESULT);
                    return;
                }
                break;
            case R.id.item:
                index = 3;
                break;
            case R.id.user:
                index = 4;
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    group.check(checkedid);
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGINRESULT);
                    return;
                }
                break;

        }
        // Hiding the current fragment and then adding the target on its first visit, or showing it
        // later, keeps each fragment's state between switches. Selecting the tab that is already
        // current does nothing.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment, fragments[index]).commit();
            } else {
                trx.show(fragments[index]).commit();
            }
        }
        // These are only reached when the switch is accepted; the login branches return before
        // them.
        checkedid = checkedId;
        currentTabIndex = index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        indexFragment = null;
        photographsFragment = null;
        shoppingFragment = null;
        userFragment = null;
        orderSetFragment = null;
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent data) {
        super.onActivityResult(requstCode, resultCode, data);
        // Only RESULT_OK is handled. A login result with still no login info opens LoginActivity
        // again; otherwise checking the tab runs onCheckedChanged, which now passes its login
        // test. Other request codes go to the user fragment only while the user tab is selected
        // and the user is logged in.
        if (resultCode == RESULT_OK) {
            if (requstCode == LOGINRESULT) {
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGINRESULT);
                } else {
                    group.check(R.id.user);
                }
            } else if (requstCode == SHOPPINGRESULT) {
                if (UserInfoUtils.getLoginInfo(this) == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, SHOPPINGRESULT);
                } else {
                    group.check(R.id.shopping);
                }
            } else {
                if (checkedid == R.id.user) {
                    if (UserInfoUtils.getLoginInfo(this) != null) {
                        if (userFragment == null) {
                            userFragment = new UserFragment();
                        }
                        userFragment.onActivityResult(requstCode, resultCode,
                                data);
                    }
                }
            }
        }
    }

    /**
     * Type 3 selects the shopping radio button, not fragment index 3; type 4 clears the
     * userFragment field and returns to the index tab. Other values are ignored.
     */
    public void onHomeSelected(int type) {
        switch (type) {
            case 0:
                group.check(R.id.index);
                break;
            case 3:
                group.check(R.id.shopping);
                break;
            case 4:
                userFragment = null;
                group.check(R.id.index);
                break;
            default:
                break;
        }

    }

    /**
     * Applies the same login gate as onCheckedChanged: the selection is restored and a login
     * result later selects the user tab.
     */
    public void onUserCenterClicked() {
        if (UserInfoUtils.getLoginInfo(this) == null) {
            group.check(checkedid);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGINRESULT);
        } else {
            group.check(R.id.user);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep it
     * alive; toasts and token lookups use the application context instead.
     */
    private static class HandlerExtension extends Handler {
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
                // The token is read again from XGPushConfig when the message arrives rather than
                // taken from msg.obj, so the failure path posts too.
                final String deviceToken = XGPushConfig.getToken(mAppContext);
                task = new AsyncTask<String, String, Map<String, Object>>() {
                    @Override
                    protected Map<String, Object> doInBackground(
                            String... params) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // "r" names the server route; the request sends the push token and the
                        // device model.
                        map.put("r", "device/update");
                        map.put("devicetoken", deviceToken);
                        map.put("deviceinfo", android.os.Build.MODEL);
                        Map<String, Object> items;
                        try {
                            items = JsonUtils
                                    .getMapForUrlWithDefaultHeader(
                                            Constant.APPURL,
                                            0, map, null);
                        } catch (Exception e) {
                            // A failed request is turned into a result map, so onPostExecute
                            // always receives a map in the same shape.
                            items = ErrorToastUtils.errorString2map(e
                                    .getMessage());
                        }
                        return items;
                    }

                    @Override
                    protected void onPostExecute(Map<String, Object> result) {
                        super.onPostExecute(result);
                        // Compares as a string: "" plus a missing errorCode gives "null", so that
                        // case also shows errorStr.
                        if (!"0".equals(result.get("errorCode") + "")) {
                            Toast.makeText(mAppContext,
                                    result.get("errorStr") + "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                task.execute("");
            }
        }
    }
}
