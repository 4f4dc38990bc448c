/*
 * Sorts ContentItem rows by title; the DrugFragment argument is taken but never kept.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.Comparator;

/**
 * Orders the patient education items by Title, ignoring case; a missing Title sorts first.
 */
class PatientEducationComparator implements Comparator<ContentItem> {

    PatientEducationComparator(DrugFragment fragment) {
        // The order needs nothing from the fragment.
    }

    @Override
    public int compare(ContentItem a, ContentItem b) {
        // Two missing Titles compare equal; for example, (null, "A") gives -1, and ("b", "A")
        // gives a positive value.
        if (a.Title == null) return b.Title == null ? 0 : -1;
        if (b.Title == null) return 1;
        return a.Title.compareToIgnoreCase(b.Title);
    }
}
