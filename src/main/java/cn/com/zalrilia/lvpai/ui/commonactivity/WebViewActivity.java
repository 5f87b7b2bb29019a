package cn.com.zalrilia.lvpai.ui.commonactivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

/**
 * 网页页面（攻略、指南、介绍、应用、规则、我的二维码、H5广告）：extras title、targetValue（网址或html内容）
 */
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ActivityManager.getInstance().addActivity(this);
		final String title = getIntent().getStringExtra("title");
		initHeader(this, title);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for the HTML branch too, where showProgress was never called.
				dismissProgress();
			}
		});
		// 没有传标题时显示网页标题
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String webTitle) {
				super.onReceivedTitle(view, webTitle);
				if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(webTitle)) {
					tvTitle.setText(webTitle);
				}
			}
		});
		ivbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		String targetValue = StringUtils.toString(getIntent().getStringExtra("targetValue"));
		if (URLUtil.isNetworkUrl(targetValue) || targetValue.startsWith("www.")) {
			showProgress();
			mWebView.loadUrl(StringUtils.getUrl(targetValue));
		} else {
			mWebView.loadDataWithBaseURL(null, targetValue, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().finishActivity(this);
		super.onDestroy();
	}
}
