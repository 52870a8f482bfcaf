/*
 * Holds one search hit with every field kept as the String the server sent. type packs both the
 * live state and the original-video case into one value, so a caller must branch on its text.
 */
package com.fenrotia.video.jsonbean;

/**
 * A search hit. type 0-3 is a live show (0 not started, 1 live, 2 look back, 3 waiting for look
 * back), 4 an original video.
 */
public class SearchResult {

    private String id;
    private String filename;
    private String imageurl;
    private String createtime;
    /**
     * feature_time is unparsed text like createtime. Any date arithmetic on it must be done
     * outside this class.
     */
    private String feature_time;
    /**
     * A String, so a caller must compare it with text values such as "4" and not with numbers.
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

    public String getFeature_time() {
        return feature_time;
    }

    public void setFeature_time(String feature_time) {
        this.feature_time = feature_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
