package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A variable of the data and its valid values. A fixed set keeps its values in the given order.
 */
public class Variable implements Serializable {
	private String name;
	private List<String> validValues = new ArrayList<>();
	private boolean fixedSet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getValidValues() {
		return validValues;
	}

	public void setValidValues(List<String> validValues) {
		this.validValues = validValues;
	}

	public boolean isFixedSet() {
		return fixedSet;
	}

	public void setFixedSet(boolean fixedSet) {
		this.fixedSet = fixedSet;
	}
}
