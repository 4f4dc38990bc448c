/*
 * Nothing here parses JsonContent; it stays a raw string next to its Id and Type.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

/**
 * One content item as delivered by GetContent / GetInfo: its JSON is in JsonContent.
 */
public class ManifestItem implements Serializable {
    public String Id;
    public String Type;
    public String JsonContent;
}
