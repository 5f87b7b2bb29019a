/*
 * Shows a list of orders as rows with a title, first photo, time, status, up to two action buttons
 * and three add-on buttons for scenes, clothing and photos. An add-on button opens a full-screen
 * popup where the user picks items through OrderSceneAdapter, OrderClothingAdapter or a counter.
 * showPayPop then offers Alipay or wallet payment, and doPayScene, doPayClothing or doPayPhoto
 * posts an itemOrder/add request on an AsyncTask. For Alipay, pay() runs the SDK on a new thread
 * and hands its result to mHandler, which reloads the hosting OrdersListActivity on success. The
 * host must be an OrdersListActivity with a view whose id is index, because refreshes cast to it
 * and popups anchor there.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.order.OrdersListActivity;
import cn.com.zalrilia.lvpai.ui.order.PayResult;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;

public class OrderInfoAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Replaced each time the scene popup opens; doPayScene later reads choseIds and getTotalPrice
	 * from it, so the scene popup must have been opened before a scene payment runs.
	 */
	OrderSceneAdapter sceneAdapter;
	/**
	 * Replaced each time the clothing popup opens; doPayClothing reads choseInfo and getTotalPrice
	 * from whichever instance is current.
	 */
	OrderClothingAdapter clothingAdapter;
	/**
	 * Photo count chosen in the photo popup, reset to 0 on each open and sent as the value by
	 * doPayPhoto.
	 */
	int number;
	/**
	 * Photo count times unit price, recomputed on every plus or minus click and sent as the price
	 * by doPayPhoto.
	 */
	float totalPrice;
	/**
	 * Each row map must hold the nested maps and lists read in getView and showAlertDialog; a
	 * missing nested map throws a NullPointerException when its keys are read.
	 */
	private List<Map<String, Object>> list;
	/**
	 * When false, getCount caps the list at two rows.
	 */
	private boolean isShow = true;
	/**
	 * Add-on kinds: they select the popup in showAlertDialog and the pay method in showPayPop, and
	 * match the valueType 1, 2 and 3 sent to the server.
	 */
	private final int SCENE = 1;
	private final int CLOTHING = 2;
	private final int PHOTO = 3;
	private MaterialDialog materialDialog;
	/**
	 * Holds the most recently started request; each doPay call overwrites it.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Payment choices: each selects the payType sent and whether pay() runs after the order is
	 * created.
	 */
	private final int PAYALIPAY = 4;
	private final int PAYWALLET = 5;
	/**
	 * Message codes understood by mHandler.
	 */
	private static final int SDK_PAY_FLAG = 6;
	private static final int SDK_CHECK_FLAG = 7;
	/**
	 * Progress dialog shown from onPreExecute to onPostExecute of each pay request.
	 */
	private MyProgressDialog dg;
	private IWXAPI api;

	/**
	 * Created when the adapter is built, so it delivers to the looper of the constructing thread;
	 * building the adapter on the main thread lets the pay thread's result reach the UI safely.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 9000 reloads the order list so the new add-on appears; 8000 only reports that
				// the result is still being confirmed and does not reload.
				if (TextUtils.equals(resultStatus, "9000")) {
					((OrdersListActivity) context).initData(false);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever object the message carries; nothing in this class sends this
				// code.
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Keeps the caller's list itself, so a later addData appends into that same list.
	 */
	public void setData(List<Map<String, Object>> mList) {
		this.list = mList;

		notifyDataSetChanged();
	}

	/**
	 * With no list yet, the incoming list becomes the adapter's list; otherwise its rows are
	 * appended in place and the view refreshed.
	 */
	public void addData(List<Map<String, Object>> mList) {
		if (list == null) {
			this.setData(mList);
		} else {
			list.addAll(mList);

			notifyDataSetChanged();
		}
	}

	public List<Map<String, Object>> getData() {
		return list;
	}

	/**
	 * Does not call notifyDataSetChanged, so the new cap shows only after the next refresh.
	 */
	public void showFirst(boolean isShow) {
		this.isShow = isShow;
	}

	public OrderInfoAdapter(Activity context) {
		super();
		// Also creates the shared progress dialog and registers the WeChat API handle with the app
		// id.
		this.context = context;
		dg = new MyProgressDialog(context);

		api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");

		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	@Override
	public int getCount() {
		// Example: with 5 orders, isShow true gives 5 and isShow false gives 2; a null list gives
		// 0 either way.
		int i = 0;

		if (isShow) {
			if (list != null)
				i = list.size();
		} else {
			if (list != null)
				i = list.size() > 2 ? 2 : list.size();
		}

		return i;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.order_info_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.title = (MyTextView) convertView.findViewById(R.id.name);
			holder.photos = (ImageView) convertView.findViewById(R.id.photos);
			holder.time = (MyTextView) convertView.findViewById(R.id.time);
			holder.status = (MyTextView) convertView.findViewById(R.id.status);
			holder.btnfirst = (Button) convertView.findViewById(R.id.first);
			holder.btnsecond = (Button) convertView.findViewById(R.id.second);

			holder.btnScene = (Button) convertView.findViewById(R.id.sceneButton);
			holder.btnClothing = (Button) convertView.findViewById(R.id.clothingButton);
			holder.btnPhoto = (Button) convertView.findViewById(R.id.photoButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Item name and first photo come from this nested snapshot map, not from the row itself.
		Map<String, Object> itemSnapshotIDLocal = (Map<String, Object>) list.get(position).get("itemSnapshotIDLocal");

		// Every listener is set on each bind because recycled views must not keep a previous row's
		// position.
		holder.layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startActivity(context, OrderDetailActivity.class, list.get(position).get("id") + "");
			}
		});
		// Concatenating with an empty string turns a missing name into the text null instead of
		// throwing.
		holder.title.setText(itemSnapshotIDLocal.get("itemName") + "");
		ImageLoader.getInstance().displayImage(itemSnapshotIDLocal.get("photosLocalFirst") + "", holder.photos);
		holder.time.setText("订单时间：" + list.get(position).get("createTime"));

		Map<String, Object> orderStatusLocal = (Map<String, Object>) list.get(position).get("orderStatusLocal");
		holder.status.setText("订单状态：" + orderStatusLocal.get("statusStr"));

		// nextActions drives the action buttons: two or more show both with the first two labels,
		// one shows only the first, none hides both.
		final List<Map<String, Object>> nextActions = (List<Map<String, Object>>) ((Map<String, Object>) list.get(
				position).get("localNextOrderAction")).get("nextActions");
		if (nextActions.size() >= 2) {
			holder.btnfirst.setVisibility(View.VISIBLE);
			holder.btnfirst.setText(nextActions.get(0).get("btnStr") + "");
			holder.btnsecond.setVisibility(View.VISIBLE);
			holder.btnsecond.setText(nextActions.get(1).get("btnStr") + "");
		} else if (nextActions.size() == 1) {
			holder.btnfirst.setVisibility(View.VISIBLE);
			holder.btnfirst.setText(nextActions.get(0).get("btnStr") + "");
			holder.btnsecond.setVisibility(View.GONE);
		} else {
			holder.btnfirst.setVisibility(View.GONE);
			holder.btnsecond.setVisibility(View.GONE);
		}

		// Each add-on button appears only when its button map is non-empty; INVISIBLE keeps its
		// slot in the layout so the others do not shift.
		if (((Map<String, Object>) list.get(position).get("itemSceneButton")).size() > 0) {
			holder.btnScene.setVisibility(View.VISIBLE);
		} else {
			holder.btnScene.setVisibility(View.INVISIBLE);
		}

		if (((Map<String, Object>) list.get(position).get("itemClothingButton")).size() > 0) {
			holder.btnClothing.setVisibility(View.VISIBLE);
		} else {
			holder.btnClothing.setVisibility(View.INVISIBLE);
		}

		if (((Map<String, Object>) list.get(position).get("itemPhotoButton")).size() > 0) {
			holder.btnPhoto.setVisibility(View.VISIBLE);
		} else {
			holder.btnPhoto.setVisibility(View.INVISIBLE);
		}

		// Both action buttons open the order detail page through ButtonClickListener, whatever
		// label they show.
		holder.btnfirst.setOnClickListener(new ButtonClickListener(position));
		holder.btnsecond.setOnClickListener(new ButtonClickListener(position));
		holder.btnScene.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAlertDialog(position, SCENE, nextActions);
			}
		});

		holder.btnClothing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAlertDialog(position, CLOTHING, nextActions);
			}
		});

		holder.btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAlertDialog(position, PHOTO, nextActions);
			}
		});

		return convertView;
	}

	/**
	 * 
	 * @param position
	 * @param methodStatus
	 *            1 场景
	 * 
	 *            2 服装
	 * 
	 *            3 底片
	 */
	protected void showAlertDialog(final int position, int methodStatus, final List<Map<String, Object>> nextActions) {
		// Each case builds a full-screen focusable popup, fills it from the row's list and max
		// count, and on pay opens showPayPop only after a selection exists.
		switch (methodStatus) {
		case SCENE: {// 场景
			View sceneView = LayoutInflater.from(context).inflate(R.layout.dialog_scene, null);
			final PopupWindow sceneWindow = new PopupWindow(sceneView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			List<Map<String, Object>> sceneList = (List<Map<String, Object>>) list.get(position).get("itemSceneList");
			// The max count is parsed from its string form; a missing value becomes the text null
			// and parseInt throws NumberFormatException.
			int itemSceneMaxCount = Integer.parseInt("" + list.get(position).get("itemSceneMaxCount"));

			TextView closeView = (TextView) sceneView.findViewById(R.id.close);

			closeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sceneWindow != null && sceneWindow.isShowing()) {
						sceneWindow.dismiss();
					}
				}
			});
			TextView chose = (TextView) sceneView.findViewById(R.id.chose);
			TextView totalPirce = (TextView) sceneView.findViewById(R.id.total_price);

			GridView gridView = (GridView) sceneView.findViewById(R.id.gridview);
			// A new adapter per popup starts with no selection; the field keeps it after the popup
			// closes so the payment can read the choice.
			sceneAdapter = new OrderSceneAdapter(context);
			gridView.setAdapter(sceneAdapter);
			sceneAdapter.setData(sceneList);
			// The adapter updates the chosen count and total price labels itself as the user
			// selects scenes.
			sceneAdapter.setSceneInfo(itemSceneMaxCount, chose, totalPirce);

			Button buyButton = (Button) sceneView.findViewById(R.id.pay);

			buyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null id list means no scene is selected.
					if (sceneAdapter.choseIds() == null) {
						Toast.makeText(context, "请选择要购买的场景", Toast.LENGTH_LONG).show();
					} else {
						// The payment dialog opens before this popup is dismissed; the selection
						// stays in sceneAdapter for doPayScene.
						showPayPop(SCENE, position, nextActions);
						sceneWindow.dismiss();
					}

				}

			});
			// Outside touches close the popup, which is centered over the activity's index view.
			sceneWindow.setTouchable(true);
			sceneWindow.setOutsideTouchable(true);
			sceneWindow.showAtLocation((View) context.findViewById(R.id.index), Gravity.CENTER, 0, 0);

			sceneWindow.setTouchable(true);
			sceneWindow.setOutsideTouchable(true);
			sceneWindow.showAtLocation((View) context.findViewById(R.id.index), Gravity.CENTER, 0, 0);
			break;
		}
		case CLOTHING:// 服装
			View clothingView = LayoutInflater.from(context).inflate(R.layout.dialog_clothing, null);
			final PopupWindow clothingWindow = new PopupWindow(clothingView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			List<Map<String, Object>> clothingList = (List<Map<String, Object>>) list.get(position).get(
					"itemClothingList");
			// Parsed the same way as the scene max count and passed to the adapter, which limits
			// how many outfits can be picked.
			int itemClothingMaxCount = Integer.parseInt("" + list.get(position).get("itemClothingMaxCount"));

			TextView clothingCloseView = (TextView) clothingView.findViewById(R.id.close);
			clothingCloseView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clothingWindow != null && clothingWindow.isShowing()) {
						clothingWindow.dismiss();
					}
				}
			});
			TextView clothingChose = (TextView) clothingView.findViewById(R.id.chose);
			TextView clothingTotalPirce = (TextView) clothingView.findViewById(R.id.total_price);

			ListView listView = (ListView) clothingView.findViewById(R.id.listView);
			clothingAdapter = new OrderClothingAdapter(context);
			listView.setAdapter(clothingAdapter);
			clothingAdapter.setData(clothingList);
			clothingAdapter.setClothingInfo(itemClothingMaxCount, clothingChose, clothingTotalPirce);

			Button clothingButton = (Button) clothingView.findViewById(R.id.pay);
			clothingButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clothing selection is checked by the size of choseInfo rather than by null.
					if (clothingAdapter.choseInfo().size() == 0) {
						ToastUtil.show(context, "请选择加拍服装");
					} else {
						showPayPop(CLOTHING, position, nextActions);
						clothingWindow.dismiss();
					}
				}
			});
			clothingWindow.setTouchable(true);
			clothingWindow.setOutsideTouchable(true);
			clothingWindow.showAtLocation((View) context.findViewById(R.id.index), Gravity.CENTER, 0, 0);

			break;
		case PHOTO: {// 底片
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo, null);
			final PopupWindow photoWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					true);
			// Resets the shared count so a previous photo selection is not carried into this
			// popup.
			number = 0;
			int maxCount = Integer.parseInt("" + list.get(position).get("itemPhotoMaxCount"));
			// Unit price per photo, parsed from the row's string form.
			final float price = Float.parseFloat("" + list.get(position).get("itemPhotoEpicPrice"));

			TextView close = (TextView) view.findViewById(R.id.close);
			TextView textPrice = (TextView) view.findViewById(R.id.price);
			final TextView choseText = (TextView) view.findViewById(R.id.chose);
			final TextView numberText = (TextView) view.findViewById(R.id.numberTextview);
			final TextView totalPirce = (TextView) view.findViewById(R.id.total_price);

			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoWindow != null && photoWindow.isShowing()) {
						photoWindow.dismiss();
					}
				}
			});
			textPrice.setText("￥" + price);// 设置单价
			numberText.setText("" + number);
			// Example: with price 20.0 and number 3, totalPrice is 60.0 and the label shows ￥60.0;
			// on open number is 0, so it shows ￥0.0.
			totalPrice = number * price;
			choseText.setText("已选(" + number + "/" + maxCount + ")");
			totalPirce.setText("￥" + totalPrice);
			ImageButton btnMinus = (ImageButton) view.findViewById(R.id.minus);
			btnMinus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count never goes below 0; the plus button below stops at maxCount, so
					// the count stays in 0..maxCount.
					if (number > 0) {
						number--;
						numberText.setText(number + "");
						choseText.setText("已选(" + number + "/" + maxCount + ")");
						totalPrice = price * number;
						totalPirce.setText("￥" + totalPrice);
					}

				}
			});
			ImageButton btnPlus = (ImageButton) view.findViewById(R.id.plus);
			btnPlus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (number < maxCount) {
						number++;
						numberText.setText(number + "");
						choseText.setText("已选(" + number + "/" + maxCount + ")");
						totalPrice = price * number;
						totalPirce.setText("￥" + totalPrice);
					}
				}
			});

			Button buyButton = (Button) view.findViewById(R.id.pay);

			buyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// At least one photo is required before paying.
					if (number == 0) {// 加拍底片个数
						ToastUtil.show(context, "请选择底片数量");
					} else {
						showPayPop(PHOTO, position, nextActions);
						photoWindow.dismiss();
					}

				}

			});
			photoWindow.setTouchable(true);
			photoWindow.setOutsideTouchable(true);
			photoWindow.showAtLocation((View) context.findViewById(R.id.index), Gravity.CENTER, 0, 0);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Closes any dialog still open so only one payment dialog exists, then maps the online and
	 * wallet buttons to the doPay method for addType.
	 */
	private void showPayPop(final int addType, final int position, List<Map<String, Object>> nextActions) {
		if (materialDialog != null)
			materialDialog.dismiss();
		final String s = "" + list.get(position).get("id");
		View view = context.getLayoutInflater().inflate(R.layout.payment_pop, null);
		materialDialog = UIHelper.showMaterialDialog(context, "精修底片支付", view);
		view.findViewById(R.id.online).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
				if (addType == SCENE) {
					doPayScene(PAYALIPAY, position);
				} else if (addType == CLOTHING) {
					doPayClothing(PAYALIPAY, position);
				} else if (addType == PHOTO) {
					doPayPhoto(PAYALIPAY, position);
				}
			}
		});
		// WeChat and offline options are hidden; their listeners only close the dialog.
		view.findViewById(R.id.tv_paywechat).setVisibility(View.GONE);
		
		Button wechatpay = (Button) view.findViewById(R.id.wechatpay);
		wechatpay.setVisibility(View.GONE);
		wechatpay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				materialDialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_offline).setVisibility(View.GONE);
		Button offline = (Button) view.findViewById(R.id.offline);
		offline.setVisibility(View.GONE);
		offline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
			}
		});
		// Wallet payment sends the same request as Alipay but completes without the SDK.
		view.findViewById(R.id.pay_wallet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				materialDialog.dismiss();
				if (addType == SCENE) {
					doPayScene(PAYWALLET, position);
				} else if (addType == CLOTHING) {
					doPayClothing(PAYWALLET, position);
				} else if (addType == PHOTO) {
					doPayPhoto(PAYWALLET, position);
				}
			}
		});
		// The positive button only cancels by closing the dialog.
		materialDialog.setPositiveButton(new OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
			}
		}, "取消");
		materialDialog.show();
	}

	/**
	 * Creates an add-on order for the chosen scenes; the server result decides between launching
	 * Alipay and refreshing the list.
	 */
	protected void doPayScene(final int payMethod, final int position) {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "itemOrder/add");
				map.put("orderDetailID", list.get(position).get("id") + "");
				// payType is 32 for Alipay and 35 for the wallet.
				map.put("payType", payMethod == PAYALIPAY ? 32 : 35);
				map.put("valueType", 1);
				// Selected scene ids are joined with commas, for example ids 3 and 7 give 3,7;
				// they are read on the background thread from the current sceneAdapter.
				map.put("value", StringUtils.join(sceneAdapter.choseIds().toArray(), ","));
				map.put("price", sceneAdapter.getTotalPrice());
				Log.e("map", map + "");
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					// A failed request is turned into a result map by ErrorToastUtils so
					// onPostExecute still reads errorCode and errorStr.
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();

				// errorCode is compared as text, so a number 0 and the string 0 both count as
				// success.
				if ("0".equals(result.get("errorCode") + "")) {
					if (payMethod == PAYALIPAY) {
						// For Alipay the server returns the payment string under
						// results.payInfoUrl, which is passed to pay().
						String orderInfo = ((Map<String, Object>) result.get("results")).get("payInfoUrl") + "";
						pay(orderInfo);
						// 启动支付宝
					} else {
						ToastUtil.show(context, "场景加选成功");
						((OrdersListActivity) context).initData(false);
					}
				} else {
					ToastUtil.show(context, result.get("errorStr") + "");
				}
			}
		};
		task.execute("");
	}

	protected void doPayClothing(final int payMethod, final int position) {
		// Built on the main thread before the task starts, freezing the clothing selection at that
		// moment.
		final String value = JSONArray.fromObject(clothingAdapter.choseInfo()).toString();
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "itemOrder/add");
				map.put("orderDetailID", list.get(position).get("id") + "");
				map.put("payType", payMethod == PAYALIPAY ? 32 : 35);
				map.put("valueType", 2);
				// Strips the outer brackets of the JSON array, for example [{"a":1},{"b":2}]
				// becomes {"a":1},{"b":2}.
				map.put("value", value.substring(1, value.length() - 1));
				map.put("price", clothingAdapter.getTotalPrice());
				Log.e("map", map + "");
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();

				if ("0".equals(result.get("errorCode") + "")) {
					if (payMethod == PAYALIPAY) {
						String orderInfo = ((Map<String, Object>) result.get("results")).get("payInfoUrl") + "";
						pay(orderInfo);
					} else {
						ToastUtil.show(context, "服装加拍成功");
						((OrdersListActivity) context).initData(false);
					}
				} else {
					ToastUtil.show(context, result.get("errorStr") + "");
				}
			}

		};
		task.execute("");
	}

	/**
	 * Sends the photo count and total price read from the shared fields when the background step
	 * runs.
	 */
	protected void doPayPhoto(final int payMethod, final int position) {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "itemOrder/add");
				map.put("orderDetailID", list.get(position).get("id") + "");
				map.put("payType", payMethod == PAYALIPAY ? 32 : 35);
				map.put("valueType", 3);
				map.put("value", number);
				map.put("price", totalPrice);
				Log.e("map", map + "");
				Map<String, Object> result = null;
				try {
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();

				if ("0".equals(result.get("errorCode") + "")) {
					if (payMethod == PAYALIPAY) {
						String orderInfo = ((Map<String, Object>) result.get("results")).get("payInfoUrl") + "";
						pay(orderInfo);
						// 启动支付宝
					} else {
						ToastUtil.show(context, "精修底片加拍成功");
						((OrdersListActivity) context).initData(false);
					}
				} else {
					ToastUtil.show(context, result.get("errorStr") + "");
				}
			}
		};
		task.execute("");
	}

	/**
	 * Captures the row position at bind time so the click opens that order's detail page by its
	 * id.
	 */
	class ButtonClickListener implements OnClickListener {
		int position;

		public ButtonClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, OrderDetailActivity.class);
			i.putExtra("id", list.get(position).get("id") + "");
			context.startActivity(i);
		}

	}

	/**
	 * @param payInfo
	 *            调用支付宝的url
	 */
	@SuppressWarnings("deprecation")
	public void pay(final String payInfo) {
		// PayTask.pay blocks until the user finishes in the SDK, so it runs off the main thread
		// and posts its result string to mHandler with SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Caches the row's child views so getView avoids repeated findViewById lookups on recycled
	 * rows.
	 */
	class ViewHolder {
		LinearLayout layout;
		MyTextView title;// 订单名称
		ImageView photos;// 图片
		MyTextView time;// 订单时间
		MyTextView status;// 订单状态
		Button btnfirst;
		Button btnsecond;

		Button btnScene;
		Button btnClothing;
		Button btnPhoto;
	}

}
