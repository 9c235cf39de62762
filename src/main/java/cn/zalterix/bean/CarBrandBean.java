/*
 * Holds a brand name and its sort letter. Only setters exist, so nothing in this class reads the
 * values back.
 */
package cn.zalterix.bean;

/**
 * 车品牌排序用的本地数据
 */
public class CarBrandBean {
    private String name;
    /** 首字母 A-Z 或 # */
    private String sortLetters;

    public void setName(String name) {
        this.name = name;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
