/*
 * Lets the user create or change one delivery address and, in edit mode, delete it, sending each
 * request through requestData with an "r" entry that names the receivingAddress operation. The
 * launching intent's action picks the mode: "Modify" shows the delete button, reads the id extra
 * and loads the stored record into the form, while any other non-null action gets the add title
 * and keeps delete hidden. The three area id fields are filled either by that load or by the
 * result of AreaSelectActivity. The save listener validates them together with the text fields
 * before sending them.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.AreaSelectActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressEditActivity extends AppBaseActivity {

    private Context context;

    private EditText txt_name, txt_phone, txt_address;
    private LinearLayout ll_location;
    private TextView tv_location;
    private Button btn_delete;

    /**
     * title feeds initHeader; mAction is the intent action and later decides both the request
     * route and the success message; id is only set in Modify mode and is sent with the load,
     * update and delete requests.
     */
    private String title;
    private String mAction;
    private String id;

    /**
     * These three are copied from the edit texts only after every validation check passes, just
     * before the save request is built.
     */
    private String name;
    private String phone;
    private String address;
    /**
     * Area ids for the three levels, held as strings; the save check treats empty or "0" as unset
     * for the first two levels, while an empty third level is replaced by "0".
     */
    private String areaMain;
    private String areaSecond;
    private String areaThird;

    @Override
    public void initView() {
        setContentView(R.layout.activity_address_edit);

        context = AddressEditActivity.this;

        txt_name = (EditText) findViewById(R.id.txt_name);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_address = (EditText) findViewById(R.id.txt_address);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        // Hidden by default so add mode never offers deletion; only the Modify branch makes it
        // visible and attaches its listener.
        btn_delete.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            if (mAction!= null){
            // Exact, case-sensitive match on "Modify"; any other action falls to the add branch.
            if (mAction.equals("Modify")) {
                // 编辑
                title = "修改收货地址";
                btn_delete.setVisibility(View.VISIBLE);
                btn_delete.setOnClickListener(onDeleteClickListener);

                id = intent.getStringExtra("id");
                // Called after id is read because the detail request sends it; the form is filled
                // later, when the response arrives.
                loadData();
            } else {
                // 添加模式
                title = "新增收货地址";
            }
            }
        }

        // 头部
        initHeader(AddressEditActivity.this, title, R.string.btn_save, onSaveClickListener);
    }

    @Override
    public void addEvent() {
        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code lets onActivityResult pick out the area picker's reply from any
                // other result.
                UIHelper.startActivityForResult(AddressEditActivity.this, AreaSelectActivity.class, AREASELECTED);
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Fetches the record by id and copies its fields into the form; the area ids are kept in
     * fields so a save without a new area pick resends the stored ones. A missing or empty results
     * map leaves the form as it was.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("r", "receivingAddress/detail");
        params.put("id", id);
        requestData(params, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String,Object> item = (Map<String,Object>)result.get("results");
                if (item != null && item.size() > 0){
                    txt_name.setText(StringUtils.toString(item.get("consignee")));
                    txt_phone.setText(StringUtils.toString(item.get("telephone")));
                    txt_address.setText(StringUtils.toString(item.get("address")));
                    tv_location.setText(StringUtils.toString(item.get("areaLabel")));

                    areaMain = StringUtils.toString(item.get("areaMain"));
                    areaSecond = StringUtils.toString(item.get("areaSecond"));
                    areaThird = StringUtils.toString(item.get("areaThird"));
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        },true,1);
    }

    Map<String, Object> idMap;
    /**
     * Request code for the area picker, matched in onActivityResult.
     */
    private final int AREASELECTED = 6;
    /**
     * 删除操作
     */
    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog comes from a getter that may return null, in which case the tap does
            // nothing.
            final MaterialDialog mMaterialDialog = MaterialDialog.getmInstance(context);
            if (mMaterialDialog != null) {
                mMaterialDialog
                        .setTitle("提示")
                        .setMessage("确认要删除收货地址？")
                        .setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMaterialDialog.dismiss();
                            }
                        })
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMaterialDialog.dismiss();


                                // Deletion needs only the id; on success a toast is shown and the
                                // screen closes, and the list screens reload in onResume on
                                // return.
                                Map<String, Object> params = new HashMap<>();
                                params.put("r", "receivingAddress/delete");
                                params.put("id", id);
                                requestData(params, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(Map<String, Object> result) {
                                        ToastUtil.show(context, "删除成功");
                                        finish();
                                    }

                                    @Override
                                    public void onFail(Map<String, Object> result) {

                                    }

                                    @Override
                                    public void onCompleted() {
                                        dismissProgress();
                                    }
                                },true, 0);

                            }
                        })
                        .show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: a cancelled pick carries a different result code, and other
        // requests carry other request codes.
        if (resultCode == RESULT_OK && requestCode == AREASELECTED) {
            // Expects the picker to have put a Definedtypes under "area" whose map holds
            // areaIDList and areaNameList.
            Definedtypes location = (Definedtypes) data.getExtras().getSerializable("area");
            Map<String, Object> item = location.getMap();

            idMap = (Map<String, Object>) item.get("areaIDList");

            // The levels in the result replace the stored ids; any level not returned is
            // cleared.
            if (idMap != null && idMap.size() > 0) {
                areaMain = StringUtils.toString(idMap.get("areaMain"));
                areaSecond = StringUtils.toString(idMap.get("areaSecond"));
                areaThird = StringUtils.toString(idMap.get("areaThird"));
            }

            List<String> nameList = (List<String>) item.get("areaNameList");

            String areaname = "";
            if (nameList != null){
                for (String str : nameList){
                    areaname += str + "　";
                }
            }
            tv_location.setText(areaname);
        }
    }

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in a fixed order and stop at the first failure, so each tap shows at most
            // one prompt: consignee, phone, first area level, second area level, then detailed
            // address.
            if (StringUtils.isEmpty(txt_name.getText().toString())) {
                ToastUtil.show(context, "请填写收货人");
                return;
            }
            if (StringUtils.isEmpty(txt_phone.getText().toString())) {
                ToastUtil.show(context, "请填写手机号码");
                return;
            }
            // Both empty and "0" count as no choice at the first two levels; e.g. areaMain "12"
            // with areaSecond "0" stops at the city prompt.
            if (StringUtils.isEmpty(areaMain) || areaMain.equals("0")){
                ToastUtil.show(context, "请选择省份");
                return;
            } else {
                if (StringUtils.isEmpty(areaSecond) || areaSecond.equals("0")){
                    ToastUtil.show(context, "请选择城市");
                    return;
                } else {
                    // The third level is optional: empty becomes "0" in the field itself, so the
                    // field stays "0" even if the address check below then fails.
                    if(StringUtils.isEmpty(areaThird)){
                        areaThird = "0";
                    }
                }
            }
            if (StringUtils.isEmpty(txt_address.getText().toString())) {
                ToastUtil.show(context, "请填写详细地址");
                return;
            }

            name = txt_name.getText().toString();
            phone = txt_phone.getText().toString();
            address = txt_address.getText().toString();

            Map<String,Object> param = new HashMap<>();

            // Add sends no id; Modify adds the id so the server updates that record. The remaining
            // fields are the same for both.
            if (mAction != null){
                if(mAction.equals("Add")){
                    param.put("r", "receivingAddress/add");
                }else if (mAction.equals("Modify")){
                    param.put("r", "receivingAddress/update");
                    param.put("id",id);
                }
                param.put("address", address);
                param.put("consignee", name);
                param.put("telephone", phone);

                param.put("areaMain", areaMain);
                param.put("areaSecond", areaSecond);
                param.put("areaThird", areaThird);
            }

            requestData(param, new OnRequestListener() {

                @Override
                public void onSuccess(Map<String, Object> result) {
                   // The success message follows the same action split, and the screen closes
                   // after the toast so the list reloads on return.
                   if (mAction != null){
                       String msg = "";
                    if(mAction.equals("Add")){
                        msg = "新增成功";
                    }else if (mAction.equals("Modify")){
                        msg = "修改成功";
                    }
                       ToastUtil.show(context,msg);
                       finish();
                   }
                }

                @Override
                public void onFail(Map<String, Object> result) {

                }

                @Override
                public void onCompleted() {
                    dismissProgress();
                }
            },true, 0);

        }
    };

}
