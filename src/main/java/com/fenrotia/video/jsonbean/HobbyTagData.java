/*
 * Four private String fields, each with a setter and a getter that store or return the value as
 * given, with nothing computed.
 */
package com.fenrotia.video.jsonbean;

/**
 * 兴趣标签
 */
public class HobbyTagData {

    /**
     * No field has an initial value, so a getter called before its setter returns null.
     */
    private String id;
    private String classname;
    private String imgurl;
    private String ordertype;

    public void setId(String id) {
        this.id = id;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getId() {
        return id;
    }

    public String getClassname() {
        return classname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }


}
