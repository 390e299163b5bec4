/*
 * Holds process-wide static configuration and data for the app's screens: the server and storage
 * paths used to fetch and locate media, the shared app and contact lists, and helpers for
 * unzipping, view slide animations and content-provider queries. All fields are static and
 * mutable, so every screen sees the same values for the life of the process.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.adapter.AppInfo;
import com.galnenia.phonecallerfullscreen.model.ContactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Addresses of the content server, the storage layout, and helpers shared by the screens.
 */
public class CommonUtils {
    /**
     * The content server; the setting "content.server" points it elsewhere. Each category's media
     * lie under materialBaseUrl + category + "/" + one of the folders below.
     */
    public static String materialBaseUrl = System.getProperty("content.server", "http://127.0.0.1:8765/");
    /**
     * Computed once when the class loads, so a later change to materialBaseUrl does not update it.
     */
    public static String categoryUrl = materialBaseUrl + "category.json";
    public static String videosFolder = "Videos/";
    public static String previewFolder = "Preview/";
    public static String wallpapersFolder = "Wallpapers/";
    public static String wallpaperPreviewFolder = "WallpapersPreview/";

    /** The app's folder under external storage. */
    public static String storageFolder = "/CallerScreen/";

    /** The position of the selected row of the theme grids. */
    public static int selectedPosition;

    public static ArrayList<AppInfo> appList = new ArrayList<>();
    public static ArrayList<ContactInfo> contactList = new ArrayList<>();

    /**
     * Builds the path external storage + "/CallerScreen/" + folder + fileName; for example, folder
     * "Videos/" and file "a.mp4" check <external>/CallerScreen/Videos/a.mp4. Only existence is
     * tested, so a partly written file also counts as downloaded.
     */
    public static boolean isMediaDownloaded(String folder, String fileName) {
        return new File(Environment.getExternalStorageDirectory() + storageFolder + folder, fileName).exists();
    }

    public static void unzip(File zipFile, String targetDirectory) throws IOException {
        File target = new File(targetDirectory);
        target.mkdirs();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Each entry's name is resolved against the target directory, so a nested name like
            // a/b.mp4 lands in a subfolder.
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent folders for entries whose directory entry is absent or comes
                // later in the archive.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole archive, so this loop copies exactly one file.
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    public static void slideIn(View view, Context context) {
        // Made visible before the animation starts so the slide can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_up));
    }

    public static void slideOut(final View view, Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /** The "more apps" tiles: the maker's apps in the store. */
    public static void populateAppList() {
        // A fresh list on each call, so repeated calls never duplicate tiles.
        appList = new ArrayList<>();
        appList.add(new AppInfo(R.drawable.ic_launcher, "Phone Caller Full Screen", "com.galnenia.phonecallerfullscreen"));
    }

    public static ArrayList<ContactInfo> loadContacts(Context context) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        // Queries phone rows rather than contacts, so a contact with two numbers yields two
        // entries. The getString indexes 0, 1 and 2 follow the projection's order of name, number
        // and contact id; a null cursor leaves the list empty.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new ContactInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return contacts;
    }

    /** The file path of a picked media Uri. */
    public static String getFilePath(Context context, Uri uri) {
        // file Uris already carry their path; any other Uri is resolved through the DATA column of
        // its provider.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        // null when the query returns no cursor or no row.
        return path;
    }
}
