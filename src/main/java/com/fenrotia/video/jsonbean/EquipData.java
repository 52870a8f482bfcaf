/*
 * Holds one equipment item as a title, a picture id and a link, as received from the server.
 * image_default_id has only a getter.
 */
package com.fenrotia.video.jsonbean;

/**
 * A piece of equipment shown under an original video.
 */
public class EquipData {

    private String title;
    private String image_default_id;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_default_id() {
        return image_default_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
