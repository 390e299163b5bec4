/*
 * Static fields through which one part of the app passes call data and the chosen media to
 * another; the values live only as long as the process.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld;

import android.graphics.Bitmap;

/**
 * State shared between the screens, the call receivers and the caller screen services.
 */
public class SharedState {
    /** The chosen video or picture shown on the caller screen. */
    public static String videoPath = "";
    public static String callerNumber = "";
    public static String callerName = "";
    /**
     * null until a photo is set, so readers must check it before drawing.
     */
    public static Bitmap callerPhoto;
    /** The time of the last call, as NotificationReceiver formats it. */
    public static String lastCallTime = "";
    /** "ms" after a missed call, "cd" otherwise. */
    public static String lastCallResult = "";
    /** The screen brightness saved when a caller screen starts, restored when the call ends. */
    public static int savedBrightness;
}
