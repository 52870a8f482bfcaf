package com.fenrotia.video.jsonbean;

/**
 * The newest app version and where to download it.
 */
public class VersionInfo {

    private int versioncde;
    private String url;

    public int getVersioncde() {
        return versioncde;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
