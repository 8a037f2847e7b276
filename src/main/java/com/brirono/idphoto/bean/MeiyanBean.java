/*
 * Plain holder for one beauty tool: an int icon resource id and a display label, set and read
 * through unchecked getters and setters.
 */
package com.brirono.idphoto.bean;

/**
 * One beauty tool: icon resource and label.
 */
public class MeiyanBean {
    private int pic;
    private String name;

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
