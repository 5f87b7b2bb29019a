/*
 * Screen for writing or editing an order evaluation. It loads the saved evaluation from the
 * server, shows per-category ratings, a text box, an anonymity checkbox and a photo grid, and
 * publishes everything through an update request. The grid model mDatas holds server images, then
 * locally picked photos, then one trailing add tile; mUpload and mSelectedNotUpload track the two
 * kinds of image and are kept in step with the grid by the pick, camera and remove handlers.
 * Publishing runs as a chain: the submit listener compresses every local pick, onCompressSuccessed
 * starts uploadImg once all are compressed, uploadImgSuccess uploads the rest one at a time, and
 * the last success calls saveInfo. Rating changes recompute totalRating, which setRatingView turns
 * into a checked level button and a row of icons.
 */
package cn.com.zalrilia.lvpai.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.AddPhotoGridAdapter;
import cn.com.zalrilia.lvpai.bean.EvaluationType;
import cn.com.zalrilia.lvpai.bean.HuImage;
import cn.com.zalrilia.lvpai.bean.Icons;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.BitmapUtils;
import cn.com.zalrilia.lvpai.util.CompressImageUtil;
import cn.com.zalrilia.lvpai.util.DialogHelper;
import cn.com.zalrilia.lvpai.util.FileUtil;
import cn.com.zalrilia.lvpai.util.HaoUiUtil;
import cn.com.zalrilia.lvpai.util.PermissionUtil;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.util.UpData;
import cn.com.zalrilia.lvpai.widget.MGridView;
import cn.com.zalrilia.lvpai.widget.MyRating;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the compress listener to receive compressed paths during submit, and the grid
 * adapter's remove listener to drop tiles.
 */
public class OrderJudgeActivity extends AppBaseActivity implements CompressImageUtil.CompressListener, AddPhotoGridAdapter.OnRemoveClickListener {

    /**
     * Request codes for startActivityForResult; only RESULT_CAMERA is matched in onActivityResult,
     * while album picks arrive through onHandleResultCallBack.
     */
    private static final int RESULT_CAMERA = 200;
    private static final int RESULT_IMAGE = 100;
    private RadioButton btn_average, btn_bad, btn_verysatisfied, btn_satisfied, btn_recommend;
    @Override
    public void initView() {
        setContentView(R.layout.activity_order_judge);
        Intent intent = getIntent();
        mAction = intent.getAction();
        title = StringUtils.toString(intent.getStringExtra("title"));
        initHeader(this, title, R.string.btn_publish, submitClickListener);
        orderDetailID = intent.getStringExtra("orderId");
        actionType = intent.getStringExtra("actionType");
        ll_stars = (LinearLayout) findViewById(R.id.ll_stars);
        ll_judges = (LinearLayout) findViewById(R.id.ll_judges);
        mGridview = (MGridView) findViewById(R.id.mGridview);

        v_line_bad = findViewById(R.id.v_line_bad);
        v_line_average = findViewById(R.id.v_line_average);
        v_line_satisfied = findViewById(R.id.v_line_satisfied);
        v_line_verysatisfied = findViewById(R.id.v_line_verysatisfied);
        v_line_recommend = findViewById(R.id.v_line_recommend);
        rgp_judge = (RadioGroup) findViewById(R.id.rgp_judge);
        btn_bad = (RadioButton) findViewById(R.id.btn_bad);
        btn_average = (RadioButton) findViewById(R.id.btn_average);
        btn_satisfied = (RadioButton) findViewById(R.id.btn_satisfied);
        btn_verysatisfied = (RadioButton) findViewById(R.id.btn_verysatisfied);
        btn_recommend = (RadioButton) findViewById(R.id.btn_recommend);

        txt_content = (EditText) findViewById(R.id.txt_content);
        chk_niming = (CheckBox) findViewById(R.id.chk_niming);
    }

    @Override
    public void addEvent() {
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long id) {
                Icons icons = mDatas.get(pos);
                // A tile with a non-zero drawable resource is the add tile, and only it opens the
                // album/camera chooser; any image tile opens the pager at its position.
                if (icons.getRes() != 0) {
                    DialogHelper.getSelectDialog(OrderJudgeActivity.this, getResources().getStringArray(R.array.choose_picture_nobig), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Index 0 leads to the album path and 1 to the camera path; any other
                            // index does nothing.
                            if (i == 0) {
                                requestFilePermission();
                            } else if (i == 1) {
                                requestCameraPermission();
                            }
                        }
                    }).show();
                } else {
                    seeLargeImage(pos);
                }
            }
        });
    }
    /**
     * Opens the album at once when storage read access is held; otherwise it only sends request
     * 101, and the album is then opened from doSDCardPermission instead.
     */
    private void requestFilePermission() {
        boolean hasPermission = PermissionUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission) {
            openAlbum();
        } else {
            PermissionUtil.requestPermission(mActivity, 101, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Capture needs write access for the output file on external storage as well as the camera;
     * without both, request 103 is sent and doCameraPermission opens the camera.
     */
    private void requestCameraPermission() {
        boolean hasPermission = PermissionUtil.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (hasPermission) {
            openCamera();
        } else {
            PermissionUtil.requestPermission(mActivity, 103, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * Calls super first, then continues the album flow that requestFilePermission could not
     * finish.
     */
    @Override
    protected void doSDCardPermission() {
        super.doSDCardPermission();
        openAlbum();
    }

    @Override
    protected void doCameraPermission() {
        super.doCameraPermission();
        openCamera();
    }

    private void openCamera(){
        // The capture target is a timestamped PNG at the external storage root. It is kept in
        // TEMP_IMAGE_PATH so onActivityResult can find the photo, and recorded in tempFile so
        // onDestroy deletes it even when capture is cancelled. The file Uri in EXTRA_OUTPUT makes
        // the camera write the image there.
        TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()+"/"+System.currentTimeMillis()+".png";
        tempFile.add(TEMP_IMAGE_PATH);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    private void openAlbum(){
        // The quota passed is imagesMaxCount minus the server images already kept, e.g. 9 − 3 = 6;
        // the current local picks are passed along as well.
        HaoUiUtil.openAblumMulti(this, RESULT_IMAGE, imagesMaxCount, imagesMaxCount - mUpload.size(),mSelectedNotUpload, onHandleResultCallBack);
    }
    /**
     * Receives album picks. Each new path is appended to mSelectedNotUpload and inserted as a tile
     * at mDatas.size() - 1, just before the trailing add tile. A path already picked is only
     * logged, so picking the same photo twice keeps one tile.
     */
    HaoUiUtil.OnHandleResultCallBack onHandleResultCallBack = new HaoUiUtil.OnHandleResultCallBack(){
        //剪切图片、选择图片成功后的回调
        @Override
        public void onSuccess(int requestCode, ArrayList<HuImage> photoList) {
            if(photoList !=null && photoList.size()>0){
                for(int i=0;i<photoList.size();i++){
                    String filePath = photoList.get(i).getUri();
                    if(!mSelectedNotUpload.contains(filePath)){
                        mSelectedNotUpload.add(filePath);
                        Icons bean = new Icons();
                        bean.setLocalFile(filePath);
                        mDatas.add(mDatas.size() - 1, bean);
                        // addAddBtn runs after every insertion so the add tile disappears as soon
                        // as the grid reaches imagesMaxCount; the adapter is rebuilt each time to
                        // show the change.
                        addAddBtn();
                        setAdapter();
                    }else {
                        UIHelper.HxLog("已经选择了图片:"+filePath);
                    }
                }
            }
        }
        //剪切图片、选择失败后的回调
        @Override
        public void onFail(int requestCode, String errorMsg) {
            UIHelper.HxLog(" requestCode:"+requestCode+" errorMsg:"+errorMsg);
        }
    };

    private View.OnClickListener submitClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty content blocks publishing. The warning reuses the server-supplied placeholder
            // from loadData and falls back to a built-in text when none came.
            if(StringUtils.isEmpty(txt_content.getText().toString())){
                if(StringUtils.isEmpty(placeHolder)){
                    placeHolder = "请填写评价内容";
                }
                ToastUtil.show(placeHolder);
            }else {
                //没有sd卡，报警
                if (!UIHelper.existSDCard()) {
                    Toast.makeText(OrderJudgeActivity.this, R.string.empty_sdcard, Toast.LENGTH_SHORT).show();
                }else  if (mSelectedNotUpload == null || mSelectedNotUpload.size() <= 0) {
                    showProgress();
                    saveInfo();
                }else {
                    // Both lists are cleared so that a repeated submit counts compressions and
                    // uploads from zero. Each pick is handed to its own CompressImageUtil, and
                    // results come back through onCompressSuccessed or onCompressFailed.
                    mFiles.clear();
                    mSelectedNotUploadCompressed.clear();
                    showProgress();
                    //先压缩图片
                    for(int i=0;i<mSelectedNotUpload.size();i++){
                        String currFilePath = mSelectedNotUpload.get(i);
                        UIHelper.HxLog("压缩前文件大小----------->position"+i+"  "+ FileUtil.getFileSize(FileUtil.getFileSize(currFilePath)));
                        new CompressImageUtil().compressImageByPixel(currFilePath,OrderJudgeActivity.this);
                    }
                }
            }
        }
    };

    private void seeLargeImage(int pos){
        ArrayList<String> arrList = new ArrayList<>();
        //判断mUpload集合中是否有值，有就把它的值加入到arrList中
        if (mUpload != null && mUpload.size() > 0) {
            arrList.addAll(mUpload);
        }
        //如果mSelectedNotUpload集合中有值，加上file://前缀加入到arrList中
        if (mSelectedNotUpload != null && mSelectedNotUpload.size() > 0) {
            for (int i = 0; i < mSelectedNotUpload.size(); i++) {
                arrList.add("file://" + mSelectedNotUpload.get(i));
            }
        }
        String[] arrImg = new String[arrList.size()];
        for (int i = 0; i < arrList.size(); i++) {
            arrImg[i] = arrList.get(i);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", pos);
        bundle.putStringArray("image_urls", arrImg);
        UIHelper.startActivity(this,ImagePagerActivity.class,bundle);
    }
    /**
     * Redraws the icon row from scratch: old icons are removed, then count icons are added, so
     * zero or a negative count leaves the row empty.
     */
    private void addStars(int count) {
        ll_stars.removeAllViews();
        for(int i=0;i<count;i++){
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.love_orange);
            ll_stars.addView(imageView);
        }
    }

    @Override
    public void onCompressSuccessed(String imgPath) {
        UIHelper.HxLog("压缩后文件大小----------->"+new File(imgPath).length()/1024);
        if(!mSelectedNotUploadCompressed.contains(imgPath)){
            mSelectedNotUploadCompressed.add(imgPath);
        }
        if(mSelectedNotUploadCompressed.size() == mSelectedNotUpload.size()){
            //开始上传图片
            uploadImg(mSelectedNotUploadCompressed.get(0));
        }
    }

    @Override
    public void onCompressFailed(String msg) {
        dismissProgress();
        ToastUtil.show(msg);
    }

    /**
     * Joins image URLs into one comma-separated string: kept server images first, then those
     * uploaded in this submit that are marked successful. Example: mUpload [a, b] and mFiles [c,
     * d] give a,b,c,d.
     */
    private void saveInfo() {
        String imgs = "";
        //如果有上传保存的文件，加入到imgs的集合中
        if (mUpload != null && mUpload.size() > 0) {
            for(int i=0;i<mUpload.size();i++){
                imgs += mUpload.get(i);
                if(i<mUpload.size()-1){
                    imgs += ",";
                }
            }
        }
        //如果有上传的图片，加入到ims的集合中
        if (mFiles != null && mFiles.size() > 0) {
            // A separator between the two groups is added only when server images came first.
            if (mUpload != null && mUpload.size() > 0) {
                imgs += ",";
            }
            for (int i = 0; i < mFiles.size(); i++) {
                if(mFiles.get(i).isUploadSuccess()){
                    imgs += mFiles.get(i).getUri();
                    if (i < mFiles.size() - 1) {
                        imgs += ",";
                    }
                }
            }
        }
        try {
            Gson gson = new Gson();
            // The update sends the detail record id from loadData and the per-category ratings as
            // Gson JSON. It also sends the anonymity flag, coded 1 for checked and 2 for unchecked
            // (the same codes loadData reads), the images, the content, the rounded average
            // totalRating and actionType.
            Map<String, Object> map = new HashMap<>();
            map.put("r", "orderDetailEvaluation/update");
            map.put("id",dataMap.get("id"));
            map.put("evaluationTypeList",gson.toJson(facesChecked));
            map.put("anonymousType",chk_niming.isChecked()?1:2);
            map.put("images", imgs);
            map.put("content",txt_content.getText().toString());
            map.put("totalRating",totalRating);
            map.put("evaluationType",actionType);
            requestData(map, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    ToastUtil.show("评价成功");
                    // On success an UPDATE_ORDER broadcast with ischeckedtime set to true goes out
                    // and the screen finishes.
                    Intent intent =new Intent("cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER");
                    intent.putExtra("ischeckedtime",true);
                    sendBroadcast(intent);
                    finish();
                }
                @Override
                public void onFail(Map<String, Object> result) {
                }
                @Override
                public void onCompleted() {
                    dismissProgress();
                }
            }, false, 0);
        } catch (Exception e) {
            // An exception while building or sending the request only hides the progress and
            // leaves the screen open.
            e.printStackTrace();
            dismissProgress();
        }
    }
    @Override
    public void initData() {
        // The add tile goes in first so every later insertion at mDatas.size() - 1 lands before
        // it; loadData then fills the form from the detail response.
        mDatas.add(new Icons("", R.drawable.btn_add));
        setAdapter();
        loadData();
    }
    /**
     * Replaces the grid adapter with a new one over mDatas rather than notifying the old one; each
     * change to mDatas is followed by this call. The adapter's remove callback comes back to
     * onRemoved.
     */
    private void setAdapter() {
        mAdapter = new AddPhotoGridAdapter(this, mDatas, columnCount, 10, 10);
        mAdapter.setMaxSize(imagesMaxCount);
        mAdapter.setRemoveVisibility(true);
        mAdapter.setOnRemoveClickListener(this);
        mGridview.setAdapter(mAdapter);
    }
    /**
     * Builds one MyRating row per evaluation category, seeded with its rating and titled with its
     * label; the category type is stored in the title's tag.
     */
    private void addJudgeView() {
        ll_judges.removeAllViews();
        if(facesChecked!=null && facesChecked.size()>0){
            for(int i=0;i<facesChecked.size();i++){
                final MyRating myRating = new MyRating(this,facesChecked.get(i).getRating());
                final int index = i;
                myRating.setOnChangeRatingListener(new MyRating.OnChangeRatingListener() {
                    @Override
                    public void onChangeRating(int totalFaceChecked) {
                        // Writes the new value back into facesChecked, which saveInfo serializes,
                        // then recomputes totalRating from all categories.
                        facesChecked.get(index).setRating(totalFaceChecked);
                        int totalFace = 0;
                        for(int i=0;i<facesChecked.size();i++){
                            totalFace += facesChecked.get(i).getRating();
                        }
                        // average rounded up
                        totalRating = totalFace/facesChecked.size();
                        if(totalFace%facesChecked.size()!=0){
                            totalRating++;
                        }
                        setRatingView();
                    }
                });
                TextView tv_title = (TextView) myRating.findViewById(R.id.tv_title);
                tv_title.setText(StringUtils.toString(facesChecked.get(i).getLabel()));
                tv_title.setTag(facesChecked.get(i).getType());

                if(myRating!=null){
                    ll_judges.addView(myRating);
                }
            }
        }
    }

    private void loadData() {
        // mUpload is cleared first so the list of kept images mirrors what the server returns for
        // this order detail and action type.
        mUpload.clear();
        Map<String, Object> map = new HashMap<>();
        map.put("r", "orderDetailEvaluation/detail");
        map.put("orderDetailID",orderDetailID);
        map.put("evaluationType",actionType);
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                dataMap = (Map<String, Object>) result.get("results");
                placeHolder = StringUtils.toString(dataMap.get("placeholder"));
                facesChecked = new EvaluationType().parseJson((List)dataMap.get("evaluationTypeList"));
                txt_content.setText(StringUtils.toString(dataMap.get("content")));
                txt_content.setHint(placeHolder);
                totalRating = StringUtils.toInt(dataMap.get("totalRating"));
                // Replaces the default limit of 9 with the server's value, which the album quota
                // and addAddBtn then use.
                imagesMaxCount = StringUtils.toInt(dataMap.get("imagesMaxCount"));
                int anonymousType = StringUtils.toInt(dataMap.get("anonymousType"));
                // Code 1 checks the box and 2 clears it; any other value leaves it as it is.
                if(anonymousType==1){
                    chk_niming.setChecked(true);
                }else if(anonymousType==2){
                    chk_niming.setChecked(false);
                }
                setRatingView();
                addJudgeView();
                String images = StringUtils.toString(dataMap.get("images"));
                Log.d("images", "------------>" + images);
                if (!StringUtils.isEmpty(images)) {
                    // Each stored URL becomes both a kept entry in mUpload and a grid tile
                    // inserted before the add tile. addAddBtn then drops the add tile when the
                    // stored images already fill imagesMaxCount.
                    String[] arr = StringUtils.getImgUrlArr(images);
                    if (arr != null && arr.length > 0) {
                        for (int j = 0; j < arr.length; j++) {
                            mUpload.add(arr[j]);
                            mDatas.add(mDatas.size() - 1, new Icons(arr[j]));
                        }
                    }
                    addAddBtn();
                    setAdapter();
                }
            }
            @Override
            public void onFail(Map<String, Object> result) {
            }
            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, true, 1);
    }
    /**
     * Clears every level button and shows every divider, then checks the button for a totalRating
     * of 1 to 5 and hides its divider. Other values leave none checked. The icon row always gets
     * totalRating icons.
     */
    private void setRatingView() {
        btn_bad.setChecked(false);
        btn_average.setChecked(false);
        btn_satisfied.setChecked(false);
        btn_verysatisfied.setChecked(false);
        btn_recommend.setChecked(false);
        v_line_bad.setVisibility(View.VISIBLE);
        v_line_average.setVisibility(View.VISIBLE);
        v_line_satisfied.setVisibility(View.VISIBLE);
        v_line_verysatisfied.setVisibility(View.VISIBLE);
        v_line_recommend.setVisibility(View.VISIBLE);
        if(totalRating==1){
            v_line_bad.setVisibility(View.GONE);
            btn_bad.setChecked(true);
        }else if(totalRating==2){
            v_line_average.setVisibility(View.GONE);
            btn_average.setChecked(true);
        }else if(totalRating==3){
            v_line_satisfied.setVisibility(View.GONE);
            btn_satisfied.setChecked(true);
        }else if(totalRating==4){
            v_line_verysatisfied.setVisibility(View.GONE);
            btn_verysatisfied.setChecked(true);
        }else if(totalRating==5){
            v_line_recommend.setVisibility(View.GONE);
            btn_recommend.setChecked(true);
        }
        addStars(totalRating);
    }

    /**
     * Uploads one compressed image. The server is first asked for an upload token, using the
     * file's MD5, size and format. An empty path or a missing file ends the submit with a toast
     * and hidden progress.
     */
    private void uploadImg(final String imgPath) {
        final File file = new File(imgPath);
        if (StringUtils.isEmpty(imgPath)) {
            dismissProgress();
            Toast.makeText(this, "图像不存在，上传失败！", Toast.LENGTH_SHORT).show();
        } else if (file.exists()) {
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("r", "qiniu/getUploadTokenForQiniu");
            paraMap.put("md5", EncryptUtils.getFileMD5(file));
            paraMap.put("filesize", file.length()+"");
            paraMap.put("filetype", FileUtil.getFileFormat(imgPath));
            requestData(paraMap, new OnRequestListener() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    Map<String, Object> info = (Map<String, Object>) result.get("results");
                    if (info != null && info.size() > 0) {
                        final String uploadToken = StringUtils.toString(info.get("uploadToken"));
                        final String uploadServer = StringUtils.toString(info.get("uploadServer"));
                        String urlPreview = StringUtils.toString(info.get("urlPreview"));
                        // The existence flag is parsed from its text, so only true, in any letter
                        // case, skips the upload. When it does, the returned preview URL counts as
                        // the uploaded file.
                        boolean isFileExistInQiniu = Boolean.parseBoolean(StringUtils.toString(info.get("isFileExistInQiniu")));
                        if (isFileExistInQiniu) {
                            //文件七牛服务器已存在
                            uploadImgSuccess(urlPreview);
                        } else {
                            // The upload runs off the main thread: the bitmap is decoded and sent
                            // with the token by UpData to the returned upload server.
                            // onPostExecute runs back on the main thread and continues the chain.
                            AsyncTask<String, String, Map<String, Object>> upload = new AsyncTask<String, String, Map<String, Object>>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                }
                                @Override
                                protected Map<String, Object> doInBackground(String... params) {
                                    Map<String, String> paraMap = new HashMap<>();
                                    paraMap.put("token", uploadToken);
                                    Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getPath());
                                    Map<String, Object> map = null;
                                    try {
                                        // An exception leaves map null, which onPostExecute
                                        // handles like an empty reply.
                                        map = UpData.upPicAndTextForPost1(uploadServer, paraMap, bitmap);
                                    } catch (Exception e) {

                                    }
                                    return map;
                                }
                                @Override
                                protected void onPostExecute(Map<String, Object> result) {
                                    super.onPostExecute(result);
                                    Log.e("result", result + "");
                                    // A non-empty reply supplies the stored file's urlPreview; an
                                    // empty or null one stops the chain with a toast.
                                    if (result != null && result.size() > 0) {
                                        String qiniufilepath = "" + result.get("urlPreview");
                                        uploadImgSuccess(qiniufilepath);
                                    } else {
                                        ToastUtil.show("上传失败");
                                        dismissProgress();
                                    }
                                }
                            };
                            upload.execute();
                        }
                    }
                }

                @Override
                public void onFail(Map<String, Object> result) {

                }
                @Override
                public void onCompleted() {
                    dismissProgress();
                }
            }, false, 1);
        } else {
            dismissProgress();
            Toast.makeText(this, "图像不存在，上传失败！", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadImgSuccess(String successFileUrl){
        // Records a finished upload and advances the chain. Each success adds one entry, so
        // mFiles.size() is also the index of the next compressed path. Example: with 3 compressed
        // paths, sizes 1 and 2 upload indices 1 and 2, and size 3 calls saveInfo.
        HuImage huImage = new HuImage();
        huImage.setUri(successFileUrl);
        huImage.setIsUploadSuccess(true);
        mFiles.add(huImage);
        UIHelper.HxLog("已经上传的图片+" + mFiles.size() + "   " + successFileUrl);
        if (mFiles.size() < mSelectedNotUploadCompressed.size()){
            //继续上传剩余的图片
            uploadImg(mSelectedNotUploadCompressed.get(mFiles.size()));
        } else {
            UIHelper.HxLog("图片全部上传成功");
            for (int i=0;i<mFiles.size();i++){
                UIHelper.HxLog("已经上传的图片+" + mFiles.get(i).getUri());
            }
            saveInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request yields a path here, taken from TEMP_IMAGE_PATH. For any other
        // request code filePath stays empty, so nothing is added. A new camera photo is added
        // exactly like an album pick; results other than RESULT_OK are ignored.
        String filePath = "";
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == RESULT_CAMERA){
                filePath = TEMP_IMAGE_PATH;
            }
            if(!StringUtils.isEmpty(filePath) && !mSelectedNotUpload.contains(filePath)){
                mSelectedNotUpload.add(filePath);
                Icons bean = new Icons();
                bean.setLocalFile(filePath);
                mDatas.add(mDatas.size() - 1, bean);
                addAddBtn();
                setAdapter();
            }
        }
    }

    /**
     * 添加新上传照片图标
     */
    private void addAddBtn(){
        // Counts add tiles by their non-zero drawable. With none, one is appended at the end. With
        // one present and mDatas.size() - 1 equal to imagesMaxCount, the last entry, the add tile,
        // is removed. Example: at limit 9, nine images plus the tile make size 10, so the tile
        // goes. An empty list is left unchanged.
        int addCount = 0;
        if (mDatas != null && mDatas.size() > 0) {
            for(int i=0;i<mDatas.size();i++){
                if(mDatas.get(i).getRes() != 0){
                    addCount++;
                }
            }
            if(addCount == 0){
                mDatas.add(new Icons("", R.drawable.btn_add));
            }else{
                if(mDatas.size()-1 == imagesMaxCount){
                    mDatas.remove(mDatas.size()-1);
                }
            }
        }
    }

    //活动销毁时清理缓存和temp文件
    @Override
    protected void onDestroy() {
        // Deletes every camera target recorded by openCamera, including photos still shown in the
        // grid. It then clears HaoUiUtil's cache files and ImageLoader's memory and disk caches.
        super.onDestroy();
        //删除拍照产生的临时文件
        for(int i=0;i<tempFile.size();i++){
            FileUtil.deleteFileWithPath(tempFile.get(i));
        }
        //清理缓存文件
        HaoUiUtil.cleanCacheFile();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }

    @Override
    public void onRemoved(int position) {
        // Removes the tile at position and its entry in mUpload or mSelectedNotUpload, matched by
        // URL or local path, so saveInfo and the upload chain no longer include it. If the grid
        // was full and had no add tile, one is appended; e.g. nine images at limit 9 become eight
        // plus the tile.
        String imgUrl = mDatas.get(position).getImgurl();
        String localFile = mDatas.get(position).getLocalFile();
        //移除已经上传的文件
        if(!StringUtils.isEmpty(imgUrl) && mUpload.contains(imgUrl)){
            UIHelper.HxLog("移除已经上传文件：" + imgUrl);
            mUpload.remove(imgUrl);
        }
        //已经选择图片还没上传到服务器
        if(!StringUtils.isEmpty(localFile) && mSelectedNotUpload.contains(localFile)){
            UIHelper.HxLog("移除本地已选文件：" + localFile);
            mSelectedNotUpload.remove(localFile);
        }
        mDatas.remove(position);
        int addCount = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            if(mDatas.get(i).getRes() != 0){
                addCount++;
            }
        }
        if(addCount == 0){
            mDatas.add(new Icons("", R.drawable.btn_add));
        }
        setAdapter();
    }
    /**
     * Results of the current submit's uploads, in upload order; cleared on each submit and read by
     * saveInfo.
     */
    private ArrayList<HuImage> mFiles = new ArrayList<>();
    private ArrayList<String> mUpload = new ArrayList<String>();//已上传的图片集合
    private ArrayList<String> mSelectedNotUpload = new ArrayList<>();//未上传的
    /**
     * Uploads run in the order of this list, which is the order compressions finished.
     */
    private ArrayList<String> mSelectedNotUploadCompressed = new ArrayList<>();//压缩后未上传的
    /**
     * Grid model: image tiles followed by at most one add tile, the only entry with a non-zero
     * drawable.
     */
    private List<Icons> mDatas = new ArrayList<>();
    /**
     * Camera target paths, deleted in onDestroy.
     */
    private ArrayList<String> tempFile = new ArrayList<>();
    private AddPhotoGridAdapter mAdapter;
    private String mAction;
    private static final String ACTION_HOTEL = "ACTION_HOTEL";
    private static final String ACTION_TAKEPHOTO = "ACTION_TAKEPHOTO";
    private static final String ACTION_PHOTO = "ACTION_PHOTO";
    private static final String ACTION_LATE_PRODUCT = "ACTION_LATE_PRODUCT";
    /**
     * Last camera target path; onActivityResult reads it for RESULT_CAMERA results.
     */
    private static String TEMP_IMAGE_PATH;
    /**
     * Default image limit; loadData replaces it with the server's value.
     */
    private int imagesMaxCount = 9;
    private int columnCount = 3;
    private LinearLayout ll_stars,ll_judges;
    private EditText txt_content;
    private RadioGroup rgp_judge;
    private CheckBox chk_niming;
    private View v_line_bad,v_line_average,v_line_satisfied,v_line_verysatisfied,v_line_recommend;
    /**
     * Detail response from loadData; saveInfo reads its id.
     */
    private Map<String,Object> dataMap;
    private MGridView mGridview;
    private String orderDetailID,title,actionType,placeHolder;
    private static OnRefreshedTimerLineListener onRefreshedTimerLineListener;
    public static void setOnRefreshedTimerLineListener(OnRefreshedTimerLineListener onRefreshedTimerLineListener) {
    }
    public interface OnRefreshedTimerLineListener{
        void onRefreshTimerLine();
    }


    /**
     * Per-category ratings from the detail response. The rating widgets update entries in place,
     * and saveInfo sends the list as JSON.
     */
    List<EvaluationType> facesChecked=new ArrayList<>();
    /**
     * Rounded-up average of the category ratings; only values 1 to 5 check a level in
     * setRatingView.
     */
    int totalRating;
}
