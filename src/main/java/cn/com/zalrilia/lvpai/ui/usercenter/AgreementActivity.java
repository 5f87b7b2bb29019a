/*
 * Shows a declaration page from the app server in a pull-to-refresh WebView. onCreate sets up the
 * header, the back button, the refresh listener and the WebView settings, then shows progress and
 * loads the page. The WebView callbacks feed onUrlLoading and onUrlFinished, which toggle the
 * progress indicator and keep mCurrentUrl pointing at the page last navigated to or finished. A
 * pull-to-refresh therefore reloads that current page rather than the starting address.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshWebView;

/**
 * 用户使用说明页面
 * 
 */
public class AgreementActivity extends BaseActivity {
    private Context		   context;
    private PullToRefreshWebView mWebView;
    /**
     * Starting address only; it is overwritten with each URL the WebView navigates to or finishes,
     * and initData always loads whatever it holds.
     */
    private String mCurrentUrl = Constant.APPURL + "?r=system/declaration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ActivityManager.getInstance().addActivity(this);
        initHeader(this, R.string.agreement_activity);
        context = this;
        initView();
        // The progress shown here is dismissed in onUrlFinished once onPageFinished reports the
        // first load.
        showProgress();
        initData();
    }

    private void initData() {
        mWebView.getRefreshableView().loadUrl(StringUtils.getUrl(mCurrentUrl));
    }

    private void initView() {
        mWebView = (PullToRefreshWebView) findViewById(R.id.agreement_mWebView);
        // Back steps through the WebView's own history first and closes the screen only when there
        // is no earlier page.
        ivbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.getRefreshableView().canGoBack()) {
                    mWebView.getRefreshableView().goBack();
                } else {
                    finish();
                }
            }
        });
        mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is closed at once rather than after the reload, and initData
                // then reloads mCurrentUrl.
                mWebView.onRefreshComplete();
                initData();
            }
        });
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getRefreshableView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With caching off, every load and refresh fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so the version check guards it; it hides
        // the on-screen zoom buttons while built-in pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDisplayZoomControls(false);
        }
        mWebView.getRefreshableView().setWebViewClient(new MyWebViewClient());
        mWebView.getRefreshableView().setWebChromeClient(new MyWebChromeClient());

    }

    protected void onWebTitle(WebView view, String title) {
        if (context != null) {
            if (mWebView != null) {
            }
        }
    }

    protected void onUrlLoading(WebView view, String url) {
        showProgress();
    }

    protected void onUrlFinished(WebView view, String url) {
        mCurrentUrl = url;
        dismissProgress();
    }

    private class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            onUrlLoading(view, url);
            // The base WebViewClient does not override loading, so returning its result lets the
            // WebView load the link itself; the URL is recorded here as well as in onUrlFinished.
            boolean b = super.shouldOverrideUrlLoading(view, url);
            mCurrentUrl = url;
            return b;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onUrlFinished(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            onWebTitle(view, title);
        }
    }
}
