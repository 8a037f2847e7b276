/*
 * Carries no data; posting an instance on EventBus signals a sign-out, and subscribers react to
 * its type alone.
 */
package com.brirono.idphoto.bean;

public class SignoutSuccessBean {

    public SignoutSuccessBean() {
    }

}
