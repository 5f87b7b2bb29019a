/*
 * Base activity that supplies a toast helper, title-bar setup over the views ivbtn_back, title,
 * btnRight and rl_top, and one lazily created progress dialog. The initHeader overloads differ in
 * whether they set a title text or resource, a background color and a right-hand button, and the
 * layout must contain each view they look up. The back button finishes this activity, and onStop
 * clears the ImageLoader memory cache.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class BaseActivity extends Activity{

    protected TextView tvTitle;
    protected Button btnRight;
    protected ImageButton ivbtn_back;
    protected MyProgressDialog mProgress;

    public void showToast(String notice) {
        Toast.makeText(this, notice, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads errorStr from the map that ErrorToastUtils builds from the exception message; a map
     * without that key shows the text "null", since null is concatenated with an empty string.
     */
    public void handlerException(Exception exception)
    {
        Map<String, Object> result = ErrorToastUtils.errorString2map(exception.getMessage());
        showToast(result.get("errorStr")+"");
    }
    /**
     * Looks up the back button on the passed activity, but the title on this one.
     */
    private void initMHeader(Activity context, String title, int title_repid) {
        ivbtn_back = (ImageButton) context.findViewById(R.id.ivbtn_back);
        ivbtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View baseView) {
                BaseActivity.this.finish();
            }
        });
        // The view with id title must be a MyTextView, or the cast throws ClassCastException.
        tvTitle = (MyTextView) findViewById(R.id.title);
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // Applied after the text, so a non-zero id replaces any title string.
        if (title_repid != 0) {
            tvTitle.setText(title_repid);
        }
    }

    /**
     * 不带菜单的标题栏 参数:title_repid 标题id
     */
    public void initHeader(Activity context, int title_repid) {
        initMHeader( context, "", title_repid);
    }

    /**
     * 不带菜单的标题栏 参数:title标题
     */
    public void initHeader(Activity context, String title) {
        initMHeader( context, title, 0);
    }

    /**
     * bgcolor is a color resource id; 0 falls back to the transparent color resource.
     */
    public void initHeader(Activity context, String title,int bgcolor) {
        initMHeader( context, title, 0);
        RelativeLayout rl_top=(RelativeLayout)findViewById(R.id.rl_top);
        if(bgcolor!=0){
            rl_top.setBackgroundColor(getResources().getColor(bgcolor));
        }else{
            rl_top.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * 带菜单的标题栏 参数:title_repid 标题id
     */
    protected void initHeader(Activity context, int title_repid, int rightStr, View.OnClickListener rightListener) {
        initMHeader( context, "", title_repid);

        btnRight = (Button) findViewById(R.id.btnRight);
        // rightStr is a string resource id; 0 hides btnRight, and a null listener leaves the
        // button without a click listener set here.
        if(rightStr!=0) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightStr);
            if(rightListener!=null) {
                btnRight.setOnClickListener(rightListener);
            }
        }else{
            btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * 带菜单的标题栏 参数:title标题
     */
    protected void initHeader(Activity context, String title, int rightStr, View.OnClickListener rightListener) {
        initMHeader( context, title, 0);

        btnRight = (Button) findViewById(R.id.btnRight);
        if(rightStr!=0) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightStr);
            if(rightListener!=null) {
                btnRight.setOnClickListener(rightListener);
            }
        }else{
            btnRight.setVisibility(View.GONE);
        }
    }


    /**
     * 带菜单的标题栏 参数:title_repid 标题id
     */
    protected void initHeader( int title_repid,int bgcolor,int backRes,int rightRes, View.OnClickListener rightListener) {
        // This overload skips initMHeader: backRes replaces the back icon, rightRes is a drawable
        // drawn at the button's right end, and the title is set only when title_repid is non-zero.
        RelativeLayout rl_top=(RelativeLayout)findViewById(R.id.rl_top);
        if(bgcolor!=0){
            rl_top.setBackgroundColor(getResources().getColor(bgcolor));
        }else{
            rl_top.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        ivbtn_back = (ImageButton) findViewById(R.id.ivbtn_back);
        ivbtn_back.setImageResource(backRes);
        btnRight = (Button) findViewById(R.id.btnRight);
        if(rightRes!=0) {
            btnRight.setVisibility(View.VISIBLE);
            Drawable drawableRight = getResources().getDrawable(rightRes);
            btnRight.setCompoundDrawablesWithIntrinsicBounds (null,null,drawableRight,null);
            if(rightListener!=null) {
                btnRight.setOnClickListener(rightListener);
            }
        }else{
            btnRight.setVisibility(View.GONE);
        }

        ivbtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View baseView) {
                BaseActivity.this.finish();
            }
        });
        if(title_repid!=0) {
            MyTextView title = (MyTextView)findViewById(R.id.title);
            title.setText(title_repid);
        }
    }



    /**
     * Creates one dialog on first use and reuses it later; before that, dismissProgress does
     * nothing.
     */
    protected void showProgress() {
        if (mProgress == null) {
            mProgress = new MyProgressDialog(this);
        }
        mProgress.show();

    }

    protected void showProgress(String msg) {
        if (mProgress == null) {
            mProgress = new MyProgressDialog(this);
        }
        mProgress.showWithTitle(msg);

    }

    protected void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared ImageLoader memory cache on every stop, which affects images of all
        // screens, not only this one.
        ImageLoader.getInstance().clearMemoryCache();
    }

}
