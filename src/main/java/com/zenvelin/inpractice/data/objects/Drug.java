/*
 * Only the disease and food interaction lists are turned into HTML here, and both go through the
 * shared toHtmlList, so they render the same way.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A drug monograph: its HTML sections, interactions, patient education items and images.
 */
public class Drug extends ContentItem {
    public Drugsections Drugsections;
    public ArrayList<DrugInteraction> DrugInteraction;
    public ArrayList<DrugInteraction> DiseaseInteractions;
    public ArrayList<DrugInteraction> FoodInteractions;
    public ArrayList<ContentItem> DrugPatientEducations;
    public ArrayList<ImageItem> Images;

    /**
     * Holds each monograph section as its own string; nothing in this class reads them.
     */
    public static class Drugsections implements Serializable {
        public String BrandNames;
        public String Classifications;
        public String Dosage;
        public String Formulations;
        public String Indications;
        public String Pharmacology;
        public String PregLacConsiderations;
        public String References;
        public String SideEffects;
        public String Warnings;
    }

    public String generateDiseaseInteractionHTML() {
        return toHtmlList(DiseaseInteractions);
    }

    public String generateFoodInteractionHTML() {
        return toHtmlList(FoodInteractions);
    }

    // One list item per entry: bold title, the risk in brackets when set, then the description.
    private static String toHtmlList(ArrayList<DrugInteraction> interactions) {
        // Null and empty lists both give an empty string rather than an empty ul element, so no
        // bare list markup is produced.
        if (interactions == null || interactions.isEmpty()) {
            return "";
        }
        // E.g. one entry with Title A, Risk major and Description avoid gives <ul><li><b>A</b>
        // (major): avoid</li></ul>; with Risk empty the bracket part is dropped.
        StringBuilder html = new StringBuilder("<ul>");
        for (DrugInteraction interaction : interactions) {
            html.append("<li><b>").append(interaction.Title).append("</b>");
            // Empty and null Risk are treated alike, so neither leaves an empty pair of brackets.
            if (interaction.Risk != null && interaction.Risk.length() > 0) {
                html.append(" (").append(interaction.Risk).append(")");
            }
            if (interaction.Description != null && interaction.Description.length() > 0) {
                html.append(": ").append(interaction.Description);
            }
            html.append("</li>");
        }
        return html.append("</ul>").toString();
    }
}
