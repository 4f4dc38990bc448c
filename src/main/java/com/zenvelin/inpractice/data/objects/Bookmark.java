/*
 * Serializable record holding a single bookmarked id.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class Bookmark implements Serializable {
    public String id;
}
