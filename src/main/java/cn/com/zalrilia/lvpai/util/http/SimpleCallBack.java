/*
 * Abstract ICallBack that adds nothing; subclasses implement both callback methods.
 */
package cn.com.zalrilia.lvpai.util.http;

public abstract class SimpleCallBack implements ICallBack {

}
