/*
 * Plain holder for one album as parsed from the server, with every field kept as the String it
 * arrived as. The getters and setters do no checks or conversion, so the caller must parse ids and
 * times.
 */
package com.fenrotia.video.jsonbean;

/**
 * An album in the album lists.
 */
public class AlumData {

    private String id;
    private String title;
    private String subtitle;
    private String photo;
    /**
     * Creation time as text. This class does not check its format.
     */
    private String createtime;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
