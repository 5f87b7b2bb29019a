/*
 * Shows an album's photos in a pull-to-refresh grid, lets the user mark photos through
 * PhotoSelectAdapter, and posts the chosen photo ids back to the server. onCreate reads the order
 * id, album id and a serialized map from the launching Intent, wires the views in initView, then
 * loads page one through initData. Each request runs in an AsyncTask, and its onPostExecute
 * updates the progress dialog, title, adapter and page counter on the UI thread. The confirm
 * button builds the comma-separated ids field, which the submit task then reads in the background,
 * and the activity finishes once the server reports success.
 */
package cn.com.zalrilia.lvpai.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PhotoSelectAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选照片
 *
 */
public class PhotoSelectActivity extends BaseActivity {
    private PullToRefreshGridView gridView;
    private Button btn_ok;
    private PhotoSelectAdapter adapter;
    private Context context;

    /**
     * Holds the list-loading task; each initData call replaces it with a new one.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Holds the task that submits the selected ids; a new one is created on each confirm click
     * that finds rows.
     */
    private AsyncTask<String, String, Map<String, Object>> taskUpdate;
    private String orderid;
    public Map<String, Object> data;
    /**
     * Sent as the "size" parameter of every list request.
     */
    private final int SIZE = 9999;
    private MyTextView tvTitle;
    private String ablumid;

    /**
     * Set to the "extraInfo" map of the last successful list response; its "photoAlbum" entry
     * supplies the title counts.
     */
    public Map<String, Object> frameMap;
    /**
     * Both counts come from the last successful response and are handed to the adapter with each
     * new list.
     */
    private int selectedCount;
    private int photosCount;
    /**
     * Last page loaded successfully; it starts at 0, becomes 1 after a full reload and becomes p
     * after an append.
     */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_select);
        context = this;
        initHeader(this, R.string.title_select_photo);
        ActivityManager.getInstance().addActivity(this);
        orderid = getIntent().getStringExtra("orderid");
        // The album id is sent as "photoalbumid" when listing and as "id" when submitting.
        ablumid = getIntent().getStringExtra("ablumid");
        Definedtypes object = (Definedtypes) getIntent().getSerializableExtra("data");
        data = object.getMap();
        if (data == null) {
            finish();
        }
        initView();
        initData(false);
    }

    private void initView() {
        tvTitle = (MyTextView) findViewById(R.id.title);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's own counter rejects an empty submission before any row is scanned.
                if (adapter.getSelectedCount() == 0) {
                    ToastUtil.show(context,"请选择相片");
                } else {
                    List<Map<String, Object>> mdatas = adapter.getList();
                    if (mdatas != null && mdatas.size() > 0) {
                        ids = "";
                        // Each row whose "isSelect" is 1 adds its id, plus a comma unless it is
                        // the last row; for rows a, b, c with only a and b selected this gives
                        // "a,b,".
                        for (int i = 0; i < mdatas.size(); i++) {
                            Map<String, Object> item = mdatas.get(i);
                            if (item.containsKey("isSelect")) {
                                int isEpic = StringUtils.toInt(item.get("isSelect"));
                                if (isEpic == 1) {
                                    ids += item.get("id");
                                    if (i < mdatas.size() - 1) {
                                        ids += ",";
                                    }
                                }
                            }
                        }
                        // Strips one trailing comma, so "a,b," becomes "a,b"; when the last row is
                        // selected no comma was added and nothing changes.
                        if (!StringUtils.isEmpty(ids) && ids.contains(",") && ids.lastIndexOf(",") == ids.length() - 1) {
                            ids = ids.substring(0, ids.length() - 1);
                        }

                        
                      //提交照片到订单
                    	taskUpdate = new AsyncTask<String, String, Map<String, Object>>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								showProgress();
							}
							@Override
							protected Map<String, Object> doInBackground(String... params) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("r", "orderFactoryGoods/update");
								map.put("photoIDs", ids);
								map.put("id", ablumid);
								Map<String, Object> m;
								try {
									m = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,
											null);
								} catch (Exception e) {
									m = ErrorToastUtils.errorString2map(e.getMessage());
								}
								return m;
							}
							@Override
							protected void onPostExecute(Map<String, Object> result) {
								super.onPostExecute(result);
								dismissProgress();
								// Concatenating with "" lets a numeric 0 or the string "0" both
								// count as success, while a missing code becomes "null" and fails.
								if ("0".equals(result.get("errorCode") + "")) {
									finish();
								} else {
									showToast(result.get("errorStr") + "");
								}
							}
						};
						taskUpdate.execute("");
                    }
                }
            }
        });
        gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
        adapter = new PhotoSelectAdapter(this, tvTitle);
        gridView.setAdapter(adapter);
        // Only pulling from the start is enabled, so refreshes normally arrive with the header
        // shown.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                // A header pull reloads from page one; any other refresh asks initData to append
                // the next page.
                if (refreshView.isHeaderShown()) {
                    initData(false);
                } else {
                    initData(true);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The current time, formatted with the given DateUtils flags, is appended to the
                // last-updated label below.
                String label = DateUtils.formatDateTime(PhotoSelectActivity.this, System.currentTimeMillis(),
                        131584);
                // At the top of the grid the indicator shows refresh wording; further down it
                // shows loading wording.
                if (firstVisibleItem == 0) {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    gridView.getLoadingLayoutProxy()
                            .setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime) + label);
                } else {
                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });

    }

    private void initData(final boolean more) {
        // A full reload always requests page 1; with page at 2, an append requests p = 3.
        final int p = more ? page + 1 : 1;
        task = new AsyncTask<String, String, Map<String, Object>>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photo/list");
				map.put("orderdetailid", orderid);
				// Appending "" turns a null album id into the text "null" instead of a null value.
				map.put("photoalbumid", ablumid + "");
				map.put("page", p);
				map.put("size", SIZE);
				map.put("isepic", 1);
				Map<String, Object> m;
				try {
					m = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map,
							null);
				} catch (Exception e) {
					m = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return m;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				 dismissProgress();
                 // On success the title, adapter and page counter are updated; on failure only the
                 // error text is shown and page keeps its old value.
                 if ("0".equals(result.get("errorCode") + "")) {
                     frameMap = (Map<String, Object>) result.get("extraInfo");
                     Map<String, Object> ablumMap = (Map<String, Object>) frameMap.get("photoAlbum");

                     String title = "选择相片";
                     selectedCount = StringUtils.toInt(ablumMap.get("selectedCount"));
                     photosCount = StringUtils.toInt(ablumMap.get("photosCount"));
                     // The local selected count is shown as the server sent it, with no
                     // conversion.
                     String slectedCountLocal = ablumMap.get("selectedCountLocal") + "";
                     SpannableString titleSs = new SpannableString(title + slectedCountLocal);

                     ForegroundColorSpan titleSpan = new ForegroundColorSpan(Color.RED);
                     // The span starts at the title's length of 4 and runs to the end, so a suffix
                     // such as "12" covers characters 4 to 6 and only it turns red.
                     titleSs.setSpan(titleSpan, title.length(), (title + slectedCountLocal).length(),
                             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                     tvTitle.setText(titleSs);

                     List<Map<String, Object>> list1 = (List<Map<String, Object>>) result.get("results");
                     // An append adds rows after the current ones; otherwise the adapter's list is
                     // replaced.
                     if (more) {
                         adapter.addData(list1, photosCount, selectedCount);
                         page = p;
                     } else {
                         adapter.setData(list1, photosCount, selectedCount);
                         page = 1;
                     }
                 } else {
                     showToast(result.get("errorStr") + "");
                 }
                 // Called after both outcomes so the pull indicator always returns to idle.
                 gridView.onRefreshComplete();
			}
		};
		task.execute("");
    }

    /**
     * Written by the confirm handler on the UI thread and read by the submit task's background
     * work.
     */
    String ids = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // When the screen started with this request code returns RESULT_OK, the list is reloaded
        // from page one.
        case PHOTOFRAME:
            if (resultCode == RESULT_OK) {
                // 刷新列表
                initData(false);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Request code matched in onActivityResult.
     */
    public final int PHOTOFRAME = 1;
}
