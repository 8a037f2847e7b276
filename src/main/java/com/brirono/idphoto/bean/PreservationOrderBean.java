/*
 * Holds one order record as thirteen String fields, each read and written through its own getter
 * and setter with no parsing, conversion or checking. A field never set stays null, and values
 * such as times or amounts are kept as the text given, so any caller doing arithmetic or date work
 * on them must parse them first.
 */
package com.brirono.idphoto.bean;

/**
 * Has only the implicit no-argument constructor, so an instance starts empty and is filled one
 * setter at a time.
 */
public class PreservationOrderBean {
    /**
     * No field is required by this class; each getter simply returns null until its setter has
     * been called.
     */
    private String state;
    private String ctime;
    private String zongjia;
    private String jiage;
    private String names;
    private String pic_name;
    private String print_pic_name;
    private String chicun;
    private String productid;
    private String source;
    private String photokey;
    private String file_name;
    private String orderid;


    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getZongjia() {
        return zongjia;
    }

    public void setZongjia(String zongjia) {
        this.zongjia = zongjia;
    }

    public String getJiage() {
        return jiage;
    }

    public void setJiage(String jiage) {
        this.jiage = jiage;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    /**
     * Accessor names keep the field's underscore, as in getPic_name, so the bean property name is
     * the same as the field name.
     */
    public String getPic_name() {
        return pic_name;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public String getPrint_pic_name() {
        return print_pic_name;
    }

    public void setPrint_pic_name(String print_pic_name) {
        this.print_pic_name = print_pic_name;
    }

    public String getChicun() {
        return chicun;
    }

    public void setChicun(String chicun) {
        this.chicun = chicun;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPhotokey() {
        return photokey;
    }

    public void setPhotokey(String photokey) {
        this.photokey = photokey;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
