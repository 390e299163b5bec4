/*
 * Activity that finishes in onCreate, so it closes without showing any content.
 */
package com.galnenia.phonecallerfullscreen.broadcast;

import android.app.Activity;
import android.os.Bundle;

public class Start_Sevice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		finish();

	}

}
