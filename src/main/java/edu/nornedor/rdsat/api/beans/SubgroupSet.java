package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The subgroups of an analysis with their prevalence and table options.
 */
public class SubgroupSet implements Serializable {
	private List<Subgroup> subgroups = new ArrayList<>();
	private PrevalenceOptions prevalenceOptions = new PrevalenceOptions();
	/**
	 * May be null: then no readable category names are made.
	 */
	private TableBuilderOptions tableBuilderOptions;

	public List<Subgroup> getSubgroups() {
		return subgroups;
	}

	public void setSubgroups(List<Subgroup> subgroups) {
		this.subgroups = subgroups;
	}

	/**
	 * Returns the subgroup of this variable, or null.
	 */
	public Subgroup findSubgroupByName(String variable) {
		for (Subgroup subgroup : subgroups) {
			if (subgroup.getVariable() != null && subgroup.getVariable().equals(variable)) {
				return subgroup;
			}
		}
		return null;
	}

	public PrevalenceOptions getPrevalenceOptions() {
		return prevalenceOptions;
	}

	public void setPrevalenceOptions(PrevalenceOptions prevalenceOptions) {
		this.prevalenceOptions = prevalenceOptions;
	}

	public TableBuilderOptions getTableBuilderOptions() {
		return tableBuilderOptions;
	}

	public void setTableBuilderOptions(TableBuilderOptions tableBuilderOptions) {
		this.tableBuilderOptions = tableBuilderOptions;
	}
}
