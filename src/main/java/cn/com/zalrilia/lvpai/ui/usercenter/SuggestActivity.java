/*
 * Collects feedback text and an optional contact, and shows how many of 200 characters remain. The
 * header's submit button posts them as a feedback/add request. Empty content is rejected with a
 * toast before any request is made. On success both fields are cleared; on failure the result's
 * errorStr is shown as a toast. Each press that passes the check replaces task with a new request.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class SuggestActivity extends BaseActivity {
    private EditText txt_phone;
    private EditText txt_content;
    /**
     * Used only to compute the remaining-count label; e.g. 150 characters typed gives 200 - 150 =
     * 50.
     */
    private int totalcount = 200;
    private TextView tv_limit;
    private Context context;
    private AsyncTask<String, String, Map<String, Object>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        txt_phone = (EditText) findViewById(R.id.txt_phne);
        txt_content = (EditText) findViewById(R.id.txt_content);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        txt_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so the label follows the full length, not the size
                // of the edit.
                int lastcount = totalcount - s.length();
                tv_limit.setText("还可以输入" + lastcount + "字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initHeader(SuggestActivity.this, R.string.tv_title_suggest, R.string.btn_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(txt_content.getText().toString())) {
                    ToastUtil.show(context, "请填写您的反馈意见");
                } else {
                    // Both fields are read on the main thread and captured as finals, so
                    // doInBackground never reads the views.
                    final String content = txt_content.getText().toString();
                    final String contact = txt_phone.getText().toString();
                    task = new AsyncTask<String, String, Map<String, Object>>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress();
                        }

                        protected Map<String, Object> doInBackground(String... params) {
                            Map<String, Object> param = new HashMap<>();
                            param.put("r", "feedback/add");
                            param.put("content", content);
                            // An empty contact is left out of the request instead of being sent as
                            // an empty string.
                            if (!StringUtils.isEmpty(contact)) {
                                param.put("contact", contact);
                            }
                            Map<String, Object> result = null;
                            try {
                                result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, param, null);
                            } catch (Exception ex) {
                                result = ErrorToastUtils.errorString2map(ex.getMessage());
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Map<String, Object> result) {
                            super.onPostExecute(result);
                            dismissProgress();

                            // errorCode is compared as text, so a numeric 0 and the string "0"
                            // both mean success.
                            if ("0".equals("" + result.get("errorCode"))) {
                                Map<String, Object> map = (Map<String, Object>) result.get("results");
                                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                // Clearing the content fires the text watcher, which resets the
                                // label to the full 200.
                                txt_content.setText("");
                                txt_phone.setText("");
                            } else {
                                Toast.makeText(context, "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    };
                    task.execute("");
                }
            }
        });
    }
}
