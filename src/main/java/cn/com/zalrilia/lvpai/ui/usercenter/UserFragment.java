/*
 * Shows the signed-in user's profile panel and sends taps to other screens. initView inflates
 * user_fragment, finds the avatar, text fields and buttons, and registers this fragment as the
 * click listener for each tappable view. onResume asks the server for the user's details, but only
 * when UserInfoUtils reports stored login info, and the reply fills the fields. onClick maps each
 * view id to the activity it opens. Only the settings screen is started for a result, which
 * onActivityResult passes on to MainActivity.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.ui.cashin.MyMoneyActivity;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.ui.order.OrdersListActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.widget.zxing.CaptureActivity;

import com.sylatia.lvpailib.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "UserFragment";
    private CircleImageView avatar;
    private MyTextView tvName, tvHome, tvMoney, tvScore;
    private Button btn_msg, btnPay, btnEmail;
    private Button btn_qrcode;
    private LinearLayout ordersLayout;//订单
    private LinearLayout itemOrdersLayout;//子订单
    private LinearLayout about;//关于
    private LinearLayout ll_set;//设置
    private Button btn_cashin;
    /**
     * Request code for the settings screen; onActivityResult reacts only to results tagged with
     * it.
     */
    private final int SETTING = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.user_fragment, container, false);
        // If finding, casting or wiring any view fails, the error is printed and the inflated view
        // is still returned, so views after the failing lookup keep null fields and get no
        // listener.
        try {
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            btn_qrcode = (Button) view.findViewById(R.id.btn_qrcode);
            btn_qrcode.setOnClickListener(this);
            tvName = (MyTextView) view.findViewById(R.id.nickname);
            tvHome = (MyTextView) view.findViewById(R.id.hometawn);
            tvMoney = (MyTextView) view.findViewById(R.id.money);
            tvScore = (MyTextView) view.findViewById(R.id.score);
            btn_cashin = (Button) view.findViewById(R.id.btn_cashin);
            btnPay = (Button) view.findViewById(R.id.pay);
            btnEmail = (Button) view.findViewById(R.id.email);
            ordersLayout = (LinearLayout) view.findViewById(R.id.orders);
            itemOrdersLayout = (LinearLayout) view.findViewById(R.id.item_orders);
            about = (LinearLayout) view.findViewById(R.id.about);
            ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
            ll_set.setOnClickListener(this);
            about.setOnClickListener(this);
            btnPay.setOnClickListener(this);
            btnEmail.setOnClickListener(this);
            itemOrdersLayout.setOnClickListener(this);
            ordersLayout.setOnClickListener(this);
            btn_cashin.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the panel refreshes each time the user comes back from a screen
        // opened here; without login info nothing is requested and the fields keep their current
        // text.
        if (UserInfoUtils.getLoginInfo(getActivity()) != null) {
            getUserInfo();
        }
    }


    private void getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        // The only parameter is the route r, which names the server action; its reply carries the
        // user fields under results.
        map.put("r", "user/GetMyDetail");
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                final Map<String, Object> dataMap = (Map<String, Object>) result
                        .get("results");
                // Name and avatar are replaced only when the server sends a non-empty value, so a
                // blank field leaves the earlier text or image in place; default_img is the
                // placeholder handed to UIHelper.
                String usernameLocal = StringUtils.toString(dataMap
                        .get("usernameLocal"));
                if (!StringUtils.isEmpty(usernameLocal)) {
                    tvName.setText("昵称：" + dataMap.get("usernameLocal"));
                }
                String picture = StringUtils.toString(dataMap
                        .get("picture"));
                if (!StringUtils.isEmpty(picture)) {
                    UIHelper.setCirImageView(picture, avatar, R.drawable.default_img);
                }
                // The hometown line is filled with the level value and then hidden; INVISIBLE
                // keeps its space in the layout.
                tvHome.setText("来自：" + dataMap.get("level"));
                tvHome.setVisibility(View.INVISIBLE);

                // Money gets a 元 suffix, e.g. a money value of 12.5 is shown as 余额：12.5元; the
                // score line shows the gold field.
                tvMoney.setText("余额：" + dataMap.get("money") + "元");
                tvScore.setText("积分：" + StringUtils.toString(dataMap.get("gold")));

            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            // Progress is dismissed here rather than in onSuccess or onFail, so both outcomes
            // close it as long as requestData calls onCompleted.
            @Override
            public void onCompleted() {
                dismissProgress();
            }

        }, true, 1);
    }

    //view点击
    @Override
    public void onClick(View v) {
        // Each case opens one screen and any other id is ignored; wallet and scanner go through
        // UIHelper.startActivity, the rest use a plain Intent.
        switch (v.getId()) {
            case R.id.btn_cashin:
                UIHelper.startActivity(getActivity(), MyMoneyActivity.class);
                break;
            case R.id.btn_qrcode:
                UIHelper.startActivity(getActivity(), CaptureActivity.class);
                break;

            case R.id.orders:
                startActivity(new Intent(getActivity(), OrdersListActivity.class));
                break;
            case R.id.item_orders:
                startActivity(new Intent(getActivity(), OrdersItemListActivity.class));
                break;
            case R.id.ll_set:
                // Started for a result so that onActivityResult can react to what settings
                // returns.
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), SETTING);
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code -10 from settings triggers receiveBroadCast(0). The cast needs the host
        // to be MainActivity, and getActivity returns null once the fragment is detached, hence
        // the check.
        if (requestCode == SETTING && resultCode == -10) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.receiveBroadCast(0);
            }

        }
    }
}
