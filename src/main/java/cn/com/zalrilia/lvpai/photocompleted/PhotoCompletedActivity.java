/*
 * Shows the photo albums of one order detail, named by the "id" intent extra, in a pull-to-refresh
 * list, and lets the user accept or reject the result. initData loads pages of 20 through a
 * background task and fills the adapter. A pull from the top always reloads page 1. The accept and
 * reject buttons get their listeners only after a load succeeds. Accepting sends order action
 * "101" with no message, and rejecting requires a typed reason and sends "93". Either one, on
 * success, sets RESULT_OK and closes the activity. The setting button toggles a popup.
 */
package cn.com.zalrilia.lvpai.photocompleted;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase.Mode;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoCompletedActivity extends BaseActivity implements OnClickListener {

	private MyProgressDialog dg;
	private PhotoCompletedAdapter adapter;

	private Button btnSetting;
	private Button btnsure,btncannel;
	private PullToRefreshListView listView;

	private PopupWindow satisfactionPop;

	private String orderid;
	/**
	 * Holds the last started task, whether that is a list load or an order action.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	private final int SIZE = 20;
	/**
	 * The last page loaded successfully; a "more" load requests the page after it.
	 */
	int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_completed);
		MyApplication.getInstance().addActivity(this);

		dg = new MyProgressDialog(this);

		orderid = getIntent().getStringExtra("id");
		// Without an order id there is nothing to load or update, so the activity is closed.
		if (orderid == null) {
			finish();
		}

		initView();
		initData(false);

	}

	private void initView() {
		btnSetting = (Button) findViewById(R.id.setting);
		btnSetting.setTypeface(MyApplication.getInstanceTypeface());
		btnSetting.setOnClickListener(this);
		
		btnsure = (Button) findViewById(R.id.sure);
		btnsure.setTypeface(MyApplication.getInstanceTypeface());
		
		btncannel = (Button) findViewById(R.id.cannel);
		btncannel.setTypeface(MyApplication.getInstanceTypeface());
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pulling from the start is enabled, and the listener below also checks that the
		// header is shown, so every refresh is a full reload of page 1.
		listView.setMode(Mode.PULL_FROM_START);
		adapter = new PhotoCompletedAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					initData(false);
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The labels are rebuilt on each scroll event with the current time. The first row
				// being visible selects the refresh wording, and any other position selects the
				// loading wording.
				String str = DateUtils.formatDateTime(PhotoCompletedActivity.this, System.currentTimeMillis(),
						131584);
				if (firstVisibleItem == 0) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
					listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
					listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + str);
				} else {
					listView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
					listView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + str);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is reduced by one because the pull-to-refresh list counts its
				// header row first; tapping list position 1 opens adapter item 0.
				Map<String, Object> item = adapter.getData(position - 1);
				Intent intent = new Intent(PhotoCompletedActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("orderid", orderid);
				intent.putExtra("photoalbumid", "" + item.get("id"));
				intent.putExtra("title", "" + item.get("albumName"));
				startActivity(intent);
			}
		});
	}

	private void initData(final boolean more) {

		// A "more" load asks for the next page, and any other load asks for page 1; for example,
		// page 3 with more set requests page 4.
		final int p = more ? page + 1 : 1;

		task = new AsyncTask<String, String, Map<String, Object>>() {

			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photopreview/loadPhotoAlbumListWithOrderDetailID");
				map.put("orderdetailid", orderid);
				map.put("page", p);
				map.put("size", SIZE);
				Map<String, Object> jObject;
				try {
					jObject = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					jObject = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return jObject;

			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// The progress dialog is closed before the result is checked, so it closes on
				// failure as well.
				dg.dismiss();

				if ("0".equals("" + result.get("errorCode"))) {

					List<Map<String, Object>> photo = (List<Map<String, Object>>) result.get("results");
					if (more) {
						adapter.addData(photo);
						// The page number is stored only after a successful load, so a failed
						// "more" request is retried for the same page.
						page = p;
					} else {
						adapter.setData(photo);
						page = 1;
					}
					// The accept and reject buttons stay inert until albums have loaded at least
					// once.
					btnsure.setOnClickListener(PhotoCompletedActivity.this);
					btncannel.setOnClickListener(PhotoCompletedActivity.this);
				} else {
					showToast("" + result.get("errorStr"));
				}
				// Called in both branches so the pull-to-refresh indicator always stops.
				listView.onRefreshComplete();
			}

		};
		task.execute("");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The accept dialog reuses the reason layout with the text field hidden and the message
		// view shown, and confirming sends action "101" with a null message.
		case R.id.sure:
			final AlertDialog sureDialog = new AlertDialog.Builder(PhotoCompletedActivity.this).create();
			View cnlView = getLayoutInflater().inflate(R.layout.satisfaction_dialog, null);
			((MyTextView) cnlView.findViewById(R.id.title)).setText("温馨提示");
			EditText cnlcontent = ((EditText) cnlView.findViewById(R.id.content));
			cnlcontent.setTypeface(MyApplication.getInstanceTypeface());
			cnlcontent.setVisibility(View.GONE);
			((MyTextView) cnlView.findViewById(R.id.context)).setVisibility(View.VISIBLE);
			Button cnlsure = (Button) cnlView.findViewById(R.id.sure);
			cnlsure.setTypeface(MyApplication.getInstanceTypeface());
			cnlsure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sureDialog.dismiss();
					doOrderAction("101", null);
				}
			});
			Button cnlcannel = (Button) cnlView.findViewById(R.id.cannel);
			cnlcannel.setTypeface(MyApplication.getInstanceTypeface());
			cnlcannel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sureDialog.dismiss();
				}
			});
			sureDialog.setView(cnlView);
			// Touching outside does not close the dialog, so it ends only through its own two
			// buttons.
			sureDialog.setCanceledOnTouchOutside(false);
			sureDialog.show();
			break;
		case R.id.setting:
			showSatisfactionPop();
			break;
		// The reject dialog requires a reason: empty text shows a toast and leaves the dialog
		// open, and any other text sends action "93" with that text.
		case R.id.cannel:
			final AlertDialog dialog = new AlertDialog.Builder(PhotoCompletedActivity.this).create();
			View view = getLayoutInflater().inflate(R.layout.satisfaction_dialog, null);
			((MyTextView) view.findViewById(R.id.title)).setText("请输入您不满意的理由");
			final EditText content = ((EditText) view.findViewById(R.id.content));
			content.setTypeface(MyApplication.getInstanceTypeface());
			// This local button, along with the cancel button below, hides the activity field of
			// the same name, so these listeners affect only the dialog's buttons.
			Button btnsure = (Button) view.findViewById(R.id.sure);
			btnsure.setTypeface(MyApplication.getInstanceTypeface());
			btnsure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (("" + content.getText()).length() == 0) {
						showToast("请输入您不满意的理由");
					} else {
						dialog.dismiss();
						doOrderAction("93", "" + content.getText());
					}
				}
			});

			Button btncannel = (Button) view.findViewById(R.id.cannel);
			btncannel.setTypeface(MyApplication.getInstanceTypeface());
			btncannel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;

		default:
			break;
		}
	}

	public void onBack(View view) {
		finish();
	}

	private void showSatisfactionPop() {
		// The popup is built lazily and rebuilt after every dismissal, because the dismiss
		// listener sets the field back to null.
		if (satisfactionPop == null) {
			View view = getLayoutInflater().inflate(R.layout.satisfaction_pop, null);
			satisfactionPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			Button btnSatisfaction = (Button) view.findViewById(R.id.satisfaction);
			btnSatisfaction.setTypeface(MyApplication.getInstanceTypeface());
			// Both choice buttons only close the popup; neither one sends a request.
			btnSatisfaction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					satisfactionPop.dismiss();
				}
			});

			Button btnUnsatisfaction = (Button) view.findViewById(R.id.unsatisfactory);
			btnUnsatisfaction.setTypeface(MyApplication.getInstanceTypeface());
			btnUnsatisfaction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					satisfactionPop.dismiss();
				}
			});

			satisfactionPop.setTouchable(true);
			satisfactionPop.setOutsideTouchable(true);
			// A background drawable is set so that outside touches can dismiss the popup along
			// with the outside-touchable flag.
			satisfactionPop.setBackgroundDrawable(new ColorDrawable(0));
			satisfactionPop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					satisfactionPop = null;
				}
			});

		}

		// A call while the popup is showing closes it, so the setting button works as a toggle.
		if (satisfactionPop.isShowing()) {
			satisfactionPop.dismiss();
		} else {
			satisfactionPop.showAtLocation(findViewById(R.id.index), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Sends the order update with the order id, the action code and the optional message. Success
	 * returns RESULT_OK to the caller and closes the activity, while failure shows the server's
	 * errorStr and keeps the screen open.
	 */
	private void doOrderAction(final String orderaction, final String reason) {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/update");
				map.put("id", orderid);
				map.put("orderaction", orderaction);
				map.put("usermessage", reason);
				Map<String, Object> jObject;
				try {
					jObject = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					// Exceptions are converted into a result map, so a failed request reaches the
					// same errorCode check as a server reply.
					jObject = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return jObject;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");

	}

}
