package cn.com.zalrilia.lvpai.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map through an Intent; the map's values must be serializable too.
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
