/*
 * Home-page event; it adds no fields, so subscribers tell it apart by its class alone.
 */
package cn.com.zalrilia.lvpai.bean;

import android.os.Message;

/**
 * 主页用到的Eventbus
 */
public class MainEvent extends BaseEventClass {

    public MainEvent(Message mMsg) {
        super(mMsg);
    }

    public MainEvent() {
    }
}
