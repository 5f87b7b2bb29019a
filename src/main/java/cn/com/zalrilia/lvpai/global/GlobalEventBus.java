/*
 * Posts EventBus events built by reflection from a class name and an Android Message.
 */
package cn.com.zalrilia.lvpai.global;

import android.os.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * 通过EventBus发送消息：eventClassName为事件类全名（如MainEvent），该类需有Message参数的构造方法
 */
public class GlobalEventBus {

	public static void sendMessage(int what, String eventClassName) {
		Message message = new Message();
		message.what = what;
		sendMessage(message, eventClassName);
	}

	public static void sendMessage(Message message, String eventClassName) {
		try {
			// The class is looked up by name at run time. If the class or its Message constructor
			// is missing, the error is printed and nothing is posted.
			Object event = Class.forName(eventClassName).getConstructor(Message.class).newInstance(message);
			EventBus.getDefault().post(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
