package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.AnalysisErrorException;
import edu.nornedor.rdsat.api.IPartitionAnalysis;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.LegacyUtil;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import rds.OutputFormatter;
import rds.RdsDataFile;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;

/**
 * Runs a partition analysis over a dataset. The attribute levels set here are handed to the
 * options of each run.
 */
public class PartitionAnalysisImpl implements IPartitionAnalysis {

	final RDSDataFileDataset dataset;

	final PartitionAnalysisOptions opts;

	final RdsDataFile rdsDF;

	final Map<String, Set<String>> validAttributeLevels = new HashMap<String, Set<String>>();

	public PartitionAnalysisImpl(RDSDataFileDataset dataset,
			PartitionAnalysisOptions opts) {
		this.dataset = dataset;
		this.opts = opts;
		this.rdsDF = dataset.rdsFile;
	}

	@Override
	public IPartitionAnalysisResultset performAnalysis(List<Subgroup> subgroups)
			throws AnalysisErrorException {
		RdsOptions rdsOpts = new RdsOptions();

		rdsOpts.setValidAttributeLevels(validAttributeLevels);

		// Copy over the common properties.
		LegacyUtil.store(opts, rdsOpts);

		// special debugging mode
		if (rdsOpts.debugMode) {
			Logger log = Logger.getLogger("UserConsole");
			log.warning("Running analysis in DEBUGGING mode.");
		}

		// Create all of the options from the subgroups.
		makeOptions(subgroups, rdsOpts);

		// Cut the list at the first null or empty entry
		rdsOpts.dataToInclude = cleanStrings(rdsOpts.dataToInclude);

		// Execute the real calculations
		RdsPartitionAnalysis rdsPA = new RdsPartitionAnalysis(rdsOpts);

		// Fill out the results of an analysis
		return doAnalysis(rdsPA, rdsOpts);
	}

	@Override
	public IRDSDataset getRDSDataset() {
		return dataset;
	}

	/**
	 * Fills parallel arrays so that index i in each one describes subgroup i.
	 */
	private void makeOptions(List<Subgroup> vars, RdsOptions rdsOpts) {
		int np = vars.size();

		rdsOpts.rdsDataFile = dataset.getRdsFile();
		// Each run either drops early waves or restores the original values, so an earlier run's
		// wave exclusion does not carry over. This reads excludeWaves, so the common options must
		// be stored first.
		if (rdsOpts.excludeWaves) {
			rdsOpts.rdsDataFile.removeWavesLessThan(rdsOpts.excludeWavesLessThan);
		}
		else {
			// Use all waves
			rdsOpts.rdsDataFile.restoreOriginalValues();
		}

		rdsOpts.dataToInclude = new String[np];
		rdsOpts.breakPoint = new double[np];
		rdsOpts.analysisType = new String[np];
		rdsOpts.isBreakpoint = false;
		rdsOpts.userDefinedPartition = new String[np];
		rdsOpts.continuous = new String[np];

		for (int i = 0; i < vars.size(); i++) {
			Subgroup var = vars.get(i);
			rdsOpts.dataToInclude[i] = var.getVariable();
			// There is no default branch, so an unlisted type leaves analysisType[i] null.
			switch (var.getType()) {
				case COMPLETE :
					rdsOpts.analysisType[i] = "complete";
					break;
				case BREAKPOINT :
					rdsOpts.analysisType[i] = "breakpoint";
					break;
				case CONTINUOUS :
					rdsOpts.analysisType[i] = "continous";
					break;
				case CUSTOM :
					rdsOpts.analysisType[i] = "custom";
					break;
			}

			rdsOpts.breakPoint[i] = var.getBreakpoint();
			rdsOpts.userDefinedPartition[i] = var.getCustomCategory();
			// The mean cell size is passed as a string in the continuous slot.
			rdsOpts.continuous[i] = Double.toString(var.getMeanCellSize());
		}
	}

	/**
	 * Returns the entries before the first null or empty string. {"a", "b", "", "c"} gives {"a",
	 * "b"}, and an empty input gives an empty array.
	 */
	private String[] cleanStrings(String[] strings) {
		int length = 0;
		int index = 0;
		for (index = 0; index < strings.length; index++) {
			length = index + 1;
			if ("".equals(strings[index]) || strings[index] == null) {
				length = index;
				break;
			}
		}
		String[] dump = new String[length];
		for (index = 0; index < length; index++) {
			dump[index] = strings[index];
		}

		return dump;
	}

	private PartitionAnalysisResultsetImpl doAnalysis(RdsPartitionAnalysis rdsPA,
			RdsOptions rdsOpts) throws AnalysisErrorException {
		if (rdsPA.getAdjustedDegreeMeanCellSize() != null) {
			// The dual component is updated only when the analysis produced an adjusted value.
			opts.getDualComponent().setValue(rdsPA.getAdjustedDegreeMeanCellSize());
		}

		// check if there are any groups that only recruited their own group
		// note that if the analysis continues (this condition is false), then
		// rdsPA.aGroupExclusivelyRecruitsOwn is FALSE
		if (rdsPA.aGroupExclusivelyRecruitsOwn) {
			// Build list of variables for informative error message
			StringBuilder include = new StringBuilder();
			for (String element : rdsOpts.dataToInclude) {
				include.append(".");
				include.append(element);
			}
			// Removes the leading "."; {"age", "sex"} becomes "age.sex".
			if (include.length() >= 1) {
				include.delete(0, 1);
			}
			// build rdsPA.groupsExclusivelyRecruitOwn list for error
			// message
			String[] labels = OutputFormatter.makeLabels(rdsPA);
			StringBuilder groups = new StringBuilder();
			for (Iterator<Integer> it = rdsPA.groupsExclusivelyRecruitOwn
					.iterator(); it.hasNext();) {
				int grpNo = it.next();
				groups.append(", ");
				// Group numbers outside the label range are shown as "-1".
				if (grpNo >= 0 && grpNo < labels.length) {
					groups.append(labels[grpNo]);
				}
				else {
					groups.append("-1");
				}
			}
			// Removes the leading ", " added before the first group.
			if (groups.length() >= 2) {
				groups.delete(0, 2);
			}
			throw new AnalysisErrorException(
					Messages.GRP_RECRUITED_EXCLUSIVELY,
					null,
					include,
					groups);
		}

		// if proportion matrix is OK, then a valid analysis was
		// made
		else if (rdsPA.getValidRecMat()) {
			// Reached only when no group recruits only its own members and the recruitment matrix
			// is valid.
			return new PartitionAnalysisResultsetImpl(opts, rdsPA, rdsOpts);
		}
		else { // if there's something wrong with the recruitment
				// matrix, then it's probably because there is no data for
				// some partition
			throw new AnalysisErrorException(Messages.GRP_PARTITION_EMPTY, null);
		}
	}

	/**
	 * Null levels remove the attribute's entry instead of storing null.
	 */
	@Override
	public void setAttributeLevels(String attribute, Set<String> levels) {
		if (levels != null) {
			validAttributeLevels.put(attribute, levels);
		}
		else {
			validAttributeLevels.remove(attribute);
		}
	}

	/**
	 * Returns null when no levels have been set for the attribute.
	 */
	@Override
	public Set<String> getAttributeLevels(String attribute) {
		return validAttributeLevels.get(attribute);
	}
}
