/*
 * Reacts to phone state broadcasts when the "cs" preference is on. For a ringing call it stores
 * the caller's number, contact name and photo in SharedState. About 100 ms later it matches the
 * number against the custom screen rows from ColorPhoneDbHelper, which may replace the video path
 * and position. Position 100 starts the video or the image caller screen service, chosen by
 * whether the caller video URI from UserPrefs ends in ".mp4". The row arrays and the helper are
 * static, so every instance shares them and each ring refills them.
 */
package com.galnenia.phonecallerfullscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;
import com.galnenia.phonecallerfullscreen.callservice.ColorCall_IS_SC;
import com.galnenia.phonecallerfullscreen.callservice.ImageCallerScreenPreviewService;

import java.io.IOException;
import java.io.InputStream;

public class IncomingBroadcastReceiver extends BroadcastReceiver {

	static Cursor cursor = null;
	/**
	 * Set from the "pos" preference on each broadcast, and replaced by a matching custom screen
	 * row; only the value 100 starts a caller screen service.
	 */
	public static int matchedPosition;
	boolean csEnabled;
	static ColorPhoneDbHelper contactHelper;

	public static String[] contactNumbers;
	public static String[] positions;
	public static String[] videoUrls;

	static String positionText;
	static int rowIndex;

	SharedPreferences prefs;

	String incomingNumber;
	static String contactNumber;

	UserPrefs settings;


	@Override
	public void onReceive(Context context, final Intent intent) {

		settings = new UserPrefs(context);
		prefs = context.getSharedPreferences("ColorPhone", Context.MODE_PRIVATE);
		csEnabled = prefs.getBoolean("cs", true);
		matchedPosition = prefs.getInt("pos", 0);

		SharedState.videoPath = prefs.getString( "video_url", "" );

		//Load Contacts for Custom Screen
		contactHelper = new ColorPhoneDbHelper(context);
		try {
			// Both database steps must succeed before the state is checked. Any exception from
			// them or from the body below is rethrown as an Error with the message "Unable to
			// connect".
			contactHelper.prepareDatabase();
			try {
				contactHelper.openDatabase();
				if ( !csEnabled || intent.getStringExtra(TelephonyManager.EXTRA_STATE) == null)
					return;
				if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals( TelephonyManager.EXTRA_STATE_RINGING) ) {
					incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					// Newer systems leave the number out for apps that may not read the call log.
					// An empty number matches no row, so the screen for every call applies.
					SharedState.callerNumber = incomingNumber == null ? "" : incomingNumber;

					String callerName = lookupContactName(incomingNumber, context);
					SharedState.callerName = callerName;
					SharedState.callerPhoto = loadContactPhoto(context, incomingNumber );
					// new Handler() binds to the calling thread's looper, which is the main thread
					// for onReceive, so the matching runs there 100 ms after onReceive has
					// returned.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {


							loadCustomScreens();
							// Keeps only the last 10 characters so a number with a country prefix
							// matches rows stored without one: "+911234567890" becomes
							// "1234567890". Shorter numbers, including the empty one, are compared
							// as they are.
							if (SharedState.callerNumber.length() > 10) {
								SharedState.callerNumber = SharedState.callerNumber.substring(SharedState.callerNumber.length() - 10);
							}

							// The loop has no break, so when several rows hold the same number the
							// last one read wins; Integer.parseInt needs a numeric position
							// column.
							for (int i = 0; i < contactNumbers.length; i++) {

								if (SharedState.callerNumber.equals(contactNumbers[i])) {
									matchedPosition = Integer.parseInt(positions[i]);
									SharedState.videoPath = videoUrls[i];
								}
							}

							// With no matching row the value still comes from the "pos"
							// preference, so a stored 100 starts the screen for every call.
							if ( matchedPosition == 100 ){
								//Start Service for Full Screen Color Phone
								if(settings.getCallerVideoUri().endsWith(".mp4")){
									context.startService( new Intent(context, ColorCall_IS_SC.class) );
								}
								else {
									context.startService( new Intent(context, ImageCallerScreenPreviewService.class));
								}
							}
						}
					}, 100);
				}
				return;
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception ioe) {

			throw new Error("Unable to connect");
		}
	}


	/* Get caller name */
	public String lookupContactName(String incomingNumber, Context context) {
		// Falls back to "Unknown" when the lookup gives no cursor or no rows; otherwise the first
		// matching display name is used.
		String phoneName = "Unknown";
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
				.encode(incomingNumber)), new String[] {
				PhoneLookup.DISPLAY_NAME }, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				phoneName = cursor.getString(0);
			}

			cursor.close();
		}

		return phoneName;
	}

	/**
	 * Starts from the bundled R.mipmap.contact bitmap and replaces it with the contact's photo
	 * when the lookup finds a contact that has one; with several matches, the last row's _ID is
	 * used.
	 */
	public static Bitmap loadContactPhoto(Context context, String phoneNumber) {
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber)), new String[]{
						Contacts.DISPLAY_NAME, Contacts._ID}, null,
				null, null);

		String userId = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				userId = cursor.getString(cursor
						.getColumnIndexOrThrow(Contacts._ID));
			}
			cursor.close();
		}
		Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.contact);

		if (userId != null) {
			try {
				InputStream is = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(),
								ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										Long.parseLong(userId)));

				if (is != null) {
					// decodeStream returns null for data it cannot decode, and that null is then
					// returned in place of the default bitmap.
					photo = BitmapFactory.decodeStream(is);
					is.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return photo;
	}

	//Load Contact for Custom Screen
	void loadCustomScreens() {

		try {

			cursor = contactHelper.querySetScreen();
			// The arrays are sized to the row count first, so an empty table gives empty arrays
			// and the matching loop does nothing.
			contactNumbers = new String[cursor.getCount()];
			videoUrls = new String[cursor.getCount()];
			positions = new String[cursor.getCount()];

			if (cursor.getCount() > 0) {
				rowIndex = 0;

				if (cursor.moveToFirst()) {
					do {
						// Columns are read by position: 1 is the number, 2 the position text and 3
						// the video URL; column 0 is not read.
						contactNumber = cursor.getString(1);
						positionText = cursor.getString(2);
						videoUrls[rowIndex] = cursor.getString(3);
						contactNumbers[rowIndex] = contactNumber;
						positions[rowIndex] = positionText;
						rowIndex++;
					} while (cursor.moveToNext());
				}
			}
			cursor.close();

		} catch (Exception e) {
			e.toString();
		}
	}
}
