/*
 * Empty subclass that lets the share library's WeChat callback activity handle returns for this
 * package.
 */
package cn.com.zalrilia.lvpai.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
