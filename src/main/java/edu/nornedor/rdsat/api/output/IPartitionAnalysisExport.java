package edu.nornedor.rdsat.api.output;

import edu.nornedor.rdsat.api.FileExportErrorException;

/**
 * Writes the estimates and weights of a partition analysis to files.
 */
public interface IPartitionAnalysisExport extends IExport {

	void exportEstimationTable(String toFile) throws FileExportErrorException;

	void exportIndividualizedWeights(String toFile) throws FileExportErrorException;

	void exportPopulationWeights(String toFile) throws FileExportErrorException;
}
