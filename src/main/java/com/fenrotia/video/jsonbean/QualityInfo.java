/*
 * Pairs a url string with a resolution string.
 */
package com.fenrotia.video.jsonbean;

public class QualityInfo {

	private String SecurityUrl;
	private String Resolution;

    /**
     * Declaring this constructor removes the implicit no-argument one. Both parameters are
     * Strings, so swapping url and resolution at a call site still compiles.
     */
    public QualityInfo(String url,String resolution) {
        this.SecurityUrl=url;
        this.Resolution=resolution;
    }

    public String getSecurityUrl() {
        return SecurityUrl;
    }

    public void setSecurityUrl(String securityUrl) {
        this.SecurityUrl = securityUrl;
    }

    public String getResolution() {
        return Resolution;
    }

    public void setResolution(String resolution) {
        this.Resolution = resolution;
    }
}
