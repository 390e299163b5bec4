/*
 * Final screen of the video caller setup. From here the user can apply the chosen media to every
 * call or to one contact, preview it, change the video or ringtone, or go home. onCreate
 * initialises the Facebook SDK and opens the ColorPhoneDbHelper database, and AllButtonOnClick
 * dispatches each button by view id. Applying for all writes pos and video_url into the ColorPhone
 * preferences. Applying to one contact starts CustomVideoContactActivity with request code 1.
 * onActivityResult then trims the returned number to ten characters, and applyNumber inserts or
 * updates its row with SharedState.videoPath.
 */
package com.galnenia.phonecallerfullscreen.VideoCallerScreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnenia.phonecallerfullscreen.Activitis.StartActivity;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.RingToneManage.Activities.RingdroidSelectActivity;
import com.galnenia.phonecallerfullscreen.ads.ActionCallback;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;

public class VideoCallerIdFinishActivity extends AppCompatActivity {

	ImageView imageButton;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	UserPrefs mediaSettings;

	/**
	 * Static and rebuilt in every onCreate, so all instances of this class share the helper opened
	 * last.
	 */
	static ColorPhoneDbHelper database;
	static Cursor contactCursor;
	static String contactNumber;
	public static String[] contactNumbers;
	static int contactIndex;
	String  phoneNumber;

	/**
	 * Set false by applyNumber when the number is already stored, and set back to true after the
	 * update.
	 */
	boolean numberNotListed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_caller_id_finish);

		//AUDIENCE NETWORK
		FacebookSdk.setApplicationId(AdConfig.facebookAppId);
		 FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		AdSettings.addTestDevice(AdConfig.testDeviceId);

		EventLogger.logEvent(this, "Fail");

		database = new ColorPhoneDbHelper(this);

		// A database failure is only printed, so the screen still opens.
		try {
			database.prepareDatabase();
			database.openDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaSettings = new UserPrefs(this);

		// The same preferences file from which VideoCallerScreenPreview reads pos and video_url.
		prefs = getSharedPreferences("ColorPhone", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		imageButton = (ImageView) findViewById(R.id.imgButtonImage);
		imageButton.setImageResource(R.drawable.ic_home);
	}

	/**
	 * Dispatches by the id of the clicked view; ids not listed here do nothing.
	 */
	public void AllButtonOnClick(View v) {
		switch (v.getId()) {
		case R.id.RL_ApplyIndividual:
			Intent pickContact = new Intent(this, CustomVideoContactActivity.class);
			startActivityForResult(pickContact, 1);
			overridePendingTransition(R.anim.top_in, R.anim.top_out);
			break;

		case R.id.RL_ApplyForAll:
			// Stores 100 under pos together with the current SharedState.videoPath, matching the
			// values applyNumber stores for a single contact.
			prefsEditor.putInt("pos", 100);
			prefsEditor.putString("video_url", SharedState.videoPath);
			// commit writes synchronously, so the values are saved before the toast shows.
			prefsEditor.commit();
			Toast.makeText(VideoCallerIdFinishActivity.this, "Image Applied Successfully",
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.RL_Preview:
			// A URI ending in .mp4 opens the video preview; any other ending opens the image
			// preview.
			if (mediaSettings.getCallerVideoUri().endsWith(".mp4"))
				EventLogger.openActivity(this, VideoCallerScreenPreview.class, "False");
			else
				EventLogger.openActivity(this, ImageCallerScreenPreview.class, "False");
			break;

		case R.id.RL_ChangeVideo:
			EventLogger.openActivity(this, ChangeVideoActivity.class, "False");
			break;

		case R.id.RL_ChangeRingtone:
			EventLogger.openActivity(this, RingdroidSelectActivity.class, "False");
			break;



		case R.id.imgButtonImage:
			// Both branches start StartActivity and then call finishAffinity. When EventLogger is
			// not disabled, these steps run inside its callback instead of at once.
			if (!EventLogger.disabled) {
				EventLogger.runWithCallback(this, "true", new ActionCallback() {
					@Override
					public void onAction() {
						Intent startIntent = new Intent(VideoCallerIdFinishActivity.this, StartActivity.class);
						startIntent.setFlags(32768);
						startIntent.setFlags(67108864);
						startActivity(startIntent);
						finishAffinity();
					}
				});
			} else {
				Intent startIntent = new Intent(VideoCallerIdFinishActivity.this, StartActivity.class);
				startIntent.setFlags(32768);
				startIntent.setFlags(67108864);
				startActivity(startIntent);
				finishAffinity();
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		EventLogger.handleBackPressed(this);
	}

	/**
	 * Compares phoneNumber with every stored number. An empty table or no match inserts; a match
	 * updates and resets numberNotListed for the next call.
	 */
	void applyNumber() {
		loadContactNumbers();
		for (int i = 0; i < contactNumbers.length; i++) {
			try {
				if (phoneNumber.equals(contactNumbers[i])) {
					numberNotListed = false;
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Invalid Number",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (contactNumbers.length == 0) {
			database.insertSetScreen(phoneNumber, "100", SharedState.videoPath);  // set video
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
			// Sized from the cursor count; with zero rows the array stays empty and applyNumber
			// inserts.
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
			e.toString();
		}
	}

	/**
	 * Handles only request code 1, the one started for RL_ApplyIndividual, and only when result
	 * code 2 comes back. The number arrives in the CNumber extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 2) {
				String Cnumber = data.getStringExtra("CNumber");  // number picked in CustomVideoContactActivity
				String Cname = data.getStringExtra("CName");
				String contactId = data.getStringExtra("contactId");
				// Strips spaces, dashes and brackets, then keeps the last ten characters. For
				// example, 0 98765 43210 becomes 09876543210, which is eleven characters, so
				// substring(1) leaves 9876543210.
				try {
					phoneNumber = Cnumber;
					phoneNumber = phoneNumber.replace(" ", "");
					phoneNumber = phoneNumber.replace("-", "");
					phoneNumber = phoneNumber.replace("(", "");
					phoneNumber = phoneNumber.replace(")", "");
					if (phoneNumber.length() == 10) {
						applyNumber();         // here call applyNumber() method
					} else if (phoneNumber.length() > 10) {
						int countedIndex = phoneNumber.length() - 10;
						phoneNumber = phoneNumber.substring(countedIndex);
						applyNumber();
					} else {
						Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A missing CNumber extra leaves phoneNumber null, so replace throws and ends
					// here with nothing saved.
					e.printStackTrace();
				}

			}
		}
	}
}
