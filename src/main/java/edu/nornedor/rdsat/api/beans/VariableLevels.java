package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Levels of one variable. A level "a, b" stands for the levels a and b together.
 */
public class VariableLevels implements Serializable {
	private String variable;
	private List<String> levels = new ArrayList<>();

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public List<String> getLevels() {
		return levels;
	}

	public void setLevels(List<String> levels) {
		this.levels = levels;
	}
}
