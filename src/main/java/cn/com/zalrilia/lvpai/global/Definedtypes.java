/*
 * Wraps a map so it can be put into an Intent or Bundle as Serializable. It keeps the reference as
 * given.
 */
package cn.com.zalrilia.lvpai.global;

import java.io.Serializable;
import java.util.Map;

/**
 * 在Intent/Bundle中传递Map数据的可序列化包装类
 */
public class Definedtypes implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Definedtypes(Map<String, Object> map) {
		this.map = map;
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
