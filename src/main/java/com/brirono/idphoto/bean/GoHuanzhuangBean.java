package com.brirono.idphoto.bean;

/**
 * Carries no data; posting an instance only signals a request to open the clothes panel to the subscribers registered for this
 * type.
 */
public class GoHuanzhuangBean {

    /**
     * Each post is a new, empty instance; subscribers react to the type alone.
     */
    public GoHuanzhuangBean() {
    }

}
