/*
 * Flattens the tree into a list on every call: walk fills it through addChapters and addPages,
 * indexOf locates an id, and find, findGUID, getSection, getChapter and neighbour build on those
 * two. Nothing is cached, so each call sees the current Sections and Chapters at the cost of a
 * full walk. findGuideline searches GuidelineCategory on its own, outside the reading order.
 */
package com.zenvelin.inpractice.data.objects;

import com.zenvelin.inpractice.data.HeirarchyObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product's table of contents: sections holding chapters, direct chapters, and chapters holding
 * pages and subpages to any depth. Navigation works on the reading order: the sections' chapters,
 * then the direct chapters, each chapter followed by its pages depth-first.
 */
public class TableOfContents implements Serializable {
    public String Id;
    public String Title;
    public ArrayList<SectionContent> Sections;
    public ArrayList<ChapterContent> Chapters;
    public ArrayList<EndorserItem> Endorsers;
    public ArrayList<GuidelineContent> GuidelineCategory;

    /**
     * One entry of the reading order: a chapter (page null) or a page, with where it sits.
     */
    private static class Node {
        /**
         * Null for chapters listed directly in Chapters and for their pages.
         */
        final SectionContent section;
        final ChapterContent chapter;
        final PageContent page;

        Node(SectionContent section, ChapterContent chapter, PageContent page) {
            this.section = section;
            this.chapter = chapter;
            this.page = page;
        }

        String id() {
            return page != null ? page.Id : chapter.Id;
        }

        /**
         * Copies id, share URL, date and title from the page when there is one, else from the
         * chapter; the section is not carried into the result.
         */
        HeirarchyObject toHeirarchy() {
            HeirarchyObject h = new HeirarchyObject();
            h.pageId = id();
            h.shareUrl = page != null ? page.ShareUrl : chapter.ShareUrl;
            h.LastUpdatedDate = page != null ? page.LastUpdatedDate : chapter.LastUpdatedDate;
            h.Title = page != null ? page.Title : chapter.Title;
            return h;
        }
    }

    // The one walk of the tree: every chapter and page in reading order.
    private ArrayList<Node> walk() {
        ArrayList<Node> nodes = new ArrayList<Node>();
        if (Sections != null) {
            for (SectionContent section : Sections) {
                addChapters(nodes, section, section.Chapters);
            }
        }
        // Null Sections, a section's null Chapters and null direct Chapters all add nothing, so an
        // empty table gives an empty list and every lookup returns null.
        addChapters(nodes, null, Chapters);
        return nodes;
    }

    private static void addChapters(ArrayList<Node> nodes, SectionContent section, ArrayList<ChapterContent> chapters) {
        if (chapters != null) {
            for (ChapterContent chapter : chapters) {
                // The chapter is added before its pages, so every page comes after its chapter in
                // the list.
                nodes.add(new Node(section, chapter, null));
                addPages(nodes, section, chapter, chapter.Pages);
            }
        }
    }

    private static void addPages(ArrayList<Node> nodes, SectionContent section, ChapterContent chapter, ArrayList<PageContent> pages) {
        if (pages != null) {
            for (PageContent page : pages) {
                nodes.add(new Node(section, chapter, page));
                // Recursing right after adding the page gives depth-first order: P1, its subpage
                // P1a, then P2.
                addPages(nodes, section, chapter, page.Pages);
            }
        }
    }

    // Position of the chapter or page with this id (ignoring case), -1 when absent.
    private static int indexOf(ArrayList<Node> nodes, String id) {
        if (id != null) {
            // The first match wins, so with duplicate ids the earlier one in reading order is
            // used; a node whose id is null never matches.
            for (int i = 0; i < nodes.size(); i++) {
                if (id.equalsIgnoreCase(nodes.get(i).id())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Node find(HeirarchyObject heirarchy) {
        if (heirarchy == null) {
            return null;
        }
        ArrayList<Node> nodes = walk();
        int i = indexOf(nodes, heirarchy.pageId);
        return i < 0 ? null : nodes.get(i);
    }

    public HeirarchyObject findGUID(String id) {
        ArrayList<Node> nodes = walk();
        int i = indexOf(nodes, id);
        return i < 0 ? null : nodes.get(i).toHeirarchy();
    }

    // Null for a chapter outside any section.
    public SectionContent getSection(HeirarchyObject heirarchy) {
        Node node = find(heirarchy);
        return node == null ? null : node.section;
    }

    // The chapter itself, or the chapter holding the page.
    public ChapterContent getChapter(HeirarchyObject heirarchy) {
        Node node = find(heirarchy);
        return node == null ? null : node.chapter;
    }

    public HeirarchyObject getPreviousHeirarchy(HeirarchyObject heirarchy) {
        return neighbour(heirarchy, -1);
    }

    public HeirarchyObject getNextHeirarchy(HeirarchyObject heirarchy) {
        return neighbour(heirarchy, 1);
    }

    // The nearest page with content in the given direction of the reading order.
    private HeirarchyObject neighbour(HeirarchyObject heirarchy, int step) {
        if (heirarchy == null) {
            return null;
        }
        ArrayList<Node> nodes = walk();
        // An unknown start id gives null rather than the first or last page.
        int i = indexOf(nodes, heirarchy.pageId);
        if (i < 0) {
            return null;
        }
        // Chapter nodes and pages without content are stepped over. E.g. with the order C1, P1,
        // P2, C2, P3 and only P3 without content, next from P2 skips C2 and P3 and returns null,
        // while previous from C2 returns P2.
        for (i += step; i >= 0 && i < nodes.size(); i += step) {
            PageContent page = nodes.get(i).page;
            if (page != null && page.isContentAvailable()) {
                return nodes.get(i).toHeirarchy();
            }
        }
        return null;
    }

    // The guideline category holding the guideline with this id (ignoring case).
    public GuidelineContent findGuideline(String guidelineId) {
        if (guidelineId != null && GuidelineCategory != null) {
            for (GuidelineContent category : GuidelineCategory) {
                if (category.Guidelines != null) {
                    for (ContentItem guideline : category.Guidelines) {
                        // Categories with null Guidelines are skipped; the first category holding
                        // the id is returned even if a later one holds it too.
                        if (guidelineId.equalsIgnoreCase(guideline.Id)) {
                            return category;
                        }
                    }
                }
            }
        }
        return null;
    }
}
