package com.galnenia.phonecallerfullscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.callservice.ColorCall_IS_SC;
import com.galnenia.phonecallerfullscreen.callservice.ImageCallerScreenPreviewService;

/**
 * Runs when a call is answered or ends. It stops the caller screen service and writes
 * SharedState.savedBrightness as the system brightness.
 */
public class EndDetectReceiver extends BroadcastReceiver {

    UserPrefs settings;

    @Override
    public void onReceive(Context context, Intent intent) {

        settings = new UserPrefs(context);
        String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        //when the call is answered or ended stop the caller screen service and restore the brightness
        if (phone_state != null) {

            if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                Intent intent1;
                // The ".mp4" test must match the one used when the service was started, so that
                // the running service is the one stopped.
                if(settings.getCallerVideoUri().endsWith(".mp4")){
                     intent1 = new Intent(context,ColorCall_IS_SC.class);
                    context.stopService(intent1);
                }
                else {
                     intent1 = new Intent(context,ImageCallerScreenPreviewService.class);
                    context.stopService(intent1);
                }
                // Writing the brightness needs the write-settings access the user may not have
                // given; without it the brightness is left as it is.
                try {
                    Settings.System.putInt(context.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, SharedState.savedBrightness);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Intent intent1;
                // In the idle case, any exception from stopping the service or writing brightness
                // is only logged.
                try {
                    if(settings.getCallerVideoUri().endsWith(".mp4")){
                        intent1 = new Intent(context,ColorCall_IS_SC.class);
                        context.stopService(intent1);
                    }
                    else {
                        intent1 = new Intent(context,ImageCallerScreenPreviewService.class);
                        context.stopService(intent1);
                    }
                    Settings.System.putInt(context.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, SharedState.savedBrightness);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
