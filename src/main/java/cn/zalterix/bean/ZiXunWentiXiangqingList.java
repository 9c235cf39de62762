/*
 * Holds a single ResultEntity record, rather than a list, together with a total count, an int code
 * and a message. That record in turn owns a list of AnsListEntity items, giving a two-level tree:
 * the outer holder, one result and its many nested entries. Every member is a plain field with a
 * setter that stores the argument unchanged and a getter that returns it, so building an instance
 * means filling the inner objects first and then attaching them.
 */
package cn.zalterix.bean;

import java.util.List;

public class ZiXunWentiXiangqingList {


    private int totalcount;

    /**
     * This is a single object, so getResult returns null until setResult is called, and callers
     * must check for null before reaching into it.
     */
    private ResultEntity result;
    private int code;
    private String msg;

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTotalcount() {
        return totalcount;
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

    public static class ResultEntity {
        private String content;
        private String path;
        private int qid;
        private String brand;
        /**
         * ansNum is kept apart from ansList and is not derived from its size; setting a list of 3
         * entries leaves ansNum at whatever was last stored, which is 0 by default.
         */
        private int ansNum;
        private String date;
        /**
         * stat is a String in this record, so it must be compared with string equality.
         */
        private String stat;

        /**
         * The getter returns this exact list object, so entries added through it appear in the
         * record.
         */
        private List<AnsListEntity> ansList;

        public void setContent(String content) {
            this.content = content;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setQid(int qid) {
            this.qid = qid;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setAnsNum(int ansNum) {
            this.ansNum = ansNum;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStat(String stat) {
            this.stat = stat;
        }

        public void setAnsList(List<AnsListEntity> ansList) {
            this.ansList = ansList;
        }

        public String getContent() {
            return content;
        }

        public String getPath() {
            return path;
        }

        public int getQid() {
            return qid;
        }

        public String getBrand() {
            return brand;
        }

        public int getAnsNum() {
            return ansNum;
        }

        public String getDate() {
            return date;
        }

        public String getStat() {
            return stat;
        }

        public List<AnsListEntity> getAnsList() {
            return ansList;
        }

        public static class AnsListEntity {
            private String content;
            /**
             * isadopt and type are ints and read 0 when never set.
             */
            private int isadopt;
            private String name;
            /**
             * Each answer carries its own qid alongside the outer record's qid; nothing keeps the
             * two equal, so an answer can be attached to a record with a different qid.
             */
            private int qid;
            private String path;
            private int anid;
            private int jid;
            private String date;
            private int type;
            private String headurl;

            public void setContent(String content) {
                this.content = content;
            }

            public void setIsadopt(int isadopt) {
                this.isadopt = isadopt;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setQid(int qid) {
                this.qid = qid;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setAnid(int anid) {
                this.anid = anid;
            }

            public void setJid(int jid) {
                this.jid = jid;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setHeadurl(String headurl) {
                this.headurl = headurl;
            }

            public String getContent() {
                return content;
            }

            public int getIsadopt() {
                return isadopt;
            }

            public String getName() {
                return name;
            }

            public int getQid() {
                return qid;
            }

            public String getPath() {
                return path;
            }

            public int getAnid() {
                return anid;
            }

            public int getJid() {
                return jid;
            }

            public String getDate() {
                return date;
            }

            public int getType() {
                return type;
            }

            public String getHeadurl() {
                return headurl;
            }
        }
    }
}
