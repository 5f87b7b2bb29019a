/*
 * Abstract ICallBack with no members, so subclasses still implement both methods.
 */
package cn.com.zalrilia.lvpai.http;

public abstract class SimpleCallBack implements ICallBack {
}
