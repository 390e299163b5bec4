/*
 * Shows a full-screen mock incoming call over a looping, muted video so the user can preview a
 * video caller theme. onCreate opens the ColorPhoneDbHelper database and fills in a sample name,
 * number and photo. It also sizes the bottom bar and buttons, registers the activity as the
 * SurfaceHolder callback and starts the default ringtone. surfaceCreated builds a MediaPlayer on
 * the surface for SharedState.videoPath, and surfaceDestroyed releases it. The ringtone follows
 * onPause and onResume. A contact result with request code 222 goes through readContactNumber and
 * ten-character trimming, and applyNumber then inserts or updates the stored row.
 */
package com.galnenia.phonecallerfullscreen.VideoCallerScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoCallerScreenPreview extends Activity implements
        SurfaceHolder.Callback {

    CircleImageView callerPhoto;
    ImageView declineButton, acceptButton;
    TextView numberText, nameText;
    String phoneNumber;
    boolean numberNotListed = true;
    Animation shakeAnimation;
    /**
     * Static and rebuilt in every onCreate, so all instances of this class share the helper opened
     * last.
     */
    static ColorPhoneDbHelper database;
    static Cursor contactCursor;
    static String contactNumber;
    public static String[] contactNumbers;
    static int contactIndex;
    Typeface typeface; //add fonts

    private Uri contactUri;
    private String contactId;
    SurfaceView videoView;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in surfaceCreated and released in surfaceDestroyed, so it lives only while the
     * surface exists.
     */
    private MediaPlayer mediaPlayer;
    int selectedPosition;
    String videoUrl;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Ringtone ringtone;
    LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorcall_inscreen2);

        EventLogger.logEvent(this, "Fail");

        typeface = Typeface.createFromAsset(getAssets(), "Raleway-Medium.ttf"); // Paste .ttf file in to assets folders.

        numberNotListed = true;

        database = new ColorPhoneDbHelper(this);
        // Any exception from the database, view setup or ringtone reaches the outer catch and
        // becomes an Error, which ends the activity.
        try {
            database.prepareDatabase();
            try {
                database.openDatabase();
                callerPhoto = (CircleImageView) findViewById(R.id.c_img);
                declineButton = (ImageView) findViewById(R.id.c_decline);
                acceptButton = (ImageView) findViewById(R.id.c_accept);
                numberText = (TextView) findViewById(R.id.c_num);
                nameText = (TextView) findViewById(R.id.c_name);
                bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
                numberText.setText("+9876543210"); // Default Predefine Number
                nameText.setText("Sophia"); // Default Predefine Name
                numberText.setTypeface(typeface); // set caller number font
                nameText.setTypeface(typeface);  // set caller name font
                numberText.setShadowLayer(5, 5, 5, Color.BLACK);
                nameText.setShadowLayer(5, 5, 5, Color.BLACK);
                // The caller photo is a fixed bundled image, not the chosen media.
                callerPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vk));

                // Reads pos and video_url, which VideoCallerIdFinishActivity writes when applying
                // for all.
                prefs = getSharedPreferences("ColorPhone", MODE_PRIVATE);
                prefsEditor = prefs.edit();
                selectedPosition = prefs.getInt("pos", 0);
                videoUrl = prefs.getString("video_url", "");

                if (!videoUrl.equals("") || !videoUrl.equals(SharedState.videoPath)) {   // check video url
                    videoUrl = SharedState.videoPath;
                }

                shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake); //give animation  in image
                acceptButton.startAnimation(shakeAnimation);

                getWindow().setFormat(PixelFormat.UNKNOWN);

                videoView = (SurfaceView) findViewById(R.id.bg_video);
                surfaceHolder = videoView.getHolder();
                // Fixes the surface buffer at the full screen size in pixels, for example 1080 by
                // 1920, whatever the video's own size.
                surfaceHolder.setFixedSize(getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels);

                // With the callback registered, playback begins only once the surface exists, in
                // surfaceCreated.
                surfaceHolder.addCallback(this);
                // Older Android versions need push buffers for video playback into a SurfaceView;
                // newer versions ignore this call.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                layoutButtons(); //call layout button
            } catch (Exception e) {
                throw e;
            }
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager
                    .getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));  // Default Ringtone set
            // A phone with no default ringtone set gives none, and the preview stays silent.
            if (ringtone != null) ringtone.play();
        } catch (Exception e) {
            throw new Error("Unable to connect");
        }
    }

    /**
     * Only request code 222 with RESULT_OK is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { // Called when a contact is picked
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                contactUri = intent.getData();

                // Read contact number
                readContactNumber();
                try {
                    {
                        // Strips spaces, dashes and brackets. For example, (555) 010-9999 becomes
                        // 5550109999, which is exactly ten characters, so it is applied as is. A
                        // longer number keeps its last ten characters, and a shorter one shows
                        // Invalid Number.
                        phoneNumber = phoneNumber.replace(" ", "");
                        phoneNumber = phoneNumber.replace("-", "");
                        phoneNumber = phoneNumber.replace("(", "");
                        phoneNumber = phoneNumber.replace(")", "");

                        if (phoneNumber.length() == 10) {
                            applyNumber();
                        } else if (phoneNumber.length() > 10) {
                            int countedIndex = phoneNumber.length() - 10;
                            phoneNumber = phoneNumber.substring(countedIndex);
                            applyNumber();
                        } else {
                            Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {

                    // Reached when readContactNumber found no mobile number and left phoneNumber
                    // null; nothing is saved.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Resolves the picked URI to an ID, then takes the first TYPE_MOBILE number for that
     * CONTACT_ID. The field becomes null when the contact has none.
     */
    private void readContactNumber() {
        Cursor idCursor = getContentResolver().query(contactUri,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID}, null,
                null, null);
        if (idCursor.moveToFirst()) {
            contactId = idCursor.getString(idCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        }
        idCursor.close();

        Cursor phoneCursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
                        + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactId}, null);

        String phoneNumber = null;
        if (phoneCursor.moveToFirst()) {
            int phoneNumberColumnIndex = phoneCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneNumber = phoneCursor.getString(phoneNumberColumnIndex);
        }

        phoneCursor.close();
        this.phoneNumber = phoneNumber;
    }


    // Apply phone number in database
    void applyNumber() {
        loadContactNumbers();
        for (int i = 0; i < contactNumbers.length; i++) {
            try {
                {
                    if (phoneNumber.equals(contactNumbers[i])) {
                        numberNotListed = false;
                    }
                }
            } catch (Exception e) {
                // An exception during the comparison shows Invalid Number and returns before any
                // database write.
                Toast.makeText(getApplicationContext(), "Invalid Number",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (contactNumbers.length == 0) {
            database.insertSetScreen(phoneNumber,
                    "100", SharedState.videoPath);
        } else if (numberNotListed) {
            database.insertSetScreen(phoneNumber,
                    "100", SharedState.videoPath);
        } else {
            database.updateSetScreen(phoneNumber,
                    "100", SharedState.videoPath);
            numberNotListed = true;
        }
    }

    // Load all numbers saved in database
    void loadContactNumbers() {
        try {
            contactCursor = database.querySetScreen();
            // Sized from the cursor count; with zero rows it stays empty and applyNumber inserts.
            contactNumbers = new String[contactCursor.getCount()];
            if (contactCursor.getCount() > 0) {
                contactIndex = 0;
                if (contactCursor.moveToFirst()) {

                    do {
                        contactNumber = contactCursor.getString(1);
                        contactNumbers[contactIndex] = contactNumber;
                        contactIndex++;
                    } while (contactCursor.moveToNext());
                }
            }
            contactCursor.close();
        } catch (Exception e) {
            // A failure here is swallowed, leaving contactNumbers as it stood when the exception
            // hit.
            e.toString();
        }
    }

    // all Button Layout set
    void layoutButtons() {
        // The bottom bar spans the full width and takes 130/1920 of the height, pinned to the
        // bottom. On a 1280-pixel-high screen that is 1280*130/1920, or 86 pixels.
        RelativeLayout.LayoutParams lpBottomLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels * 130 / 1920);
        lpBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout.setLayoutParams(lpBottomLayout);
        bottomLayout.setVisibility(View.VISIBLE);

        // Scales a 250 by 250 size from a 1080 by 1920 layout to the screen. One params object is
        // shared by both buttons and centres each in its parent.
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 250 / 1080,
                getResources().getDisplayMetrics().heightPixels * 250 / 1920);
        buttonLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        acceptButton.setLayoutParams(buttonLp);
        declineButton.setLayoutParams(buttonLp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built every time the surface is created, and released when it goes.
        mediaPlayer = new MediaPlayer();
        // The display is attached before prepare, so decoded frames go to this surface.
        mediaPlayer.setDisplay(holder);
        try {
            mediaPlayer.setDataSource(this, Uri.parse(SharedState.videoPath)); // set video path by Uri
            // prepare is synchronous, so start below runs only once the video is ready.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true); // set Infinite loop
            mediaPlayer.setVolume(0, 0);  // mute video
            mediaPlayer.start();          // start to play video
        } catch (Exception e) {
            // A failure to open or prepare the video is swallowed, and the screen stays up without
            // video.
            e.toString();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated builds a new player for the next surface.
        mediaPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // reset stops playback before the back action; surfaceDestroyed still releases the player
        // when the surface goes.
        mediaPlayer.reset();
        if (ringtone != null) ringtone.stop();
        EventLogger.handleBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ringtone when the activity is torn down, for any path that skipped onPause.
        if (ringtone != null) ringtone.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtone != null) ringtone.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ringtone != null) ringtone.play();
    }
}
