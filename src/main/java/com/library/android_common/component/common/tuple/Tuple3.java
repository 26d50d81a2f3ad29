package com.library.android_common.component.common.tuple;

/**
 * Tuple of three strings; slots 4 to 10 are unused and stay null.
 */
public class Tuple3 extends Tuple<String, String, String, Void, Void, Void, Void, Void, Void, Void> {

    public Tuple3(String v1, String v2, String v3) {
        super(v1, v2, v3);
    }

    /**
     * Shorthand for the constructor.
     */
    public static Tuple3 of(String v1, String v2, String v3) {
        return new Tuple3(v1, v2, v3);
    }
}
