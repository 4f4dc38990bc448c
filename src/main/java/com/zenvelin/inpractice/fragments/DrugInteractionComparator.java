/*
 * Compares two DrugInteraction entries by Title only.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.objects.DrugInteraction;

import java.util.Comparator;

/**
 * Orders the drug interactions by Title, ignoring case; a missing Title sorts first.
 */
class DrugInteractionComparator implements Comparator<DrugInteraction> {

    DrugInteractionComparator(DrugFragment fragment) {
        // The order needs nothing from the fragment.
    }

    @Override
    public int compare(DrugInteraction a, DrugInteraction b) {
        // E.g. the titles beta, null and Alpha sort as null, Alpha, beta; two null titles compare
        // equal, so a stable sort keeps their order.
        if (a.Title == null) return b.Title == null ? 0 : -1;
        if (b.Title == null) return 1;
        return a.Title.compareToIgnoreCase(b.Title);
    }
}
