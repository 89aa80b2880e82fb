/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galtato.snowadventure;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galtato.snowadventure.permission.C2D_MESSAGE";
    }
}
