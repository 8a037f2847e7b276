/*
 * Holds the parsed login reply: code and msg report the outcome, and result holds the user record,
 * including a token. Screens such as OrderDetailsActivity read a token from the "UserInfor"
 * preferences and send it as a "token" header. There are no setters, so fields are filled only by
 * deserialization and must keep their JSON key names.
 */
package com.brirono.idphoto.bean;

/**
 * Reply of LOGIN_URL; result holds the signed-in user, every field a String.
 */
public class LoginBean {
    private int code;
    private String msg;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String phone;
        private String nickname;
        private String uhead;
        private String password;
        private String ip;
        private String appid;
        private String openid;
        private String email;
        /**
         * uvip is a String like every field here, so any membership check has to compare text, not
         * numbers.
         */
        private String uvip;
        private String token;

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUhead() {
            return uhead;
        }

        public String getPassword() {
            return password;
        }

        public String getIp() {
            return ip;
        }

        public String getAppid() {
            return appid;
        }

        public String getOpenid() {
            return openid;
        }

        public String getEmail() {
            return email;
        }

        public String getUvip() {
            return uvip;
        }

        public String getToken() {
            return token;
        }
    }
}
