/*
 * Holds one related video as parsed from the server, all fields Strings with plain getters and
 * setters. type is kept as text, so choosing the player from it means comparing strings such as
 * "4" rather than numbers.
 */
package com.fenrotia.video.jsonbean;

/**
 * A video made with a piece of equipment. type 0-3 opens the live player, 4 the original one.
 */
public class RelatedVideo {

    private String id;
    private String filename;
    private String imageurl;
    private String createtime;
    private String lasttime;
    /**
     * Stored exactly as received. A value outside the range in the class comment passes through
     * unchanged.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
