/*
 * Wraps an SVProgressHUD created from the given context; the no-arg constructor leaves creation to
 * show(). showWithTitle acts only on an existing hud that is not already showing, and dismiss only
 * on one that is, so repeated calls do nothing.
 */
package cn.com.zalrilia.lvpai.widget;

import android.app.FragmentManager;
import android.content.Context;

import cn.com.zalrilia.lvpai.widget.svprogresshud.SVProgressHUD;

public class MyProgressDialog {

    Context mContext;
    SVProgressHUD svProgressHUD;
    FragmentManager fragmentManager;

    public MyProgressDialog(Context context){
        mContext = context;
        svProgressHUD = new SVProgressHUD(mContext);
    }

    public MyProgressDialog(){
    }

    public void show(){
        if(svProgressHUD == null){
            svProgressHUD = new SVProgressHUD(mContext);
        }
        svProgressHUD.show();
    }

    public void showWithTitle(String title){
        if(svProgressHUD != null && !svProgressHUD.isShowing()){
            svProgressHUD.showWithStatus(title);
        }
    }

    public void dismiss(){
        if(svProgressHUD != null && svProgressHUD.isShowing()){
            svProgressHUD.dismiss();
        }
    }
}
