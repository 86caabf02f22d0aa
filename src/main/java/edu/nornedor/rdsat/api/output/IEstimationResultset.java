package edu.nornedor.rdsat.api.output;

import edu.nornedor.rdsat.api.FileExportErrorException;

/**
 * Population estimates with their bootstrap confidence intervals.
 */
public interface IEstimationResultset {

	ResultsTable getConfidenceInterval();

	ResultsTable getPopulationEstimates();

	void exportBootstrapData(String toFile) throws FileExportErrorException;
}
