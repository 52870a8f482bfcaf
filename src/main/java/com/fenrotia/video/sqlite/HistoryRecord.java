package com.fenrotia.video.sqlite;

import java.util.Date;

/**
 * A search keyword saved through DbUtils: table HistoryRecord, one column per field, id the
 * primary key (0 until saved). user_id is the searching user's id, time the last search.
 */
public class HistoryRecord {

    private int id;
    private String user_id;
    private String content;
    private Date time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
