/*
 * A checked exception for a failed JSON conversion; string2map puts the whole unparsed input text
 * in its message.
 */
package cn.com.zalrilia.lvpai.commom;

/**
 * json转换异常
 *
 */
public class JsonTransformException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public JsonTransformException(){
		
	}
	public JsonTransformException(String message){
		super(message);
	}
}
