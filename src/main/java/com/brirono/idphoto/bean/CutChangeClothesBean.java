package com.brirono.idphoto.bean;

import java.util.List;

/**
 * Reply of cut_change_clothes_url: three entries each, blue, white and red backgrounds.
 */
public class CutChangeClothesBean {
    /**
     * The three lists are parallel: index i of each refers to the same background, in the order
     * given above.
     */
    private List<String> wm_pic_url;
    private List<String> print_wm_pic_url;
    private List<String> final_pic_name;

    public List<String> getWm_pic_url() {
        return wm_pic_url;
    }

    public List<String> getPrint_wm_pic_url() {
        return print_wm_pic_url;
    }

    public List<String> getFinal_pic_name() {
        return final_pic_name;
    }
}
