/*
 * Holds every network address as a constant made by adding a path to BASE, so moving the app to
 * another server means changing only BASE. The groups cover accounts, feedback and banners,
 * payment, the agreement pages, the photo service and the clothes templates.
 */
package com.brirono.idphoto.api;

/**
 * Every address the app talks to, on one base: the app's own backend and the ID-photo service.
 */
public class MyApis {
    /**
     * Must end with a slash, because every path below is appended without one.
     */
    public static final String BASE = "http://127.0.0.1:8866/";

    // 账号
    public static final String SENDCODE_URL = BASE + "user/sendcode";
    public static final String LOGIN_URL = BASE + "user/login";
    public static final String RETRIEVE_URL = BASE + "user/retrieve";
    public static final String UPPASSWORD_URL = BASE + "user/uppassword";
    public static final String combination_url = BASE + "user/combination";
    public static final String withdraw_url = BASE + "user/withdraw";

    // 意见反馈、轮播图、上传
    public static final String dcwms_url = BASE + "feedback";
    public static final String list_url = BASE + "banner/list";
    public static final String upload_url = BASE + "upload";

    // 支付
    public static final String wxpay_url = BASE + "pay/wxpay";
    public static final String alipay_url = BASE + "pay/alipay";

    // 用户协议、隐私政策
    public static final String INDEX_URL = BASE + "page/agreement";
    public static final String POLICY_URL = BASE + "page/policy";

    // 证件照服务
    public static final String photokey_url = BASE + "photo/key";
    public static final String env_pic_url = BASE + "photo/env_pic";
    public static final String cut_check_pic_url = BASE + "photo/cut_check_pic";
    public static final String cut_change_clothes_url = BASE + "photo/cut_change_clothes";
    public static final String take_cut_pic_v2_url = BASE + "photo/take_cut_pic_v2";

    // 换装模板
    public static final String applet_boy1 = BASE + "clothes/applet_boy1.png";
    public static final String applet_boy2 = BASE + "clothes/applet_boy2.png";
    public static final String applet_boy3 = BASE + "clothes/applet_boy3.png";
    public static final String applet_boy4 = BASE + "clothes/applet_boy4.png";
    public static final String applet_boy5 = BASE + "clothes/applet_boy5.png";
    public static final String applet_boy6 = BASE + "clothes/applet_boy6.png";
    public static final String applet_girl1 = BASE + "clothes/applet_girl1.png";
    public static final String applet_girl2 = BASE + "clothes/applet_girl2.png";
    public static final String applet_girl3 = BASE + "clothes/applet_girl3.png";
    public static final String applet_girl4 = BASE + "clothes/applet_girl4.png";
    public static final String applet_girl5 = BASE + "clothes/applet_girl5.png";
    public static final String applet_girl6 = BASE + "clothes/applet_girl6.png";
    public static final String applet_kid1 = BASE + "clothes/applet_kid1.png";
    public static final String applet_kid2 = BASE + "clothes/applet_kid2.png";
    public static final String applet_kid3 = BASE + "clothes/applet_kid3.png";
    public static final String applet_kid4 = BASE + "clothes/applet_kid4.png";
    public static final String applet_kid5 = BASE + "clothes/applet_kid5.png";
    public static final String applet_kid6 = BASE + "clothes/applet_kid6.png";
}
