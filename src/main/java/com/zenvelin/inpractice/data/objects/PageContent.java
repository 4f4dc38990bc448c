/*
 * TableOfContents recurses into Pages depth-first and offers as previous or next targets only
 * pages whose isContentAvailable, that is HasContent, is true.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a chapter; it may hold subpages to any depth.
 */
public class PageContent implements Serializable {
    public String Id;
    public String Title;
    public String ShareUrl;
    public String LastUpdatedDate;
    public boolean HasContent;
    public ArrayList<PageContent> Pages;

    public boolean isContentAvailable() {
        return HasContent;
    }
}
