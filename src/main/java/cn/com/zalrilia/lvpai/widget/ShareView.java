/*
 * Builds and opens a social-share panel through the Umeng ShareAction API for one piece of
 * content. Callers set the title, text, target link and image with the setters and then call
 * show(). show() reads those fields only when it runs, so the setters must be called first. It
 * picks an image source, offers a fixed set of five platforms, and attaches a listener that shows
 * a toast on success, failure or cancel.
 */
package cn.com.zalrilia.lvpai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Icons;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareView {
	
	private List<Icons> mDatas = new ArrayList<Icons>();
	private Activity mActivity;

	private MPopView mPopView;
	private GridView mGridView;
	private LayoutInflater mInflater;

	private View sharView;
	
	private String title;
	private String content;
	private String targetUrl;
	private String targetImg;
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTargetImg(String targetImg) {
		this.targetImg = targetImg;
	}

	public ShareView(Activity context) {
		mActivity = context;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initData();
		initView();
	}

	private void initData() {
		
	}

	private void initView() {
	}
	
	
	
	/**
	 * Null title, text or link values are passed to the builder as they are; only the image has a
	 * fallback.
	 */
	public  void show(){ 
		UMImage image; 
		// A null or empty image string falls back to the bundled shareimg drawable, so withMedia
		// always receives a UMImage.
		if (targetImg != null && targetImg.length() > 0) {
			image = new UMImage(mActivity, targetImg);
		} else {
			image = new UMImage(mActivity, BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.shareimg)); 
		}  
		
	SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{     
	 
       SHARE_MEDIA.QQ,     
       SHARE_MEDIA.QZONE, 
       SHARE_MEDIA.WEIXIN,     
       SHARE_MEDIA.WEIXIN_CIRCLE, 
       SHARE_MEDIA.SINA  
	}; 
	
	new ShareAction(mActivity).setDisplayList(displaylist) 
			.withText(content) 
			.withTitle(title) 
			.withTargetUrl(targetUrl)
			.withMedia(image)
			.setListenerList(new UMShareListener() {
				
				@Override
				public void onResult(SHARE_MEDIA arg0) {
					ToastUtil.show("分享成功啦");
				}
				
				@Override
				public void onError(SHARE_MEDIA arg0, Throwable arg1) {
					ToastUtil.show("分享失败啦");
				}
				
				@Override
				public void onCancel(SHARE_MEDIA arg0) {
					// The cancel toast puts the platform enum's string form in front of the
					// message text.
					ToastUtil.show(arg0 + " 分享取消了");
				}
			}).open();
	} 
	
	/**
	 * Does nothing while mPopView is null.
	 */
	public void dismiss(){
		if (mPopView != null) {
			mPopView.dismiss();
		}
	}

}
