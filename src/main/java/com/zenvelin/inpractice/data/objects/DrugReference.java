/*
 * Holds the cached drug list with its version and flags whether the server's verification points
 * to a different one.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The drug database: the drug list and its version.
 */
public class DrugReference implements Serializable {
    public String Version;
    public ArrayList<ContentItem> Drugs;
    public boolean UpdateIsNeeded;

    // Needed when there is no verification or its drug database version differs from this one.
    public void setUpdateIsNeeded() {
        // Stores the result rather than returning it, so the flag only changes when this is called
        // again after a new verification; a null Version always counts as needing an update.
        VerifyApplicationRequest.VerifyApplicationResponseObject verification = ContentManager.getVerification();
        UpdateIsNeeded = verification == null || Version == null || !Version.equals(verification.DrugDatabaseVersion);
    }
}
