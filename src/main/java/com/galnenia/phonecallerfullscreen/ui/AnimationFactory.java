/*
 * Builds matching scale-and-fade animation sets for showing and hiding a dialog; both go through
 * scaleAndFade with the start and end sizes swapped.
 */
package com.galnenia.phonecallerfullscreen.ui;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The dialog's show and dismiss animations: it grows in from the centre and shrinks away.
 */
public class AnimationFactory {
    private static final long DURATION = 200;

    public static AnimationSet createInAnimation(Context context) {
        return scaleAndFade(0.6f, 1f);
    }

    public static AnimationSet createOutAnimation(Context context) {
        AnimationSet set = scaleAndFade(1f, 0.6f);
        // Keeps the shrunk, transparent end state after the animation, so the view does not flash
        // back to full size before it is hidden.
        set.setFillAfter(true);
        return set;
    }

    private static AnimationSet scaleAndFade(float from, float to) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        // The fade direction follows the scale: 0.6 to 1 fades in from 0 to 1, and 1 to 0.6 fades
        // out from 1 to 0.
        set.addAnimation(new AlphaAnimation(from < to ? 0f : 1f, from < to ? 1f : 0f));
        set.setDuration(DURATION);
        return set;
    }
}
