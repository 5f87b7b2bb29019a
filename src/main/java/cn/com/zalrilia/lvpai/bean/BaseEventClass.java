/*
 * Event that carries an optional android.os.Message; the no-arg constructor leaves getMessage
 * returning null.
 */
package cn.com.zalrilia.lvpai.bean;

import android.os.Message;

/**
 * EventBus基础类
 */
public class BaseEventClass {

    private Message message;

    public BaseEventClass(Message mMsg) {
        message = mMsg;
    }

    public BaseEventClass() {
    }

    public Message getMessage() {
        return message;
    }
}
