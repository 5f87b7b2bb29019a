/*
 * Shows a grid of the device's JPEG and PNG images, lets the user pick some, and hands the picks
 * back either through a static callback or as an activity result. initView reads the launch extras
 * through initVariables and sizes the grid cells. initData builds the adapter, seeds it with any
 * earlier selection, and starts a media-store scan on a worker thread; the scan result is posted
 * back to the main thread. The adapter reports every selection change to onSelectedChanged, which
 * mirrors it into selectedImagePaths for the finish button and for onActivityResult. onPause and
 * onResume hold back a scan message that has not yet been handled.
 */
package cn.com.zalrilia.lvpai.ui.commonactivity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.HuAlbumAdapter;
import cn.com.zalrilia.lvpai.bean.HuImage;
import cn.com.zalrilia.lvpai.global.Config;
import cn.com.zalrilia.lvpai.interfaces.PauseOnScrollListener;
import cn.com.zalrilia.lvpai.interfaces.UILPauseOnScrollListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.HaoUiUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's selection listener so the adapter can push its selected paths here each
 * time they change.
 */
public class HuAlbumActivity extends AppBaseActivity implements HuAlbumAdapter.OnSelectedChangedListener {
    private static final String TAG = HuAlbumActivity.class.getSimpleName();

    /**
     * GridView的列数，默认为4列
     */
    private int columnCount;
    /**
     * 缩略图的宽度
     */
    private int itemWidth;
    /**
     * 图片最大选择数
     */
    private int maxSize = 1;
    /**
     * 已选择列表个数
     */
    private int lastSize;
    /**
     * Launch action that picks the finish button's branch; an action matching none of the three
     * constants makes the button do nothing.
     */
    private String mAction;
    private ProgressDialog mProgressDialog;

    /**
     * The same list object is handed to the adapter, so filling it and calling
     * notifyDataSetChanged is enough to show scanned images.
     */
    private List<HuImage> mDatas;

    private GridView mGirdView;
    private HuAlbumAdapter albumAdapter;
    private Button btn_ok;
    private TextView tv_selectedCount;

    /**
     * 选中的图片路径
     */
    private String selectedImagePath;
    /**
     * 选中的图片路径
     */
    private ArrayList<String> selectedImagePaths;

    private Context context;
    /**
     * The launching intent, reused as the result intent in the multi-edit-add branch and in
     * onActivityResult.
     */
    private Intent intent;

    private static final int MARGIN_LEFT = 8;
    private static final int MARGIN_RIGHT = 8;
    private static final int HORIZON_SPACE = 5;


    /**
     * With no extras the grid has 4 columns, maxSize is 1 and lastSize is 0. A maxSize of 1 reads
     * one path and a larger maxSize reads a list; a value below 1 reads neither.
     * selectedImagePaths is non-null after this method in every case.
     */
    protected void initVariables() {
        intent = getIntent();
        mAction = intent.getAction();
        columnCount = intent.getIntExtra("COLUMN_COUNT", 4);
        maxSize = intent.getIntExtra("MAX_SIZE", 1);
        lastSize = intent.getIntExtra("LAST_SIZE", 0);
        if (maxSize == 1) {
            selectedImagePath = intent.getStringExtra("SELECTED_IMAGE_PATH");
        } else if (maxSize > 1) {
            selectedImagePaths = intent.getStringArrayListExtra("SELECTED_IMAGE_PATHS");
        }
        if (selectedImagePaths == null) {
            selectedImagePaths = new ArrayList<>();
        }

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_hu_album);
        initHeader(this, R.string.title_images, R.string.btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast, and the page stays open.
                if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                    ArrayList<HuImage> photoList = new ArrayList<>();
                    // Single choose returns just the first selected path, even if more are held.
                    if (mAction.equals(Config.ACTION_TYPE_SINGLE_CHOOSE)) {
                        photoList.add(new HuImage(selectedImagePaths.get(0)));
                        callBackResult(photoList);
                    } else if (mAction.equals(Config.ACTION_TYPE_MULTI_EDIT)) {
                        for (int i = 0; i < selectedImagePaths.size(); i++) {
                            photoList.add(new HuImage(selectedImagePaths.get(i)));
                        }
                        callBackResult(photoList);
                    } else if (mAction.equals(Config.ACTION_TYPE_MULTI_EDIT_ADD)) {
                        // Multi-edit-add skips the callback and returns the raw paths in the
                        // launching intent as the activity result.
                        intent.putStringArrayListExtra("SELECTED_IMAGE_PATHS", selectedImagePaths);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Toast.makeText(HuAlbumActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        context = this;
        // initVariables must run before getGridItemWidth, which needs columnCount. The header
        // listener reads mAction only when clicked, so registering it first is fine.
        initVariables();
        itemWidth = UIHelper.getGridItemWidth(HuAlbumActivity.this, columnCount, MARGIN_LEFT, MARGIN_RIGHT, HORIZON_SPACE);
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        tv_selectedCount = (TextView) findViewById(R.id.tv_selectedCount);
        tv_selectedCount.setVisibility(View.GONE);
        tv_selectedCount.setText("");
        btn_ok = (Button) findViewById(R.id.btn_ok);
        
    }

    @Override
    public void addEvent() {
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String[] urls = new String[mDatas.size()];
                for (int i = 0; i < mDatas.size(); i++) {
                    urls[i] = "file://" + mDatas.get(i).getUri();
                }
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", urls);
                startActivity(intent);
            }
        });
        PauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);
        mGirdView.setOnScrollListener(pauseOnScrollListener);
    }

    @Override
    public void initData() {
        // Needs initView to have run first, because it reads itemWidth and maxSize, which are set
        // there.
        mDatas = new ArrayList<>();
        albumAdapter = new HuAlbumAdapter(HuAlbumActivity.this, mDatas, maxSize, lastSize, itemWidth);
        // In single mode the list from initVariables is still empty, so the preset path is added
        // to both the adapter and selectedImagePaths. In multi mode the list already came from the
        // intent, so only the adapter is seeded.
        if (maxSize == 1) {
            if (selectedImagePath != null && !TextUtils.isEmpty(selectedImagePath)) {
                albumAdapter.mSelectedImage.add(selectedImagePath);
                selectedImagePaths.add(selectedImagePath);
            }
        } else {
            if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                albumAdapter.mSelectedImage.addAll(selectedImagePaths);
            }
        }
        albumAdapter.setOnSelectedChangedListener(this);
        mGirdView.setAdapter(albumAdapter);
        backgroundGetImages();
    }

    /**
     * Created with the activity on the main thread; the worker uses it to post results back to the
     * UI.
     */
    private Handler mHandler = new Handler();
    private HandlerThread scannedThread;
    private Handler scannedHandler;
    /**
     * Set when onPause removed an unhandled scan message, so that onResume sends it again.
     */
    private boolean scanPending;

    private void backgroundGetImages() {
        // Without mounted storage, neither the dialog nor the thread is created. mDatas stays
        // empty and scannedHandler stays null, so onPause and onResume do nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        scannedThread = new HandlerThread("scanned");
        scannedThread.start();
        // This handler runs on the worker thread's looper, so the query and the cursor loop stay
        // off the main thread.
        scannedHandler = new Handler(scannedThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = HuAlbumActivity.this.getContentResolver();

                // Matches JPEG or PNG rows, ordered by DATE_MODIFIED with no direction given,
                // which SQL treats as ascending, so the oldest images come first.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                // Results go into a local list that only the posted runnable reads, so mDatas is
                // only changed on the main thread.
                final List<HuImage> scanned = new ArrayList<>();
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    scanned.add(new HuImage(path, false));
                }
                mCursor.close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        mDatas.addAll(scanned);
                        albumAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // onPause removes this same message code and onResume sends it again, so they must stay equal.
        scannedHandler.sendEmptyMessage(Config.MSG_SCANNED_IMAGE);
    }


    @Override
    public void onSelectedChanged(ArrayList<String> mSelectedImage) {
        if (mSelectedImage != null) {
            tv_selectedCount.setText(mSelectedImage.size()+"");
            selectedImagePaths.clear();
            selectedImagePaths.addAll(mSelectedImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resends the scan only if onPause removed it before the worker handled it.
        if (scanPending && scannedHandler != null) {
            scanPending = false;
            scannedHandler.sendEmptyMessage(Config.MSG_SCANNED_IMAGE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once the worker has taken the message, hasMessages is false and the scan finishes
        // normally; only a queued, unstarted scan is held back.
        if (scannedHandler != null && scannedHandler.hasMessages(Config.MSG_SCANNED_IMAGE)) {
            scanPending = true;
            scannedHandler.removeMessages(Config.MSG_SCANNED_IMAGE);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Frees only the image loader's memory cache, whatever the trim level.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving the window. Quitting
        // the thread ends its looper, so no queued scan runs after this point.
        ImageLoader.getInstance().clearDiscCache();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (scannedThread != null) {
            scannedThread.quit();
        }
        System.gc();
    }

    /**
     * The callback and request code are read from static state in HaoUiUtil. An empty or null list
     * reports onFail with a string resource instead of onSuccess. The activity is finished whether
     * or not a callback is registered.
     */
    protected void callBackResult(ArrayList<HuImage> photoList) {
        HaoUiUtil.OnHandleResultCallBack mCallBack = HaoUiUtil.getmCallBack();
        int requestCode = HaoUiUtil.getRequestCode();
        if (mCallBack != null) {
            if (photoList != null && photoList.size() > 0) {
                mCallBack.onSuccess(requestCode, photoList);
            } else {
                mCallBack.onFail(requestCode, getString(R.string.photo_list_empty));
            }
        }
        //关闭当前页面
        ActivityManager.getInstance().finishActivity(this);
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQ_PREVIEW_WITHEDIT is handled. If the image was saved, the single mode
        // reports through the callback, and the multi mode replaces the selection with that one
        // path. If it was not saved, the grid is only refreshed.
        if (resultCode == RESULT_OK && requestCode == Config.REQ_PREVIEW_WITHEDIT) {
            // In single mode callBackResult has already finished the activity through
            // ActivityManager before setResult and finish run here. In multi mode the saved path
            // is placed into the launching intent, and that intent is returned.
            boolean issaved = data.getBooleanExtra("IS_SAVED", false);
            String filePath = data.getStringExtra("SELECTED_IMAGE_PATH");
            ArrayList<HuImage> photoList = new ArrayList<>();
            if (issaved) {
                if (maxSize == 1) {
                    photoList.add(new HuImage(filePath));
                    callBackResult(photoList);
                } else if (maxSize > 1) {
                    selectedImagePaths.clear();
                    selectedImagePaths.add(filePath);
                    intent.putStringArrayListExtra("SELECTED_IMAGE_PATHS", selectedImagePaths);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                albumAdapter.notifyDataSetChanged();
            }
        }
    }

}
