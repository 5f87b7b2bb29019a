/*
 * Shows the app version and a set of links whose labels and targets come from the
 * "system/aboutList" request. initView binds the views and writes the version text, addEvent
 * routes every clickable row to this activity's onClick, and initData fills in the links. For each
 * server section found, the label becomes the view's text and targetValue is stored as the view's
 * tag; an empty targetValue hides the entry. onClick reads those tags back to open a web page, the
 * system browser, the dialer or an update check. It also opens the suggestion screen.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.AppInformation;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.util.UpdateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于页面
 */
public class AboutActivity extends AppBaseActivity implements View.OnClickListener {

	private Context context;
	/**
	 * 意见建议
	 */
	private TextView tv_suggest;
	/**
	 * 拍摄指南
	 */
	private TextView tv_guide;
	/**
	 * 简介
	 */
	private TextView tv_intro;
	/**
	 * 新浪微博
	 */
	private TextView tv_sina;
	/**
	 * 客服热线
	 */
	private TextView tv_phone;
	/**
	 * 推荐app market
	 */
	private TextView tv_apps;
	/**
	 * 服务条款
	 */
	private TextView tv_rules;
	private TextView tv_version;
	/**
	 * The whole version row is the click target, not tv_version itself.
	 */
	private LinearLayout ll_version;

	@Override
	public void initView() {
		setContentView(R.layout.activity_about);
		context = this;
		initHeader(this, R.string.tv_title_about);
		tv_suggest = (TextView) findViewById(R.id.tv_suggest);
		tv_guide = (TextView) findViewById(R.id.tv_guide);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_apps = (TextView) findViewById(R.id.tv_apps);
		tv_rules = (TextView) findViewById(R.id.tv_rules);
		tv_version = (TextView) findViewById(R.id.tv_versionname);
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		// Version comes from AppInformation and is fixed at startup.
		tv_version.setText("版本号：" + AppInformation.getVersion(this));
	}

	@Override
	public void addEvent() {
		// Every listener is this activity, so onClick must switch on the view id.
		ll_version.setOnClickListener(this);
		tv_suggest.setOnClickListener(this);
		tv_guide.setOnClickListener(this);
		tv_intro.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_apps.setOnClickListener(this);
		tv_rules.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "system/aboutList");

		requestData(params, new OnRequestListener() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				// "results" is expected to map section names to maps holding targetLabel and
				// targetValue.
				Map<String, Object> dataMap = (Map<String, Object>) result.get("results");
				// With no data, every entry keeps its layout default text and visibility.
				if (dataMap == null || dataMap.size() <= 0) {
					return;
				}

				// Each section follows the same pattern; a missing or empty section leaves its
				// view untouched.
				if (dataMap.containsKey("direction")) {
					Map<String, Object> direction = (Map<String, Object>) dataMap.get("direction");
					if (direction != null && direction.size() > 0) {
						tv_guide.setText(StringUtils.toString(direction.get("targetLabel")));
						String targetValue = StringUtils.toString(direction.get("targetValue"));
						// The tag is the value onClick will use; a section with a label but
						// targetValue "" shows no guide entry at all.
						if (!StringUtils.isEmpty(targetValue)) {
							tv_guide.setTag(targetValue);
							tv_guide.setVisibility(View.VISIBLE);
						} else {
							tv_guide.setVisibility(View.GONE);
						}
					}

				}
				if (dataMap.containsKey("introduce")) {
					Map<String, Object> introduce = (Map<String, Object>) dataMap.get("introduce");
					if (introduce != null && introduce.size() > 0) {
						tv_intro.setText(StringUtils.toString(introduce.get("targetLabel")));
						String targetValue = StringUtils.toString(introduce.get("targetValue"));
						if (!StringUtils.isEmpty(targetValue)) {
							tv_intro.setTag(targetValue);
							// For intro, sina, telephone and statement, the enclosing row is shown
							// or hidden; guide and appMarket toggle the TextView itself.
							LinearLayout ll_intro = (LinearLayout) findViewById(R.id.ll_intro);
							ll_intro.setVisibility(View.VISIBLE);
						} else {
							LinearLayout ll_intro = (LinearLayout) findViewById(R.id.ll_intro);
							ll_intro.setVisibility(View.GONE);
						}
					}
				}

				if (dataMap.containsKey("sina")) {
					Map<String, Object> sina = (Map<String, Object>) dataMap.get("sina");
					if (sina != null && sina.size() > 0) {
						tv_sina.setText(StringUtils.toString(sina.get("targetLabel")));
						String targetValue = StringUtils.toString(sina.get("targetValue"));
						if (!StringUtils.isEmpty(targetValue)) {
							tv_sina.setTag(targetValue);
							LinearLayout ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
							ll_sina.setVisibility(View.VISIBLE);
						} else {
							LinearLayout ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
							ll_sina.setVisibility(View.GONE);
						}
					}
				}
				if (dataMap.containsKey("telephone")) {
					Map<String, Object> telephone = (Map<String, Object>) dataMap.get("telephone");
					if (telephone != null && telephone.size() > 0) {
						tv_phone.setText(StringUtils.toString(telephone.get("targetLabel")));
						String targetValue = StringUtils.toString(telephone.get("targetValue"));
						if (!StringUtils.isEmpty(targetValue)) {
							tv_phone.setTag(targetValue);
							LinearLayout ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
							ll_phone.setVisibility(View.VISIBLE);
						} else {
							LinearLayout ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
							ll_phone.setVisibility(View.GONE);
						}
					}
				}

				if (dataMap.containsKey("statement")) {
					// The server key "statement" feeds the terms-of-service view tv_rules.
					Map<String, Object> rules = (Map<String, Object>) dataMap.get("statement");
					if (rules != null && rules.size() > 0) {
						tv_rules.setText(StringUtils.toString(rules.get("targetLabel")));
						String targetValue = StringUtils.toString(rules.get("targetValue"));
						if (!StringUtils.isEmpty(targetValue)) {
							tv_rules.setTag(targetValue);
							LinearLayout ll_rules = (LinearLayout) findViewById(R.id.ll_rules);
							ll_rules.setVisibility(View.VISIBLE);
						} else {
							LinearLayout ll_rules = (LinearLayout) findViewById(R.id.ll_rules);
							ll_rules.setVisibility(View.GONE);
						}
					}
				}

				if (dataMap.containsKey("appMarket")) {
					Map<String, Object> appMarket = (Map<String, Object>) dataMap.get("appMarket");
					if (appMarket != null && appMarket.size() > 0) {
						tv_apps.setText(StringUtils.toString(appMarket.get("targetLabel")));
						String targetValue = StringUtils.toString(appMarket.get("targetValue"));
						if (!StringUtils.isEmpty(targetValue)) {
							tv_apps.setTag(targetValue);
							tv_apps.setVisibility(View.VISIBLE);
						} else {
							tv_apps.setVisibility(View.GONE);
						}
					}
				}

			}

			@Override
			public void onFail(Map<String, Object> result) {

			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}
		}, true, 1);

	}

	@Override
	public void onClick(View v) {
		// One bundle serves whichever case runs; only the web-view cases fill it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tv_suggest:
			UIHelper.startActivity(context, SuggestActivity.class);
			break;
		case R.id.tv_guide:
			// The stored tag and the visible label go to WebViewActivity as targetValue and title.
			bundle.putString("targetValue", StringUtils.toString(tv_guide.getTag()));
			bundle.putString("title", tv_guide.getText().toString());
			UIHelper.startActivity(context, WebViewActivity.class, "guide", bundle);
			break;
		case R.id.tv_intro:
			bundle.putString("targetValue", StringUtils.toString(tv_intro.getTag()));
			bundle.putString("title", tv_intro.getText().toString());
			UIHelper.startActivity(context, WebViewActivity.class, "intro", bundle);
			break;
		case R.id.tv_sina:
			// The Weibo entry opens its tag value in the system browser, not in WebViewActivity.
			UIHelper.startSystemWebUrl(context, StringUtils.toString(tv_sina.getTag()));
			break;
		case R.id.tv_phone:
			// This dials the targetValue stored in the tag, not the visible targetLabel.
			UIHelper.callPhoneStartActivity(context, StringUtils.toString(tv_phone.getTag()));
			break;
		case R.id.tv_apps:
			bundle.putString("targetValue", StringUtils.toString(tv_apps.getTag()));
			bundle.putString("title", tv_apps.getText().toString());
			UIHelper.startActivity(context, WebViewActivity.class, "apps", bundle);
			break;
		case R.id.tv_rules:
			bundle.putString("targetValue", StringUtils.toString(tv_rules.getTag()));
			bundle.putString("title", tv_rules.getText().toString());
			UIHelper.startActivity(context, WebViewActivity.class, "rules", bundle);
			break;
		case R.id.ll_version:
			// A new UpdateManager is created on each tap of the version row.
			UpdateManager updateManager = new UpdateManager(AboutActivity.this, AboutActivity.this, true);
			// 检查软件更新
			updateManager.checkUpdate();

			break;
		default:
			break;
		}

	}
}
