/*
 * Lists the bottom tabs, each pairing a tag used as the server icon key, a title string resource,
 * an icon drawable and the fragment class the tab shows.
 */
package cn.com.zalrilia.lvpai.ui.main;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographsFragment;
import cn.com.zalrilia.lvpai.ui.series.SeriesListFragment;
import cn.com.zalrilia.lvpai.ui.shopping.ShoppingFragment;
import cn.com.zalrilia.lvpai.ui.usercenter.UserFragment;

/**
 * 主页底部tab：顺序即MainActivity中的tab索引（2购物车、4我的需登录），tag为服务器tab图标的key
 */
public enum MainTab {

	HOME("home", R.string.main, R.drawable.tab_main, IndexFragment.class),
	SHOOT_MESSAGE("shootMessage", R.string.photographs, R.drawable.tab_category, PhotographsFragment.class),
	/**
	 * A resName of 0 means the tab has no title.
	 */
	CART("cart", 0, R.drawable.tab_shop, ShoppingFragment.class),
	/**
	 * Shares its icon with SHOOT_MESSAGE.
	 */
	ITEM("item", R.string.tab_series, R.drawable.tab_category, SeriesListFragment.class),
	MY("my", R.string.me, R.drawable.tab_mine, UserFragment.class);

	private final String tag;
	private final int resName;
	private final int resIcon;
	private final Class<?> clz;

	MainTab(String tag, int resName, int resIcon, Class<?> clz) {
		this.tag = tag;
		this.resName = resName;
		this.resIcon = resIcon;
		this.clz = clz;
	}

	public String getTag() {
		return tag;
	}

	/** 0 = 无标题 */
	public int getResName() {
		return resName;
	}

	public int getResIcon() {
		return resIcon;
	}

	public Class<?> getClz() {
		return clz;
	}
}
