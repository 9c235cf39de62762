/*
 * Holds a result set as plain mutable state: an int code, a message, a total count and a list of
 * ResultEntity records. Each field is set and read through a matching setter and getter that store
 * and return values with no checks. Both the outer class and ResultEntity implement Serializable,
 * so an instance and its entries can be written with Java serialization, provided the list object
 * placed in result is itself serializable.
 */
package cn.zalterix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and makes older serialized instances fail to load.
 */
public class TousuListBean implements Serializable {
    private int totalcount;
    private int code;
    private String msg;

    /**
     * Starts as null until setResult is called; getResult hands back this same reference, so a
     * caller that modifies the list changes the bean's contents.
     */
    private List<ResultEntity> result;

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * Static nested, so entries can be created and serialized without an outer instance; like the
     * outer class it declares no serialVersionUID. Its int fields read 0 and its String fields
     * read null when never set.
     */
    public static class ResultEntity implements Serializable{
        private int uid;
        private String content;
        private String canceldate;
        private String carNo;
        private String wxcname;
        private String path;
        private String pid;
        private int mid;
        private String date;
        private int cid;
        private int stat;

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCanceldate(String canceldate) {
            this.canceldate = canceldate;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        public void setWxcname(String wxcname) {
            this.wxcname = wxcname;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setStat(int stat) {
            this.stat = stat;
        }

        public int getUid() {
            return uid;
        }

        public String getContent() {
            return content;
        }

        public String getCanceldate() {
            return canceldate;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getWxcname() {
            return wxcname;
        }

        public String getPath() {
            return path;
        }

        public String getPid() {
            return pid;
        }

        public int getMid() {
            return mid;
        }

        public String getDate() {
            return date;
        }

        public int getCid() {
            return cid;
        }

        public int getStat() {
            return stat;
        }
    }
}
