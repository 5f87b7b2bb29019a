/*
 * Shows one news item. initView picks the item id from the intent extras, where a non-empty
 * "adValue" overrides "id", and binds the views; initData then sends the "news/detail" request for
 * that id, so initData depends on initView having run first. On success, the title, time and
 * category fields fill the three text views. The "genre" field decides how the body reaches the
 * WebView: inline HTML from "contentLocal" or a page loaded from "contentUrl". The progress
 * indicator is dismissed in the completion callback.
 */
package cn.com.zalrilia.lvpai.ui.information;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class InformationDetailActivity extends AppBaseActivity {
	private WebView contentWebView;
	private TextView titleText,timeText,sourceText;
	private LinearLayout layout;
	private String id;
	private String adType;
	@Override
	public void initView() {
		setContentView(R.layout.information_detail_activity);
		adType = getIntent().getStringExtra("adType");
		String adValue = getIntent().getStringExtra("adValue");
		id=getIntent().getStringExtra("id");
		// Either extra can name the item, but a non-empty adValue wins over id.
		if(!StringUtils.isEmpty(adValue)){
			id = adValue;
		}
		initHeader(this, R.string.title_message_detail);
		layout=(LinearLayout) findViewById(R.id.top);
		
		titleText=(TextView) findViewById(R.id.title_name);
		timeText=(TextView) findViewById(R.id.time_text);
		sourceText=(TextView) findViewById(R.id.source_text);
		contentWebView=(WebView) findViewById(R.id.webView);
	}

	@Override
	public void addEvent() {

	}

	@Override
	public void initData() {
		Map<String, Object> map=new HashMap<>();
		map.put("r", "news/detail");
		// With no id, the request carries only the route key.
		if(!StringUtils.isEmpty(id)){
			map.put("id", id);
		}
		requestData(map, new OnRequestListener() {
			
			@Override
			public void onSuccess(Map<String, Object> result) {
				@SuppressWarnings("unchecked")
				Map<String, Object> dataMap=(Map<String, Object>) result.get("results");
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing on a null value.
				titleText.setText(dataMap.get("title")+"");
				timeText.setText(dataMap.get("createTime")+"");
				sourceText.setText(dataMap.get("category")+"");
				
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8"); 
				contentWebView.getSettings().setJavaScriptEnabled(true);
				// setDisplayZoomControls exists only from API 11, so the controls are hidden only
				// on those versions.
				if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
					contentWebView.getSettings().setDisplayZoomControls(false);
				}
				WebSettings webSettings = contentWebView.getSettings();   
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
				
				// Setting a WebViewClient keeps link navigation inside this WebView rather than
				// handing it to a browser; both callbacks only defer to the default behaviour.
				contentWebView.setWebViewClient(new WebViewClient(){

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
					
					
				});
				
				// Genre 1 renders inline HTML with a null base URL and shows the header row; genre
				// 2 hides the header and loads the remote page; any other value leaves the WebView
				// empty.
				if(Integer.parseInt("" + dataMap.get("genre"))==1){
					layout.setVisibility(View.VISIBLE);
					contentWebView.loadDataWithBaseURL(null, ""+dataMap.get("contentLocal"), "text/html", "utf-8",null);
				}else if (Integer.parseInt("" + dataMap.get("genre"))==2) {
					layout.setVisibility(View.GONE);
					contentWebView.loadUrl(""+dataMap.get("contentUrl"));
				}
			}
			
			@Override
			public void onFail(Map<String, Object> result) {
				
			}
			
			@Override
			public void onCompleted() {
				dismissProgress();
			}
		}
		, true, 1);
	}

}
