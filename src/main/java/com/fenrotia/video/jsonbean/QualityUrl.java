/*
 * Holds four independent strings, bq, gq, cq and lc, each with a plain getter and setter. None
 * depends on another, and all start null.
 */
package com.fenrotia.video.jsonbean;

public class QualityUrl {
    private String bq;
    private String gq;
    private String cq;
    private String lc;

    public String getBq() {
        return bq;
    }

    public void setBq(String bq) {
        this.bq = bq;
    }

    public String getGq() {
        return gq;
    }

    public void setGq(String gq) {
        this.gq = gq;
    }

    public String getCq() {
        return cq;
    }

    public void setCq(String cq) {
        this.cq = cq;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }


}
