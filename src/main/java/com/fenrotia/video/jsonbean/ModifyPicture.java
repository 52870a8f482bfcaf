/*
 * Holds one photo string, reachable both as a public field and through its accessors.
 */
package com.fenrotia.video.jsonbean;

public class ModifyPicture {
    public String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
