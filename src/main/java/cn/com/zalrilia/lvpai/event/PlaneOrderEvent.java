/*
 * Carries one Android Message as an event payload, fixed at construction.
 */
package cn.com.zalrilia.lvpai.event;

import android.os.Message;

public class PlaneOrderEvent {

    private Message message;

    /**
     * getMessage returns null for events built here.
     */
    public PlaneOrderEvent() {
    }

    public Message getMessage() {
        return message;
    }

    public PlaneOrderEvent(Message mMsg) {
        this.message = mMsg;
    }

}
