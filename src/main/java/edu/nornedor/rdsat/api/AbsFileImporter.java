/*
 * Reads a tabular input file as lists of strings and picks a SAS reader or a delimited-text reader
 * from the conversion settings. Callers take the header first, then data rows one at a time, and
 * close the importer when done.
 */
package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.beans.FileConversion;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public abstract class AbsFileImporter {
	
	public abstract List<String> readHeader() throws IOException;
	
	public abstract List<String> readNext() throws IOException;
	
	public abstract void close() throws IOException;
	
	public static AbsFileImporter newImporter(String inputFile, FileConversion fconv) throws IOException {
		if (fconv.isSasImport()) {
			return new SASFileImporter(new FileInputStream(inputFile));
		}
		else {
			String delim = fconv.getDelimiter();
			if (delim == null || "".equals(delim)) delim = ","; //default to CSV if no other valid delimiter is provided
			// Typed escape text in the settings becomes a real tab or space, and then only the
			// first character is used. For example, "\\t;" becomes a tab followed by ";", which
			// gives a tab delimiter.
			delim = delim.replace("\\t", "\t");
			delim = delim.replace("\\s", " ");
			
			
			return new CSVFileImporter(new FileReader(inputFile), delim.substring(0, 1).charAt(0));
		}
	}
}
