/*
 * Read-only holder for the six values a WeChat PayReq needs. With no constructor or setters, the
 * fields can only be filled by reflection, as Gson does, and all of them stay strings, timestamp
 * included.
 */
package com.brirono.idphoto.bean;

/**
 * Reply of wxpay_url: the fields of a WeChat PayReq.
 */
public class WxpayBean {
    private String appid;
    private String noncestr;
    private String partnerid;
    private String prepayid;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
