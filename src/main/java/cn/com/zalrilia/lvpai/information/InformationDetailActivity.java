/*
 * Shows one news item named by the "id" intent extra. Without that extra the activity closes at
 * once. Otherwise an AsyncTask shows the progress dialog, requests "news/detail" for the id in the
 * background, and on the UI thread either fills in the title, time and category or shows errorStr
 * as a toast. The body is rendered as inline HTML or loaded from a URL, depending on "genre".
 */
package cn.com.zalrilia.lvpai.information;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class InformationDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton btnback;
	private LinearLayout layout;
	private TextView titleText;
	private TextView timeText;
	private TextView sourceText;
	private WebView contentWebView;

	private MyProgressDialog dg;

	private String id;

	private AsyncTask<String, String, Map<String, Object>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.information_detail_activity);

		dg = new MyProgressDialog(this);
		id = getIntent().getStringExtra("id");
		// Returning here skips initView and initData, so no request is sent.
		if (id == null) {
			finish();
			return;
		}
		initView();
		initData();
	}

	private void initView() {
		btnback = (ImageButton) findViewById(R.id.back);
		btnback.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.top);
		titleText = (TextView) findViewById(R.id.title_name);
		timeText = (TextView) findViewById(R.id.time_text);
		sourceText = (TextView) findViewById(R.id.source_text);
		contentWebView = (WebView) findViewById(R.id.webView);
	}

	private void initData() {

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> result;
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("r", "news/detail");
				data.put("id", id);
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, data, null);
				} catch (Exception e) {
					String error = e.getMessage();
					result = ErrorToastUtils.errorString2map(error);
				}
				return result;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// The code is compared as text, so an Integer 0 and a String "0" both count as
				// success.
				if ("0".equals("" + result.get("errorCode"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = (Map<String, Object>) result
							.get("results");
					titleText.setText("" + dataMap.get("title"));
					timeText.setText("" + dataMap.get("createTime"));
					sourceText.setText("" + dataMap.get("category"));
					// 设置编码
					contentWebView.getSettings().setDefaultTextEncodingName(
							"UTF-8");
					// 支持javascript
					contentWebView.getSettings().setJavaScriptEnabled(true);
					// setDisplayZoomControls exists only from API level 11; Build.VERSION.SDK
					// holds the level as a string.
					if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
						contentWebView.getSettings().setDisplayZoomControls(
								false);
					}
					WebSettings webSettings = contentWebView.getSettings();
					// SINGLE_COLUMN lays the content out to fit the screen width.
					webSettings
							.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

					// Both overrides only call super; setting a WebViewClient keeps links opening
					// inside this WebView instead of an outside browser.
					contentWebView.setWebViewClient(new WebViewClient() {
						// 网页开始
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

						// 网页结束
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
						}
					});
					// Genre 1 renders the HTML in contentLocal with no base URL and shows the
					// "top" layout. Genre 2 loads contentUrl and hides that layout. Any other
					// value loads nothing.
					if (Integer.parseInt("" + dataMap.get("genre")) == 1) {
						layout.setVisibility(View.VISIBLE);
						contentWebView.loadDataWithBaseURL(null,
								"" + dataMap.get("contentLocal"), "text/html",
								"utf-8", null);
					} else if (Integer.parseInt("" + dataMap.get("genre")) == 2) {
						layout.setVisibility(View.GONE);
						contentWebView.loadUrl("" + dataMap.get("contentUrl"));
					}

				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		// The "" argument is not read; doInBackground takes the id from the field.
		task.execute("");
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

}
