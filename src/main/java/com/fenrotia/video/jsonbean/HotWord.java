package com.fenrotia.video.jsonbean;

/**
 * A hot search word.
 */
public class HotWord {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

}
