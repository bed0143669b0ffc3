package br.com.torvatix.babygram;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the app manifest, so a rebuild overwrites any edits here.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.torvatix.babygram.permission.C2D_MESSAGE";
    }
}
