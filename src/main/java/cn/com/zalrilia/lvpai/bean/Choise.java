/*
 * Pairs a numeric id with a display title. Both are set once in the constructor and never change.
 */
package cn.com.zalrilia.lvpai.bean;

/**
 * 选择项：id 和显示的标题
 */
public class Choise {

    private int id;
    private String title;

    public Choise(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
