/*
 * Datasets come from importRDSDataFile or are built from columns by newRDSDataFile. A dataset is
 * then passed, with a PartitionAnalysisOptions, to partitionAnalysis or breakpointAnalysis, whose
 * returned objects run the analysis itself.
 */
package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;

import java.util.Map;

/**
 * Loads or builds RDS datasets and starts analyses of them.
 */
public interface IRDSLib {

	IRDSDataset importRDSDataFile(String path) throws FileImportErrorException, DataImportErrorException;

	IBreakpointAnalysis breakpointAnalysis(IRDSDataset dataset, PartitionAnalysisOptions opts);

	IPartitionAnalysis partitionAnalysis(IRDSDataset dataset, PartitionAnalysisOptions opts);

	IRDSDataset newRDSDataFile(String[] id, String[] rid, String[] degree, Map<String, String[]> variables)
			throws FileExportErrorException, DataImportErrorException, FileImportErrorException;
}
