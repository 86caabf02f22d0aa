package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.FileExportErrorException;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.output.IExport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rds.RdsDataFile;
import rds.RdsStringFormatter;

/**
 * Writes recruitment data from the wrapped data file to text files; every IOException is rethrown
 * as FileExportErrorException.
 */
public class ExportImpl implements IExport {

	protected final RdsDataFile rdsDF;

	public ExportImpl(RdsDataFile rdsDF) {
		this.rdsDF = rdsDF;
	}

	/**
	 * Writes a DL network file: a header with the sample size and one label per participant, then
	 * an n by n 0/1 matrix.
	 */
	@Override
	public void exportDLNetworkFile(String filename)
			throws FileExportErrorException {
		int ind = 0;
		int ind2 = 0;
		String[][] rdsData = rdsDF.getMainRdsDataStringForm();

		// start a string for the data file header
		String header = new String();

		// indicate the total sample size
		header = header + "DL n = " + Integer.toString(rdsDF.getSampleSize())
				+ "\n";

		// list sample identifications
		header = header + "labels:\n";
		for (ind = 0; ind < rdsDF.getSampleSize(); ind++) {
			header = header + rdsData[ind][0] + "\n";
		}

		// regular expression manipulation to insure data filename ends in .txt
		Pattern p = Pattern.compile("\\.txt$");
		Matcher m = p.matcher(filename);
		// The match is case-sensitive, so "net.TXT" becomes "net.TXT.txt".
		if (!m.find()) {
			filename = filename + ".txt";
		}

		// write data to file
		try {
			File file = new File(filename);
			// Any existing file is removed before writing; delete returning false for a missing
			// file is ignored.
			file.delete();
			file.createNewFile();
			FileWriter out = new FileWriter(file);

			out.write(header);
			out.write("data:\n");

			for (ind = 0; ind < rdsDF.getSampleSize(); ind++) {
				for (ind2 = 0; ind2 < rdsDF.getSampleSize(); ind2++) {
					// Row is the recruiter and column the recruit. For example, recruiter indexes
					// {-1, 0, 0} give row 0 as "0 1 1 ".
					if (rdsDF.getRecByRecArr()[ind2] == ind) {
						out.write("1 ");
					}
					else {
						out.write("0 ");
					}
				}
				// Matrix rows end in CRLF while header lines end in LF only.
				out.write("\r\n");
			}

			out.close();
		}
		catch (IOException ex) {
			throw new FileExportErrorException(Messages.ERROR_WRITING_FILE, ex);
		}
	}

	/**
	 * Writes one tab-separated line per recruited participant: recruiter id, recruit id, then
	 * recruiter and recruit values for each requested attribute.
	 */
	@Override
	public void exportTableOfRecruitments(String[] attributes, String toFile)
			throws InvalidArgumentsException, FileExportErrorException {
		int c = 0;
		int[] indsTBE = new int[1];
		if (attributes.length != 0) {
			indsTBE = new int[attributes.length];
			// Attribute columns follow the coupon columns and three leading columns. With 4
			// coupons and an attribute at name index 2, the data column is 9.
			int prefix = rdsDF.getNumberOfCoupons() + 3;
			for (int i = 0; i < attributes.length; i++) {
				String tbestring = attributes[i];
				for (int ii = 0; ii < rdsDF.getAttributeNames().length; ii++) {
					if (tbestring.compareToIgnoreCase(rdsDF.getAttributeNames()[ii]) == 0) {
						indsTBE[c] = ii + prefix;
						c++;
					}
				}
				// An attribute that the data file does not have is refused rather than exported
				// from column 0, the participant id.
				if (c == i) {
					throw new InvalidArgumentsException(Messages.INVALID_ATTR_SPECIFIED, null, tbestring);
				}
			}
		}
		if (rdsDF.getRecByRecArr() == null) {
		}

		String output = new String();
		c = 0;
		String[] rows = new String[rdsDF.getSampleSize()];
		// A recruiter index of -1 means no recruiter, so that participant gets no line.
		for (int i = 0; i < rdsDF.getSampleSize(); i++) { // over all
															// participants
			if (rdsDF.getRecByRecArr()[i] != -1) { // if the selected data is
													// for someone with a
													// recruiter
				rows[c] = new String();
				int r = rdsDF.getRecByRecArr()[i]; // index to the person who
													// recruited this
													// participant
				rows[c] = rows[c]
						+ rdsDF.getMainRdsDataStringForm()[r][0] + "\t"
						+ rdsDF.getMainRdsDataStringForm()[i][0] + "\t";
				for (int ii = 0; ii < attributes.length; ii++) {
					int itbe = indsTBE[ii]; // data to export index
					rows[c] = rows[c]
							+ rdsDF.getMainRdsDataStringForm()[r][itbe] + "\t"
							+ rdsDF.getMainRdsDataStringForm()[i][itbe] + "\t";
				}
				rows[c] = rows[c] + "\r\n";
				c++;
			}
		}
		// Only the first c entries were filled, so the array is trimmed before joining.
		String[] rows2 = new String[c];
		for (int i = 0; i < c; i++) {
			rows2[i] = rows[i];
		}
		output = RdsStringFormatter.fastStringCat(rows2);

		// write to file
		File f = new File(toFile);
		try (FileWriter fw = new FileWriter(f)) {
			// Unlike the DL export, no ".txt" suffix is added here.
			fw.write(output);
			fw.flush();
			fw.close();
		}
		catch (IOException ioe) {
			throw new FileExportErrorException(Messages.ERROR_WRITING_FILE, ioe);
		}
	}

}
