/*
 * Computes request signatures. Each entry becomes "key=value", a fixed secret entry is added, and
 * the strings are sorted and joined without separators. The result is hashed by
 * EncryptUtils.encodeMD5String.
 */
package cn.com.zalrilia.lvpai.global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

//接口加密算法
public class Iencryption {
    /**
     * Flattens every map in the list, so a key present in two maps contributes two entries.
     */
    public static String encryption(List<Map<String,Object>> list){
    	List<String> tmpArr = new ArrayList<String>();
    	String str = "";
    	for(Map<String,Object> map : list){
    		for (Map.Entry<String, Object> entry : map.entrySet()) {
    			 String data = entry.getKey() + "=" + entry.getValue();
    			 tmpArr.add(data);
    	    	 
    	    }
    	}
    	
    	tmpArr.add("secret=YOUR_API_SECRET");
    	// Natural String order is case-sensitive. For example, {"b":2,"a":1} sorts to "a=1",
    	// "b=2", then the secret entry, and they join as "a=1b=2secret=…".
    	Collections.sort(tmpArr);
    	for(String item:tmpArr){
    		str += item;
    	}
    	
        return EncryptUtils.encodeMD5String(str);
    }
    
    public static String encryptionMap(Map<String, Object> map){
    	// A null or empty map returns "" without hashing, so the secret is not used.
    	if(map == null || map.size() == 0){
    		return "";
    	}else{
    		 List<String> tmpArr = new ArrayList<String>();
    	    	String str = "";
    	    	for (Map.Entry<String, Object> entry : map.entrySet()) {
    	    		 String data = entry.getKey() + "=" + entry.getValue();
    	    		 tmpArr.add(data);
    	        }
    	    	tmpArr.add("secret=YOUR_API_SECRET");
    	    	Collections.sort(tmpArr);
    	    	for(String item:tmpArr){
    	    		str += item;
    	    	}
    	    	
    	    	return EncryptUtils.encodeMD5String(str);
    	}
    }
}
