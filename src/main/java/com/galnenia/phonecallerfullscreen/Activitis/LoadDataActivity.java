/*
 * Startup screen that gathers permissions and then loads contacts before opening SkipActivity. On
 * API 23 and up it opens the write-settings screen if needed, asks for overlay permission and
 * checks eight runtime permissions. LoadDataTask starts at once only when all are granted, or
 * below API 23; otherwise the request goes to onRequestPermissionsResult, which asks again or
 * loads. LoadDataTask clears CommonUtils.contactList on the main thread, fills it from contacts in
 * the background using the static instance, then starts SkipActivity and finishes this screen.
 */
package com.galnenia.phonecallerfullscreen.Activitis;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;

import java.util.ArrayList;

public class LoadDataActivity extends AppCompatActivity {

    /**
     * Set in onCreate; loadData reads it from the background thread as the context for loading
     * contacts.
     */
    public static AppCompatActivity instance;
    ShayariDbAdapter dataLoader;
    /**
     * Request code for the overlay settings screen, matched in onActivityResult to tell its result
     * apart.
     */
    public static int overlayRequestCode = 5469;

    /**
     * Order matters: the checks in onCreate and askAgain read these by index 0 to 7.
     */
    String permissions[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_data);
        try {
            dataLoader=new ShayariDbAdapter(this);

            this.instance = this;
            if (Build.VERSION.SDK_INT >= 23) {
                // startActivity does not wait, so onCreate carries straight on to the overlay
                // request and the permission check below.
                if (!Settings.System.canWrite(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }

                requestOverlayPermission();
            }

            // Below API 23 permissions are granted at install, so the data loads at once.
            if (Build.VERSION.SDK_INT >= 23) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[2]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[3]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[4]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[5]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[6]) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(this,permissions[7] ) == PackageManager.PERMISSION_GRANTED)
                {
                    // loadData does not read its params, so an empty array is passed.
                    new LoadDataTask().execute(new String[0]);
                }
                else {
                    // The answer arrives in onRequestPermissionsResult; no data loads until then.
                    requestPermissions(permissions, 100);
                }
            } else {
                new LoadDataTask().execute(new String[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Keeps asking while the system can still ask for a denied permission, then loads the data
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // 0 is PERMISSION_GRANTED. The first denied index that the system may still ask for
        // re-requests the whole array. A cancelled request (no results) or denials the system asks
        // no more (denied for good, or never granted on this version) load with what is granted.
        if (askAgain(grantResults, 0)) {
            // Here permissions is the parameter, the array the system returned, which shadows the
            // field of the same name.
            requestPermissions(permissions, 100);
        } else if (askAgain(grantResults, 1)) {
            requestPermissions(permissions, 100);
        } else if (askAgain(grantResults, 2)) {
            requestPermissions(permissions, 100);
        } else if (askAgain(grantResults, 3)) {
            requestPermissions(permissions, 100);
        }else if (askAgain(grantResults, 4)) {
            requestPermissions(permissions, 100);
        }else if (askAgain(grantResults, 5)) {
            requestPermissions(permissions, 100);
        }else if (askAgain(grantResults, 6)) {
            requestPermissions(permissions, 100);
        }
        else if (askAgain(grantResults, 7)) {
            requestPermissions(permissions, 100);
        }

        else {
            new LoadDataTask().execute(new String[0]);
        }
    }


    /**
     * True when the result at index exists, is not granted, and the system would still show a
     * rationale for the field's permission at that index. For example, results {0, -1, 0, 0, 0, 0,
     * 0, 0} give false at index 0 and, if a rationale is due, true at index 1, so the whole set is
     * asked for again.
     */
    private boolean askAgain(int[] grantResults, int index) {
        return grantResults.length > index && grantResults[index] != 0
                && shouldShowRequestPermissionRationale(permissions[index]);
    }

    /**
     * Opens the system overlay screen for this package only while drawing over other apps is not
     * allowed; the outcome comes back through onActivityResult with overlayRequestCode.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, overlayRequestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Returning without allowing it reopens the settings screen, so the user is sent
                // back until overlays are allowed.
                if (!Settings.canDrawOverlays(LoadDataActivity.this)) {
                    requestOverlayPermission();
                }
            }
        }
    }

    /**
     * Raw AsyncTask: the framework overrides take Object values and pass them, cast, to the typed
     * helpers below.
     */
    public class LoadDataTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object result) {
            openSkipScreen((String)result);
        }

        protected void onProgressUpdate(Object[] values) {
            logProgress((String[])values);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so contactList is an empty list
            // rather than an old one if loading later fails.
            CommonUtils.contactList=new ArrayList<>();
        }

        protected void logProgress(String... values) {
            super.onProgressUpdate(values);
            Log.e("Pro ", "" + Integer.parseInt(values[0]));
        }

        protected Object doInBackground(Object[] params) {
            return loadData((String[]) params);
        }
        protected String loadData(String... params) {
            try {
                // Runs off the main thread; a failure only prints its trace and leaves the list
                // set in onPreExecute.
                CommonUtils.contactList = CommonUtils.loadContacts(LoadDataActivity.instance);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        /**
         * Receives null, the only value loadData returns, and runs on the main thread after
         * loading.
         */
        protected void openSkipScreen(String s) {
            super.onPostExecute(s);
            Log.e("All C ", "" + CommonUtils.contactList.size());
            Intent skipIntent = new Intent(LoadDataActivity.this, SkipActivity.class);
            startActivity(skipIntent);
            finish();
            // Called right after startActivity and finish so the slide animation applies to this
            // switch.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

}
