/*
 * An AdContentItem with two funder intro texts; SubscriptionObject lists these.
 */
package com.zenvelin.inpractice.data.objects;

public class FunderItem extends AdContentItem {
    public String FundersIntroText;
    public String FunderTocIntroText;
}
