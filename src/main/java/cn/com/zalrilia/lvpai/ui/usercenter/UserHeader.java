/*
 * Builds the user-center header by inflating a layout, caching its child widgets, then filling the
 * text fields from a map and wiring one shared click listener onto the pay, email, address, orders
 * and more controls. The constructor inflates and looks up every widget at once, so setData can be
 * called on any built instance. Clicks stay unhandled until setData runs, because the listener is
 * only attached there. Callers place the root from getView into their own screen.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.CircularImage;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.Map;

public class UserHeader {
    private Context context;
    private View headView;
    private View.OnClickListener listener;
    private CircularImage avatar;
    private MyTextView tvName;
    private MyTextView tvHome;
    private MyTextView tvMoney;
    private MyTextView tvScore;
    private Button btnPay;
    private Button btnEmail;
    private LinearLayout addressLayout;
    private LinearLayout ordersLayout;
    private ImageButton btnMore;

    public UserHeader(Context context, View.OnClickListener itemListener) {
        this.context = context;
        this.listener = itemListener;
        initView();
    }

    private void initView() {
        // A null parent means the root's own layout_* attributes are ignored until the caller
        // attaches it somewhere.
        this.headView = LayoutInflater.from(this.context).inflate(R.layout.user_head, null);
        this.avatar = (CircularImage) headView.findViewById(R.id.avatar);

        this.tvName = (MyTextView) headView.findViewById(R.id.nickname);
        this.tvHome = (MyTextView) headView.findViewById(R.id.hometawn);
        this.tvMoney = (MyTextView) headView.findViewById(R.id.money);
        this.tvScore = (MyTextView) headView.findViewById(R.id.score);
        this.btnPay = (Button) headView.findViewById(R.id.pay);
        this.btnPay.setTypeface(MyApplication.getInstanceTypeface());
        this.btnEmail = (Button) headView.findViewById(R.id.email);
        this.btnEmail.setTypeface(MyApplication.getInstanceTypeface());
        this.addressLayout = (LinearLayout) headView.findViewById(R.id.address);
        // The address row starts hidden; GONE removes it from layout and it takes no clicks,
        // although setData still attaches the listener.
        this.addressLayout.setVisibility(View.GONE);
        this.ordersLayout = (LinearLayout) headView.findViewById(R.id.orders);
        this.btnMore = (ImageButton) headView.findViewById(R.id.order_more);


    }

    /**
     * Each value is joined into its label by string concatenation, so a missing key shows as
     * "null"; for example money 12.5 gives "余额：12.5".
     */
    public void setData(Map<String, Object> mapData) {
        this.tvName.setText("昵称：" + mapData.get("usernameLocal"));
        this.tvHome.setText("来自：" + mapData.get("level"));
        // INVISIBLE keeps the space of the hometown line in the layout, unlike GONE.
        this.tvHome.setVisibility(View.INVISIBLE);
        this.tvMoney.setText("余额：" + mapData.get("money"));
        this.tvScore.setText("积分："+"建设中");
        // Every control shares one listener, which must tell them apart by view id.
        this.btnPay.setOnClickListener(listener);
        this.btnEmail.setOnClickListener(listener);
        this.addressLayout.setOnClickListener(listener);
        this.btnMore.setOnClickListener(listener);
        this.ordersLayout.setOnClickListener(listener);
    }

    public View getView() {
        return this.headView;
    }
}
