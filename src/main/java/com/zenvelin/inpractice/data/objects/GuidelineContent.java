/*
 * TableOfContents.findGuideline scans these categories and returns the first whose Guidelines
 * contain the requested Id.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A guideline category and its guidelines.
 */
public class GuidelineContent implements Serializable {
    public String Id;
    public String Title;
    public ArrayList<ContentItem> Guidelines;
}
