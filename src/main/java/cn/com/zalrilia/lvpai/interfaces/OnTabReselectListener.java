/*
 * Callback interface with a single no-argument method, onTabReselect.
 */
package cn.com.zalrilia.lvpai.interfaces;

public interface OnTabReselectListener{
	
	void onTabReselect();

}
