/*
 * Serializable carrier filled through setters before it is put into an Intent for the question
 * detail screen. All its fields are ints or Strings, so it serializes without extra work.
 */
package cn.zalterix.bean;

import java.io.Serializable;

/**
 * 跳转到问题详情时通过 Intent 传递的数据
 */
public class ZixunTiaoZhuanDetail implements Serializable {
    private int qid;
    private String content;
    private String brand;
    private String date;
    /** 图片地址，逗号分隔 */
    private String photourl1;
    /** 回答数 */
    private int ansnum;

    public void setQid(int qid) {
        this.qid = qid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * This holds the whole comma-separated address list, not a single address.
     */
    public void setPhotourl1(String photourl1) {
        this.photourl1 = photourl1;
    }

    /**
     * ansnum can be set, but no getter for it appears in this class, so the receiving screen
     * cannot read it through this type.
     */
    public void setAnsnum(int ansnum) {
        this.ansnum = ansnum;
    }

    public int getQid() {
        return qid;
    }

    public String getContent() {
        return content;
    }

    public String getBrand() {
        return brand;
    }

    public String getDate() {
        return date;
    }

    public String getPhotourl1() {
        return photourl1;
    }
}
