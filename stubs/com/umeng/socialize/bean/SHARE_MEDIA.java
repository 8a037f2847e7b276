package com.umeng.socialize.bean;

/**
 * Stands in for Umeng's share SDK, which no package registry serves: the platforms the app names.
 */
public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many platforms; this stub has only WEIXIN.
     */
    WEIXIN
}
