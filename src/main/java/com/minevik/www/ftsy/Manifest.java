/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant under
 * Manifest.permission.
 */
package com.minevik.www.ftsy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.minevik.www.ftsy.permission.C2D_MESSAGE";
    }
}
