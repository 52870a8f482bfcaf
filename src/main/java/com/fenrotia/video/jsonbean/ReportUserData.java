/*
 * Holds the poster's picture address and user name as Strings. The accessors store and return them
 * unchanged, with no checks.
 */
package com.fenrotia.video.jsonbean;

/**
 * The member who posted what is being reported.
 */
public class ReportUserData {

    private String pic;
    private String username;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
