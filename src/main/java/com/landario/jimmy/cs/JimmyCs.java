/*
 * Holds app-wide fixed values: a settings-mode switch that is false as compiled, and the package
 * and activity names of a separate OTA app.
 */
package com.landario.jimmy.cs;

public class JimmyCs {

    public static final boolean IS_SETTING_MODE_ON = false;

    // ota ========================
    public static final String OTA_PACKAGE_PATH = "com.landario.ota.jimmy";
    public static final String OTA_PACKAGE_PATH_MAIN_ACTIVITY = OTA_PACKAGE_PATH + ".MainActivity";



}
