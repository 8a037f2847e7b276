package com.brirono.idphoto.bean;

/**
 * Carries no data; posting an instance only signals a successful payment to the subscribers registered for this
 * type.
 */
public class PaymentSuccessfulBean {

    /**
     * WXPayEntryActivity posts this only when a COMMAND_PAY_BY_WX response carries ERR_OK.
     */
    public PaymentSuccessfulBean() {
    }

}
