/*
 * Holds thirteen String properties of one album entry, each with a getter and setter that read or
 * write the field directly. There are no field initialisers and no constructor, so with the
 * implicit no-argument constructor every property is null until its setter runs. Nothing is parsed
 * or checked, so values such as lasttime or endtime stay exactly as the text given.
 */
package com.fenrotia.video.jsonbean;

/**
 * 专辑详情
 */
public class AlbumListDetailData {

    /**
     * Every field below is private and reachable only through its accessor pair, so a new field
     * needs both accessors before callers can see it.
     */
    private String id;
    private String title;
    private String yun;
    private String lasttime;
    private String is_free;
    private String    ischarge;
    private String livetime;
    private String  imageurl;
    private String collecttype;
    private String praisetype;
    private String state;
    private String endtime;
    private String flg;
    public String getYun() {
        return yun;
    }

    public void setYun(String yun) {
        this.yun = yun;
    }




    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getIscharge() {
        return ischarge;
    }

    public void setIscharge(String ischarge) {
        this.ischarge = ischarge;
    }

    public String getLivetime() {
        return livetime;
    }

    public void setLivetime(String livetime) {
        this.livetime = livetime;
    }



    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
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

    /**
     * Written on one line, but it works like the other accessors: it returns whatever setState
     * last stored, or null.
     */
    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getFlg() {
        return flg;
    }

    public void setFlg(String flg) {
        this.flg = flg;
    }
}
