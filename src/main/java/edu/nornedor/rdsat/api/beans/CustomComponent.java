package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom prevalence ratio, given as numerator and denominator levels per variable.
 */
public class CustomComponent implements Serializable {
	private List<VariableComponents> variableComponents = new ArrayList<>();

	public List<VariableComponents> getVariableComponents() {
		return variableComponents;
	}

	public void setVariableComponents(List<VariableComponents> variableComponents) {
		this.variableComponents = variableComponents;
	}

	public void addVariableComponent(VariableComponents components) {
		variableComponents.add(components);
	}

	/**
	 * Returns the components of this variable, or null.
	 */
	public VariableComponents findVariableComponents(String variable) {
		for (VariableComponents components : variableComponents) {
			if (components.getVariable() != null && components.getVariable().equals(variable)) {
				return components;
			}
		}
		return null;
	}

	/**
	 * Every combination of the numerator levels, first component outermost, joined by delim:
	 * [A,B] and [X,Y] give A.X, A.Y, B.X, B.Y. Without components this gives one empty
	 * combination.
	 */
	public List<String> numerators(String delim) {
		return combine(true, delim);
	}

	/**
	 * Every combination of the denominator levels, as {@link #numerators(String)}.
	 */
	public List<String> denominators(String delim) {
		return combine(false, delim);
	}

	private List<String> combine(boolean numerator, String delim) {
		List<String> combinations = new ArrayList<>();
		combinations.add("");
		for (int i = 0; i < variableComponents.size(); i++) {
			VariableComponents components = variableComponents.get(i);
			List<String> levels = numerator ? components.getNumeratorLevels() : components.getDenominatorLevels();
			List<String> next = new ArrayList<>();
			for (String prefix : combinations) {
				for (String level : levels) {
					next.add(i == 0 ? level : prefix + delim + level);
				}
			}
			combinations = next;
		}
		return combinations;
	}
}
