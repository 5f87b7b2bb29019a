/*
 * Shows a user's order list as rows and lets the user buy add-ons for an order: scenes, clothing,
 * or retouched photos, each picked in its own full-screen popup. A selection popup leads to a
 * payment popup, and that leads to a background request that registers the add-on order. For the
 * Alipay choice, the returned pay info goes to the Alipay SDK on a separate thread, and the SDK
 * result comes back through a Handler on the thread that built the adapter. The adapter fields
 * sceneAdapter, clothingAdapter, number and totalPrice hold the current selection between the
 * popup and the request that reads it.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.order.OrderActivity;
import cn.com.zalrilia.lvpai.order.OrdersListActivity;
import cn.com.zalrilia.lvpai.order.PayResult;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;

public class OrderInfoAdapter extends BaseAdapter {
 /**
  * Rows of the order list, one map per order. getView casts the nested keys itemSnapshotIDLocal,
  * orderStatusLocal, localNextOrderAction and item*Button to maps, so each of these must be
  * present.
  */
 private List<Map<String, Object>> list;
 private Activity context;
 /**
  * When false, getCount shows at most the first two rows.
  */
 private boolean isShow = true;
 /**
  * These three codes pick which selection popup showAlertDialog builds, and which doPay method the
  * payment popup calls.
  */
 private final int SCENE = 1;
 private final int CLOTHING = 2;
 private final int PHOTO = 3;
/**
 * Pay-method codes. The doPay methods turn them into the request's payType: 32 for PAYALIPAY and
 * 35 for anything else.
 */
private final  int PAYALIPAY = 4;
private final int PAYWALLET = 5;
/**
 * Holds the most recently started request. Each doPay method overwrites it.
 */
private AsyncTask<String, String, Map<String, Object>> task;
/**
 * One progress dialog shared by all three requests. It is shown in onPreExecute and dismissed in
 * onPostExecute.
 */
private ProgressDialog dg;
 /**
  * Both adapters are created anew each time their popup opens. The doPay methods read them later,
  * so they must still reflect the popup the user just confirmed.
  */
 OrderClothingAdapter clothingAdapter;
 OrderSceneAdapter sceneAdapter;
 /**
  * Photo add-on state. showAlertDialog resets number and recalculates both fields, and doPayPhoto
  * sends both.
  */
 float totalPrice;
 int number;

 public OrderInfoAdapter(Activity context) {
  super();
  this.context = context;
  dg = new ProgressDialog(context);
 }

 /**
  * Keeps the caller's list itself rather than a copy, so a later addData appends into that same
  * list.
  */
 public void setData(List<Map<String, Object>> mList) {
  list = mList;
  notifyDataSetChanged();
 }

 public void addData(List<Map<String, Object>> mList) {
  // If nothing has been set yet, the first batch becomes the list.
  if (list == null) {
   setData(mList);
  } else {
   list.addAll(mList);
   notifyDataSetChanged();
  }

 }

 public void showFirst(boolean isShow) {
  // Does not notify the view, so the new cap shows only on the next refresh.
  this.isShow = isShow;
 }

 @Override
 public int getCount() {
  if (isShow) {
   // Example: with 5 rows, isShow true gives 5 and false gives 2. A null list gives 0 either way.
   return list == null ? 0 : list.size();
  } else {
   return list == null ? 0 : list.size() > 2 ? 2 : list.size();
  }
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
  if (convertView == null) {
   holder = new ViewHolder();
   convertView = LayoutInflater.from(context).inflate(R.layout.order_info_item,
     null);
   holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
   holder.title = (MyTextView) convertView.findViewById(R.id.name);
   holder.photos = (ImageView) convertView.findViewById(R.id.photos);
   holder.time = (MyTextView) convertView.findViewById(R.id.time);
   holder.status = (MyTextView) convertView.findViewById(R.id.status);
   holder.btnfirst = (Button) convertView.findViewById(R.id.first);
   holder.btnfirst.setTypeface(MyApplication.getInstanceTypeface());
   holder.btnsecond = (Button) convertView.findViewById(R.id.second);
   holder.btnsecond.setTypeface(MyApplication.getInstanceTypeface());
   holder.btnScene = (Button) convertView.findViewById(R.id.sceneButton);
   holder.btnScene.setTypeface(MyApplication.getInstanceTypeface());
   holder.btnClothing = (Button) convertView.findViewById(R.id.clothingButton);
   holder.btnClothing.setTypeface(MyApplication.getInstanceTypeface());
   holder.btnPhoto = (Button) convertView.findViewById(R.id.photoButton);
   holder.btnPhoto.setTypeface(MyApplication.getInstanceTypeface());
   convertView.setTag(holder);

  } else {
   holder = (ViewHolder) convertView.getTag();
  }
  // Snapshot of the ordered item, which supplies the title and the first photo URL.
  Map<String, Object> itemSnapshotIDLocal = (Map<String, Object>) list.get(
    position).get("itemSnapshotIDLocal");
  // Tapping the row opens the order detail screen, keyed by the row's id as a string.
  holder.layout.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    Intent intent = new Intent(context, OrderActivity.class);
    intent.putExtra("orderid", list.get(position).get("id") + "");
    context.startActivity(intent);
   }
  });
  holder.title.setText(itemSnapshotIDLocal.get("itemName") + "");
  ImageLoader.getInstance().displayImage(
    itemSnapshotIDLocal.get("photosLocalFirst") + "", holder.photos);
  holder.time.setText("订单时间：" + list.get(position).get("createTime"));
  Map<String, Object> orderStatusLocal = (Map<String, Object>) list.get(
    position).get("orderStatusLocal");
  holder.status.setText("订单状态：" + orderStatusLocal.get("statusStr"));
  Map<String, Object> localNextOrderAction = (Map<String, Object>) list.get(
    position).get("localNextOrderAction");
  List<Map<String, Object>> nextActions = (List<Map<String, Object>>) localNextOrderAction
    .get("nextActions");
  // The number of next actions decides how many action buttons show. Two or more shows the first
  // two labels, one shows only the first button, and zero hides both.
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
  // 如果有场景显示场景按钮
  Map<String, Object> itemSceneButton = (Map<String, Object>) list.get(
    position).get("itemSceneButton");
  // An empty button map hides the add-on button. INVISIBLE rather than GONE keeps its space, so
  // the row layout does not shift.
  if (itemSceneButton.size() > 0) {
   holder.btnScene.setVisibility(View.VISIBLE);
  } else {
   holder.btnScene.setVisibility(View.INVISIBLE);
  }

  // 如果有服装显示服装按钮
  Map<String, Object> itemClothingButton = (Map<String, Object>) list.get(
    position).get("itemClothingButton");
  if (itemClothingButton.size() > 0) {
   holder.btnClothing.setVisibility(View.VISIBLE);
  } else {
   holder.btnClothing.setVisibility(View.INVISIBLE);
  }

  Map<String, Object> itemPhotoButton = (Map<String, Object>) list.get(
    position).get("itemPhotoButton");
  if (itemPhotoButton.size() > 0) {
   holder.btnPhoto.setVisibility(View.VISIBLE);
  } else {
   holder.btnPhoto.setVisibility(View.INVISIBLE);
  }
  // Fresh listeners are attached on every bind because a recycled view would otherwise keep the
  // position of the row it showed before. Both action buttons open the same detail screen whatever
  // their label says.
  holder.btnfirst.setOnClickListener(new ButtonClickListener(position));
  holder.btnsecond.setOnClickListener(new ButtonClickListener(position));
  holder.btnScene.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    showAlertDialog(position, SCENE);
   }
  });

  holder.btnClothing.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {

    showAlertDialog(position, CLOTHING);
   }
  });

  holder.btnPhoto.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {

    showAlertDialog(position, PHOTO);
   }
  });
  return convertView;
 }

 /**
  * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
  * inflated.
  */
 class ViewHolder {
  LinearLayout layout;
  MyTextView title;
  ImageView photos;
  MyTextView time;
  MyTextView status;
  Button btnfirst;
  Button btnsecond;
  Button btnClothing, btnScene, btnPhoto;
 }

 /**
  * Opens the order detail for the fixed position it was built with.
  */
 class ButtonClickListener implements OnClickListener {
  int position;

  public ButtonClickListener(int position) {
   this.position = position;
  }

  @Override
  public void onClick(View v) {
   Intent intent = new Intent(context, OrderActivity.class);
   intent.putExtra("orderid", list.get(position).get("id") + "");
   context.startActivity(intent);
  }

 }

 /**
  * Builds and shows the selection popup for one add-on type. The popup's pay button checks that
  * something is chosen, then opens the payment popup and closes itself. Unknown codes do nothing.
  */
 protected void showAlertDialog(final int position, int methodStatus) {
  switch (methodStatus) {
  case SCENE:
   View sceneView = LayoutInflater.from(context).inflate(R.layout.dialog_scene,
     null);
   // -1 is MATCH_PARENT for both sizes. Passing true makes the popup focusable, so it takes input.
   final PopupWindow sceneWindow = new PopupWindow(sceneView, -1, -1, true);
   List<Map<String, Object>> sceneList = (List<Map<String, Object>>) list.get(
     position).get("itemSceneList");
   // The value is turned into a string before parsing, so a missing key becomes "null" and
   // parseInt throws NumberFormatException.
   int itemSceneMaxCount = Integer.parseInt(list.get(position).get(
     "itemSceneMaxCount")
     + "");

   TextView closeView = (TextView) sceneView.findViewById(R.id.close);
   closeView.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View v) {
     if (sceneWindow != null && sceneWindow.isShowing()) {
      sceneWindow.dismiss();
     }

    }
   });
   TextView choseView = (TextView) sceneView.findViewById(R.id.chose);

   // 小计
   TextView totalPirceView = (TextView) sceneView
     .findViewById(R.id.total_price);
   GridView gridView = (GridView) sceneView.findViewById(R.id.gridview);
   sceneAdapter = new OrderSceneAdapter(context);
   gridView.setAdapter(sceneAdapter);
   sceneAdapter.setData(sceneList);
   // The grid adapter gets the limit and the two text views so it can update the chosen count and
   // the subtotal itself as the user picks.
   sceneAdapter.setSceneInfo(itemSceneMaxCount, choseView, totalPirceView);

   Button buyButton = (Button) sceneView.findViewById(R.id.pay);
   buyButton.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {

     // This click handler treats a null result from choseIds as nothing selected.
     if (sceneAdapter.choseIds() == null) {
      Toast.makeText(context, "请选择要购买的场景", 1).show();
     } else {
      // The payment popup is opened before this one is dismissed. sceneAdapter keeps the selection
      // for doPayScene to read.
      showPayPop(SCENE, position);
      sceneWindow.dismiss();
     }

    }
   });

   sceneWindow.setTouchable(true);
   sceneWindow.setOutsideTouchable(true);
   // Centred over the activity's R.id.index view, so the activity must contain that id.
   sceneWindow.showAtLocation(context.findViewById(R.id.index), Gravity.CENTER,
     0, 0);

   sceneWindow.setTouchable(true);
   sceneWindow.setOutsideTouchable(true);
   sceneWindow.showAtLocation(context.findViewById(R.id.index), Gravity.CENTER,
     0, 0);

   break;
  case CLOTHING:
   View clothingView = LayoutInflater.from(context).inflate(
     R.layout.dialog_clothing, null);
   // Same pattern as the scene popup, but with a list of clothing and a per-item count limit.
   final PopupWindow clothingWindow = new PopupWindow(clothingView, -1, -1, true);
   List<Map<String, Object>> clothingList = (List<Map<String, Object>>) list
     .get(position).get("itemClothingList");
   int itemClothingMaxCount = Integer.parseInt(list.get(position).get(
     "itemClothingMaxCount")
     + "");

   TextView closeViewClothing = (TextView) clothingView
     .findViewById(R.id.close);
   closeViewClothing.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View v) {
     if (clothingWindow != null && clothingWindow.isShowing()) {
      clothingWindow.dismiss();
     }
    }
   });

   TextView choseViewClothing = (TextView) clothingView
     .findViewById(R.id.chose);
   TextView totalPirceViewClothing = (TextView) clothingView
     .findViewById(R.id.total_price);
   ListView listView = (ListView) clothingView.findViewById(R.id.listView);
   clothingAdapter = new OrderClothingAdapter(context);
   listView.setAdapter(clothingAdapter);
   clothingAdapter.setData(clothingList);
   clothingAdapter.setClothingInfo(itemClothingMaxCount, choseViewClothing,
     totalPirceViewClothing);

   Button buyButton1 = (Button) clothingView.findViewById(R.id.pay);
   buyButton1.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     // Unlike the scene check, an empty choseInfo here means nothing was picked.
     if (clothingAdapter.choseInfo().size() == 0) {
      ToastUtil.show(context, "请选择加拍服装");
     } else {
      showPayPop(CLOTHING, position);
      clothingWindow.dismiss();
     }

    }
   });

   clothingWindow.setTouchable(true);
   clothingWindow.setOutsideTouchable(true);
   clothingWindow.showAtLocation(context.findViewById(R.id.index),
     Gravity.CENTER, 0, 0);

   break;
  case PHOTO:
   View photoView = LayoutInflater.from(context).inflate(R.layout.dialog_photo,
     null);
   final PopupWindow photoWindow = new PopupWindow(photoView, -1, -1, true);
   // Each photo popup starts from zero. number and totalPrice are fields because the click
   // listeners change them and doPayPhoto sends them later.
   number = 0;
   final int maxCount = Integer.parseInt(list.get(position).get(
     "itemPhotoMaxCount")
     + "");
   // Unit price of one retouched photo, parsed the same way as the max counts, so a missing key
   // throws.
   final float price = Float.parseFloat(list.get(position).get(
     "itemPhotoEpicPrice")
     + "");
   TextView closeViewPhoto = (TextView) photoView.findViewById(R.id.close);
   final TextView priceView = (TextView) photoView.findViewById(R.id.price);
   final TextView choseViewPhoto = (TextView) photoView.findViewById(R.id.chose);
   final TextView numberView = (TextView) photoView
     .findViewById(R.id.numberTextview);
   final TextView totalPirceViewPhoto = (TextView) photoView
     .findViewById(R.id.total_price);
   closeViewPhoto.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View v) {
     if (photoWindow != null && photoWindow.isShowing()) {
      photoWindow.dismiss();
     }
    }
   });

   // 单价
   priceView.setText("￥" + price);
   // 已选
   numberView.setText(number + "");
   // 总价
   totalPrice = number * price;
   // The label shows chosen out of maximum, for example 0/5 when the popup opens.
   choseViewPhoto.setText("已选(" + number + "/" + maxCount + ")");
   totalPirceViewPhoto.setText("￥" + totalPrice);

   ImageButton btnMinus = (ImageButton) photoView.findViewById(R.id.minus);
   btnMinus.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     // The count never goes below 0. Example: price 20.0 with number going from 3 to 2 sets
     // totalPrice to 40.0.
     if (number > 0) {
      number--;
      numberView.setText(number + "");
      choseViewPhoto.setText("已选(" + number + "/" + maxCount + ")");
      totalPrice = price * number;
      totalPirceViewPhoto.setText("￥" + totalPrice);
     }
    }
   });
   ImageButton btnPlus = (ImageButton) photoView.findViewById(R.id.plus);
   btnPlus.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     // The count stops at maxCount. Example: with maxCount 5 and number 5, a tap on plus changes
     // nothing.
     if (number < maxCount) {
      number++;
      numberView.setText(number + "");
      choseViewPhoto.setText("已选(" + number + "/" + maxCount + ")");
      totalPrice = price * number;
      totalPirceViewPhoto.setText("￥" + totalPrice);
     }
    }
   });

   Button buyButton2 = (Button) photoView.findViewById(R.id.pay);
   buyButton2.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
     // Paying for zero photos is refused with a toast, and the popup stays open.
     if (number == 0) {
      ToastUtil.show(context, "请选择底片数量");
     } else {
      showPayPop(PHOTO, position);
      photoWindow.dismiss();
     }

    }
   });

   photoWindow.setTouchable(true);
   photoWindow.setOutsideTouchable(true);
   photoWindow.showAtLocation(context.findViewById(R.id.index), Gravity.CENTER,
     0, 0);

   break;
  default:
   break;
  }
 }
 
 /**
  * Payment-method popup. It is non-null only while it is built and not yet dismissed.
  */
 private PopupWindow payPop;

 /**
  * what codes for mHandler messages. pay() sends SDK_PAY_FLAG.
  */
 private static final int SDK_PAY_FLAG = 6;

 private static final int SDK_CHECK_FLAG = 7;
 /**
  * Builds the payment popup only when none exists. Its two listeners capture addType and position
  * from that build, and payPop is nulled on dismiss, so each new showing gets the current values.
  * Calling this while it is showing closes it instead.
  */
 private void showPayPop(final int addType,final int position) {
  if (payPop == null) {
   View view = context.getLayoutInflater().inflate(R.layout.payment_pop, null);
   payPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
     LayoutParams.MATCH_PARENT, true);
   Button btnonline = (Button) view.findViewById(R.id.online);
   btnonline.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View v) {
      // Dismissed first, so onDismiss clears payPop before the request starts.
      payPop.dismiss();
      if(addType ==SCENE){
       doPayScene(PAYALIPAY,position);
      }else if(addType == CLOTHING){
       doPayClothing(PAYALIPAY,position);
      }else if(addType == PHOTO){
       doPayPhoto(PAYALIPAY,position);
      }
    }
   });
   Button btnoffline = (Button) view.findViewById(R.id.offline);
   // The offline option and its label are hidden, which leaves online (Alipay) and wallet.
   btnoffline.setVisibility(View.GONE);
   view.findViewById(R.id.tv_offline).setVisibility(View.GONE);

   TextView tvwallet = (TextView) view.findViewById(R.id.pay_wallet);
    tvwallet.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View v) {
      payPop.dismiss();
      if(addType ==SCENE){
       doPayScene(PAYWALLET,position);
      }else if(addType == CLOTHING){
       doPayClothing(PAYWALLET,position);
      }else if(addType == PHOTO){
       doPayPhoto(PAYWALLET,position);
      }
    }
   });
   payPop.setTouchable(true);
   payPop.setOutsideTouchable(true);
   // A background drawable is set on the popup together with outside-touchable.
   payPop.setBackgroundDrawable(new ColorDrawable(0x0000));
   // Clearing the reference here is what makes the next showPayPop build a fresh popup with the
   // new type and position.
   payPop.setOnDismissListener(new OnDismissListener() {
    @Override
    public void onDismiss() {
     payPop = null;
    }
   });
  }
  if (payPop.isShowing()) {
   payPop.dismiss();
  } else {
   payPop.showAtLocation(context.findViewById(R.id.index), Gravity.CENTER, 0, 0);
  }
 }
 
 
 
 /**
  * Registers a scene add-on for the row at position. The request is built off the UI thread from
  * sceneAdapter's current choice. On success, Alipay goes on to pay(), while wallet shows a toast
  * and reloads the list through OrdersListActivity.initData(false), so context must be that
  * activity.
  */
 protected void doPayScene(final int payMethod, final int position) {
  task=new AsyncTask<String, String, Map<String, Object>>() {

   @Override
   protected void onPreExecute() {
    super.onPreExecute();
    dg.show();
   }

   @Override
   protected Map<String, Object> doInBackground(String... params) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("r", "itemOrder/add");
    map.put("orderDetailID", list.get(position).get("id") + "");
    // 32 for Alipay, 35 for the wallet. The same mapping is used in all three doPay methods.
    map.put("payType", payMethod == PAYALIPAY ?  32 : 35);
    map.put("valueType", 1);
    // The chosen ids are sent comma-separated. Example: ids 3 and 7 become "3,7".
    map.put("value",
      StringUtils.join(sceneAdapter.choseIds().toArray(), ","));
    map.put("price", sceneAdapter.getTotalPrice());
    Log.e("map", "" + map);
    Map<String, Object> map2 = null;
    try {
     // Network call to the app URL. On an exception, the message is turned into a result map
     // instead, so onPostExecute always gets a map to check.
     map2 = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,
       null);
    } catch (Exception e) {
     map2 = ErrorToastUtils.errorString2map(e.getMessage());
    }
    return map2;
   }

   @Override
   protected void onPostExecute(Map<String, Object> result) {
    super.onPostExecute(result);
    dg.dismiss();
    // Success is an errorCode that prints as "0". Anything else shows the returned errorStr.
    if ("0".equals(result.get("errorCode") + "")) {
     if(payMethod ==  PAYALIPAY){
      // On success the server returns results.payInfoUrl, which is handed unchanged to the Alipay
      // SDK as the order string.
      String orderInfo = ((Map<String, Object>) result.get("results")).get("payInfoUrl")+ "";
      pay(orderInfo);
     }else{
      ToastUtil.show(context, "场景加选成功");
      ((OrdersListActivity)context).initData(false);
     }
    } else {
     ToastUtil.show(context, "" + result.get("errorStr"));
    }
   }
  };
  task.execute("");
 }

 /**
  * Same flow as doPayScene with valueType 2. The chosen clothing is serialised to a JSON array on
  * the UI thread before the task starts, so later changes to clothingAdapter do not alter what is
  * sent.
  */
 protected void doPayClothing(final int payMethod, final int position) {
  // 已选服装
  String substring = "";

  JSONArray fromObject = JSONArray.fromObject(clothingAdapter.choseInfo());
  substring = fromObject.toString();
  final String value = substring;
  task=new AsyncTask<String, String, Map<String, Object>>() {

   @Override
   protected void onPreExecute() {
    super.onPreExecute();
    dg.show();
   }

   @Override
   protected Map<String, Object> doInBackground(String... params) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("r", "itemOrder/add");
    map.put("orderDetailID", list.get(position).get("id") + "");
    map.put("payType", payMethod == PAYALIPAY ?  32 : 35);
    map.put("valueType", 2);

    // The array's outer brackets are removed. Example: [{"id":1},{"id":2}] is sent as
    // {"id":1},{"id":2}.
    map.put("value", value.substring(1, value.length() - 1));

    // The price comes from clothingAdapter and is read in the background when the task runs.
    map.put("price", clothingAdapter.getTotalPrice());
    Log.e("map", "" + map);
    Map<String, Object> map2 = null;
    try {
     map2 = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,
       null);
    } catch (Exception e) {
     map2 = ErrorToastUtils.errorString2map(e.getMessage());
    }
    return map2;
   }

   @Override
   protected void onPostExecute(Map<String, Object> result) {
    super.onPostExecute(result);
    dg.dismiss();
    if ("0".equals(result.get("errorCode") + "")) {
     if(payMethod ==  PAYALIPAY){
      String orderInfo = ((Map<String, Object>) result.get("results")).get("payInfoUrl")
        + "";
      pay(orderInfo);
     }else{
      ToastUtil.show(context, "服装加拍成功");
      ((OrdersListActivity)context).initData(false);
     }
    } else {
     ToastUtil.show(context, "" + result.get("errorStr"));
    }
   }
  };
  task.execute("");
 }

 /**
  * Same flow with valueType 3. The value is the photo count.
  */
 protected void doPayPhoto(final int payMethod,final int position) {
  task=new AsyncTask<String, String, Map<String, Object>>() {

   @Override
   protected void onPreExecute() {
    super.onPreExecute();
    dg.show();
   }

   @Override
   protected Map<String, Object> doInBackground(String... params) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("r", "itemOrder/add");
    map.put("orderDetailID", list.get(position).get("id") + "");
    map.put("payType", payMethod == PAYALIPAY ?  32 : 35);
    map.put("valueType", 3);
    // number and totalPrice are read from the fields when the background step runs, not when the
    // pay button was pressed.
    map.put("value", number);
    map.put("price", totalPrice);
    Log.e("map", "" + map);
    Map<String, Object> map2 = null;
    try {
     map2 = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,
       null);
    } catch (Exception e) {
     map2 = ErrorToastUtils.errorString2map(e.getMessage());
    }
    return map2;
   }

   @Override
   protected void onPostExecute(Map<String, Object> result) {
    super.onPostExecute(result);
    dg.dismiss();
    
    if ("0".equals(result.get("errorCode") + "")) {
     if(payMethod ==  PAYALIPAY){
      String orderInfo = ((Map<String, Object>) result.get("results")).get(
        "payInfoUrl") + "";
      pay(orderInfo);
     }else{
      ToastUtil.show(context, "精修底片加拍成功");
      ((OrdersListActivity)context).initData(false);
     }
      } else {
     ToastUtil.show(context, "" + result.get("errorStr"));
    }
   }
  };
  task.execute("");
 }
 
 /**
  * Starts the Alipay payment on a new thread. The SDK result string is posted to mHandler, which
  * handles it on the thread that built the adapter.
  */
 public void pay(final String payInfo) {
    Runnable payRunnable = new Runnable() {
       @Override
       public void run() {
          PayTask alipay = new PayTask(context);
          String result = alipay.pay(payInfo);
          // msg.obj carries the SDK's raw result string, which handleMessage parses with
          // PayResult.
          Message msg = new Message();
          msg.what = SDK_PAY_FLAG;
          msg.obj = result;
          mHandler.sendMessage(msg);
       }
    };
    // 在后台线程中调用支付
    Thread payThread = new Thread(payRunnable);
    payThread.start();
}
 /**
  * Handles payment results. On SDK_PAY_FLAG, resultStatus "9000" reloads the order list, "8000"
  * shows a pending-confirmation toast, and every other status shows a failure toast.
  */
 @SuppressLint("HandlerLeak")
 private Handler mHandler = new Handler() {
     @SuppressWarnings("unused")
  public void handleMessage(Message msg) {
           switch (msg.what) {
            case SDK_PAY_FLAG:{
             // The SDK's raw result string is split into status and text. Only the status is used
             // below.
             PayResult payResult = new PayResult((String) msg.obj);
             String resultInfo = payResult.getResult();
             String resultStatus = payResult.getResultStatus();
             // 判断resultStatus 为9000则代表支付成功
             if (TextUtils.equals(resultStatus, "9000")) {
                   ((OrdersListActivity)context).initData(false);
                   
             } else {
              if(TextUtils.equals(resultStatus, "8000")){
                  Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
              }else{
                  Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
              }
             }
          break;           
          }
          // Shows whatever msg.obj holds in a toast, with no parsing.
          case SDK_CHECK_FLAG:
              Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
              break;
               default:
                   break;
            }
       };
 };
}
