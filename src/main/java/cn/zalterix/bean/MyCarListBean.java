/*
 * Holds one response that lists a user's cars: a status code, a message, a total count and a list
 * of ResultEntity records. The classes only store and return values through paired getters and
 * setters. Unset ints read as 0 and unset references as null, and setResult keeps the given list
 * without copying it.
 */
package cn.zalterix.bean;

import java.util.List;

/**
 * @类描述：我的车列表Bean
 */
public class MyCarListBean {

    private int totalcount;
    private int code;
    private String msg;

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
     * Each ResultEntity is one car; uid, gid, isdefault and type are int, while model, carNo,
     * brand, picurl and the remaining fields are Strings.
     */
    public static class ResultEntity {
        private int uid;
        private String model;
        private String carNo;
        private String honda;
        /**
         * isdefault is an int rather than a boolean, so callers compare it with a number; an unset
         * value reads as 0, which cannot be told apart from an explicit 0.
         */
        private int isdefault;
        private String fdjhm;
        private int gid;
        private String picurl;
        private String brand;
        /**
         * type is an int here but a String in PingjiaListBean's ResultEntity, so values of the two
         * cannot be assigned to each other without conversion.
         */
        private int type;

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        public void setHonda(String honda) {
            this.honda = honda;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }

        public void setFdjhm(String fdjhm) {
            this.fdjhm = fdjhm;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getUid() {
            return uid;
        }

        public String getModel() {
            return model;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getHonda() {
            return honda;
        }

        public int getIsdefault() {
            return isdefault;
        }

        public String getFdjhm() {
            return fdjhm;
        }

        public int getGid() {
            return gid;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getBrand() {
            return brand;
        }

        public int getType() {
            return type;
        }
    }
}
