package com.brivetec.obsidiansoft.passtheparcel.utils;

/**
 * Process-wide flags shared through static fields; the values here hold until other code assigns
 * them. Splash sets festiveSeason and showAds at startup.
 */
public class Settings {
    public static boolean musicOn = true;
    public static boolean tutorialShown=false;
    public static boolean hintsEnabled = true;
    public static boolean vibrateOn = true;
    public static boolean soundOn = true;
    public static String firstTimeKey = "APP_FIRST_TIME";
    public static boolean adsEnabled=true;
    public static boolean rateDialogShown=false;
    public static boolean premium=false;
    public static boolean festiveSeason=false;
    public static boolean showAds=true;
}
