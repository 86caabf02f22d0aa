/*
 * Bean with two lists of category names, one for a ratio's numerator and one for its denominator.
 * Both lists start empty, and each setter keeps the caller's list rather than a copy.
 */
package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The category names of a prevalence ratio.
 */
public class PrevalenceOptions implements Serializable {
	private List<String> numerators = new ArrayList<>();
	private List<String> denominators = new ArrayList<>();

	public List<String> getNumerators() {
		return numerators;
	}

	public void setNumerators(List<String> numerators) {
		this.numerators = numerators;
	}

	public List<String> getDenominators() {
		return denominators;
	}

	public void setDenominators(List<String> denominators) {
		this.denominators = denominators;
	}
}
