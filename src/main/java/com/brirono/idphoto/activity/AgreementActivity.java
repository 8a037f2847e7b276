/*
 * Reuses WebpageActivity unchanged, except that the page address comes from the "xy_url" extra.
 */
package com.brirono.idphoto.activity;

/**
 * 用户协议、隐私政策：与 WebpageActivity 相同，地址取自 xy_url
 */
public class AgreementActivity extends WebpageActivity {

    @Override
    protected String urlKey() {
        return "xy_url";
    }
}
