/*
 * Global mutable flags shared across the app through static fields, with their starting defaults.
 * Splash sets festiveSeason and showAds at launch, and SoundManager reads festiveSeason to pick
 * its tunes.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

public class Settings {
    public static boolean takePicture = true;
    public static boolean autoStart=false;
    public static boolean playBeep = true;
    public static boolean vibrateOn = true;
    public static boolean cameraPermissionsGranted = true;
    public static String firstTimeKey = "APP_FIRST_TIME";
    public static boolean backCamera=true;
    public static boolean rateDialogShown=false;
    public static boolean cameraUsable=false;
    public static boolean festiveSeason=false;
    public static boolean showAds=true;
}
