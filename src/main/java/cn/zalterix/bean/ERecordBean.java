/*
 * Holds a list response: a code, a message, a total count and a list of flat records, each mixing
 * text, whole-number flags and double amounts. Nothing is computed; each accessor only reads or
 * writes its own field. The totalcount field is stored as given and is not derived from the list,
 * so it can differ from result.size().
 */
package cn.zalterix.bean;

import java.util.List;

public class ERecordBean {

    /**
     * Set on its own, apart from result; no code here keeps it equal to the list length, so a
     * value of 0 alongside a three-element list is possible.
     */
    private int totalcount;
    private int code;
    private String msg;
    /**
     * Null until setResult; the reference is stored as passed, so later changes to the caller's
     * list show through getResult.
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
     * Static nested record for one list entry; it can be created without an ERecordBean instance.
     */
    public static class ResultEntity {
        private double jczje;
        private String jcrq;
        private String wxcname;
        private String pjxx;
        private int ists;
        private double zfy;
        private String id;
        private String ccrq;
        private double hjgsf;
        private String gdhm;
        private String cph;
        private String jclcs;
        private double pjzje;
        private double jgzje;
        private int mid;
        private double qtfyzje;
        private int ispj;
        private double zdzje;

        /**
         * The setter takes an int while the field and getter use double; Java widens the argument,
         * so setJczje(150) reads back as 150.0 and a value such as 150.5 cannot be passed in.
         * Every double field of this entity has the same int-in, double-out pair.
         */
        public void setJczje(int jczje) {
            this.jczje = jczje;
        }

        public void setJcrq(String jcrq) {
            this.jcrq = jcrq;
        }

        public void setWxcname(String wxcname) {
            this.wxcname = wxcname;
        }

        public void setPjxx(String pjxx) {
            this.pjxx = pjxx;
        }

        /**
         * ists and ispj are plain ints with no range check, so any int is stored as given.
         */
        public void setIsts(int ists) {
            this.ists = ists;
        }

        public void setZfy(int zfy) {
            this.zfy = zfy;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCcrq(String ccrq) {
            this.ccrq = ccrq;
        }

        public void setHjgsf(int hjgsf) {
            this.hjgsf = hjgsf;
        }

        public void setGdhm(String gdhm) {
            this.gdhm = gdhm;
        }

        public void setCph(String cph) {
            this.cph = cph;
        }

        public void setJclcs(String jclcs) {
            this.jclcs = jclcs;
        }

        public void setPjzje(int pjzje) {
            this.pjzje = pjzje;
        }

        public void setJgzje(int jgzje) {
            this.jgzje = jgzje;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public void setQtfyzje(int qtfyzje) {
            this.qtfyzje = qtfyzje;
        }

        public void setIspj(int ispj) {
            this.ispj = ispj;
        }

        public void setZdzje(int zdzje) {
            this.zdzje = zdzje;
        }

        public double getJczje() {
            return jczje;
        }

        public String getJcrq() {
            return jcrq;
        }

        public String getWxcname() {
            return wxcname;
        }

        public String getPjxx() {
            return pjxx;
        }

        public int getIsts() {
            return ists;
        }

        public double getZfy() {
            return zfy;
        }

        public String getId() {
            return id;
        }

        public String getCcrq() {
            return ccrq;
        }

        public double getHjgsf() {
            return hjgsf;
        }

        public String getGdhm() {
            return gdhm;
        }

        public String getCph() {
            return cph;
        }

        public String getJclcs() {
            return jclcs;
        }

        public double getPjzje() {
            return pjzje;
        }

        public double getJgzje() {
            return jgzje;
        }

        public int getMid() {
            return mid;
        }

        public double getQtfyzje() {
            return qtfyzje;
        }

        public int getIspj() {
            return ispj;
        }

        public double getZdzje() {
            return zdzje;
        }
    }
}
