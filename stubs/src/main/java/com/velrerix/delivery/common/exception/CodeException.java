/* Stand-in for the outside com.velrerix.delivery.common library (not served by any registry): only the members the SDK calls. */
package com.velrerix.delivery.common.exception;

public class CodeException extends Exception {
    private final int code;
    private int extraCode;
    private String extraMsg;

    public CodeException() {
        this(-1, null);
    }

    public CodeException(int code) {
        this(code, null);
    }

    public CodeException(String msg) {
        this(-1, msg);
    }

    public CodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(int extraCode) {
        this.extraCode = extraCode;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    public void setExtraMsg(String extraMsg) {
        this.extraMsg = extraMsg;
    }

    @Override
    public String toString() {
        return "CodeException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
