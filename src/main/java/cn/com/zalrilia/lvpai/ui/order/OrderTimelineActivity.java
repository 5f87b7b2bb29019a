/*
 * Shows an order's process timeline in a pull-to-refresh list, under a header with the item's
 * photo, name, price and info, and lets the user share a link from a timeline row. initView builds
 * the list, the header and the adapter, and registers this activity as the adapter's share
 * callback. loadData posts the orderDetailID taken from the intent, refills the shared mDatas list
 * with the returned results and fills the header from extraInfo.itemInfo. loadData runs on every
 * onResume and on each pull, and doOnPostExecute stops the pull indicator. A share click opens a
 * bottom grid of platforms, and tapping one sends the link, title and text with a bundled image.
 */
package cn.com.zalrilia.lvpai.ui.order;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.OrderTimelineAdapter;
import cn.com.zalrilia.lvpai.adapter.ShareAdapter;
import cn.com.zalrilia.lvpai.bean.Icons;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.MBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTimelineActivity extends MBaseActivity implements OrderTimelineAdapter.OnSharedClickListener {

    private PullToRefreshListView listView;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The adapter is built on this list in initView, and loadData clears and refills it in place
     * before calling notifyDataSetChanged.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private OrderTimelineAdapter orderTimelineAdapter;
    private ImageView mImageView;
    private TextView tv_series_name;
    private TextView tv_price;
    private TextView tvseries_info;
    /**
     * Read from the intent extra "id" and sent with every timeline request. It is also handed to
     * the adapter. It is null when the extra is absent.
     */
    private String orderDetailID;
    /**
     * Rebuilt on each showShare call. The dialog's click handler indexes it by the tapped
     * position, so its order must match the grid the ShareAdapter shows.
     */
    private List<Icons> mShareDatas=new ArrayList<>();
    /**
     * Holds the most recent share dialog so umShareListener can dismiss it after a successful
     * share.
     */
    private DialogPlus mdialog;
    private DialogPlusBuilder dialogPlusBuilder;
    @Override
    public void initView() {
        setContentView(R.layout.activity_order_timeline);
        this.context=this;
        mInflater = LayoutInflater.from(context);
        listView= (PullToRefreshListView) findViewById(R.id.listView);
        orderDetailID=getIntent().getStringExtra("id");
        initHeader(this,R.string.title_process_detail);
        View viewHead=mInflater.inflate(R.layout.layout_timerline_head,null);
        mImageView= (ImageView) viewHead.findViewById(R.id.mImageView);
        tv_series_name= (TextView) viewHead.findViewById(R.id.tv_series_name);
        tv_price= (TextView) viewHead.findViewById(R.id.tv_price);
        tvseries_info= (TextView) viewHead.findViewById(R.id.tvseries_info);
        // The header is added before setAdapter, because older Android ListView versions reject
        // headers added after an adapter is set.
        listView.getRefreshableView().addHeaderView(viewHead);
        orderTimelineAdapter=new OrderTimelineAdapter(this,mDatas);
        // Row share taps come back to this activity through onSharedClick.
        orderTimelineAdapter.setOnSharedClickListener(this);
        orderTimelineAdapter.setOrderId(orderDetailID);
        listView.setAdapter(orderTimelineAdapter);
    }

    @Override
    public void addEvent() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refetches the whole timeline.
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Sends route "r" with the order detail id. On success the response replaces all rows, and the
     * header changes only when item info is present.
     */
    private void loadData(){
        Map<String,Object> paramMap=new HashMap<>();
        paramMap.put("r","orderActionLog/process");
        paramMap.put("orderDetailID",orderDetailID);
        requestData(paramMap, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // The rows come from the "results" entry, cast to a list of maps. If the key is
                // missing, addAll receives null and throws a NullPointerException.
                List<Map<String, Object>> results= (List<Map<String, Object>>) result.get("results");
                mDatas.clear();
                mDatas.addAll(results);
                orderTimelineAdapter.notifyDataSetChanged();
                Map<String,Object> extraInfo= (Map<String, Object>) result.get("extraInfo");
                // When extraInfo or itemInfo is absent, the header keeps whatever it showed
                // before.
                if (extraInfo!=null&&extraInfo.containsKey("itemInfo")){
                    Map<String,Object> itemInfo= (Map<String, Object>) extraInfo.get("itemInfo");
                    if (itemInfo!=null){
                        // The image URL is derived from "photos", and default_img is shown in its
                        // place until the image loads or if it fails.
                        UIHelper.setImageView(StringUtils.getImgUrl(itemInfo.get("photos")),
                                mImageView,R.drawable.default_img);
                        tv_series_name.setText(StringUtils.toString(itemInfo.get("itemName")));
                        tv_price.setText(StringUtils.toString(itemInfo.get("price")));
                        tvseries_info.setText(StringUtils.toString(itemInfo.get("info")));
                    }
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFail(Map<String, Object> result) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the timeline is refetched
        // each time and initData can stay empty.
        loadData();
    }

    @Override
    public void onSharedClick(String image, String url, String title, String content) {
        // The image argument is dropped; shares always carry the bundled shareimg drawable.
        showShare(url,title,content);
    }

    private void showShare(final String targetUrl, final String title, final String content) {
        // Four columns for five platforms gives two rows: four icons, then one.
        Holder  gridHolder = new GridHolder(4);
        mShareDatas.clear();
        mShareDatas.add(new Icons("QQ", R.drawable.umeng_socialize_qq_on, SHARE_MEDIA.QQ));
        mShareDatas.add(new Icons("QQ空间", R.drawable.umeng_socialize_qzone_on, SHARE_MEDIA.QZONE));
        mShareDatas.add(new Icons("微信好友", R.drawable.umeng_socialize_wechat, SHARE_MEDIA.WEIXIN));
        mShareDatas.add(new Icons("朋友圈", R.drawable.umeng_socialize_wxcircle, SHARE_MEDIA.WEIXIN_CIRCLE));
        mShareDatas.add(new Icons("微博", R.drawable.umeng_socialize_sina_on, SHARE_MEDIA.SINA));
        // Each call builds a new builder and dialog, and stores the dialog in mdialog.
        dialogPlusBuilder=DialogPlus.newDialog(context);
        mdialog=dialogPlusBuilder.setContentHolder(gridHolder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(new ShareAdapter(context,mShareDatas))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position){
                        // The bundled image is decoded again on every tap.
                        UMImage image = new UMImage(context, BitmapFactory.decodeResource(getResources(), R.drawable.shareimg));
                        new ShareAction(OrderTimelineActivity.this)
                                .setPlatform(mShareDatas.get(position).getShare_media())
                                .withMedia(image)
                                .withTargetUrl(targetUrl)
                                .withText(content)
                                .withTitle(title)
                                .setListenerList(umShareListener,umShareListener)
                                .share();
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        // Both a cancel and a back press just close the dialog.
                        dialog.dismiss();
                    }
                })
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        dialogPlus.dismiss();
                    }
                })
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        mdialog.show();

    }
    /**
     * Success closes the share dialog and shows a toast with the platform name. An error shows a
     * toast but leaves the dialog open. A cancel does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            mdialog.dismiss();
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
    @Override
    protected void doOnPostExecute() {
        // Ends the pull-to-refresh indicator after a request.
        listView.onRefreshComplete();
    }


}
