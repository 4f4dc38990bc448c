/*
 * An AdContentItem with two endorser intro texts; TableOfContents holds these.
 */
package com.zenvelin.inpractice.data.objects;

public class EndorserItem extends AdContentItem {
    public String EndorserIntroText;
    public String EndorserTocIntroText;
}
