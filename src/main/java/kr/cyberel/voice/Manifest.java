/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package kr.cyberel.voice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.cyberel.voice.permission.C2D_MESSAGE";
    }
}
