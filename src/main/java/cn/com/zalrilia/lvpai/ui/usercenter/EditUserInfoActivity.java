/*
 * Shows and edits the signed-in user's profile: nickname, avatar, sex, marital status and
 * birthday. initView builds the screen, and initData loads the current values: first the locally
 * stored nickname, then the server's detail record. The avatar is replaced through a chain of
 * steps. The user picks from the album or the camera, a system crop follows, and onActivityResult
 * then loads a thumbnail bitmap on a worker thread. That bitmap goes to handler, which calls
 * uploadImg on the UI thread to get an upload token and post the image. The resulting remote
 * address lands in qiniufilepath, which saveInfo requires and sends with the other fields, while
 * the birthday is picked in a popup of three linked wheels whose choice persists in currYear,
 * currMonth and currDate.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.DateNumericAdapter;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.EncryptUtils;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.BitmapUtils;
import cn.com.zalrilia.lvpai.util.DialogHelper;
import cn.com.zalrilia.lvpai.util.FileUtil;
import cn.com.zalrilia.lvpai.util.ImageUtils;
import cn.com.zalrilia.lvpai.util.PermissionUtil;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.util.UpData;
import cn.com.zalrilia.lvpai.widget.MPopView;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;
import cn.com.zalrilia.lvpai.widget.wheel.OnWheelChangedListener;
import cn.com.zalrilia.lvpai.widget.wheel.WheelView;

import com.sylatia.lvpailib.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends AppBaseActivity implements OnClickListener {
	private static final String TAG_UPDATE = "AuthenActivity_Update";
	private EditText etName;
	/**
	 * origUri holds the file Uri handed to the camera as EXTRA_OUTPUT, so the camera result
	 * (request code 1) is cropped from it; the result Intent is not read in that case.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * protraitPath, protraitFile and cropUri are set together by getUploadTempFile to the crop
	 * output file, and the crop result and uploadImg read them later. protraitBitmap is the
	 * decoded thumbnail delivered through handler, and uploadImg proceeds only when it is
	 * non-null.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;

	private String theLarge;
	/**
	 * theThumbnail and imgFile name the thumbnail file built in onActivityResult; imgFile is what
	 * uploadImg hashes and measures for the token request. ext is the crop file's extension,
	 * defaulting to jpg, and is sent as the file type.
	 */
	private String theThumbnail;
	private File imgFile;
	private String ext;

	/**
	 * Directory for crop outputs, evaluated once when the class loads.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/haoxilvpai/Portrait/";


	private RelativeLayout rl_avatar;
	/**
	 * Holds the latest profile load or save request; each call replaces it with a new AsyncTask,
	 * since an AsyncTask can be executed only once.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	private RadioGroup rgp_sex;
	private RadioGroup rgp_marry;
	private TextView tv_birth;

	private LinearLayout ll_birth;

	private MPopView mPopView;
	private RelativeLayout id_bottom_ly;
	private int mScreenHeight;
	private String[] months;
	/**
	 * yearMin is the span of the year wheel: it covers the current year and the 120 before it, 121
	 * entries, and a wheel index converts back to a year as current year + index - yearMin.
	 */
	private int yearMin = 120;
	private int maxYear;
	private int minYear;
	private int currYear;
	/**
	 * currYear, currMonth and currDate keep the birthday picker's last choice between popups; 0
	 * for year and day means unset and is replaced with today's value when the wheels are built.
	 */
	private int currMonth = -1;
	private int currDate;
	
	private CircleImageView avatar;
	
	/**
	 * Remote address of the avatar, empty until the profile load or an upload fills it; it
	 * switches the avatar dialog between two option lists, and saveInfo refuses to run while it is
	 * empty.
	 */
	private String qiniufilepath = "";

	/**
	 * Width and height in pixels requested from the crop activity, which is also asked for a 1:1
	 * frame.
	 */
	private int CROP = 150;

	private int CROPH = 150;

	private RadioButton rdo_male;

	private RadioButton rdo_female;

	private RadioButton rdo_married;

	private RadioButton rdo_notmarried;

	@Override
	public void initView() {
		setContentView(R.layout.change_nickname);

		// The header's right button submits the form through saveInfo.
		initHeader(this, R.string.changenickname, R.string.btn_save, new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});

		// Screen height is kept so the date popup can take 30% of it.
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		months = UIHelper.getMonths();
		initViews();
	}

	@Override
	public void addEvent() {
	}

	@Override
	public void initData() {
		getUserInfo();
	}

	private void initViews() {
		avatar = (CircleImageView) findViewById(R.id.avatar);
		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		id_bottom_ly = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		etName = (EditText) findViewById(R.id.nickname);
		etName.setTypeface(MyApplication.getInstanceTypeface());
		rgp_sex = (RadioGroup) findViewById(R.id.rgp_sex);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		rgp_marry = (RadioGroup) findViewById(R.id.rgp_marry);
		rdo_male = (RadioButton) findViewById(R.id.rdo_male);
		rdo_female = (RadioButton) findViewById(R.id.rdo_female);
		rdo_married = (RadioButton) findViewById(R.id.rdo_married);
		rdo_notmarried = (RadioButton) findViewById(R.id.rdo_notmarried);
		ll_birth = (LinearLayout) findViewById(R.id.ll_birth);
		ll_birth.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);

		rgp_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
		rgp_marry.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
	}

	private void getUserInfo() {
		// Shows the locally saved nickname at once with the cursor at its end, before the server
		// reply can replace it with usernameLocal.
		etName.setText(UserInfoUtils
				.getLoginInfo(this).getNickname());
		etName.setSelection((etName.getText() + "").length());

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "user/GetMyDetail");
				Map<String, Object> result;
				try {
					// Exceptions are turned into an error map, so onPostExecute receives a map
					// with errorCode and errorStr to act on.
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					result = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// An errorCode of "0" marks success; concatenating with "" makes a numeric or
				// string code compare the same way, and a missing code becomes "null", which
				// fails.
				if (("0").equals(result.get("errorCode") + "")) {
					Map<String, Object> dataMap = ((Map<String, Object>) result.get("results"));
					String usernameLocal = StringUtils.toString(dataMap.get("usernameLocal"));
					if (!StringUtils.isEmpty(usernameLocal)) {
						etName.setText(StringUtils.toString(dataMap.get("usernameLocal")));
					}
					
					qiniufilepath = StringUtils.toString(dataMap.get("picture"));
					if (!StringUtils.isEmpty(qiniufilepath)) {

						UIHelper.setCirImageView(qiniufilepath, avatar, R.drawable.default_img);
					}
					// Sex and marital status arrive as codes: sexType 1 male, 2 female;
					// marriedType 1 not married, 2 married. Any other value, including 0, leaves
					// the radio buttons as they were.
					int sexType = StringUtils.toInt(dataMap.get("sexType"));
					if (sexType == 1) {
						rdo_male.setChecked(true);
					}else if (sexType == 2) {
						rdo_female.setChecked(true);
					}
					
					int marriedType = StringUtils.toInt(dataMap.get("marriedType"));
					if (marriedType == 1) {
						rdo_notmarried.setChecked(true);
					}else if (marriedType == 2) {
						rdo_married.setChecked(true);
					}
					// The birthday text is shown as received and is sent back unchanged by
					// saveInfo unless the picker overwrites it.
					tv_birth.setText(StringUtils.toString(dataMap.get("birthday")));

				} else {
					ToastUtil.show(EditUserInfoActivity.this, "" + result.get("errorStr"));
				}
			}
		}; task.execute("");
	}

	private void saveInfo() {
		// Checks run in order, an avatar address first and then a non-empty nickname; each failure
		// shows a toast and sends nothing.
		if (StringUtils.isEmpty(qiniufilepath)) {
			ToastUtil.show(this, "请先上传头像");
			return;
		}
		if ((etName.getText() + "").length() == 0) {
			showToast("请输入昵称");
			return;
		} else {
			
			// Radio states map back to the same codes getUserInfo reads, with 0 when neither
			// button is checked.
			int sex = 0;
			if(rdo_male.isChecked()){
				sex = 1;
			}else if(rdo_female.isChecked()){
				sex = 2;
			}
			
			// Values are read on the UI thread into final locals before the task starts, because
			// doInBackground runs on a worker thread.
			final String username = etName.getText().toString();
			final String birthday = tv_birth.getText().toString();
			int marriedType2 = 0;
			if(rdo_married.isChecked()){
				marriedType2 = 2;
			}else if (rdo_notmarried.isChecked()) {
				marriedType2 = 1;
			}
			
			final int sexVal = sex;
			final int marriedType = marriedType2;
			task = new AsyncTask<String, String, Map<String, Object>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress();
				}

				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("r", "user/update");
					map.put("id", UserInfoUtils.getLoginInfo(EditUserInfoActivity.this).getUserid());
					map.put("username", username);
					map.put("sexType",  ""+sexVal);
					map.put("birthday",  birthday);
					map.put("marriedType",  ""+marriedType);
					// picture carries the remote avatar address, which the first check guarantees
					// is non-empty.
					map.put("picture", qiniufilepath);
					Map<String, Object> result;
					try {
						result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
					} catch (Exception e) {
						result = ErrorToastUtils.errorString2map(e.getMessage());
					}
					return result;
				}

				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					dismissProgress();
					if (("0").equals(result.get("errorCode") + "")) {
						// On success only the nickname is written into a new UserInfoResult and
						// stored through saveLoginInfo.
						UserInfoResult userInfo = new UserInfoResult();
						userInfo.setNickname(etName.getText() + "");
						
						UserInfoUtils.saveLoginInfo(EditUserInfoActivity.this, userInfo);
						ToastUtil.show(EditUserInfoActivity.this, "信息修改成功");
					} else {
						ToastUtil.show(EditUserInfoActivity.this, "" + result.get("errorStr"));
					}
				}
			};
			task.execute("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_avatar:
			// The option list depends on whether an avatar exists: with none, index 0 is album and
			// 1 camera; with one, viewing the large image takes index 0 and the other two shift
			// down by one.
			if (StringUtils.isEmpty(qiniufilepath)) {
				 DialogHelper.getSelectDialog(this, getResources().getStringArray(R.array.choose_picture_nobig),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {// 相册
									handleSelectPicture();
								} else if (which == 1) {// 拍照
									handleCameraPicture();
								}
							}
						}).show();
			}else{
				 DialogHelper.getSelectDialog(this, getResources().getStringArray(R.array.choose_picture),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {// 查看大图
									Bundle b = new Bundle();
									// ImagePagerActivity receives a one-element url array and
									// starts at index 0.
									b.putStringArray("image_urls", new String[]{qiniufilepath});
									b.putInt("image_index", 0);
									UIHelper.startActivity(EditUserInfoActivity.this, ImagePagerActivity.class, b);
									
								} else if (which == 1) {// 相册
									handleSelectPicture();
								} else if (which == 2) {// 拍照
									handleCameraPicture();
								}
							}
						}).show();
			}
			
			break;
		case R.id.ll_birth:
			initDatePopupWindw("选择生日");
			break;
		default:
			break;
		}
	}
	/**
	 * 生日3级联动选择
	 */
	private void initDatePopupWindw(String title) {
		View viewWheel = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_date, null);
		((TextView) viewWheel.findViewById(R.id.tvheadertitle)).setText(title);
		final WheelView mWheelYear = (WheelView) viewWheel.findViewById(R.id.mWheelYear);
		final WheelView mWheelMonth = (WheelView) viewWheel.findViewById(R.id.mWheelMonth);
		final WheelView mWheelDate = (WheelView) viewWheel.findViewById(R.id.mWheelDate);
		// A change on the year or month wheel recomputes both values from the wheel positions,
		// resets the day to 1 and rebuilds the day wheel, so a day beyond the new month's length,
		// such as 31 after moving to a 30-day month, cannot stay selected.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				// Year index to year: with yearMin 120, index 120 is the current year and index
				// 100 is twenty years back.
				currYear = calendar.get(Calendar.YEAR) + mWheelYear.getCurrentItem() - yearMin;
				calendar.set(Calendar.YEAR, currYear);
				currMonth = mWheelMonth.getCurrentItem();
				calendar.set(Calendar.MONTH, currMonth);
				currDate = 1;
				updateDays(mWheelDate);
			}
		};

		Calendar calendar = Calendar.getInstance();
		maxYear = calendar.get(Calendar.YEAR);
		// The year range is recomputed from today each time the popup opens.
		minYear = maxYear - yearMin;

		if (currYear == 0) {
			currYear = maxYear;
		}
		// The year wheel's items run from minYear to maxYear, so the item index is currYear -
		// minYear.
		mWheelYear.setViewAdapter(new DateNumericAdapter(this, minYear, maxYear, currYear));
		mWheelYear.setCurrentItem(currYear - minYear);

		mWheelYear.addChangingListener(listener);

		// -1 is unset and replaced by the current month; 0 is January.
		if (currMonth == -1) {
			currMonth = calendar.get(Calendar.MONTH);
		}
		// The month wheel shows 1 to months.length while its index stays zero-based, so index 2 is
		// the third month, matching Calendar.MONTH.
		mWheelMonth.setViewAdapter(new DateNumericAdapter(this, 1, months.length, currMonth));
		mWheelMonth.setCurrentItem(currMonth);

		mWheelMonth.addChangingListener(listener);

		// Fills the day wheel for the current year and month before the popup appears.
		updateDays(mWheelDate);

		// The popup is full width and 30% of the screen height, anchored below id_bottom_ly.
		mPopView = new MPopView(viewWheel, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (mScreenHeight * 0.3), true);
		mPopView.setAnimationStyle(R.style.anim_popup_wheel);

		mPopView.showAsDropDown(id_bottom_ly, 0, 0);
		// Dismissing the popup by any means restores full window opacity, undoing the dimming
		// applied below.
		mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// 设置popwindow背景阴影
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		Button btnOK = (Button) viewWheel.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// OK repeats the listener's conversion and adds the day, where index 0 is day 1.
				// In the yyyy-MM-dd text MM is one-based, so month index 2 prints as 03.
				currYear = calendar.get(Calendar.YEAR) + mWheelYear.getCurrentItem() - yearMin;
				calendar.set(Calendar.YEAR, currYear);
				currMonth = mWheelMonth.getCurrentItem();
				calendar.set(Calendar.MONTH, currMonth);
				currDate = mWheelDate.getCurrentItem() + 1;
				calendar.set(Calendar.DAY_OF_MONTH, currDate);

				SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd");
				String newDate = mformat.format(calendar.getTime());
				tv_birth.setText(newDate);

				mPopView.dismiss();
			}
		});
	}

	/**
	 * 日期上的天数联动
	 * 
	 * @param day
	 */
	void updateDays(WheelView day) {
		// getActualMaximum gives the length of currMonth in currYear, e.g. 29 for February in a
		// leap year and 28 otherwise, and that sets the day wheel's range.
		Calendar calendar = Calendar.getInstance();
		// Day 1 first, so that today's 29th-31st doesn't roll a shorter month into the next.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, currYear);
		calendar.set(Calendar.MONTH, currMonth);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// currDate 0 means no day chosen yet and takes today's day of month; the wheel index is
		// the day minus one.
		if (currDate == 0) {
			currDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, currDate));
		day.setCurrentItem(currDate - 1);
	}

	/**
	 * 请求选择图片
	 */
	public void handleSelectPicture() {
		// With read permission the album opens at once; otherwise permission is requested with
		// code 101, and doSDCardPermission, overridden below, also opens the album.
		if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			doOpenAlbum();
		} else {
			PermissionUtil.requestPermission(
					this,
					101,
					Manifest.permission.READ_EXTERNAL_STORAGE);
		}
	}

	//打开相册
	private void doOpenAlbum() {
		// Below API 19 the generic GET_CONTENT chooser is used, and from 19 on ACTION_PICK on the
		// external MediaStore images. Both use request code 0, so onActivityResult handles them
		// alike.
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
		}
	}

	@Override
	protected void doSDCardPermission() {
		super.doSDCardPermission();
		doOpenAlbum();
	}

	/**
	 * 请求拍照
	 */
	private void handleCameraPicture() {
		// The camera path needs both storage write and camera permission; doCameraPermission,
		// overridden below, takes the photo the same way.
		if (PermissionUtil.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA)) {
			doTakePicture();
		} else {
			PermissionUtil.requestPermission(
					mActivity,
					103,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA);
		}
	}

	@Override
	protected void doCameraPermission() {
		super.doCameraPermission();
		doTakePicture();
	}

	private void doTakePicture() {
		String savePath = "";
		// The photo directory is created only when external storage is mounted; otherwise savePath
		// stays empty and a toast replaces starting the camera.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/haoxilvpai/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (StringUtils.isEmpty(savePath)) {
			ToastUtil.show(this, "无法保存照片，请检查SD卡是否挂载");
			return;
		}

		// File names carry a time stamp down to the second, a fixed prefix plus 14 digits plus
		// .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String fileName = "haoxilvpai_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// Stored because the camera writes to EXTRA_OUTPUT, and the crop step for request code 1
		// needs that Uri later.
		origUri = uri;
		theLarge = savePath + fileName;// 该照片的绝对路径

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 裁剪图片
	 *
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		// Asks a crop activity for a square 150 by 150 output, written to the file from
		// getUploadTempFile; its result comes back with request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile also sets protraitPath, protraitFile and cropUri, and it returns null
		// when storage is not mounted.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROPH);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		startActivityForResult(intent, 2);
	}

	/**
	 * 生成裁剪后头像的保存Uri
	 */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			// Called from onActivityResult's worker thread: the toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EditUserInfoActivity.this, "无法保存上传的头像，请检查SD卡是否挂载！", Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The source path is resolved first as a non-standard Uri and then through
		// getAbsoluteImagePath, only to take its extension for the crop file name.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		// With no extension found jpg is used: an album image ending in .png gives partner_crop_
		// plus the time stamp plus .png, and one without an extension gives .jpg.
		ext = FileUtil.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "partner_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Any result other than RESULT_OK, such as a cancelled pick, photo or crop, ends the chain
		// here.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A plain thread keeps the crop request and thumbnail loading off the UI thread, and the
		// bitmap comes back to it through handler.
		new Thread() {
			private String selectedImagePath;

			public void run() {
				Bitmap bitmap = null;

				// Request codes chain the steps: 0 from the album and 1 from the camera both lead
				// into the crop, which returns as 2, and only 2 produces a bitmap.
				if (requestCode == 0) {//选择图库
					if (data == null) {
						return;
					}
					startActionCrop(data.getData());// 裁剪图片

				} else if (requestCode == 1) {//拍照CAMERA_WITH_DATA
					startActionCrop(origUri);// 裁剪图片

				} else if (requestCode == 2) {//取得裁剪后的图片
					// From ECLAIR_MR1 on, the MediaStore micro thumbnail is looked up by file name
					// first; if that yields nothing, the crop file itself is decoded at 100 by
					// 100.
					if (MyApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
						String imaName = FileUtil.getFileName(protraitPath);
						if (imaName != null) {
							bitmap = ImageUtils.loadImgThumbnail(EditUserInfoActivity.this, imaName, MediaStore.Images.Thumbnails.MICRO_KIND);
						}
					}
					if (bitmap == null && !StringUtils.isEmpty(protraitPath)) {
						bitmap = ImageUtils.loadImgThumbnail(protraitPath, 100, 100);
					}
				}

				// For request codes 0 and 1 bitmap stays null, so nothing below runs and no
				// message is sent.
				if (bitmap != null) {
					String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/haoxipartner/Camera/";
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					// A thumbnail file is found or made in a separate directory: a name already
					// starting with thumb_ whose file exists is used as is, an existing thumb_
					// copy is reused, and only otherwise is a new one written.
					String largeFileName = FileUtil.getFileName(protraitPath);
					String largeFilePath = savePath + largeFileName;
					//use the pic directly if it is already a thumbnail
					if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						//check the thumbnail pic already exist
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							//last generate the thumbnail pic
							try {
								// If writing the thumbnail fails, the stack trace is printed and
								// imgFile is not set in this pass; uploadImg then checks whether
								// imgFile exists.
								ImageUtils.createImageThumbnail(EditUserInfoActivity.this, protraitPath, theThumbnail, 100, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// The bitmap is sent as message 1, and handler starts the upload on the UI
					// thread.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	
	private void uploadImg() {
		// Upload needs a crop path and an existing thumbnail file, and a missing one shows a
		// toast; the decoded bitmap is checked next.
		if (StringUtils.isEmpty(protraitPath) || imgFile == null || !imgFile.exists()) {
			Toast.makeText(EditUserInfoActivity.this, "图像不存在，上传失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (protraitBitmap != null) {
			Map<String, String> params = new HashMap<String, String>();;
			params.put("r", "qiniu/getUploadTokenForQiniu");
			params.put("md5", EncryptUtils.getFileMD5(imgFile));
			params.put("fileSize", imgFile.length()+"");
			params.put("fileType", ext);
			
			// Stage one asks the server for an upload token, identifying the thumbnail by its MD5,
			// size and extension; the progress shown here is dismissed by whichever branch ends
			// the chain.
			taskUpload = new AsyncTask<String, String, Map<String, Object>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress("正在上传头像...");
				}

				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> result = null;
					Map<String, Object> paraMap = new HashMap<String, Object>();;
					paraMap.put("r", "qiniu/getUploadTokenForQiniu");
					paraMap.put("md5", EncryptUtils.getFileMD5(imgFile));
					paraMap.put("filesize", imgFile.length() + "");
					paraMap.put("filetype", ext);

					try {
						// Exceptions are swallowed and leave result null, which onPostExecute
						// treats as failure by only dismissing the progress.
						result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, paraMap, null);
					} catch (Exception e) {
					}

					return result;
				}

				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					// only the error code is logged, the response carries the upload token
					Log.e("result", (result != null ? result.get("errorCode") : null) + "");
					if (result != null && ("0").equals(result.get("errorCode") + "")) {
						Map<String, Object> info = (Map<String, Object>)result.get("results");
						if(info!=null&&info.size()>0){
							final String uploadToken = StringUtils.toString(info.get("uploadToken"));
							final String uploadServer = StringUtils.toString(info.get("uploadServer"));
							final String urlPreview = StringUtils.toString(info.get("urlPreview"));
							// When the server reports the same file already stored, no upload is
							// made: its preview address is shown and used.
							final boolean isFileExistInQiniu = Boolean.parseBoolean(StringUtils.toString(info.get("isFileExistInQiniu")));
							if(isFileExistInQiniu){
								 dismissProgress();
								 qiniufilepath = urlPreview;
								 if(!StringUtils.isEmpty(urlPreview)){
									 UIHelper.setCirImageView(urlPreview, avatar, R.drawable.default_img);
								 }
							}else{
								//上传
								 taskUpload = new AsyncTask<String, String, Map<String, Object>>() {

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
										}

										@Override
										protected Map<String, Object> doInBackground(String... params) {
											Map<String, Object> result = null;
											Map<String, String> paraMap = new HashMap<String, String>();;
											paraMap.put("token", uploadToken);
											Bitmap newBitmap = BitmapUtils.getLoacalBitmap(protraitFile.getPath());

											try {
												result = UpData.upPicAndTextForPost1(uploadServer, paraMap, newBitmap);
											} catch (Exception e) {
											}
											
											return result;
										}

										@Override
										protected void onPostExecute(Map<String, Object> result) {
											super.onPostExecute(result);
											Log.e("result", result + "");
											dismissProgress();
											// Any non-empty reply counts as success: its
											// urlPreview becomes the new avatar address, and the
											// local bitmap is shown at once before the remote
											// image is loaded over it.
											if (result!=null&&result.size()>0) {
												qiniufilepath = ""+result.get("urlPreview");
												avatar.setImageBitmap(protraitBitmap);
												avatar.setTag(qiniufilepath);
												
												UIHelper.setCirImageView(qiniufilepath, avatar, R.drawable.default_img);
											}else{
												Toast.makeText(EditUserInfoActivity.this, "更换头像失败", Toast.LENGTH_SHORT).show();
											}
										}
									};taskUpload.execute("");
							}
						}
					}else{
						dismissProgress();
					}
				}
			}; taskUpload.execute("");
		}
	}
	
	
	/**
	 * Holds whichever upload stage is current; stage two replaces it from inside stage one's
	 * onPostExecute.
	 */
	AsyncTask<String, String, Map<String, Object>> taskUpload;
	/**
	 * Built without a Looper argument during activity construction on the main thread, so
	 * handleMessage runs on the UI thread; only message 1 carrying a bitmap is acted on.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					protraitBitmap = (Bitmap) msg.obj;
					uploadImg();
				}
			}
		}
	};
	 
}
