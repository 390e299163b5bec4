/*
 * Draws a caller screen as a full-screen system overlay for the lifetime of the service. onCreate
 * inflates the layout from layoutId, fills the name, number and photo from SharedState, and lets
 * showMedia set the background. It then adds the view to the WindowManager, and onDestroy removes
 * it. Subclasses change only layoutId and showMedia; both run inside onCreate, before the view is
 * attached.
 */
package com.galnenia.phonecallerfullscreen.callservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * While it runs, shows the picture caller screen over the phone's call screen: the picture at
 * SharedState.videoPath with the caller's name, number and photo. Touches pass through to the call
 * screen beneath, so the call can still be answered. The screen goes when the service stops.
 */
public class ImageCallerScreenPreviewService extends Service {
    /**
     * The inflated root; subclasses look up their background view in it from showMedia.
     */
    protected View screen;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Records the current system brightness in SharedState.savedBrightness. If the setting
        // can't be read, getInt returns the value already stored there, so it stays unchanged.
        SharedState.savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                SharedState.savedBrightness);
        screen = LayoutInflater.from(this).inflate(layoutId(), null);
        ((TextView) screen.findViewById(R.id.c_name)).setText(SharedState.callerName);
        ((TextView) screen.findViewById(R.id.c_num)).setText(SharedState.callerNumber);
        ((CircleImageView) screen.findViewById(R.id.c_img)).setImageBitmap(SharedState.callerPhoto);
        showMedia();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // releases take TYPE_PHONE. Either type needs the draw-over-other-apps permission, or
        // addView throws.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input with the window beneath, and SHOW_WHEN_LOCKED lets the
        // overlay appear on the lock screen. KEEP_SCREEN_ON holds the display on while the overlay
        // is shown, and TRANSLUCENT allows see-through areas.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(screen, params);
    }

    protected int layoutId() {
        return R.layout.activity_image_caller_screen_preview;
    }

    protected void showMedia() {
        ((ImageView) screen.findViewById(R.id.bg_video)).setImageURI(Uri.parse(SharedState.videoPath));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(screen);
    }
}
