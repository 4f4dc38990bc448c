/*
 * One entry of a GetWhatsNew answer, pointing at a page and its chapter by id.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class WhatsNewObject implements Serializable {
    public String Id;
    public String Title;
    public String PageId;
    public String ChapterId;
    public String PublishedDate;
}
