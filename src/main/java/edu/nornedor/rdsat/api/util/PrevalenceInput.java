/*
 * Describes one prevalence ratio as index arrays into a list of groups, with group names resolved
 * once at construction for display.
 */
package edu.nornedor.rdsat.api.util;

import java.util.ArrayList;
import java.util.List;

public class PrevalenceInput {
	final String description;
	final int[] numerators;
	final int[] denominators;
	final List<String> numeratorGroups = new ArrayList<String>();
	final List<String> denominatorGroups = new ArrayList<String>();

	public PrevalenceInput(List<String> groups, int[] numerators, int[] denominators) {
		this(groups, numerators, denominators, null);
	}
	
	/**
	 * Each index is looked up in groups here, so an out-of-range index fails at construction;
	 * names keep index order, and duplicates are kept.
	 */
	public PrevalenceInput(List<String> groups, int[] numerators, int[] denominators, String description) {
		this.description = description;
		this.numerators = numerators;
		this.denominators = denominators;
		for (int idxNumerator : numerators) {
			numeratorGroups.add(groups.get(idxNumerator));
		}
		for (int idxDenominator : denominators) {
			denominatorGroups.add(groups.get(idxDenominator));
		}
	}

	public String getDescription() {
		return description;
	}

	public int[] getNumerators() {
		return numerators;
	}

	public int[] getDenominators() {
		return denominators;
	}

	public List<String> getNumeratorGroups() {
		return numeratorGroups;
	}

	public List<String> getDenominatorGroups() {
		return denominatorGroups;
	}

	@Override
	public String toString() {
		// Renders as, for example, "desc: [a] / [a, b]", or without the prefix when there is no
		// description.
		return (description != null ? description + ": " : "") + numeratorGroups + " / " + denominatorGroups;
	}
}
