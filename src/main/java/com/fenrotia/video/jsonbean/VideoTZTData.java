/*
 * Holds one topic's title, subtitle and two pictures as Strings from the server. detailphoto and
 * newstate have only getters, so they keep the parsed values, while the other four fields can also
 * be set.
 */
package com.fenrotia.video.jsonbean;

/**
 * A topic (album) of the live tab: its banner and list rows.
 */
public class VideoTZTData {

    private String id;
    private String title;
    private String subtitle;
    private String photo;
    /**
     * A second picture address, kept apart from photo.
     */
    private String detailphoto;
    private String newstate;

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

    public String getDetailphoto() {
        return detailphoto;
    }

    public String getNewstate() {
        return newstate;
    }

}
