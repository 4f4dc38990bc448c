/*
 * Fetches an image URL on a fresh background thread and decodes it to a Bitmap. It then posts back
 * through the view to the UI thread, where it shows the image and hides an optional spinner.
 */
package com.zenvelin.inpractice.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image URL into an ImageView off the UI thread.
 */
public class ImageLoader {

    /**
     * loadingView (may be null) is hidden once the load ends, loaded or not.
     */
    public static void loadImage(final String url, final ImageView view, final View loadingView) {
        // Each call starts its own thread, with no pooling, caching or cancellation, so two calls
        // for one view finish in whichever order the downloads end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // A failed download is only logged. So is data that BitmapFactory cannot
                    // decode, which leaves bitmap null. In both cases the view keeps whatever
                    // image it had.
                    Log.w("ImageLoader", "loadImage " + url, e);
                }
                final Bitmap loaded = bitmap;
                // view.post moves the update onto the UI thread, because Android views must not be
                // touched from this worker thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) view.setImageBitmap(loaded);
                        if (loadingView != null) loadingView.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
}
