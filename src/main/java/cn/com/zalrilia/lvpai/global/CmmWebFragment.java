/*
 * A Fragment whose whole view is a WebView built in code. newInstance stores url and content as
 * arguments. initView loads the url when it is non-empty, otherwise it renders content as HTML.
 */
package cn.com.zalrilia.lvpai.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.util.StringUtils;

/**
 * 显示网页的Fragment：url不为空时加载url，否则显示服务器返回的html内容
 */
public class CmmWebFragment extends BaseFragment {

	/**
	 * Either argument may be null. The url wins when both are given.
	 */
	public static CmmWebFragment newInstance(String url, String content) {
		CmmWebFragment fragment = new CmmWebFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("content", content);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		WebView webView = new WebView(mActivity);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		Bundle args = getArguments();
		String url = args != null ? args.getString("url") : null;
		if (!StringUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			String content = args != null ? args.getString("content") : null;
			// Missing content becomes an empty page. The null base URL means relative links in the
			// HTML have nothing to resolve against.
			webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
		}
		return webView;
	}
}
