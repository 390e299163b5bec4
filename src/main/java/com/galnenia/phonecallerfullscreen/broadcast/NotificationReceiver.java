package com.galnenia.phonecallerfullscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.SharedState;
import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.broadcast.database.ColorPhoneDbHelper;
import com.galnenia.phonecallerfullscreen.callservice.ColorCall_IS_SC;
import com.galnenia.phonecallerfullscreen.callservice.ImageCallerScreenPreviewService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles every phone state broadcast. It prepares the camera flash, ends calls from numbers on
 * the block list, records the caller's name and time, flashes the torch while ringing, and on idle
 * sets lastCallResult and stops the caller screen service.
 */
public class NotificationReceiver extends BroadcastReceiver {

	public static Camera camera;

	static Cursor blockListCursor;
	public static String[] blockedNumbers;
	static ColorPhoneDbHelper contactHelper;

	SharedPreferences prefs;

	boolean notificationsEnabled, flashOnRing, flashing = false;

	String incomingNumber;

	Handler handler = new Handler();

	private boolean torchOn = false;

	static String blockedNumber;
	static int blockedIndex;

	/**
	 * Static because each broadcast gets a new receiver instance. They carry the ringing and
	 * answered state across the RINGING, OFFHOOK and IDLE broadcasts.
	 */
	private static boolean isBlocked, callAnswered, wasRinging;
	UserPrefs settings;

	long callTime;

	Parameters cameraParams;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Frees any handle left from an earlier broadcast before Camera.open, which fails while
		// another client holds the camera.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		try {
			camera = Camera.open();
			cameraParams = camera.getParameters();
		} catch (Exception e) {
			// An open failure is swallowed, leaving camera and cameraParams null.
			e.toString();
		}


		settings = new UserPrefs(context);
		isBlocked = false;

		//Load Contacts for Call Blocking
		contactHelper = new ColorPhoneDbHelper(context);
		try {
			contactHelper.prepareDatabase();
			try {
				contactHelper.openDatabase();
				prefs = context.getSharedPreferences("ColorPhone", Context.MODE_PRIVATE);
				notificationsEnabled = prefs.getBoolean("nots", true);
				flashOnRing = prefs.getBoolean("bf", false);

				if (notificationsEnabled) {

					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

					if (state != null) {
						incomingNumber = intent.getExtras().getString(
								TelephonyManager.EXTRA_INCOMING_NUMBER);
						// Outgoing calls, and newer systems for apps that may not read the call log,
						// send no number. An empty one matches no block list entry.
						SharedState.callerNumber = incomingNumber == null ? "" : incomingNumber;

						loadBlockList();
						// Same last-10-digit trimming as the stored numbers use.
						if (SharedState.callerNumber.length() > 10) {
							SharedState.callerNumber = SharedState.callerNumber.substring(SharedState.callerNumber.length() - 10);
						}

						// Each matching entry ends the call, so duplicate entries end it more than
						// once.
						for (String number : blockedNumbers) {
							if (SharedState.callerNumber.equals(number)) {
								endCallViaTelephony(context);
								isBlocked = true;
							}
						}

						String callerName = lookupContactName(incomingNumber, context);
						SharedState.callerName = callerName;
						callTime = Calendar.getInstance().getTimeInMillis();
						SharedState.lastCallTime = formatTime(callTime);

						//Check the state of the phone and run dependent code
						if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
							wasRinging = true;
							if (flashOnRing) {
								flashing = true;
								toggleFlash();
							}
						}

						if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

							callAnswered = true;
							flashing = false;

							// camera is null when it could not be opened (busy or missing).
							if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
							}

						}

						if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

							// If it rang and was not answered, lastCallResult becomes "cd", then "ms"
							// when the number is not on the block list. In both answered cases,
							// lastCallResult becomes "cd".
							if (wasRinging && !callAnswered) {
								SharedState.lastCallResult = "cd";
								wasRinging = false;
								callAnswered = false;

								if (!isBlocked) {

									SharedState.lastCallResult = "ms";

								}

							} else if (wasRinging && callAnswered) {

								SharedState.lastCallResult = "cd";

								wasRinging = false;
								callAnswered = false;

							} else if (!wasRinging && callAnswered) {
								SharedState.lastCallResult = "cd";
								callAnswered = false;
							}

							flashing = false;
							if (camera != null) {
								camera.release();
								camera = null;
							}
							if (settings.getCallerVideoUri().endsWith(".mp4")) {
								context.stopService(new Intent(context, ColorCall_IS_SC.class));
							} else {
								context.stopService(new Intent(context, ImageCallerScreenPreviewService.class));
							}
						}
					}
				}
				return;
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception ioe) {
			throw new Error("Unable to connect");
		}
	}

	/**
	 * "HH" is 24-hour while "a" adds the marker, so 14:05 gives "14:05 PM" and 9:30 gives "09:30
	 * AM". Upper-casing keeps the marker upper case whatever the default locale.
	 */
	public static String formatTime(long millis) {
		Date date = new Date(millis);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm a");
		String result = format.format(date).toUpperCase();
		return result;
	}

	//end the current call through the hidden ITelephony interface
	void endCallViaTelephony(Context context) {

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Calls the hidden getITelephony and endCall through reflection. Any failure is only
			// logged, and the call continues.
			Method getITelephony = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
			getITelephony.setAccessible(true);
			Object iTelephony = getITelephony.invoke(tm);

			Method endCall = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("endCall");
			endCall.invoke(iTelephony);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Load Contact for Call Blocking
	void loadBlockList() {

		blockListCursor = contactHelper.queryBlockList();
		blockedNumbers = new String[blockListCursor.getCount()];

		if (blockListCursor.getCount() > 0) {
			blockedIndex = 0;

			if (blockListCursor.moveToFirst()) {
				do {
					// Column 1 holds the number compared with the caller number.
					blockedNumber = blockListCursor.getString(1);
					blockedNumbers[blockedIndex] = blockedNumber;
					blockedIndex++;
				} while (blockListCursor.moveToNext());
			}
		}
		blockListCursor.close();
	}

	/* Get caller name */
	public String lookupContactName(String incomingNumber, Context context) {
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

	void toggleFlash() {

		// Each run toggles the torch and schedules the next one 500 ms later while flashing is
		// true. Clearing flashing, or an exception, ends the chain.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (flashing) {
					try {
						if (torchOn) {
							//Turn torch off
							cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
							camera.setParameters(cameraParams);
							camera.stopPreview();
							torchOn = false;
						} else {
							//Turn on torch
							cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
							camera.setParameters(cameraParams);
							camera.startPreview();
							torchOn = true;
						}

						toggleFlash();
					} catch (Exception e) {
						e.toString();
					}
				}
			}
		}, 500);
	}
}
