package com.brirono.idphoto.bean;

/**
 * Carries no data; posting an instance only signals an unpaid order paid to the subscribers registered for this
 * type.
 */
public class ModifyBean {

    /**
     * Any two instances are interchangeable, because subscribers can only react to the type.
     */
    public ModifyBean() {
    }

}
