/*
 * Writes partition-analysis results to files: the full estimation table, a population weight
 * vector, or individualized weights. Each public method turns its path into a File and passes it
 * to one private helper, whose two flags choose the export. The helper builds an
 * RDSEstimationExport from the inherited data file, the analysis and the options.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.FileExportErrorException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisExport;

import java.io.File;

import rds.RDSEstimationExport;
import rds.RdsError;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;

public class PartitionAnalysisExportImpl extends ExportImpl
		implements
			IPartitionAnalysisExport {

	private final RdsPartitionAnalysis rdsPA;

	private final RdsError rdsE;

	private final RdsOptions options;

	public PartitionAnalysisExportImpl(RdsPartitionAnalysis rdsPA, RdsError rdsE,
			RdsOptions options) {
		// Takes the data file from the analysis, so the inherited rdsDF is the same file the
		// analysis was run on.
		super(rdsPA.getRdsDataFile());
		this.rdsPA = rdsPA;
		this.rdsE = rdsE;
		this.options = options;
	}

	@Override
	public void exportEstimationTable(String toFile)
			throws FileExportErrorException {
		exportRDSEstimationData(new File(toFile), false, false);
	}

	@Override
	public void exportIndividualizedWeights(String toFile)
			throws FileExportErrorException {
		exportRDSEstimationData(new File(toFile), true, true);
	}

	@Override
	public void exportPopulationWeights(String toFile)
			throws FileExportErrorException {
		exportRDSEstimationData(new File(toFile), true, false);
	}

	/**
	 * With weightsOnly false, the full table is written and individualized is ignored.
	 */
	private final void exportRDSEstimationData(File file, boolean weightsOnly,
			boolean individualized) throws FileExportErrorException {
		RDSEstimationExport rdsEE = new RDSEstimationExport(rdsDF, rdsPA, options,
				file);
		try {
			if (weightsOnly) {
				if (individualized) {
					rdsEE.exportIndividualizedWeightVector();
				}
				else {
					rdsEE.exportWeightVector();
				}
			}
			else {
				rdsEE.export(rdsE);
			}
		}
		catch (Exception ex) {
			throw new FileExportErrorException(Messages.ERROR_WRITING_FILE, ex);
		}
	}
}
