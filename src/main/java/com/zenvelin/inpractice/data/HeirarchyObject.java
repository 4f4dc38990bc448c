/*
 * Serializable holder of four public fields (a page id, a share URL, a last-updated date and a
 * title) with no behaviour.
 */
package com.zenvelin.inpractice.data;

import java.io.Serializable;

/**
 * A table-of-contents node handle (a chapter or a page), built by TableOfContents.
 */
public class HeirarchyObject implements Serializable {
    public String pageId;
    public String shareUrl;
    public String LastUpdatedDate;
    public String Title;
}
