/*
 * Reads URL entries from an XML resource into a static list and looks them up by key. findURL
 * fills the list on first use, or whenever it is empty, by taking the KeyName, ClassName and
 * MethodName attributes of every Node start tag. Later calls reuse that list whatever resource id
 * they pass.
 */
package com.sylatia.haoxilib.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.sylatia.haoxilib.bean.URLData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class UrlConfigManager{
	
	private static ArrayList<URLData> urlList;
	private static void fetchUrlDataFromXml(Context context, int xmlUrl){
		// The list is replaced before parsing, so a parse error leaves only the entries read so
		// far.
		urlList = new ArrayList<URLData>();
		XmlResourceParser xmlParser = context.getApplicationContext().getResources().getXml(xmlUrl);
		try {
			int eventCode = xmlParser.getEventType();
			while(eventCode != XmlResourceParser.END_DOCUMENT){
				switch (eventCode) {
				case XmlResourceParser.START_TAG:
					if("Node".equals(xmlParser.getName())){
						URLData urlData = new URLData();
						urlData.setKeyName(xmlParser.getAttributeValue(null, "KeyName"));
						urlData.setClassName(xmlParser.getAttributeValue(null, "ClassName"));
						urlData.setMethodName(xmlParser.getAttributeValue(null, "MethodName"));
						urlList.add(urlData);
					}
					break;
				default:
					break;
				}
				
				eventCode = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			xmlParser.close();
		}
	}
	
	public static URLData findURL(Context context, int xmlUrl, String findKey){
		if(urlList == null || urlList.isEmpty()){
			fetchUrlDataFromXml(context, xmlUrl);
		}
		
		for(URLData urlData : urlList){
			// findKey must not be null; a null return means no entry matched.
			if(findKey.equals(urlData.getKeyName())){
				return urlData;
			}
		}
		
		return null;
	}
}
