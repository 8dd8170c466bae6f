/*
 * Keeps one lazily created process-wide instance. Its push hooks only write debug log lines, and
 * its ImageLoader fetches bitmaps over HTTP. Each download is queued on the loader's single worker
 * thread, so downloads run one at a time in submission order. The calling thread blocks on the
 * result for at most 15 seconds. Every failure on the way, a timeout included, ends as a logged
 * exception and a null bitmap.
 */
package vg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import xg.ZalvitraLogger;

/** The second notification SDK's shared state: its image loader and its push event hooks. */
public class ZalvitraSdk {
    /**
     * Evaluates to "Zalvitra.ZalvitraSdk" through getTag.
     */
    public static final String TAG = ZalvitraLogger.getTag(ZalvitraSdk.class);

    private static ZalvitraSdk instance;

    private final ImageLoader imageLoader = new ImageLoader();

    /**
     * Synchronized so that two threads which both find the field null cannot each create and
     * publish an instance.
     */
    public static synchronized ZalvitraSdk getInstance() {
        if (instance == null) {
            instance = new ZalvitraSdk();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** A notification's action button was tapped. */
    public void onPushActionClicked() {
        ZalvitraLogger.debug(TAG, "push action clicked");
    }

    /** A notification was dismissed. */
    public void onPushDeleted(Intent intent) {
        ZalvitraLogger.debug(TAG, "push deleted: " + intent);
    }

    /**
     * Fetches the images of a notification (large icon, big picture). The download runs off the
     * calling thread, which waits for it up to 15 seconds; a failed download gives null.
     */
    public static class ImageLoader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public Bitmap load(final String url) {
            // A null or empty URL returns null at once, without queuing a task or logging.
            if (url == null || url.length() == 0) {
                return null;
            }
            try {
                // A timeout only ends the caller's wait. The submitted task is not cancelled and
                // keeps the single worker busy until its own 10-second connect and read limits run
                // out.
                return executor.submit(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        try {
                            InputStream in = connection.getInputStream();
                            try {
                                // decodeStream gives null for bytes it cannot decode, and that
                                // null is returned without a log line.
                                return BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                }).get(15, TimeUnit.SECONDS);
            } catch (Exception e) {
                ZalvitraLogger.exception(TAG, "image download failed: " + url, e);
                return null;
            }
        }
    }
}
