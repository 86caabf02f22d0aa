/*
 * Bean for one variable's share of a custom prevalence ratio. CustomComponent.combine reads the
 * numerator or denominator list and crosses it with the other variables' levels. An empty list
 * here therefore leaves that side with no combinations at all.
 */
package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The levels of one variable that make up a numerator and a denominator.
 */
public class VariableComponents implements Serializable {
	private String variable;
	private List<String> numeratorLevels = new ArrayList<>();
	private List<String> denominatorLevels = new ArrayList<>();

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public List<String> getNumeratorLevels() {
		return numeratorLevels;
	}

	public void setNumeratorLevels(List<String> numeratorLevels) {
		this.numeratorLevels = numeratorLevels;
	}

	/**
	 * Appends to the current list, so after setNumeratorLevels it writes into the caller's list.
	 */
	public void addNumeratorLevel(String level) {
		numeratorLevels.add(level);
	}

	public List<String> getDenominatorLevels() {
		return denominatorLevels;
	}

	public void setDenominatorLevels(List<String> denominatorLevels) {
		this.denominatorLevels = denominatorLevels;
	}
}
