/*
 * Holds two lists, info of VoteShowInfo and users of VoteShowUser. Each setter stores the given
 * list reference, and its getter returns that same reference, which is null until set.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

/**
 * 直播投票关系
 */
public class VoteShow {

    private List<VoteShowInfo> info;
    private List<VoteShowUser> users;

    public List<VoteShowInfo> getInfo() {
        return info;
    }

    public void setInfo(List<VoteShowInfo> info) {
        this.info = info;
    }

    public List<VoteShowUser> getUsers() {
        return users;
    }

    public void setUsers(List<VoteShowUser> users) {
        this.users = users;
    }
}
