/*
 * Helpers shared by the app's tests. They provide a base for query-only content providers and a
 * local content server over a folder, whose address is written into CommonUtils. They also provide
 * polling waits that drive Robolectric's main looper. idleUntil is the core loop; nextStarted and
 * nextStartedName build on it to wait for the app's next activity launch.
 */
package com.galnenia.phonecallerfullscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.CommonUtils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/** Test helpers: the content-server stand-in on the shipped sample folder, and waiting on the app. */
public class Flow {

    /** A content provider that only answers queries, as the phone's contacts and media stores do here. */
    public abstract static class QueryProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded. The write methods below do nothing and
         * return null or 0, so subclasses only supply query.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static ContentServer startContentServer() throws Exception {
        return startContentServer(new File("stubs/contentserver/sample"));
    }

    public static ContentServer startContentServer(File folder) throws Exception {
        // Port 0 lets the system pick a free port. The URLs in CommonUtils are static, so app code
        // fetches from this server only if it reads them after this call.
        ContentServer server = new ContentServer(folder, 0);
        server.start();
        CommonUtils.materialBaseUrl = server.baseUrl();
        CommonUtils.categoryUrl = server.baseUrl() + "category.json";
        return server;
    }

    /** Runs the main looper (and so posted and delayed work) until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 15-second deadline. The condition is checked before each round, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 100 ms, running posted and delayed tasks. It
            // then sleeps briefly so background threads, such as network or filter work, can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next activity of the app's own that activity starts, skipping system screens. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        // A one-element array holds the result because the anonymous Callable can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    // Intents with no component are consumed and dropped; the first one naming a
                    // component ends the wait.
                    if (intent.getComponent() != null) {
                        next[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return next[0];
    }

    public static String nextStartedName(Activity activity) throws Exception {
        return nextStarted(activity).getComponent().getClassName();
    }
}
