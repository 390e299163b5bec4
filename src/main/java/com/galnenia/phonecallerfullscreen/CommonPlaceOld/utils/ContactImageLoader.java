/*
 * Looks a phone number up in the contacts provider, takes the first matching contact's id, and
 * decodes that contact's photo stream into a Bitmap.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of the contact that owns a phone number, or null when it has none.
 */
public class ContactImageLoader {

    public static Bitmap loadPhoto(Context context, String number, int size) {
        // The number is URI-encoded so characters like + and # survive as part of the lookup path.
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Stays -1 when the lookup has no row, which the check below turns into null.
        long contactId = -1;
        if (cursor.moveToFirst()) {
            contactId = cursor.getLong(0);
        }
        cursor.close();
        if (contactId < 0) {
            return null;
        }
        // size only picks the photo variant: above 96, for example 200, it asks for the
        // high-resolution photo, while 96 or less takes the thumbnail. The bitmap is not scaled to
        // size.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), size > 96);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null when the data cannot be decoded.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
