/*
 * Shows the start layout and preloads an interstitial through EventLogger on creation. On the
 * Start tap it opens the main menu, after that ad is dismissed if one has loaded.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;

/**
 * The start screen, reached by Skip, by the menu's back and by the finish screen's home. Start
 * opens the main menu.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        EventLogger.logEvent(this, "Fail");
    }

    public void StartOnClick(View view) {
        // "True" makes openActivity finish this screen after starting the menu, so this screen
        // leaves the back stack.
        EventLogger.openActivity(this, MainMenuActivity.class, "True");
    }
}
