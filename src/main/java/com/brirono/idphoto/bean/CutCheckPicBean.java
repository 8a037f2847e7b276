/*
 * Holds the parsed check-and-cut reply. result gives the made photo file names, the watermarked
 * preview and print URLs, and a check_result naming the matched spec. not_check_result lists each
 * check the photo did not pass, with its parameter, value and message. There are no setters, so
 * values arrive only by reflective deserialization such as Gson.
 */
package com.brirono.idphoto.bean;

import java.util.List;

/**
 * Reply of cut_check_pic_url: the made photos (blue, white, red) and the checks they failed.
 */
public class CutCheckPicBean {
    private ResultBean result;
    private List<NotCheckResultBean> not_check_result;

    public ResultBean getResult() {
        return result;
    }

    public List<NotCheckResultBean> getNot_check_result() {
        return not_check_result;
    }

    public static class ResultBean {
        private CheckResultBean check_result;
        /**
         * The field names must match the JSON keys exactly; renaming a field without an annotation
         * stops it from being filled.
         */
        private List<String> file_name;
        private List<String> img_wm_url_list;
        private List<String> print_wm_url_list;

        public CheckResultBean getCheck_result() {
            return check_result;
        }

        public List<String> getFile_name() {
            return file_name;
        }

        public List<String> getImg_wm_url_list() {
            return img_wm_url_list;
        }

        public List<String> getPrint_wm_url_list() {
            return print_wm_url_list;
        }

        public static class CheckResultBean {
            private String name;
            private String spec_id;

            public String getName() {
                return name;
            }

            public String getSpec_id() {
                return spec_id;
            }
        }
    }

    public static class NotCheckResultBean {
        private String check_param;
        /**
         * An int, unlike the string fields around it, so a non-numeric value in the reply makes
         * parsing fail.
         */
        private int check_value;
        private String param_message;

        public String getCheck_param() {
            return check_param;
        }

        public int getCheck_value() {
            return check_value;
        }

        public String getParam_message() {
            return param_message;
        }
    }
}
