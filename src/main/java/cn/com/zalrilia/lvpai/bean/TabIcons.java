/*
 * Groups the five bottom-bar TabIcon entries (home, timer, cart, order, my) as separate fields;
 * there is no list or index lookup, so adding a tab means adding a field and its accessors.
 */
package cn.com.zalrilia.lvpai.bean;

/**
 * 底栏icon管理
 */
public class TabIcons {
    /**
     * Each slot is null until set, and nothing checks that the stored TabIcon's tabIndex matches
     * its slot.
     */
    private TabIcon homeTabIcon;//home
    private TabIcon timerTabIcon;//计时器
    private TabIcon cartTabIcon;
    private TabIcon orderTabIcon;//订单
    private TabIcon myTabIcon;//我

    public TabIcon getHomeTabIcon() {
        return homeTabIcon;
    }

    public void setHomeTabIcon(TabIcon homeTabIcon) {
        this.homeTabIcon = homeTabIcon;
    }

    public TabIcon getTimerTabIcon() {
        return timerTabIcon;
    }

    public void setTimerTabIcon(TabIcon timerTabIcon) {
        this.timerTabIcon = timerTabIcon;
    }

    public TabIcon getCartTabIcon() {
        return cartTabIcon;
    }

    public void setCartTabIcon(TabIcon cartTabIcon) {
        this.cartTabIcon = cartTabIcon;
    }

    public TabIcon getOrderTabIcon() {
        return orderTabIcon;
    }

    public void setOrderTabIcon(TabIcon orderTabIcon) {
        this.orderTabIcon = orderTabIcon;
    }

    public TabIcon getMyTabIcon() {
        return myTabIcon;
    }

    public void setMyTabIcon(TabIcon myTabIcon) {
        this.myTabIcon = myTabIcon;
    }
}
