package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;

import java.util.List;
import java.util.Set;

/**
 * A partition analysis of a dataset over a list of subgroups.
 */
public interface IPartitionAnalysis {

	IPartitionAnalysisResultset performAnalysis(List<Subgroup> subgroups) throws AnalysisErrorException;

	IRDSDataset getRDSDataset();

	void setAttributeLevels(String attribute, Set<String> levels);

	Set<String> getAttributeLevels(String attribute);
}
