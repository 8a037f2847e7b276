package com.brirono.idphoto.bean;

/**
 * Plain reply {code, msg} of the account calls; code 0 means success.
 */
public class SuccessfulBean {
    /**
     * When the reply has no code key, Gson leaves code at 0, and 0 reads as success.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
