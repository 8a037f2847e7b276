package com.brirono.idphoto.bean;

/**
 * Carries no data; posting an instance only signals a failed payment to the subscribers registered for this
 * type.
 */
public class PaymentFailsefulBean {

    /**
     * WXPayEntryActivity posts this for every pay response whose code is not ERR_OK, including a
     * user cancel.
     */
    public PaymentFailsefulBean() {
    }

}
