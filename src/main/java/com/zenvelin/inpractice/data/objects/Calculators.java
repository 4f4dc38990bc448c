/*
 * Calculator list plus its version string. setUpdateIsNeeded compares that version with the one in
 * ContentManager's stored verification and records the result in UpdateIsNeeded.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The calculator database: the calculator list and its version.
 */
public class Calculators implements Serializable {
    public String Version;
    public ArrayList<ContentItem> Items;
    public boolean UpdateIsNeeded;

    // Needed when there is no verification or its calculator database version differs from this one.
    public void setUpdateIsNeeded() {
        VerifyApplicationRequest.VerifyApplicationResponseObject verification = ContentManager.getVerification();
        // For example, Version "3" against CalculatorDatabaseVersion "4" gives true. Only an
        // exact, case-sensitive string match gives false.
        UpdateIsNeeded = verification == null || Version == null || !Version.equals(verification.CalculatorDatabaseVersion);
    }
}
