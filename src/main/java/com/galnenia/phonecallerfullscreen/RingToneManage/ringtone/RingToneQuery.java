/*
 * Reads audio rows from the platform media store into RingToneItem objects and supplies helpers
 * for the ringtone screens. queryRingtones picks the internal or external audio table, optionally
 * filters by title, and classifies each row by its ringtone, alarm and notification flags.
 * formatDuration turns a second count into display text using string resources. initImageLoader
 * sets up the shared Universal Image Loader instance with a default artwork placeholder.
 * requestStoragePermission reports whether external storage can be read and can ask the user for
 * that permission.
 */
package com.galnenia.phonecallerfullscreen.RingToneManage.ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.RingToneManage.model.RingToneItem;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that queries the media store for audio files and sets up helpers used by the ringtone screens.
 */
public class RingToneQuery {


    /**
     * Column order is part of the contract with queryRingtones, which reads fields by index: 0 id,
     * 1 title, 2 artist, 3 duration, 4 album, 5 data path, 6 to 9 the ringtone, alarm,
     * notification and music flags, 10 album id. The last entry is a quoted literal, so every row
     * also carries the table's URI as a constant text column at index 11.
     */
    private static final String[] internalProjection = {
            BaseColumns._ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.ArtistColumns.ARTIST,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AlbumColumns.ALBUM,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""

    };


    /**
     * Must keep the same order as internalProjection, because queryRingtones reads both through
     * the same indices.
     */
    private static final String[] externalProjection = {
            BaseColumns._ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.ArtistColumns.ARTIST,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AlbumColumns.ALBUM,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };

    /**
     * @param context    used to reach the content resolver
     * @param isInternal query internal storage when true, external storage otherwise
     * @param query      the keywords used to filter songs by title
     * @return the ringtone items found
     */

    public static ArrayList<RingToneItem> queryRingtones(Context context, boolean isInternal, String query) {
        // A null selection and null arguments make the query return every row of the table.
        String selection = null;
        String[] selectionArgsString = null;

        // A null or empty query leaves the filter off rather than matching nothing.
        if (query != null && query.length() > 0) {
            selection = "title LIKE ?";
            // The query text is bound as an argument and wrapped in wildcards for a substring
            // match, e.g. "bell" becomes "%bell%" and matches "Doorbell".
            selectionArgsString = new String[]{"%" + query + "%"};
        }

        ArrayList<RingToneItem> ringToneList = new ArrayList<>();

        Uri audioUri = isInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = isInternal ? internalProjection : externalProjection;
        // Rows come back sorted by the media store's title key. The resolver may return null,
        // which yields an empty list.
        Cursor cursor = context.getContentResolver().query(audioUri, projection, selection,
                selectionArgsString, MediaStore.Audio.Media.TITLE_KEY);


        if (cursor != null) {
            // We have cursor ready, try retrieve all necessary fields values for each record
            if (cursor.moveToFirst()) {
                do {

                    // Get song file data
                    String ringtone;


                    try {
                        ringtone = cursor.getString(6);
                        // Flags are checked in a fixed order, so the first set flag wins:
                        // ringtone, then alarm, then notification, otherwise music. For flags 0,
                        // 1, 1, 0 the item becomes IS_ALARM.
                        ringtone = ringtone.equalsIgnoreCase("1") ? RingToneKeys.IS_RINGTONE :
                                cursor.getString(7).equalsIgnoreCase("1") ? RingToneKeys.IS_ALARM :
                                        cursor.getString(8).equalsIgnoreCase("1") ? RingToneKeys.IS_NOTIFICATION :
                                                RingToneKeys.IS_MUSIC;
                    } catch (Exception e) {
                        // A null flag column makes equalsIgnoreCase throw a NullPointerException,
                        // and the item then falls back to IS_RINGTONE.
                        ringtone = RingToneKeys.IS_RINGTONE;
                    }


                    // Passes id, title, artist, duration, album, data path and album id (index
                    // 10), then the type. The URI column at index 11 is not read.
                    RingToneItem ringToneItem = new RingToneItem(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(10), ringtone);

                    ringToneList.add(ringToneItem);


                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Returns an empty list when the cursor is null or has no rows.
        return ringToneList;
    }

    /**
     * Splits a count of seconds into hours, minutes and remaining seconds. For 3725: 1 hour, 125
     * left, 2 minutes, 5 seconds, long format. For 125: 0 hours, so the short format resource is
     * used. All three values are always passed to the format.
     */
    public static final String formatDuration(Context context, long seconds) {
        long hours = seconds / (60 * 60);
        seconds -= hours * (60 * 60);
        long minutes = seconds / 60;
        seconds -= minutes * 60;

        return String.format(context.getResources().getString(
                hours == 0 ? R.string.durationformatshort : R.string.durationformatlong), hours, minutes,
                seconds);
    }

    /**
     * Initialises the process-wide ImageLoader singleton, so it must run before images are
     * displayed through it. The default artwork is shown while loading, for an empty URI and on
     * failure; images fade in over 500 ms.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_art)         // resource or drawable
                .showImageForEmptyUri(R.drawable.default_art)         // resource or drawable
                .showImageOnFail(R.drawable.default_art)         // resource or drawable
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500))
                .handler(new Handler())
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .memoryCacheSizePercentage(13)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is already granted. Otherwise it returns false
     * and, when requestIfNeed is set, asks for the permission with request code 45. The answer
     * arrives later in the activity's permission callback, so callers must check again after the
     * user responds.
     */
    public static boolean requestStoragePermission(Activity activity, boolean requestIfNeed) {
        int readStorage = android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            if (requestIfNeed) {
                android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),
                        45);
            }

            return false;
        }

        return true;
    }


}
