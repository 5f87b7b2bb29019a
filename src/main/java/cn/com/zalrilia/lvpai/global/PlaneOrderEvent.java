/*
 * Wraps an android Message for passing it on; the no-argument constructor leaves it null.
 */
package cn.com.zalrilia.lvpai.global;

import android.os.Message;

public class PlaneOrderEvent {

    private Message message;

    public PlaneOrderEvent() {
    }

    public PlaneOrderEvent(Message mMsg) {
        message = mMsg;
    }

    public Message getMessage() {
        return message;
    }
}
