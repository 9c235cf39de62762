/*
 * Read-only holder for the generic reply. result is typed Object, so callers must cast or convert
 * it themselves before use.
 */
package cn.zalterix.bean;

/**
 * 通用返回：code、msg，result 只有上传图片时是服务器返回的文件名
 */
public class CommonBean {
    /** 0 = 成功 */
    private int code;
    private String msg;
    /** 上传图片时为文件名或地址，其它接口一般不用 */
    private Object result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getResult() {
        return result;
    }
}
