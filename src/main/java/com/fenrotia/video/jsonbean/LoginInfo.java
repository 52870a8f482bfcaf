/*
 * Carries one user record in which every value, birth and dates included, stays the String it was
 * in the JSON. Only id, sex, nickname, photo and username have setters. The other six fields keep
 * whatever the parse put in them.
 */
package com.fenrotia.video.jsonbean;

/**
 * A user as login, register, thirdLogin, thirdBind and getUserInfo return it. The field names are
 * the JSON keys.
 */
public class LoginInfo {

    private String id;
    private String birth;
    private String sex;
    private String status;
    private String nickname;
    private String createdate;
    /**
     * enddate is plain text as well, so the caller must parse it before comparing it with another
     * date.
     */
    private String enddate;
    private String photo;
    private String username;
    /**
     * mobile and email have no setters, so a change made on the client cannot be written back into
     * this object.
     */
    private String mobile;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBirth() {
        return birth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreatedate() {
        return createdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

}
