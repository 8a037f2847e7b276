package com.brirono.idphoto.bean;

/**
 * Carries no data; posting an instance only signals sign-in to the subscribers registered for this
 * type.
 */
public class LoginSuccessBean {

    /**
     * Subscribers match on the type alone, so an instance needs nothing set and any instance can
     * be posted.
     */
    public LoginSuccessBean() {
    }

}
