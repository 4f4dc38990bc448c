/*
 * equals and hashCode both use only ImageUrl, which keeps them consistent for hash-based
 * collections.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

/**
 * A drug image. Two items with the same ImageUrl are the same image.
 */
public class ImageItem implements Serializable {
    public String Name;
    public String Description;
    public String ImageUrl;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }
        String other = ((ImageItem) o).ImageUrl;
        // Name and Description are ignored; two null URLs are equal, and an instance of a subclass
        // can equal a plain one.
        return ImageUrl == null ? other == null : ImageUrl.equals(other);
    }

    @Override
    public int hashCode() {
        return ImageUrl == null ? 0 : ImageUrl.hashCode();
    }
}
