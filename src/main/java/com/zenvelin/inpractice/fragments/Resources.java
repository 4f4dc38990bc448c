/*
 * Kinds of resource a navigation list item may be; tapping one calls AppPrefs.openResource.
 */
package com.zenvelin.inpractice.fragments;

public enum Resources {
	Specialties,
	DecisionTools,
	DrugReference,
	Guidelines,
	PubMed,
	ClinicalTrials
}
