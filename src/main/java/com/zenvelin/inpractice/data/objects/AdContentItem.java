/*
 * Sponsor record whose image URLs are resolved through ContentManager and loaded asynchronously by
 * ImageLoader, with no loading view.
 */
package com.zenvelin.inpractice.data.objects;

import android.widget.ImageView;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;

import java.io.Serializable;

/**
 * A sponsor with a primary image and an alternate one for a selected (dark) background.
 */
public class AdContentItem implements Serializable {
    public String Name;
    public String ImageUrl;
    public String AlternateImageUrl;

    public void setPrimaryImage(ImageView view) {
        ImageLoader.loadImage(ContentManager.resolveUrl(ImageUrl), view, null);
    }

    // Falls back to the primary image when there is no alternate.
    public void setAlternateImage(ImageView view) {
        // An empty string counts as missing too, so an AlternateImageUrl of "" also falls back to
        // the primary image.
        if (AlternateImageUrl == null || AlternateImageUrl.length() == 0) {
            setPrimaryImage(view);
        } else {
            ImageLoader.loadImage(ContentManager.resolveUrl(AlternateImageUrl), view, null);
        }
    }
}
