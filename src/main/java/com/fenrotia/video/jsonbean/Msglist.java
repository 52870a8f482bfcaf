/*
 * Pairs a message's server fields with two client-only flags. Both flags are false on every newly
 * built object.
 */
package com.fenrotia.video.jsonbean;

/**
 * A message of the user. spread and choose are kept on the client only: expanded, and highlighted.
 */
public class Msglist {

    private String id;
    private String content;
    private String createtime;
    private boolean spread;
    /**
     * choose has a getter but no setter, so it stays false unless something writes the field
     * directly.
     */
    private boolean choose;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public boolean isChoose() {
        return choose;
    }

}
