/*
 * Holds one comment's server fields together with a client-only report flag. The flag starts false
 * on each newly built comment and changes only through setReport. The server fields are Strings
 * with plain accessors.
 */
package com.fenrotia.video.jsonbean;

/**
 * A comment on a show or a video. report is kept on the client only: whether the report icon shows.
 */
public class VideoCommentData {

    private String id;
    private String nickname;
    private String photo;
    private String content;
    private String createtime;
    /**
     * This flag is not filled from the reply, so a parsed comment keeps the default false until a
     * screen calls setReport.
     */
    private boolean report;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }
}
