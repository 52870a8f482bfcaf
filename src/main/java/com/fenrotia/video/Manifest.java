/*
 * Holds the app's custom permission name as a string constant.
 */
package com.fenrotia.video;

public final class Manifest {
    
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.fenrotia.video.permission.JPUSH_MESSAGE";
    }
}
