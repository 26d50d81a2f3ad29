package com.library.android_common.util;

/**
 * Java 方面的 static Tools
 *
 */
public class JavaTools {

    /**
     * print content to console line
     */
    public static void println(String content) {
        System.out.println(content);
    }

    /**
     * get desktop path
     */
    public static String desktopPath() {
        // Simply appends "/Desktop" to the home path; it does not check that the folder exists.
        return homePath() + "/Desktop";
    }

    /**
     * get home path
     */
    public static String homePath() {
        // The JVM's user.home property; on Android this may not be a useful folder.
        return System.getProperty("user.home");
    }
}
