/*
 * Public fields hold an area and its county list, read and written directly with no accessors.
 */
package com.fenrotia.video.jsonbean;

import java.util.List;

public class AreaJavabean {

    public String id;
    public String parentId;
    public String parentPinyin;
    public String value;
    public List<County> children = null;

    /**
     * This is an inner class, not a static one, so creating a County needs an enclosing instance,
     * as outer.new County().
     */
    public class County {
        public String id;
        public String parentId;
        public String childPinyin;
        public String value;
    }
}
