/*
 * Form for submitting a new withdrawal request, with a web fragment that shows notes fetched from
 * the server. initData fetches the config and, when its "results" map is non-empty, adds a
 * CmmWebFragment built from the "tradingNote" text into the content frame. The submit action is
 * wired into the header only when the intent action is "Add". Submitting checks the three fields
 * in order, posts them, and on a non-empty result returns RESULT_OK to the caller and closes.
 */
package cn.com.zalrilia.lvpai.ui.cashin;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.CmmWebFragment;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CashInEditActivity extends BaseFragmentActivity {
    private Context context;

    private EditText txt_money;
    private EditText txt_phone;
    private EditText txt_remark;

    @Override
    protected int getContentViewId() {
        // Layout id handed to the base class; initView calls findViewById without setting a
        // content view itself.
        return R.layout.activity_cash_in_edit;
    }

    @Override
    protected int getFragmentContentId() {
        // Container that receives the fragment added in initData.
        return R.id.content_frame;
    }

    @Override
    public void initView() {
        context = this;
        txt_money = (EditText) findViewById(R.id.txt_money);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_remark = (EditText) findViewById(R.id.txt_remark);

        String mAction=getIntent().getAction();
        // Without the "Add" action no header is set up here, so the screen has no submit button;
        // the list screen passes "Add" when it starts this screen.
        if(!StringUtils.isEmpty(mAction)&&mAction.equals("Add")){
            initHeader(this, getString(R.string.tv_cashin), R.string.btn_submit, doSubmitListener);
        }

    }
    private View.OnClickListener doSubmitListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String money=txt_money.getText().toString();
            String phone=txt_phone.getText().toString();
            String remark=txt_remark.getText().toString();

            // Fields are checked in the order money, contact, remark, and the first empty one
            // shows its prompt and stops, so one tap shows one message. Money gets no format or
            // range check and is sent as the raw text.
            if(StringUtils.isEmpty(money)){
                ToastUtil.show(context,"请输入要提取的金额");
                return;
            }
            if(StringUtils.isEmpty(phone)){
                ToastUtil.show(context,"请输入联系方式");
                return;
            }
            if(StringUtils.isEmpty(remark)){
                ToastUtil.show(context,"请输入备注");
                return;
            }


            Map<String, Object> map = new HashMap<String, Object>();
            map.put("r", "userActionMoney/add");
            map.put("money", money);
            map.put("contact",phone);
            map.put("message",remark);
            // Field names map to different server keys: the phone number goes as "contact" and the
            // remark as "message".
            requestData(map, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> mAllDatas) {
                    Map<String, Object> mData= (Map<String, Object>) mAllDatas.get("results");
                    if(mData!=null&&mData.size()>0){

                        ToastUtil.show(context, "提交成功");
                        // Lets CashInActivity, which started this screen for a result, reload its
                        // first page.
                        setResult(RESULT_OK);
                        finish();
                    }

                }
                @Override
                public void onFail(Map<String, Object> mAllDatas) {

                }

                @Override
                public void onCompleted() {
                    dismissProgress();
                }
            }, true,0);
        }
    };
    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "userActionMoney/config");
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> mAllDatas) {
                Map<String, Object> mData= (Map<String, Object>) mAllDatas.get("results");
                if(mData!=null&&mData.size()>0){
                    // Concatenating with "" turns a missing key into the text "null" rather than
                    // throwing.
                    String tradingNote= mData.get("tradingNote")+"";

                    // Adds a new fragment on each successful config response.
                    addFragment(CmmWebFragment.newInstance("", tradingNote));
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
