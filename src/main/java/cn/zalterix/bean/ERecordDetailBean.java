/*
 * Holds a detailed response whose result groups one main record with five lists of line items and
 * a count kept as text. MainEntity uses a subset of the field names of ERecordBean.ResultEntity,
 * but its setters take double, so fractional values pass through unchanged. Line-item amounts are
 * split by type: WhEntity and MasEntity keep numbers as double, while JcsEntity, JgsEntity and
 * WxsEntity keep both label and amount as String, so any arithmetic on those needs parsing first.
 * Every nested type is static and holds state only in its own fields.
 */
package cn.zalterix.bean;

import java.util.List;

public class ERecordDetailBean {

    /**
     * Declared double here while the other response beans use int, so a code of 200 reads back as
     * 200.0; comparing it with == against an int literal still works through numeric promotion.
     */
    private double code;
    private String msg;
    /**
     * Null until setResult; main and each list inside it are likewise null until their own setters
     * run, so callers iterating getWh() or the other lists need a null check.
     */
    private ResultEntity result;

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setCode(double code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public double getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class ResultEntity {
        /**
         * Held as a String and not tied to the sizes of the lists below; a value such as "3" has
         * to be parsed before any arithmetic.
         */
        private String count;
        private MainEntity main;
        /**
         * Each list is stored by reference as passed, so later edits to the caller's list are
         * visible through the getter; null until set.
         */
        private List<WhEntity> wh;
        private List<JcsEntity> jcs;
        private List<JgsEntity> jgs;
        private List<MasEntity> mas;
        private List<WxsEntity> wxs;

        public void setCount(String count) {
            this.count = count;
        }

        public void setMain(MainEntity main) {
            this.main = main;
        }

        public void setWh(List<WhEntity> wh) {
            this.wh = wh;
        }

        public void setJcs(List<JcsEntity> jcs) {
            this.jcs = jcs;
        }

        public void setJgs(List<JgsEntity> jgs) {
            this.jgs = jgs;
        }

        public void setMas(List<MasEntity> mas) {
            this.mas = mas;
        }

        public void setWxs(List<WxsEntity> wxs) {
            this.wxs = wxs;
        }

        public String getCount() {
            return count;
        }

        public MainEntity getMain() {
            return main;
        }

        public List<WhEntity> getWh() {
            return wh;
        }

        public List<JcsEntity> getJcs() {
            return jcs;
        }

        public List<JgsEntity> getJgs() {
            return jgs;
        }

        public List<MasEntity> getMas() {
            return mas;
        }

        public List<WxsEntity> getWxs() {
            return wxs;
        }

        /**
         * Flat summary record with eleven fields; every numeric setter here accepts double, so
         * setJczje(150.5) keeps 150.5.
         */
        public static class MainEntity {
            private double jgzje;
            private String jcrq;
            private String jclcs;
            private String ccrq;
            private double zdzje;
            private double jczje;
            private String gdhm;
            private String cph;
            private double pjzje;
            private String id;
            private double hjgsf;

            public void setId(String id) {
                this.id = id;
            }

            public void setCcrq(String ccrq) {
                this.ccrq = ccrq;
            }

            public void setHjgsf(double hjgsf) {
                this.hjgsf = hjgsf;
            }

            public void setJczje(double jczje) {
                this.jczje = jczje;
            }

            public void setGdhm(String gdhm) {
                this.gdhm = gdhm;
            }

            public void setJcrq(String jcrq) {
                this.jcrq = jcrq;
            }

            public void setJclcs(String jclcs) {
                this.jclcs = jclcs;
            }

            public void setCph(String cph) {
                this.cph = cph;
            }

            public void setPjzje(double pjzje) {
                this.pjzje = pjzje;
            }

            public void setJgzje(double jgzje) {
                this.jgzje = jgzje;
            }

            public void setZdzje(double zdzje) {
                this.zdzje = zdzje;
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

            public double getJczje() {
                return jczje;
            }

            public String getGdhm() {
                return gdhm;
            }

            public String getJcrq() {
                return jcrq;
            }

            public String getJclcs() {
                return jclcs;
            }

            public String getCph() {
                return cph;
            }

            public double getPjzje() {
                return pjzje;
            }

            public double getJgzje() {
                return jgzje;
            }

            public double getZdzje() {
                return zdzje;
            }
        }

        /**
         * One entry of the wh list: text fields id and wxxm plus three doubles. Nothing here
         * computes je from jsgs or gsdj; each getter returns whatever its setter last stored, or
         * 0.0 before that.
         */
        public static class WhEntity {
            private double jsgs;
            private double gsdj;
            private double je;
            private String id;
            private String wxxm;

            public void setWxxm(String wxxm) {
                this.wxxm = wxxm;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setJe(double je) {
                this.je = je;
            }

            public void setGsdj(double gsdj) {
                this.gsdj = gsdj;
            }

            public void setJsgs(double jsgs) {
                this.jsgs = jsgs;
            }

            public String getWxxm() {
                return wxxm;
            }

            public String getId() {
                return id;
            }

            public double getJe() {
                return je;
            }

            public double getGsdj() {
                return gsdj;
            }

            public double getJsgs() {
                return jsgs;
            }
        }

        /**
         * Pairs a label with an amount, both stored as String; no parsing happens here, so "12.50"
         * and "abc" are kept alike.
         */
        public static class JcsEntity {
            private String jcxmje;
            private String jcxm;

            public void setJcxmje(String jcxmje) {
                this.jcxmje = jcxmje;
            }

            public void setJcxm(String jcxm) {
                this.jcxm = jcxm;
            }

            public String getJcxmje() {
                return jcxmje;
            }

            public String getJcxm() {
                return jcxm;
            }
        }

        /**
         * Same two-String label-and-amount shape as JcsEntity; values are stored verbatim.
         */
        public static class JgsEntity {
            private String jgje;
            private String jgxm;

            public void setJgxm(String jgxm) {
                this.jgxm = jgxm;
            }

            public void setJgje(String jgje) {
                this.jgje = jgje;
            }

            public String getJgxm() {
                return jgxm;
            }

            public String getJgje() {
                return jgje;
            }
        }

        /**
         * Seven fields, three of them double (sl, dj, cpgg) and four String; nothing is derived,
         * each getter returns exactly what its setter last stored, or 0.0 or null before any call.
         */
        public static class MasEntity {
            private double sl;
            private String id;
            private String bjbh;
            private String pjmc;
            private String dw;
            private double dj;
            private double cpgg;

            public void setSl(double sl) {
                this.sl = sl;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setBjbh(String bjbh) {
                this.bjbh = bjbh;
            }

            public void setPjmc(String pjmc) {
                this.pjmc = pjmc;
            }

            public void setDw(String dw) {
                this.dw = dw;
            }

            public void setDj(double dj) {
                this.dj = dj;
            }

            public void setCpgg(double cpgg) {
                this.cpgg = cpgg;
            }

            public double getSl() {
                return sl;
            }

            public String getId() {
                return id;
            }

            public String getBjbh() {
                return bjbh;
            }

            public String getPjmc() {
                return pjmc;
            }

            public String getDw() {
                return dw;
            }

            public double getDj() {
                return dj;
            }

            public double getCpgg() {
                return cpgg;
            }
        }

        /**
         * Same two-String shape as JcsEntity, with no conversion of the amount text.
         */
        public static class WxsEntity {
            private String zdxmje;
            private String zdxm;

            public void setZdxm(String zdxm) {
                this.zdxm = zdxm;
            }

            public void setZdxmje(String zdxmje) {
                this.zdxmje = zdxmje;
            }

            public String getZdxm() {
                return zdxm;
            }

            public String getZdxmje() {
                return zdxmje;
            }
        }
    }
}
