/*
 * Holds one vote candidate: text fields, a numeric share, a vote state and a list of picture
 * entries. votenums and percent are read-only, so they keep the parsed values, while state has a
 * setter.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

/**
 * A candidate of a vote. state: 0 not voted by this user, 1 voted; percent is the share of all
 * votes (0..1); url holds the candidate's pictures.
 */
public class VoteShowUser {

    private String id;
    private String username;
    private String pic;
    private String content;
    /**
     * votenums is a String while percent is a double, so the caller must parse the count before
     * doing arithmetic with it.
     */
    private String votenums;
    /**
     * A fraction of all votes. For example, 0.25 shows as 25 percent once multiplied by 100.
     */
    private double percent;
    /**
     * An int, so a caller compares it with 0 or 1 as a number.
     */
    private int state;
    /**
     * The getter returns this stored list itself, not a copy.
     */
    private List<VoteImgDetail> url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVotenums() {
        return votenums;
    }

    public double getPercent() {
        return percent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<VoteImgDetail> getUrl() {
        return url;
    }

    public void setUrl(List<VoteImgDetail> url) {
        this.url = url;
    }
}
