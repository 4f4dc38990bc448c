/*
 * Serializable holder for one content entry; getType and getAssetUrl derive values from its raw
 * fields.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ContentType;

import java.io.Serializable;

public class ContentItem implements Serializable {
    public String Id;
    public String Title;
    public String Type;
    public String Content;
    public String Summary;
    public String Caption;
    public String ItemUrl;
    public String AssetUrl;
    public String PubMedId;
    public String ChapterPageTitle;
    public String ChapterUrl;
    public String LastUpdatedDate;
    public String AccreditationId;

    /**
     * The ContentType named by Type; Page when Type is missing or unknown.
     */
    public ContentType getType() {
        // valueOf is case-sensitive, so a Type that differs only in case also gives Page, and a
        // null Type is caught here too.
        try {
            return ContentType.valueOf(Type);
        } catch (Exception e) {
            return ContentType.Page;
        }
    }

    /**
     * Passes the raw AssetUrl through ContentManager.resolveUrl; the field itself keeps the value
     * as received.
     */
    public String getAssetUrl() {
        return ContentManager.resolveUrl(AssetUrl);
    }
}
