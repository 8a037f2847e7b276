/*
 * Describes one photo specification parsed from JSON; most values are strings, even sizes and
 * pixel counts. headpic is the only field with a setter, so code can assign it after parsing.
 * SearchActivity filters these by name and passes the chosen one on as JSON.
 */
package com.brirono.idphoto.bean;

import java.util.List;

/**
 * One photo format from assets/formats.json; headpic is the icon set for the hot list.
 */
public class FormatsBean {
    private String name;
    private String spec_id;
    private List<String> color;
    /**
     * Width, height, px1, px2 and the size limits are text, so callers must parse them before
     * doing arithmetic; a key missing from the data leaves null.
     */
    private String width;
    private String height;
    private String px1;
    private String px2;
    private String resolution;
    private String max_size;
    private String min_size;
    private String format;
    private String other;
    private String describe;
    private String is_hot;
    private String imageString;
    private String type;
    private String formatType;
    /**
     * Stays 0 unless the data or setHeadpic supplies a value.
     */
    private int headpic;

    public String getName() {
        return name;
    }

    public String getSpec_id() {
        return spec_id;
    }

    public List<String> getColor() {
        return color;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getPx1() {
        return px1;
    }

    public String getPx2() {
        return px2;
    }

    public String getResolution() {
        return resolution;
    }

    public String getMax_size() {
        return max_size;
    }

    public String getMin_size() {
        return min_size;
    }

    public String getFormat() {
        return format;
    }

    public String getOther() {
        return other;
    }

    public String getDescribe() {
        return describe;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public String getImageString() {
        return imageString;
    }

    public String getType() {
        return type;
    }

    public String getFormatType() {
        return formatType;
    }

    public int getHeadpic() {
        return headpic;
    }

    public void setHeadpic(int headpic) {
        this.headpic = headpic;
    }
}
