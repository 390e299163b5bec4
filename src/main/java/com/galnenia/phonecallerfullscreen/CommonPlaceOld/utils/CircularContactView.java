/*
 * Stacks a round image view and a centred text view, both filling the frame, and shows one of them
 * at a time. It shows either a bitmap photo alone, or a drawable or letter over a solid oval
 * background drawn in a given colour. Each show method sets both children's visibility, so
 * whichever was called last decides what appears.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round contact avatar: the contact's photo, or a letter or placeholder icon on a coloured
 * circle.
 */
public class CircularContactView extends FrameLayout {
    private final CircleImageView imageView;
    private final TextView textView;

    public CircularContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new CircleImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image, so the text draws on top of it whenever both are visible.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Exposes the letter view so callers can style its text size and colour.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Clears any coloured circle left by showPlaceholder or showLetter, so it does not show
        // around the photo.
        setBackground(null);
        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    public void showPlaceholder(int drawableResId, int color) {
        setCircle(color);
        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(drawableResId);
    }

    public void showLetter(String text, int color) {
        setCircle(color);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    private void setCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
    }
}
