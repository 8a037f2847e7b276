package com.brirono.idphoto.bean;

import java.util.List;

/**
 * Reply of dcwms_url: every message of the user; type "0" from the user, "1" from service.
 */
public class FeedBackBean {
    /**
     * msg sits beside the message list in the reply.
     */
    private String msg;
    private List<ResultBean> result;

    public String getMsg() {
        return msg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * type is a String, so compare it with "0" or "1" as text, not as numbers.
         */
        private String type;
        private String content;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}
