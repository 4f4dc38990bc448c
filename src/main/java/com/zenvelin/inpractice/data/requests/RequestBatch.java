/*
 * A serializable pair: a parent id and its child content ids.
 */
package com.zenvelin.inpractice.data.requests;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Content ids to fetch and cache in the background, grouped under the page that asked for them.
 */
public class RequestBatch implements Serializable {
    public String ParentGuid;
    public ArrayList<String> Guids;

    public RequestBatch(String parentGuid, ArrayList<String> guids) {
        this.ParentGuid = parentGuid;
        // Keeps the caller's list itself, so later changes to it show in the batch.
        this.Guids = guids;
    }
}
