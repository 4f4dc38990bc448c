package com.zenvelin.inpractice.data.objects;

/**
 * An AdContentItem with one intro text; verification answers list these as Partners.
 */
public class PartnerItem extends AdContentItem {
    public String PartnersIntroText;
}
