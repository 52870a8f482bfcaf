/*
 * Holds one subscribed channel as the server sends it. subscribe_id is read-only, while the name
 * and the picture address also have setters.
 */
package com.fenrotia.video.jsonbean;

/**
 * A subscribed channel.
 */
public class GetorderData {

    private String subscribe_id;
    private String classname;
    private String imgurl;

    public String getSubscribe_id() {
        return subscribe_id;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
