/*
 * Plain serializable record holding an id, a title and the list of ContentItem entries it
 * contains.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The info pages: a titled list of content items.
 */
public class AboutResponse implements Serializable {
    public String Id;
    public String Title;
    public ArrayList<ContentItem> SubItems;
}
