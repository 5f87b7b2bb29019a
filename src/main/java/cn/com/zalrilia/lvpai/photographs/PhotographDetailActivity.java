/*
 * Shows the detail of one shoot message selected by the intent extra "id". The screen holds header
 * texts, a cover image, a row of inflated gallery images, HTML content in a WebView, a comment
 * list and the state of the love button. Posting a comment or a reply and pressing love both need
 * a login. Without one, LoginActivity is started for a result, and onActivityResult resumes the
 * same action on RESULT_OK. paraMap records the reply target: tapping a comment stores its id, and
 * tapping the index area or a successful post clears it. After a successful post or love, initData
 * reloads the whole screen; all three requests share one task field and one progress dialog.
 */
package cn.com.zalrilia.lvpai.photographs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.countmanager.LoginActivity;
import cn.com.zalrilia.lvpai.customview.MyListView;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Holds whichever of the load, comment or love requests started last.
     */
    private AsyncTask<String, String, Map<String,Object>> task;
    private ProgressDialog dg;
    private MyTextView tvTitle;
    private ImageView imageView;
    private ImageButton btnBack;
    private LinearLayout indexLayout;
    private LinearLayout imagesView;
    private TextView tvName;
    private TextView tvLabelName;
    private TextView tvScene;
    private TextView tvPlace;
    private TextView tvType;
    private TextView tvLove;
    private WebView tvContent;
    private TextView tvComment;
    private MyListView listView;
    private EditText etComment;
    private Button btnPublish;
    private ImageButton btnLove;
    private String id;
    /**
     * Request codes for startActivityForResult, so onActivityResult knows which action to resume
     * after login.
     */
    private final int LOGINRESULT=1;
    private final int COMMENTRESULT=2;
    private PhotographCommentAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph_detail);
        id=getIntent().getStringExtra("id");
        if(id==null)this.finish();
        initView();
        initData();
    }
    private void initView(){
        dg=new ProgressDialog(this);
        btnBack=(ImageButton)findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        indexLayout=(LinearLayout)findViewById(R.id.index);
        tvTitle=(MyTextView)findViewById(R.id.title);
        imageView=(ImageView)findViewById(R.id.image);
        tvName=(TextView)findViewById(R.id.name);
        tvLabelName=(TextView)findViewById(R.id.label_name);
        tvScene=(TextView)findViewById(R.id.scene);
        tvPlace=(TextView)findViewById(R.id.place);
        tvType=(TextView)findViewById(R.id.type);
        tvLove=(TextView)findViewById(R.id.love);
        imagesView=(LinearLayout)findViewById(R.id.images);
        tvContent=(WebView)findViewById(R.id.content);
        tvComment=(TextView)findViewById(R.id.comment);
        listView=(MyListView)findViewById(R.id.comment_list);
        etComment=(EditText)findViewById(R.id.et_comment);
        btnPublish=(Button)findViewById(R.id.publish);
        btnLove=(ImageButton)findViewById(R.id.btn_love);
    }
    private void initData() {
        task=new AsyncTask<String, String, Map<String,Object>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("r", "shootMessage/detail");
                map.put("id", id);
                try {
                    map=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map,null);
                } catch (Exception e) {
                    map=ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                // The publish, love and index listeners are attached only inside this success
                // branch, so those controls do nothing before a successful load.
                if("0".equals(result.get("errorCode")+"")){
                    final Map<String,Object> map=(Map<String,Object>)result.get("results");
                    tvTitle.setText(map.get("title")+"");
                    ImageLoader.getInstance().displayImage(map.get("coverImages")+"", imageView);
                    tvName.setText(map.get("nickname")+"");
                    // The two values are joined with two spaces; string concatenation shows a
                    // missing value as "null".
                    tvLabelName.setText(map.get("labelName")+"  "+map.get("sexValue"));
                    tvScene.setText(map.get("shootItemName")+"");
                    tvPlace.setText(map.get("shootSite")+"");
                    tvType.setText(map.get("shootTypeValue")+"");
                    tvLove.setText("爱心值: "+map.get("clickLoveCount"));
                    // imagesInfo is a list of URL strings; the old views are removed first because
                    // initData runs again after each comment or love and would otherwise add the
                    // images twice.
                    final List<String> list=(List<String>)map.get("imagesInfo");
                    imagesView.removeAllViewsInLayout();
                    // Copied once into an array that every image's click listener passes as the
                    // pager's URL list.
                    final String[] urls=new String[list.size()];
                    for(int i=0;i<urls.length;i++){
                        urls[i]=list.get(i);
                    }
                    for(int i=0;i<list.size();i++){
                        View vi=getLayoutInflater().inflate(R.layout.image_item_layout, null);
                        ImageView im=(ImageView)vi.findViewById(R.id.image);
                        ImageLoader.getInstance().displayImage(list.get(i), im);
                        // A final copy of i is needed for the anonymous listener; the third image,
                        // for example, opens the pager at index 2.
                        final int position=i;
                        im.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(PhotographDetailActivity.this,ImagePagerActivity.class);
                                intent.putExtra("image_urls", urls);
                                intent.putExtra("image_index",position);
                                PhotographDetailActivity.this.startActivity(intent);
                            }
                        });
                        imagesView.addView(vi);
                    }
                    // contentValue is rendered as HTML with utf-8 encoding and no base URL or
                    // history URL.
                    tvContent.loadDataWithBaseURL(null, map.get("contentValue")+"", "text/html", "utf-8", null);
                    tvComment.setText("热门评论:("+map.get("shootContentCount")+")");
                    // A fresh adapter is made on each load, replacing the list from the previous
                    // load.
                    adapter=new PhotographCommentAdapter(PhotographDetailActivity.this);
                    listView.setAdapter(adapter);
                    adapter.setData((List<Map<String,Object>>)map.get("shootContentList"));
                    listView.setOnItemClickListener(PhotographDetailActivity.this);
                    // An isClickLove of "0" gets the praise drawable; any other value, including a
                    // missing one, gets praise_a.
                    if("0".equals(map.get("isClickLove")+"")){
                        btnLove.setBackgroundResource(R.drawable.praise);
                    }else{
                        btnLove.setBackgroundResource(R.drawable.praise_a);
                    }
                    btnPublish.setOnClickListener(PhotographDetailActivity.this);
                    btnLove.setOnClickListener(PhotographDetailActivity.this);
                    indexLayout.setOnClickListener(PhotographDetailActivity.this);
                }else{
                    showToast(result.get("errorStr")+"");
                }
            }

        };
        task.execute("");
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            finish();
            break;
        // Leaves reply mode: the hint is restored and contentID is removed, so the next publish is
        // a top-level comment.
        case R.id.index:
            etComment.setHint("请输入你的评论");
            paraMap.clear();
            break;
        case R.id.publish:
            // When nobody is logged in, the typed text stays in etComment and is posted from
            // onActivityResult once the login returns RESULT_OK.
            if(UserInfoUtils.getLoginInfo(this)==null){
                Intent intent=new Intent(this, LoginActivity.class);
                startActivityForResult(intent, COMMENTRESULT);
            }else{
                if((etComment.getText()+"").length()==0){
                    showToast("请输入您的评论");
                }else{
                    doComment();
                }
            }
            break;
        case R.id.btn_love:
            if(UserInfoUtils.getLoginInfo(this)==null){
                Intent intent=new Intent(this, LoginActivity.class);
                startActivityForResult(intent, LOGINRESULT);
            }else{
                doClickLove();
            }
            break;
        default:
            break;
        }
    }
    /**
     * Reply context for doComment; holds the key "contentID" only after a comment in the list has
     * been tapped.
     */
    private Map<String,Object> paraMap=new HashMap<String, Object>();
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Map<String,Object> map=adapter.getSelectedItem(position);
        // When replyUserID is "0" the hint uses the name from userIDInfo, otherwise the name from
        // replyUserIDInfo; either way the tapped comment's id becomes the reply target.
        if("0".equals(map.get("replyUserID")+"")){
            Map<String,Object> u=(Map<String, Object>)map.get("userIDInfo");
            etComment.setHint("回复"+u.get("usernameLocal")+"的评论");
        }else{
            Map<String,Object> u=(Map<String, Object>)map.get("replyUserIDInfo");
            etComment.setHint("回复"+u.get("usernameLocal")+"的评论");

        }
        paraMap.put("contentID", map.get("id")+"");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case LOGINRESULT:
            // Any result other than RESULT_OK, such as a cancelled login, drops the pending
            // action.
            if(resultCode==RESULT_OK){
                doClickLove();
            }
            break;
        case COMMENTRESULT:
            if(resultCode==RESULT_OK){
                // The text is checked again here because this path skips the check made in
                // onClick.
                if((etComment.getText()+"").length()==0){
                    showToast("请输入您的评论");
                }else{
                    doComment();
                }
            }
            break;
        default:
            break;
        }
    }
    private void doComment() {
        task=new AsyncTask<String, String, Map<String,Object>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... arg0) {
                Map<String,Object> map=new HashMap<String,Object>();
                // Picks the request: a reply sends the stored contentID, while a new comment sends
                // this message's id as valueID.
                if(paraMap.containsKey("contentID")){
                    map.put("r", "shootContent/replyMessage");
                    map.put("contentID", paraMap.get("contentID"));
                    map.put("content", etComment.getText()+"");
                }else{
                    map.put("r", "shootContent/commentMessage");
                    map.put("valueID", id);
                    map.put("content", etComment.getText()+"");
                }
                try {
                    map=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,null);
                } catch (Exception e) {
                    map=ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                if("0".equals(result.get("errorCode")+"")){
                    showToast("发布成功");
                    etComment.setText("");
                    etComment.setHint("请输入你的评论");
                    // The reply state is reset and the keyboard hidden before initData reloads the
                    // detail, so the new comment and counts appear.
                    paraMap.clear();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    initData();
                }else{
                    showToast(result.get("errorStr")+"");
                }

            }

        };
        task.execute("");
    }

    private void doClickLove() {
        task=new AsyncTask<String, String, Map<String,Object>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... arg0) {
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("r", "shootMessage/clickLove");
                map.put("id", id);
                try {
                    map=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map,null);
                } catch (Exception e) {
                    map=ErrorToastUtils.errorString2map(e.getMessage());
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                if("0".equals(result.get("errorCode")+"")){
                    // On success the server's results value is shown as the toast text, then the
                    // reload updates the love count and button drawable.
                    showToast(result.get("results")+"");
                    initData();
                }else{
                    showToast(result.get("errorStr")+"");
                }
            }

        };task.execute("");
    }
}
