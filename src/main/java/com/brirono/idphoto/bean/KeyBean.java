/*
 * Holds the parsed key reply: code reports the outcome, 0 according to the class note. The nested
 * ResultBean keeps one key string per photo-service operation. There are no setters, so the fields
 * are filled only by deserialization under their exact JSON names.
 */
package com.brirono.idphoto.bean;

/**
 * Reply of photokey_url: code 0 and the four service keys.
 */
public class KeyBean {
    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String env_pickey;
        private String cut_pickey;
        private String cut_check_pickey;
        private String cut_change_clotheskey;

        public String getEnv_pickey() {
            return env_pickey;
        }

        public String getCut_pickey() {
            return cut_pickey;
        }

        public String getCut_check_pickey() {
            return cut_check_pickey;
        }

        public String getCut_change_clotheskey() {
            return cut_change_clotheskey;
        }
    }
}
