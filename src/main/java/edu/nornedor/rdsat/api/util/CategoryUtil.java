/*
 * Helpers that build category labels for subgroup variables and read a population size from a
 * dataset. calculateCategories crosses the levels that calculateLevels gives for each subgroup,
 * joining them with a delimiter. The calculateExcludedLevels overloads subtract the chosen levels
 * from that full list. The TableBuilderOptions overload builds two parallel label lists that
 * differ only in how compound levels are written.
 */
package edu.nornedor.rdsat.api.util;

import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatRuntimeException;
import edu.nornedor.rdsat.api.beans.Analysis;
import edu.nornedor.rdsat.api.beans.CustomComponent;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.beans.SubgroupSet;
import edu.nornedor.rdsat.api.beans.TableBuilderOptions;
import edu.nornedor.rdsat.api.beans.Variable;
import edu.nornedor.rdsat.api.beans.VariableComponents;
import edu.nornedor.rdsat.api.beans.VariableLevels;
import edu.nornedor.rdsat.api.impl.RDSDataFileDataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rds.RDSGroupComparator;

public class CategoryUtil {
	public static List<String> calculateCategories(Analysis analysis, List<Subgroup> subgroups) {
		return calculateCategories(analysis, subgroups, ".");
	}

	/**
	 * An empty subgroup list yields an empty list rather than reaching the recursion, which reads
	 * index 0.
	 */
	public static List<String> calculateCategories(Analysis analysis, List<Subgroup> subgroups, String delimiter) {
		if (subgroups.isEmpty()) {
			return new ArrayList<String>();
		}
		return calculateCategoriesImpl(analysis, subgroups, 0, delimiter);
	}

	/**
	 * Returns true as soon as any subgroup in the set is of type CONTINUOUS.
	 */
	public static boolean hasUnpartitionedContinuousVars(Analysis analysis, SubgroupSet set) {
		for (Subgroup group : set.getSubgroups()) {
			if (Subgroup.Type.CONTINUOUS == group.getType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the size only when the first attribute is named "popsize". It returns null when there
	 * are no attribute rows or the first value is null or the missing-data marker, and
	 * Double.parseDouble can throw NumberFormatException.
	 */
	public static Double extractPopulationSize(RDSDataFileDataset dataset) throws NumberFormatException, IllegalArgumentException {
		String popSize = null;
		String[] attribs = dataset.getAttributeNames();
		if (attribs.length >= 1 && "popsize".equals(attribs[0])) {
			String[][] data = dataset.getRdsFile().getAttributeData();
			if (data.length < 1) {
				return null;
			}
			popSize = data[0][0];
			if (popSize == null || popSize.equals(dataset.getMissingDataString())) {
				return null;
			}

			// Every attribute row must carry the same first value; any difference raises
			// POPSIZE_INCONSISTENT.
			for (String[] row : data) {
				if (! popSize.equals(row[0])) {
					throw new RdsatRuntimeException(Messages.POPSIZE_INCONSISTENT, null);
				}
			}

			return Double.parseDouble(popSize);
		}



		return null;
	}

	/**
	 * Produces the cross product of subgroup levels from startIndex on, in order. Levels [a,b] and
	 * [x,y,z] with "." give a.x, a.y, a.z, b.x, b.y, b.z. The tail is recomputed for each prefix.
	 */
	private static List<String> calculateCategoriesImpl(Analysis analysis,
			List<Subgroup> subgroups, int startIndex, String delimiter) {
		Subgroup subgroup = subgroups.get(startIndex);
		List<String> prefix = calculateLevels(
				analysis.findVariableByName(subgroup.getVariable()), subgroup);
		if (startIndex + 1 < subgroups.size()) {
			List<String> permutations = new ArrayList<String>();
			for (String pfx : prefix) {
				for (String perm : calculateCategoriesImpl(analysis, subgroups,
						startIndex + 1, delimiter)) {
					permutations.add(pfx + delimiter + perm);
				}
			}
			return permutations;
		} else {
			return prefix;
		}
	}

	/**
	 * BREAKPOINT gives two ranges, so breakpoint 5 yields "-inf-5" and "5-inf". CUSTOM splits on
	 * "/", COMPLETE takes the variable's valid values, and CONTINUOUS gives one name/meanCellSize
	 * label.
	 */
	public static List<String> calculateLevels(Variable var,
			Subgroup subgroup) {
		Subgroup.Type type = subgroup.getType();
		List<String> levels = new ArrayList<String>();
		switch (type) {
		case BREAKPOINT:
			levels.add("-inf-" + subgroup.getBreakpoint());
			levels.add(subgroup.getBreakpoint() + "-inf");
			break;
		case CUSTOM:
			for (String part : subgroup.getCustomCategory().split("/")) {
				levels.add(part);
			}
			break;
		case COMPLETE:
			levels.addAll(var.getValidValues());
			break;
		case CONTINUOUS:
			levels.add(var.getName() + "/" + subgroup.getMeanCellSize());
		}
		// Levels are sorted with RDSGroupComparator, except that a COMPLETE subgroup on a
		// fixed-set variable keeps the variable's own order.
		if (Subgroup.Type.COMPLETE != type || !var.isFixedSet()) {
			Collections.sort(levels, new RDSGroupComparator());
		}
		return levels;
	}

	/**
	 * Joins the subgroup variable names with "_x_"; for example, age and sex give "age_x_sex".
	 */
	public static String generateStringFromVars(SubgroupSet set) {
                StringBuilder varsText = new StringBuilder();
                for (Subgroup sg : set.getSubgroups()) {
                	if (varsText.length() > 0) {
                		varsText.append("_x_");
                	}
                	varsText.append(sg.getVariable());
                }
                return varsText.toString();
	}

	/**
	 * An included level may group several values, such as "a, b". Each part is split on commas
	 * with their surrounding spaces and removed from a freshly built full list, leaving the levels
	 * not chosen.
	 */
	public static List<String> calculateExcludedLevels(Variable variable, SubgroupSet set, VariableLevels includedLevels) {
		List<String> excluded = CategoryUtil.calculateLevels(variable, set.findSubgroupByName(includedLevels.getVariable()));
		for (String groupedLevel : includedLevels.getLevels()) {
			excluded.removeAll(Arrays.asList(groupedLevel.split("\\s*,\\s*")));
		}
		return excluded;
	}

	/**
	 * Removes both numerator and denominator levels and returns a copy of what is left.
	 */
	public static List<String> calculateExcludedLevels(Variable var, SubgroupSet set, VariableComponents components) {
		List<String> excluded = CategoryUtil.calculateLevels(var, set.findSubgroupByName(components.getVariable()));
		excluded.removeAll(components.getNumeratorLevels());
		excluded.removeAll(components.getDenominatorLevels());
		return new ArrayList<String>(excluded);
	}

	/**
	 * Two parallel label lists built in the same subgroup and level order.
	 */
	public static class Categories {
		public List<String> pseudoCategories;
		public List<String> actualCategories;
	}

	public static Categories calculateCategories(TableBuilderOptions options,
			SubgroupSet set, String delimiter) {
		CustomComponent ccUtilPseudo = new CustomComponent();
		CustomComponent ccUtilActual = new CustomComponent();
		for (Subgroup catSubgroup : set.getSubgroups()) {
			String catVar = catSubgroup.getVariable();
			VariableComponents varCompActual = new VariableComponents();
			varCompActual.setVariable(catVar);
			VariableComponents varCompPseudo = new VariableComponents();
			varCompPseudo.setVariable(catVar);
			for (String level : options.findVariableLevels(catVar).getLevels()) {
				// Split compound levels into parts
				int commaPos = level.indexOf(",");
				// A compound level keeps only its first part in the actual labels but appears as
				// "(a+b)" in the pseudo labels. A comma at position 0 is treated as a simple
				// level.
				if (commaPos > 0) {
					varCompActual.addNumeratorLevel(level.substring(0, commaPos).trim());
					varCompPseudo.addNumeratorLevel("("
							// Denoted as "a+b+c" in pseudo text
							+ level.replaceAll("\\s*,\\s*", "+")
							+ ")");
				} else {
					varCompActual.addNumeratorLevel(level);
					varCompPseudo.addNumeratorLevel(level);
				}
			}
			ccUtilPseudo.addVariableComponent(varCompPseudo);
			ccUtilActual.addVariableComponent(varCompActual);
		}
		Categories categories = new Categories();
		categories.pseudoCategories = ccUtilPseudo.numerators(delimiter);
		categories.actualCategories = ccUtilActual.numerators(delimiter);
		return categories;
	}

}
