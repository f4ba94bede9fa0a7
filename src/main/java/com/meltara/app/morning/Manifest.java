/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.meltara.app.morning;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.meltara.app.morning.permission.JPUSH_MESSAGE";
    }
}
