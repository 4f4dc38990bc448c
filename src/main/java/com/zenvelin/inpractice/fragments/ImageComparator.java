/*
 * Sorts ImageItem rows by name; the DrugFragment argument is taken but never kept.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.objects.ImageItem;

import java.util.Comparator;

/**
 * Orders the images by Name, ignoring case; a missing Name sorts first.
 */
class ImageComparator implements Comparator<ImageItem> {

    ImageComparator(DrugFragment fragment) {
        // The order needs nothing from the fragment.
    }

    @Override
    public int compare(ImageItem a, ImageItem b) {
        // Two missing Names compare equal; for example, (null, "A") gives -1, and ("b", "A") gives
        // a positive value.
        if (a.Name == null) return b.Name == null ? 0 : -1;
        if (b.Name == null) return 1;
        return a.Name.compareToIgnoreCase(b.Name);
    }
}
