/*
 * Holds one play-history row as the server sends it, every value a String with no parsing or
 * checks. playid is the only field without a setter. All eleven others can be overwritten after
 * parsing.
 */
package com.fenrotia.video.jsonbean;

/**
 * A row of the play history.
 */
public class Playlist {

    /**
     * Kept apart from id and exposed only through its getter.
     */
    private String playid;
    private String id;
    /**
     * type is text, so a caller must compare it as a String and not as a number.
     */
    private String type;
    private String filename;
    private String description;
    private String imageurl;
    private String category_id;
    /**
     * lasttime is raw text, and this class enforces no format on it.
     */
    private String lasttime;
    /**
     * is_free is also a String, so a caller must test its value as text and not as a boolean.
     */
    private String is_free;
    private String yun;
    /**
     * collecttype and praisetype are Strings too. Their values come from the server, and this
     * class does not check them.
     */
    private String collecttype;
    private String praisetype;

    public String getPlayid() {
        return playid;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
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

    public String getCollecttype() {
        return collecttype;
    }

    public void setCollecttype(String collecttype) {
        this.collecttype = collecttype;
    }

    public String getPraisetype() {
        return praisetype;
    }

    public void setPraisetype(String praisetype) {
        this.praisetype = praisetype;
    }
}
