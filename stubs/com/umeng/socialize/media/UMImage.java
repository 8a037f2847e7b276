package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stands in for Umeng's share SDK, which no package registry serves: a share thumbnail. The
 * system share sheet that replaces the SDK sends text only, so nothing reads it.
 */
public class UMImage {

    /**
     * Both arguments are dropped, unlike Umeng's UMImage, which keeps the image.
     */
    public UMImage(Context context, String imageUrl) {
    }
}
