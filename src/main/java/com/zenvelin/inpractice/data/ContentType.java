/*
 * Declares the fixed set of content kinds as plain constants, with no fields or behaviour of their
 * own.
 */
package com.zenvelin.inpractice.data;

/**
 * The kinds of content item; a ContentItem's Type string names one of these.
 */
public enum ContentType {
    Page, Table, EvidenceRating, ExpertInsight, AlgorithmInsight, Graphic, Guideline, Drug, Calculator, Info
}
