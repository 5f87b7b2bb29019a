/*
 * Shows a paged news list with category tabs and pull-to-refresh at both ends. Every request is
 * built in one shared parameter map, so a category chosen on a tab stays in effect for later
 * pulls, while loadData overwrites the page and size on each call. Pulling down or switching tab
 * requests page 1 and replaces the adapter data; pulling up requests the page after the last
 * loaded one and appends to it. The page counter advances only when a response succeeds. The
 * scroll listener rewrites the pull labels to match whether the list is at its top.
 */
package cn.com.zalrilia.lvpai.ui.information;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.InformationAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationListActivity extends AppBaseActivity implements RadioGroup.OnCheckedChangeListener{
	private PullToRefreshListView listView;
	private InformationAdapter adapter;
	private String adType;
	/**
	 * Shared by every loadData call; only onCheckedChanged adds or removes the category key.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * The last page successfully shown; it starts at 0 and becomes 1 after the first successful
	 * refresh.
	 */
	int page;
	private TextView tvnolist;
	private final int SIZE = 20;
	private String adValue;
	@Override
	public void initView() {
		setContentView(R.layout.information_list_activity);
		adType=getIntent().getStringExtra("adType");
		adValue=getIntent().getStringExtra("adValue");
		initHeader(this, R.string.title_message);
		RadioGroup group=(RadioGroup) findViewById(R.id.group);
		 RadioButton radioAll=(RadioButton) findViewById(R.id.all);
			radioAll.setTypeface(MyApplication.getInstanceTypeface());
			
		 RadioButton radioInduty=(RadioButton) findViewById(R.id.industry);
				radioInduty.setTypeface(MyApplication.getInstanceTypeface());

		 RadioButton radioProduct=(RadioButton) findViewById(R.id.product);
				radioProduct.setTypeface(MyApplication.getInstanceTypeface());
				
		 RadioButton radioNews=(RadioButton) findViewById(R.id.news);
				radioNews.setTypeface(MyApplication.getInstanceTypeface());
				
		 RadioButton radioCompany=(RadioButton) findViewById(R.id.company);
				radioCompany.setTypeface(MyApplication.getInstanceTypeface());
				
				
		// The tab is checked before the listener is attached, so this initial selection does not
		// fire onCheckedChanged and start a second load alongside initData.
		group.check(radioAll.getId());
		group.setOnCheckedChangeListener(this);
		
		tvnolist = (TextView) findViewById(R.id.nolist);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new InformationAdapter(this);
		listView.setAdapter(adapter);
		// BOTH enables the header and footer pulls, which onRefresh tells apart with
		// isHeaderShown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	
	@Override
	public void addEvent() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulls skip the progress dialog because the pull indicator is already showing.
				if (refreshView.isHeaderShown()) {
					// 下拉
					loadData(false, false);
				} else {
					// 上拉
					loadData(true, false);
				}
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The timestamp for the last-updated label is recomputed on every scroll callback.
				String label = DateUtils.formatDateTime(InformationListActivity.this,
						System.currentTimeMillis(),
						131584);
				// With the first row visible the labels use refresh wording; further down they use
				// load-more wording, and they are reset on each scroll event.
				if (firstVisibleItem == 0) {
					// 设置上次刷新的标签
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.refreshing));// 正在刷新...
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltorefresh));// 下拉刷新..
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.releasetorefersh));// 放开刷新
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastrefreshtime)
									+ label);// 最近更新
				} else {
					// 设置上次刷新的标签
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							getResources().getString(R.string.loading));// 正在加载
					listView.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.pulltoloading));// 上拉加载
					listView.getLoadingLayoutProxy().setReleaseLabel(
							getResources().getString(R.string.pulltoloading));// 上拉加载
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getResources().getString(R.string.lastloadingtime)
									+ label);// 最近加载

				}
			}
		});
	}

	@Override
	public void initData() {
		loadData(false, true);
	}

	private void loadData(final boolean more, boolean showProgress) {
		// Worked example: if page is 3, a load-more requests page 4, while a refresh always
		// requests page 1.
		int i;
		if (more) {
			i = page;
			i++;
		} else {
			i = 1;
		}
		map.put("r", "news/list");
		map.put("page", i);
		map.put("size", SIZE);
		// adValue is read once in initView, so the same targetParams value goes with every
		// request.
		if(!StringUtils.isEmpty(adValue)){
			map.put("targetParams", adValue);
		}
		// p is captured so the callback records the page it actually requested.
		final int p = i;
		requestDataWithRefresh(map , showProgress, new OnRefreshRequestListener() {
			
			@Override
			public void onSuccess(Map<String, Object> result) {
				List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("results");
				// The page is only advanced inside the success callback, so a load-more with no
				// successful response requests the same page again next time.
				if (more) {
					adapter.addData(list);
					page = p;
				}else{
					// A null or empty first page swaps the list for the no-list text; a later
					// non-empty refresh swaps them back.
					if (list == null || list.size() == 0) {
						tvnolist.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						tvnolist.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					adapter.setData(list);
					page = 1;
				}
			}
			
			@Override
			public void onRefreshCompleted() {
				// This clears both the progress dialog used by tab and initial loads and the pull
				// indicator used by pulls.
				dismissProgress();
				listView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab stores its category label as the filter value; the "all" tab removes the key so
		// that no category is sent.
		switch (checkedId) {
		case R.id.all:
			map.remove("category");
			break;
		case R.id.industry:
			map.put("category", "行业动态");
			break;
			
		case R.id.product:
			map.put("category", "产品研发");
			break;

			case R.id.news:
				map.put("category", "最新加盟");
				break;
				
			case R.id.company:
				map.put("category", "公司动态");
				break;

		default:
			break;
		}
		
		// Any tab change reloads from page 1 with the progress dialog.
		loadData(false, true);
	}

}
