/*
 * Runs the main menu. On creation it sets up the Facebook SDK and the ad test device, then loads
 * two banner areas. Tapping the video or image button stores a fragment name in UserPrefs, plays
 * an alpha animation and opens ThemePreviewActivity 500 ms later. The gallery button opens the
 * system chooser for an image; an OK result with code 1002 stores that file's path as the caller
 * video URI, copies it into SharedState.videoPath and opens RingdroidSelectActivity. Back opens
 * StartActivity instead of closing the screen.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.ads.ActionCallback;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.AdLoader;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;

public class MainMenuActivity extends AppCompatActivity {
    /**
     * Created in onCreate and written by the click handlers and by onActivityResult, so these
     * handlers depend on onCreate having run first.
     */
    UserPrefs settings;
    FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian_menu);
        // The application id is set before sdkInitialize so that initialization picks it up;
        // activateApp and the test device registration follow once the SDK is set up.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);

        EventLogger.logEvent(this, "Fail");
        settings = new UserPrefs(this);
        bannerContainer = (FrameLayout) findViewById(R.id.BannerContainer);
        ImageView backAdImage = (ImageView) findViewById(R.id.imgFreeApp);
        ImageView rulesImage = (ImageView) findViewById(R.id.imgButtonImage);
        // Two separate banner areas are filled: adViewContainer through loadAdView, and
        // BannerContainer together with the imgFreeApp image.
        loadAdView();
        AdLoader.loadBanner(this, bannerContainer, backAdImage);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce_amn);
        rulesImage.startAnimation(animation);
        rulesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdConfig.openMoreApps(MainMenuActivity.this);
            }
        });
    }

    /**
     * Any exception from the lookup, the RelativeLayout cast or the load is caught and dropped, so
     * a failure here never stops onCreate from finishing.
     */
    private void loadAdView() {
        try {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            AdLoader.loadBanner(this, adContainer);
        } catch (Exception e) {

        }
    }

    /**
     * Stores "Video" as the fragment choice before navigating, so the value is saved by the time
     * the next screen starts.
     */
    public void VideoCallerScreenClick(View view) {
        settings.setFragment("Video");
        // Handler() with no arguments binds to the looper of the calling UI thread, so the delayed
        // Runnable also runs on the UI thread.
        final Handler handler = new Handler();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        view.startAnimation(animation);
        // The 500 ms delay lets the alpha animation on the tapped view play before the next screen
        // covers it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventLogger.openActivity(MainMenuActivity.this, ThemePreviewActivity.class, "False");

            }
        }, 500);
    }

    public void ImageCallerScreenClick(View view) {
        // Same flow as VideoCallerScreenClick, but it stores "Wallpaper" as the fragment choice.
        settings.setFragment("Wallpaper");
        final Handler handler = new Handler();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        view.startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventLogger.openActivity(MainMenuActivity.this, ThemePreviewActivity.class, "False");
            }
        }, 500);
    }

    /**
     * When EventLogger.disabled is set the tap does nothing; otherwise runWithCallback is called
     * with the tag "false" and a callback whose onAction is empty.
     */
    public void ImageGiftClick(View view) {
        if (EventLogger.disabled) {
        } else {
            EventLogger.runWithCallback(this, "false", new ActionCallback() {
                @Override
                public void onAction() {
                }
            });
        }
    }

    public void ImageGalleyClick(View view) {
        settings.setFragment("UserManual");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1002 is the only code onActivityResult acts on; the chooser title is the
        // literal "Select Picture".
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and non-OK results are ignored, so the menu stays
        // open and no preference changes.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // When the result is OK, data is read without a null check.
            Uri uri = data.getData();
            String videoPath = CommonUtils.getFilePath(this, uri);
            // Any exception while storing the path or opening the next screen is printed, and the
            // user stays on the menu.
            try {
                settings.setCallerVideoUri(videoPath);
                // The path is read back from UserPrefs rather than taken from videoPath, so
                // SharedState holds whatever the preference store returns.
                SharedState.videoPath = settings.getCallerVideoUri();
                EventLogger.openActivity(this, RingdroidSelectActivity.class, "False");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        EventLogger.openActivity(this, StartActivity.class, "True");

    }
}
