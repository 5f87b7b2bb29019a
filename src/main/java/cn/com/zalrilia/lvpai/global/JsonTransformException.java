/*
 * Checked exception for failed JSON conversion; string2map puts the unparsed input text in its
 * message.
 */
package cn.com.zalrilia.lvpai.global;

/**
 * Json 转换出错时抛出的异常
 * */
public class JsonTransformException extends Exception{
	private static final long serialVersionUID = 1L;

	public JsonTransformException(){
		super();
	}
	
	public JsonTransformException(String message){
		super(message);
	}
}
