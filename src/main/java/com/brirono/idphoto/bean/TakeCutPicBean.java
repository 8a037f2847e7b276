package com.brirono.idphoto.bean;

/**
 * Reply of take_cut_pic_v2_url: URLs of the clean single photo and of the clean print sheet.
 */
public class TakeCutPicBean {
    /**
     * Null when the reply has no data object, so check it before calling getData().getFile_name().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String file_name;
        /**
         * The snake_case names have to match the reply keys, because Gson fills fields by name.
         */
        private String file_name_list;

        public String getFile_name() {
            return file_name;
        }

        public String getFile_name_list() {
            return file_name_list;
        }
    }
}
