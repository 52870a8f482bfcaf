/*
 * Holds one banner entry from the server with every value kept as a String. typeid is the only
 * field without a setter, so it keeps the value it was parsed with.
 */
package com.fenrotia.video.jsonbean;

/**
 * A banner picture of the original tab. type "3" is an album; otherwise state picks the player.
 */
public class VideoHeadPicData {

    private String name;
    private String url;
    /**
     * Kept as text, so a caller must compare it with "3" as a String.
     */
    private String type;
    private String typeid;
    /**
     * state is raw text, and the choice of player depends on the caller matching its exact value.
     */
    private String state;
    /**
     * livetime and lasttime are kept as unparsed text.
     */
    private String livetime;
    private String lasttime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLivetime() {
        return livetime;
    }

    public void setLivetime(String livetime) {
        this.livetime = livetime;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }
}
