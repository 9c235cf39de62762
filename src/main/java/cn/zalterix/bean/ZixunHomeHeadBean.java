/*
 * Holds one ResultEntity plus an int code and a message; unlike the neighbouring list holders, it
 * has no totalcount field. The result gathers a count, two String fields and four lists. Three of
 * those lists use element types with identical fields and accessors, while the fourth holds a
 * small id and name pair. All members are plain fields reached through setters that store
 * arguments unchanged and getters that return them. A caller fills each nested entry, adds it to
 * the matching list, passes the lists to the result and then attaches the result to the outer
 * object.
 */
package cn.zalterix.bean;

import java.util.List;

public class ZixunHomeHeadBean {


    /**
     * Null until setResult runs; reading count or any list through getResult before that throws a
     * NullPointerException.
     */
    private ResultEntity result;
    private int code;
    private String msg;

    /**
     * Stores the reference as given; passing null clears the result.
     */
    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Static nested, so it can be built before any outer instance exists and attached later
     * through setResult.
     */
    public static class ResultEntity {
        /**
         * count is an int stored on its own; it is not computed from any of the four lists, so it
         * can disagree with their sizes.
         */
        private int count;
        private String adurl;
        private String imageurl;

        /**
         * Each of the four lists starts null and is shared by reference with whoever set or
         * fetched it; a null list and an empty list are distinct states here.
         */
        private List<CdfListEntity> cdfList;

        /**
         * ZjListEntity has the same fields as CdfListEntity but is a separate type, so a list of
         * one cannot be passed to the setter for the other without copying each field across.
         */
        private List<ZjListEntity> zjList;

        /**
         * Entries here are AsktypeEntity, which holds only an int aid and a name, unlike the three
         * larger entry types.
         */
        private List<AsktypeEntity> asktype;

        /**
         * JsListEntity repeats the same field set again as a third distinct type.
         */
        private List<JsListEntity> jsList;

        public void setCount(int count) {
            this.count = count;
        }

        public void setAdurl(String adurl) {
            this.adurl = adurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public void setCdfList(List<CdfListEntity> cdfList) {
            this.cdfList = cdfList;
        }

        public void setZjList(List<ZjListEntity> zjList) {
            this.zjList = zjList;
        }

        /**
         * Replaces the whole list reference; it does not merge with any entries already held.
         */
        public void setAsktype(List<AsktypeEntity> asktype) {
            this.asktype = asktype;
        }

        public void setJsList(List<JsListEntity> jsList) {
            this.jsList = jsList;
        }

        public int getCount() {
            return count;
        }

        public String getAdurl() {
            return adurl;
        }

        public String getImageurl() {
            return imageurl;
        }

        public List<CdfListEntity> getCdfList() {
            return cdfList;
        }

        /**
         * Returns the stored reference or null; no empty list is substituted when the field is
         * unset.
         */
        public List<ZjListEntity> getZjList() {
            return zjList;
        }

        public List<AsktypeEntity> getAsktype() {
            return asktype;
        }

        public List<JsListEntity> getJsList() {
            return jsList;
        }

        /**
         * Static nested, so instances need no enclosing ResultEntity; the int fields type, jid and
         * iscoll default to 0 when never set, and all others default to null.
         */
        public static class CdfListEntity {
            private String summary;
            private String cnl;
            /**
             * dtNum is kept as a String even though count above is an int, so code that needs a
             * number must parse it, and parsing throws on non-numeric text.
             */
            private String dtNum;
            private int type;
            private String yhhd;
            private String headpic;
            private int jid;
            private String scly;
            private int iscoll;
            private String offhours;
            private String scpp;
            private String name;
            private String zwmc;
            private String qyjjurl;
            /**
             * quelist has a wildcard element type, so elements come back as Object and must be
             * cast by the caller; only null can be added through the List<?> reference.
             */
            private List<?> quelist;

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setCnl(String cnl) {
                this.cnl = cnl;
            }

            public void setDtNum(String dtNum) {
                this.dtNum = dtNum;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setYhhd(String yhhd) {
                this.yhhd = yhhd;
            }

            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }

            public void setJid(int jid) {
                this.jid = jid;
            }

            public void setScly(String scly) {
                this.scly = scly;
            }

            public void setIscoll(int iscoll) {
                this.iscoll = iscoll;
            }

            public void setOffhours(String offhours) {
                this.offhours = offhours;
            }

            public void setScpp(String scpp) {
                this.scpp = scpp;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setZwmc(String zwmc) {
                this.zwmc = zwmc;
            }

            public void setQyjjurl(String qyjjurl) {
                this.qyjjurl = qyjjurl;
            }

            /**
             * Accepts a list of any element type and keeps the caller's reference, so later
             * changes made by the caller show up here.
             */
            public void setQuelist(List<?> quelist) {
                this.quelist = quelist;
            }

            public String getSummary() {
                return summary;
            }

            public String getCnl() {
                return cnl;
            }

            public String getDtNum() {
                return dtNum;
            }

            public int getType() {
                return type;
            }

            public String getYhhd() {
                return yhhd;
            }

            public String getHeadpic() {
                return headpic;
            }

            public int getJid() {
                return jid;
            }

            public String getScly() {
                return scly;
            }

            public int getIscoll() {
                return iscoll;
            }

            public String getOffhours() {
                return offhours;
            }

            public String getScpp() {
                return scpp;
            }

            public String getName() {
                return name;
            }

            public String getZwmc() {
                return zwmc;
            }

            public String getQyjjurl() {
                return qyjjurl;
            }

            public List<?> getQuelist() {
                return quelist;
            }
        }

        /**
         * The fields and accessors match CdfListEntity one for one; a change to either type that
         * should apply to both has to be made in each.
         */
        public static class ZjListEntity {
            private String summary;
            private String cnl;
            private String dtNum;
            private int type;
            private String yhhd;
            private String headpic;
            private int jid;
            private String scly;
            private int iscoll;
            private String offhours;
            private String scpp;
            private String name;
            private String zwmc;
            private String qyjjurl;
            /**
             * Same wildcard list as in CdfListEntity, with the same cast needed on read.
             */
            private List<?> quelist;

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setCnl(String cnl) {
                this.cnl = cnl;
            }

            public void setDtNum(String dtNum) {
                this.dtNum = dtNum;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setYhhd(String yhhd) {
                this.yhhd = yhhd;
            }

            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }

            public void setJid(int jid) {
                this.jid = jid;
            }

            public void setScly(String scly) {
                this.scly = scly;
            }

            public void setIscoll(int iscoll) {
                this.iscoll = iscoll;
            }

            public void setOffhours(String offhours) {
                this.offhours = offhours;
            }

            public void setScpp(String scpp) {
                this.scpp = scpp;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setZwmc(String zwmc) {
                this.zwmc = zwmc;
            }

            public void setQyjjurl(String qyjjurl) {
                this.qyjjurl = qyjjurl;
            }

            public void setQuelist(List<?> quelist) {
                this.quelist = quelist;
            }

            public String getSummary() {
                return summary;
            }

            public String getCnl() {
                return cnl;
            }

            public String getDtNum() {
                return dtNum;
            }

            public int getType() {
                return type;
            }

            public String getYhhd() {
                return yhhd;
            }

            public String getHeadpic() {
                return headpic;
            }

            public int getJid() {
                return jid;
            }

            public String getScly() {
                return scly;
            }

            public int getIscoll() {
                return iscoll;
            }

            public String getOffhours() {
                return offhours;
            }

            public String getScpp() {
                return scpp;
            }

            public String getName() {
                return name;
            }

            public String getZwmc() {
                return zwmc;
            }

            public String getQyjjurl() {
                return qyjjurl;
            }

            public List<?> getQuelist() {
                return quelist;
            }
        }

        /**
         * Smallest entry type: an int aid, which reads 0 when never set, and a name String, which
         * reads null.
         */
        public static class AsktypeEntity {
            private int aid;
            private String name;

            public void setAid(int aid) {
                this.aid = aid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getAid() {
                return aid;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Third copy of the shared field layout; as a separate class, it is not interchangeable
         * with CdfListEntity or ZjListEntity in lists or method parameters.
         */
        public static class JsListEntity {
            private String summary;
            private String cnl;
            private String dtNum;
            private int type;
            private String yhhd;
            private String headpic;
            private int jid;
            private String scly;
            private int iscoll;
            private String offhours;
            private String scpp;
            private String name;
            private String zwmc;
            private String qyjjurl;
            /**
             * Wildcard element type again, so reading elements yields Object.
             */
            private List<?> quelist;

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setCnl(String cnl) {
                this.cnl = cnl;
            }

            public void setDtNum(String dtNum) {
                this.dtNum = dtNum;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setYhhd(String yhhd) {
                this.yhhd = yhhd;
            }

            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }

            public void setJid(int jid) {
                this.jid = jid;
            }

            public void setScly(String scly) {
                this.scly = scly;
            }

            public void setIscoll(int iscoll) {
                this.iscoll = iscoll;
            }

            public void setOffhours(String offhours) {
                this.offhours = offhours;
            }

            public void setScpp(String scpp) {
                this.scpp = scpp;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setZwmc(String zwmc) {
                this.zwmc = zwmc;
            }

            public void setQyjjurl(String qyjjurl) {
                this.qyjjurl = qyjjurl;
            }

            /**
             * Accepts any List with any element type and keeps the caller's reference.
             */
            public void setQuelist(List<?> quelist) {
                this.quelist = quelist;
            }

            public String getSummary() {
                return summary;
            }

            public String getCnl() {
                return cnl;
            }

            public String getDtNum() {
                return dtNum;
            }

            public int getType() {
                return type;
            }

            public String getYhhd() {
                return yhhd;
            }

            public String getHeadpic() {
                return headpic;
            }

            public int getJid() {
                return jid;
            }

            public String getScly() {
                return scly;
            }

            public int getIscoll() {
                return iscoll;
            }

            public String getOffhours() {
                return offhours;
            }

            public String getScpp() {
                return scpp;
            }

            public String getName() {
                return name;
            }

            public String getZwmc() {
                return zwmc;
            }

            public String getQyjjurl() {
                return qyjjurl;
            }

            public List<?> getQuelist() {
                return quelist;
            }
        }
    }
}
