package com.fenrotia.video.jsonbean;

/**
 * One picture of a vote candidate.
 */
public class VoteImgDetail {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
