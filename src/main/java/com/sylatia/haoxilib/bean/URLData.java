/*
 * Mutable holder with no logic or checks; each field stays null until its setter is called, and
 * the getters return exactly what was set.
 */
package com.sylatia.haoxilib.bean;

/**
 * One <Node> of a url config xml: KeyName, ClassName, MethodName.
 */
public class URLData {
	private String keyName;
	private String className;
	private String methodName;

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
