package com.fenrotia.video.jsonbean;

/**
 * The vote of a live show. state is "unstart", "ing" or "end"; num is the votes the user has left.
 */
public class VoteShowInfo {

    private String id;
    private String pic;
    private String state;
    private int num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getNum() {
        return num;
    }

}
