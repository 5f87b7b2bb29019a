package cn.com.zalrilia.lvpai.widget.wheel;

/**
 * Implement to react to a click on a wheel item, given the item's index.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
