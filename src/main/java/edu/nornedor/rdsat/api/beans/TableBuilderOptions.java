package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The levels shown for each variable of a table.
 */
public class TableBuilderOptions implements Serializable {
	private List<VariableLevels> variableLevels = new ArrayList<>();

	public List<VariableLevels> getVariableLevels() {
		return variableLevels;
	}

	public void setVariableLevels(List<VariableLevels> variableLevels) {
		this.variableLevels = variableLevels;
	}

	/**
	 * Returns the levels of this variable, or null.
	 */
	public VariableLevels findVariableLevels(String variable) {
		for (VariableLevels levels : variableLevels) {
			if (levels.getVariable() != null && levels.getVariable().equals(variable)) {
				return levels;
			}
		}
		return null;
	}
}
