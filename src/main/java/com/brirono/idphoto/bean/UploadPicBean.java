package com.brirono.idphoto.bean;

/**
 * Reply of upload_url: where the uploaded file now lives.
 */
public class UploadPicBean {
    /**
     * Gson fills fields by name and leaves any absent key null.
     */
    private String url;
    private String furl;

    public String getUrl() {
        return url;
    }

    public String getFurl() {
        return furl;
    }
}
