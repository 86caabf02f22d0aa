package edu.nornedor.rdsat.api.output;

import edu.nornedor.rdsat.api.FileExportErrorException;
import edu.nornedor.rdsat.api.InvalidArgumentsException;

/**
 * Writes the recruitment data of a dataset to files.
 */
public interface IExport {

	void exportDLNetworkFile(String filename) throws FileExportErrorException;

	void exportTableOfRecruitments(String[] attributes, String toFile)
			throws InvalidArgumentsException, FileExportErrorException;
}
