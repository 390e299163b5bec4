/*
 * A single continuation that ad code runs when the app may go on.
 */
package com.galnenia.phonecallerfullscreen.ads;

/**
 * Called back once an interstitial closes, or at once when none is served.
 */
public interface ActionCallback {
    void onAction();
}
