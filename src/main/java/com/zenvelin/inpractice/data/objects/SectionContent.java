/*
 * A titled group of chapters; TableOfContents reads section chapters before its direct Chapters.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionContent implements Serializable {
    public String Id;
    public String Title;
    public ArrayList<ChapterContent> Chapters;
}
