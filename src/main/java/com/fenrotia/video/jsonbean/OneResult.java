package com.fenrotia.video.jsonbean;

/**
 * The frame of every reply: result 1 (done) or 0 (refused), content the message, querry the
 * data, read as plain lists and maps.
 */
public class OneResult {

    private int result;
    private String content;
    private Object querry;

    public int getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }

    public Object getQuerry() {
        return querry;
    }
}
