package com.brirono.idphoto.bean;

/**
 * Reply of alipay_url: result is the order string handed to Alipay.
 */
public class AlipayBean {
    /**
     * There is no setter; the value comes only from the parsed reply and is null when the reply
     * has no result.
     */
    private String result;

    public String getResult() {
        return result;
    }
}
