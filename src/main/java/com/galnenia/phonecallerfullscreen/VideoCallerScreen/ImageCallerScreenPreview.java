/*
 * Shows a full-screen mock incoming call so the user can preview an image caller theme. onCreate
 * opens the ColorPhoneDbHelper database and fills the screen with a sample name and number. It
 * loads the chosen image from UserPrefs into both the background and the round caller photo,
 * shakes the accept button and starts the phone's default ringtone. The ringtone is stopped in
 * onPause, onDestroy and on back, and restarted in onResume. A contact result with request code
 * 222 goes through readContactNumber and is trimmed to its last ten characters. applyNumber then
 * inserts or updates the stored row for that number with SharedState.videoPath.
 */
package com.galnenia.phonecallerfullscreen.VideoCallerScreen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageCallerScreenPreview extends Activity {

    CircleImageView callerPhoto;
    ImageView declineButton, acceptButton, backgroundImage;
    TextView numberText, nameText;
    String phoneNumber;
    /**
     * Starts true and is set false by applyNumber when the number is already stored. applyNumber
     * sets it back to true after an update, so each call starts from the same state.
     */
    boolean numberNotListed = true;
    Animation shakeAnimation;
    /**
     * Static and rebuilt in every onCreate, so all instances of this class share the helper opened
     * last.
     */
    static ColorPhoneDbHelper database;
    Typeface typeface;  // add fonts

    static String contactNumber;
    static int contactIndex;
    static Cursor contactCursor;
    /**
     * Refilled by loadContactNumbers from column 1 of each querySetScreen row. Being static, it
     * keeps the last loaded list between instances of this class.
     */
    public static String[] contactNumbers;
    private Uri contactUri;
    private String contactId;
    Ringtone ringtone;
    UserPrefs mediaSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_caller_screen_preview);

        EventLogger.logEvent(this, "Fail");

        typeface = Typeface.createFromAsset(getAssets(), "Raleway-Medium.ttf");      // Paste .ttf file in to assets folders.

        numberNotListed = true;
        database = new ColorPhoneDbHelper(this);
        // Any exception from preparing the database, setting up the views or starting the ringtone
        // reaches the outer catch and becomes an Error, which ends the activity.
        try {
            database.prepareDatabase();
            try {
                database.openDatabase();
                // Swaps the forced non-fullscreen flag for fullscreen, so the preview hides the
                // status bar.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                mediaSettings = new UserPrefs(this);
                callerPhoto = (CircleImageView) findViewById(R.id.c_img);
                declineButton = (ImageView) findViewById(R.id.c_decline);
                acceptButton = (ImageView) findViewById(R.id.c_accept);
                numberText = (TextView) findViewById(R.id.c_num);
                nameText = (TextView) findViewById(R.id.c_name);
                numberText.setText("+9876543210");  // Default Predefine Number
                nameText.setText("Sophia");         // Default Predefine Name
                numberText.setTypeface(typeface); // set caller number font
                nameText.setTypeface(typeface);       // set caller name font
                numberText.setShadowLayer(5, 5, 5, Color.BLACK);
                nameText.setShadowLayer(5, 5, 5, Color.BLACK);

                shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake); //give animation  in image
                acceptButton.startAnimation(shakeAnimation);

                getWindow().setFormat(PixelFormat.UNKNOWN);

                backgroundImage = (ImageView) findViewById(R.id.bg_video);
                // The same stored URI feeds the full-screen background and the round caller photo,
                // so both show the chosen image.
                backgroundImage.setImageURI(Uri.parse(mediaSettings.getCallerVideoUri()));
                callerPhoto.setImageURI(Uri.parse(mediaSettings.getCallerVideoUri()));

                // Runs after the buttons are looked up, because it sets their layout params.
                layoutButtons(); //call layout button
            } catch (Exception e) {
                throw e;
            }
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));  // Default Ringtone set
            // A phone with no default ringtone set gives none, and the preview stays silent.
            if (ringtone != null) ringtone.play();
        } catch (Exception e) {
            throw new Error("Unable to connect");
        }
    }

    /**
     * Only request code 222 with RESULT_OK is handled; any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                contactUri = intent.getData();

                // Read contact number
                readContactNumber();

                // Strips spaces, dashes and brackets, then keeps the last ten characters. For
                // example, +1 (555) 123-4567 becomes +15551234567, which is twelve characters, so
                // substring(2) leaves 5551234567. Fewer than ten characters shows the Invalid
                // Number toast and saves nothing.
                try {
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
                        Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    // Reached when readContactNumber found no mobile number and left phoneNumber
                    // null, so replace throws. Nothing is saved.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Resolves the picked URI to an ID, then queries the phone table for a TYPE_MOBILE number with
     * that CONTACT_ID, taking only the first row. The field becomes null when the contact has no
     * mobile number.
     */
    private void readContactNumber() {
        Cursor idCursor = getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone._ID}, null, null, null);
        if (idCursor.moveToFirst()) {
            contactId = idCursor.getString(idCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        }
        idCursor.close();

        // contactId keeps its previous value if the first query returns no row. Both cursors are
        // closed before the result is stored.
        Cursor phoneCursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
                        + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactId},
                null);

        String phoneNumber = null;
        if (phoneCursor.moveToFirst()) {
            int phoneNumberColumnIndex = phoneCursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneNumber = phoneCursor.getString(phoneNumberColumnIndex);
        }

        phoneCursor.close();
        this.phoneNumber = phoneNumber;
    }

    /**
     * Compares phoneNumber with every stored number. An empty table or no match inserts a new row;
     * a match updates the existing one. Both paths store SharedState.videoPath.
     */
    void applyNumber() {
        loadContactNumbers();
        for (int i = 0; i < contactNumbers.length; i++) {
            try {
                if (phoneNumber.equals(contactNumbers[i])) {
                    numberNotListed = false;
                }
            } catch (Exception e) {
                // An exception during the comparison shows Invalid Number and returns before any
                // database write.
                Toast.makeText(getApplicationContext(), "Invalid Number", Toast.LENGTH_SHORT)
                        .show();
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
            // Reset so the next call does not treat a new number as already listed.
            numberNotListed = true;
        }
    }

    // Load all numbers saved in database
    void loadContactNumbers() {
        try {
            contactCursor = database.querySetScreen();
            // The array is sized from the cursor count so every row fits. With zero rows it stays
            // empty, and applyNumber then inserts.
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
        // Scales a 250 by 250 size from a 1080 by 1920 layout to the real screen. On a 720 by 1280
        // screen, both sides come to 166 pixels. One params object is shared by both buttons and
        // centres each in its parent.
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 250 / 1080,
                getResources().getDisplayMetrics().heightPixels * 250 / 1920);
        buttonLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        acceptButton.setLayoutParams(buttonLp);
        declineButton.setLayoutParams(buttonLp);
    }

    @Override
    public void onBackPressed() {
        // Stops the ringtone before EventLogger.handleBackPressed takes over the back action.
        if (ringtone != null) ringtone.stop();
        EventLogger.handleBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // Pairs with onPause, so the ringtone sounds only while the preview is in the foreground.
        if (ringtone != null) ringtone.play();
    }
}
