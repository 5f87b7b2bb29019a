/*
 * Base activity that registers itself with ActivityManager, sets the subclass layout and then
 * calls initView, addEvent and initData in that order. Fragments share one container and one is
 * shown at a time: addFragment hides the others and adds a new one under its class simple name
 * with a back stack entry, while showFragment reuses a fragment already present and hides the
 * rest. The tag field tracks which fragment is on top so it can be saved and shown again after
 * recreation. It also offers header helpers, a lazily built progress dialog, and two HTTP paths
 * through ApiHttpClient whose handlers parse JSON, check errorCode and pass the map to the
 * listener stored by the latest request.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected String tag;
    /**
     * Fragment classes indexed by position for showTargetFragment; null until setFragments is
     * called.
     */
    private Class[] fragments;

    private static final String KEY_TAG = "key_tag";

    public void setFragments(Class[] fragments) {
        this.fragments = fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(getContentViewId());


        // On recreation the FragmentManager restores the fragments itself; this block applies
        // visibility again so that only the fragment saved under KEY_TAG is shown and every other
        // tagged one is hidden.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getFragments() != null) {
                List<Fragment> listFragments = fragmentManager.getFragments();
                if (listFragments != null && listFragments.size()>0) {
                    tag = savedInstanceState.getString(KEY_TAG);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // If the saved tag is null, this lookup finds nothing and no tagged fragment
                    // matches, so every tagged fragment is hidden.
                    Fragment fragment = getCurrentFragment(tag);

                    for (int i = 0; i < listFragments.size(); i++) {
                        Fragment f = listFragments.get(i);
                        // Only fragments placed by addFragment carry a tag. Untagged ones, such as
                        // a FragmentStatePagerAdapter's pages, are left as they were restored.
                        if (f == null || f.getTag() == null) continue;
                        if (f.getTag().equals(tag)) {
                            fragmentTransaction.show(fragment);
                        } else{
                            fragmentTransaction.hide(f);
                        }
                    }

                    // Commits without an exception even if the state has already been saved.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }



        // Subclass hooks run after the layout is set and restored fragments are sorted out, so
        // their views and fragments already exist.
        initView();
        addEvent();
        initData();
    }

    /* Fragment setting start*/
    protected abstract int getContentViewId();

    protected abstract int getFragmentContentId();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds the tag of the fragment last shown. onCreate uses it to pick
        // which fragment to show again.
        outState.putString(KEY_TAG, tag);
    }

    /**
     * Returns null when no fragment carries that tag.
     */
    protected Fragment getCurrentFragment(String targetTag) {
        return getSupportFragmentManager().findFragmentByTag(targetTag);
    }

    protected void addFragment(BaseFragment baseFragment) {
        if (baseFragment != null) {
            // tag names the fragment showing: set here, in showFragment and when state is restored.
            tag = baseFragment.getClass().getSimpleName();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            List<Fragment> listFragments = fragmentManager.getFragments();

            // Every fragment already in the manager is hidden first, so only the new one is
            // visible once the transaction commits.
            if (listFragments != null && listFragments.size() > 0) {
                for (int i = 0; i < listFragments.size(); i++) {
                    fragmentTransaction.hide(listFragments.get(i));
                }
            }

            // The class simple name is used both as the fragment tag and as the back stack name,
            // which is what showFragment and onCreate later look up.
            fragmentTransaction.add(getFragmentContentId(), baseFragment, baseFragment.getClass().getSimpleName()).show(baseFragment)
                    .addToBackStack(baseFragment.getClass().getSimpleName()).commitAllowingStateLoss();

        }
    }

    /**
     * Pops only while more than one entry remains; for example with a single fragment added, the
     * count is 1 and the activity finishes instead of leaving an empty container.
     */
    protected void removeFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    protected void showFragment(BaseFragment baseFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        String targetTag = baseFragment.getClass().getSimpleName();
        Fragment targetFragment = fragmentManager.findFragmentByTag(targetTag);

        // With no fragment of that name present, the call falls through to addFragment; otherwise
        // the existing fragment is shown and the passed instance is not used.
        if (targetFragment == null) {
            addFragment(baseFragment);
        }else{
            tag = targetTag;
            List<Fragment> listFragments = fragmentManager.getFragments();
            if (listFragments != null && listFragments.size() > 0) {
                for (int i = 0; i < listFragments.size(); i++) {
                    // Matches on each fragment's class simple name rather than its tag, so any
                    // fragment of the target class is shown and all others are hidden.
                    String tagName = listFragments.get(i).getClass().getSimpleName();

                    if (tagName.equals(targetTag)) {
                        fragmentTransaction.show(listFragments.get(i));
                    }else{
                        fragmentTransaction.hide(listFragments.get(i));
                    }
                }

                // A plain commit, unlike addFragment, throws IllegalStateException if called after
                // the state has been saved.
                fragmentTransaction.commit();
            }

        }
    }

    /**
     * position must be a valid index into the array given to setFragments; without that array only
     * a log line is written.
     */
    protected void showTargetFragment(int position){
        if (fragments == null) {
            UIHelper.HxLog("需调用setFragments方法");
        }else{
            Class fragmentClass = fragments[position];
            try {
                // A fresh instance is built each call through the no-argument constructor; any
                // failure, such as a class without one, is printed and nothing is shown.
                BaseFragment baseFragment = (BaseFragment) fragmentClass.newInstance();
                showFragment(baseFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /* Fragment setting end*/

    public abstract void initView();

    public abstract void addEvent();

    public abstract void initData();

    /**
     * initHeader for int
     *
     * @param activity
     * @param title
     */
    public void initHeader(Activity activity, int title) {
        // The back button in the header finishes the activity.
        activity.findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 0 means no title resource, so the current title text is left unchanged.
        if (title != 0) {
            ((MyTextView) findViewById(R.id.title)).setText(title);
        }
    }

    /**
     * initHeader for String
     *
     * @param activity
     * @param title
     */
    public void initHeader(Activity activity, String title) {
        activity.findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((MyTextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * initHeader
     *
     * @param activity
     * @param title
     */
    protected void initHeader(Activity activity, String title, int rightStr, View.OnClickListener rightListener) {
        activity.findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 右批文字
        Button btnRight = (Button) findViewById(R.id.btnRight);
        // rightStr is a string resource id; 0 hides the right button, and a listener is set only
        // when one is given.
        if (rightStr != 0) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightStr);
            if (rightListener != null) {
                btnRight.setOnClickListener(rightListener);
            }
        } else {
            btnRight.setVisibility(View.GONE);
        }

        if (title != null) {
            ((MyTextView) findViewById(R.id.title)).setText(title);
        }
    }

    /**
     * 设置头部信息
     *
     * @param title       int 头部中间标题 0-不显示
     * @param backRes     int 头部左侧按钮响应 0-无按钮
     * @param rightRes    int 右批元素 0-不显示
     * @param rightListener 按钮响应　null没有响应
     */
    protected void initHeader(int title, int bgcolor, int backRes, int rightRes, View.OnClickListener rightListener) {
        // bgcolor goes to setBackgroundColor, so it is a color value, not a resource id; 0 keeps
        // the layout's background.
        if (bgcolor != 0) {
            findViewById(R.id.rl_top).setBackgroundColor(bgcolor);
        }
        ImageButton bnBack = (ImageButton) findViewById(R.id.ivbtn_back);
        // 0 keeps the image already in the layout; the click still finishes the activity.
        if (backRes != 0) {
            bnBack.setImageResource(backRes);
        }

        // 右批图像
        Button btnRight = (Button) findViewById(R.id.btnRight);
        if (rightRes != 0) {
            btnRight.setVisibility(View.VISIBLE);
            // rightRes is a drawable resource id, drawn at the right end of the button.
            Drawable drawableRight = getResources().getDrawable(rightRes);
            btnRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            if (rightListener != null) {
                btnRight.setOnClickListener(rightListener);
            }
        } else {
            btnRight.setVisibility(View.GONE);
        }

        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (title != 0) {
            ((MyTextView) findViewById(R.id.title)).setText(title);
        }
    }

    private void cancelRequest() {
        // Cancels every request registered with this activity as its context.
        ApiHttpClient.getInstance().cancelAll(this);
    }

    /**
     * Built on the first showProgress call and reused after that.
     */
    private MyProgressDialog myProgressDialog;

    protected void showProgress() {
        if (myProgressDialog == null)
            myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.show();
    }

    protected void showProgress(String msg) {
        if (myProgressDialog == null)
            myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.showWithTitle(msg);
    }

    protected void dismissProgress() {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    /**
     * Inner task that keeps the given context, object and key; its background work returns null.
     */
    public class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> mContext;
        private final Serializable seri;
        private final String key;

        public SaveCacheTask(Context context, Serializable seri, String key) {
            // The context is held through a WeakReference so the task alone does not keep it from
            // being collected.
            mContext = new WeakReference<Context>(context);
            this.seri = seri;
            this.key = key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // ajax
    private OnRequestListener requestListener;

    protected TextHttpResponseHandler mReqeustHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // onCompleted fires before parsing on both success and failure, so callers can end
            // their loading state whatever the result.
            if (requestListener != null) {
                requestListener.onCompleted();
            }

            try {
                Map<String, Object> result = JsonUtils.string2map(responseString);
                if (result != null && result.size() > 0) {
                    // Only an errorCode that reads "0" reaches onSuccess; for example errorCode
                    // "1" with errorStr "busy" shows a "busy" toast and onSuccess is not called. A
                    // null or empty map does nothing beyond onCompleted.
                    if (StringUtils.toString(result.get("errorCode")).equals("0")) {
                        if (requestListener != null) {
                            requestListener.onSuccess(result);
                        }
                    } else {
                        ToastUtil.show(StringUtils.toString(result.get("errorStr")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("请求失败，请重新尝试！");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (requestListener != null) {
                requestListener.onCompleted();
            }
            UIHelper.HxLog(responseString);
            ToastUtil.show("请求失败，请重新尝试！");
        }
    };

    /**
     * 直接请求
     *
     * @param parmas           请求参数
     * @param onRequestListener 回调
     * @param bool             是否显示transdlg
     * @param type             0-POST 1-GET
     */
    protected void requestData(Map<String, Object> parmas, OnRequestListener onRequestListener, boolean bool, int type) {
        // The dialog is shown here when bool is true and is not dismissed in this method or by the
        // handler.
        requestListener = onRequestListener;

        if (bool) {
            showProgress();
        }

        // Any type other than the two constants sends no request.
        switch (type) {
            case Constant.HTTPPOST:
                ApiHttpClient.getInstance().post(this, parmas, mReqeustHandler);
                break;

            case Constant.HTTPGET:
                ApiHttpClient.getInstance().get(this, parmas, mReqeustHandler);
                break;

            default:
                break;
        }

    }

    // refresh
    private OnRefreshRequestListener refreshRequestListener;

    /**
     * Same flow as mReqeustHandler, but it reports to the refresh listener through
     * onRefreshCompleted.
     */
    protected TextHttpResponseHandler mRefreshHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (refreshRequestListener != null) {
                refreshRequestListener.onRefreshCompleted();
            }

            try {
                Map<String, Object> result = JsonUtils.string2map(responseString);
                if (result != null && result.size() > 0) {
                    if (StringUtils.toString(result.get("errorCode")).equals("0")) {
                        if (refreshRequestListener != null) {
                            refreshRequestListener.onSuccess(result);
                        }
                    } else {
                        ToastUtil.show(StringUtils.toString(result.get("errorStr")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("请求失败，请重新尝试！");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (refreshRequestListener != null) {
                refreshRequestListener.onRefreshCompleted();
            }
            UIHelper.HxLog(responseString);
            ToastUtil.show("请求失败，请重新尝试！");
        }
    };

    /**
     * Always sends a GET, and replaces the stored refresh listener the same way requestData
     * replaces its listener.
     */
    protected void requestDataWithRefresh(Map<String, Object> parmas, boolean bool, OnRefreshRequestListener onRefreshRequestListener) {
        refreshRequestListener = onRefreshRequestListener;

        if (bool) {
            showProgress();
        }

        ApiHttpClient.getInstance().get(this, parmas, mRefreshHandler);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity is torn down, so their handlers do
        // not fire after this point.
        cancelRequest();
        dismissProgress();
        super.onDestroy();
    }
}
