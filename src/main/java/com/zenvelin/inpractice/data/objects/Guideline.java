/*
 * A ContentItem with a source, a publication date and a Pdf string.
 */
package com.zenvelin.inpractice.data.objects;

public class Guideline extends ContentItem {
    public String Source;
    public String PublicationDate;
    public String Pdf;
}
