/*
 * Mutable static fields for the whole process; any caller can reassign the strings or the flags.
 */
package com.evveza.adreader.util;

public class ViewStateConstants {
    public static String showValue = "show";
    public static String hideValue = "hide";
    public static int visibilityState;
    public static boolean isRefreshing = false;
    public static boolean isLoaded = false;
    public static boolean isShowing = false;
}
