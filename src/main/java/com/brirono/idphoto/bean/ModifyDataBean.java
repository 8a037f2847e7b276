package com.brirono.idphoto.bean;

/**
 * Carries no data; posting an instance only signals a changed nickname or avatar to the subscribers registered for this
 * type.
 */
public class ModifyDataBean {

    /**
     * The event carries neither the new nickname nor the new avatar, so subscribers must read them
     * elsewhere.
     */
    public ModifyDataBean() {
    }

}
