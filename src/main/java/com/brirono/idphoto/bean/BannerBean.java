package com.brirono.idphoto.bean;

import java.util.List;

/**
 * Reply of list_url: banner image (photo) and the page it opens (photourl).
 */
public class BannerBean {
    /**
     * Callers check code before reading result.
     */
    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One banner: photo is the image address and photourl the page opened on tap.
     */
    public static class ResultBean {
        private String photo;
        private String photourl;

        public String getPhoto() {
            return photo;
        }

        public String getPhotourl() {
            return photourl;
        }
    }
}
