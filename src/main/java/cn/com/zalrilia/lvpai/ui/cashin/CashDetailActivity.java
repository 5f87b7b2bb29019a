/*
 * Shows one withdrawal request and lets the user cancel it. The request id arrives as the "param"
 * intent extra in initView. Both initData, which loads the detail, and the cancel flow send that
 * id as "id", so initView must run before either of them. The detail response fills the text views
 * and decides whether the cancel button is visible. Confirming the cancel dialog posts a cancel
 * request, and a non-empty result returns RESULT_OK so the list screen that started this one can
 * reload.
 */
package cn.com.zalrilia.lvpai.ui.cashin;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.HashMap;
import java.util.Map;

public class CashDetailActivity extends AppBaseActivity {


    /**
     * Its click listener is attached in initView, and its visibility is set later by initData from
     * the request status.
     */
    private Button btn_cancle;
    private MyTextView tv_phone;
    private MyTextView tv_remark;
    private MyTextView tv_msg;
    private MyTextView tv_date;
    private MyTextView tv_status;
    private MyTextView tv_money;
    /**
     * Kept so the anonymous listeners and request callbacks can show dialogs and toasts against
     * this activity.
     */
    private Context context;
    /**
     * Request id from the launching intent; it is null if the intent has no "param" extra.
     */
    private String mid;

    @Override
    public void initView() {
        setContentView(R.layout.activity_cash_detail);
        context = this;
        initHeader(this, R.string.tv_cashindetail);
        // Must be read here, before initData or any cancel click, because both put it into their
        // request maps.
        mid=getIntent().getStringExtra("param");

        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        tv_phone = (MyTextView) findViewById(R.id.tv_phone);
        tv_remark = (MyTextView) findViewById(R.id.tv_remark);
        tv_msg = (MyTextView) findViewById(R.id.tv_msg);
        tv_date = (MyTextView) findViewById(R.id.tv_date);
        tv_status = (MyTextView) findViewById(R.id.tv_status);
        tv_money = (MyTextView) findViewById(R.id.tv_money);

        btn_cancle.setOnClickListener(cancleClickListener);

    }
    /**
     * Cancelling takes two steps: the dialog's positive button dismisses the dialog and then posts
     * the cancel request, while the negative button only dismisses it.
     */
    private View.OnClickListener cancleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declared final so the inner button listeners can dismiss this same dialog instance.
            final MaterialDialog materialDialog = UIHelper.getMaterialDialog(context, "提示", "是否确定取消申请？");
            materialDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("r", "userActionMoney/cancel");
                    map.put("id",mid);

                    requestData(map, new OnRequestListener() {
                        @Override
                        public void onSuccess(Map<String, Object> mAllDatas) {
                            // Success is judged only by a non-empty "results" map; an empty or
                            // missing map leaves the screen open with no message.
                            Map<String, Object> mData= (Map<String, Object>) mAllDatas.get("results");
                            if(mData!=null&&mData.size()>0){

                                ToastUtil.show(context, "取消成功");
                                // CashInActivity started this screen with its request code, so
                                // RESULT_OK makes it reload its first page.
                                setResult(RESULT_OK);
                                finish();
                            }

                        }
                        @Override
                        public void onFail(Map<String, Object> mAllDatas) {

                        }

                        @Override
                        public void onCompleted() {
                            // Runs in the completion callback, so the progress indicator is hidden
                            // whichever way the request ended.
                            dismissProgress();
                        }
                    }, true,1);
                }
            },"确定").setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            },"取消").show();
        }
    };

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "userActionMoney/detail");
        map.put("id", mid);

        // onFail is empty, so a failed load leaves every view as the layout set it and gives the
        // user no message.
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> mAllDatas) {
                // Each label comes from one key of the "results" map; if the map is missing or
                // empty, no view changes and the button keeps its layout visibility.
                Map<String, Object> mData= (Map<String, Object>) mAllDatas.get("results");
                if(mData!=null&&mData.size()>0){
                    tv_remark.setText(StringUtils.toString(mData.get("message")));
                    tv_msg.setText(StringUtils.toString(mData.get("auditContent")));
                    tv_date.setText(StringUtils.toString(mData.get("createTimeValue")));
                    tv_status.setText(StringUtils.toString(mData.get("actionStatusLabel")));
                    tv_money.setText(StringUtils.toString(mData.get("moneyLabel")));
                    tv_phone.setText(StringUtils.toString(mData.get("contact")));

                    // the request can only be cancelled while in status 11
                    if(StringUtils.toInt(mData.get("actionStatus"))==11){
                        btn_cancle.setVisibility(View.VISIBLE);
                    }else{
                        btn_cancle.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFail(Map<String, Object> mAllDatas) {

            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, true,1);
    }
}
