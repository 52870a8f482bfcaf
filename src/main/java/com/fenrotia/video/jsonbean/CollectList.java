/*
 * Holds one watch-later entry as parsed from the server, every field a String stored without
 * conversion. collectid is the only field with no setter, so outside code can read it but not
 * change it, while the video fields can all be overwritten.
 */
package com.fenrotia.video.jsonbean;

/**
 * A row of the watch-later list.
 */
public class CollectList {

    /**
     * Kept apart from id. Only the getter exposes it.
     */
    private String collectid;
    private String id;
    /**
     * type is text, so a caller must compare it as a String and not as a number.
     */
    private String type;
    private String filename;
    private String imageurl;
    private String createtime;
    private String lasttime;
    /**
     * A String and not a boolean, so any test of it is a text comparison made by the caller.
     */
    private String is_free;
    private String yun;

    public String getCollectid() {
        return collectid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getYun() {
        return yun;
    }

    public void setYun(String yun) {
        this.yun = yun;
    }
}
