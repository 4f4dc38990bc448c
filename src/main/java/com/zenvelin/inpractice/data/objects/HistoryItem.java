/*
 * Plain data holder, extended without new fields by DrugHistoryItem.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

/**
 * A recently viewed page.
 */
public class HistoryItem implements Serializable {
    public String PageId;
    public String Title;
    public String ShareUrl;
}
