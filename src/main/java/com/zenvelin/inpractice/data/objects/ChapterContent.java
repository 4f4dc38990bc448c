/*
 * Serializable chapter record: its id, title, share URL, date strings, author names and the list
 * of its PageContent pages.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterContent implements Serializable {
    public String Id;
    public String Title;
    public String ShareUrl;
    public String LastUpdatedDate;
    public String LastReviewed;
    public ArrayList<String> Authors;
    public ArrayList<PageContent> Pages;
}
