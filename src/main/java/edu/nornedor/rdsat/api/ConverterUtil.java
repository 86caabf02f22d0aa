/*
 * Writes imported rows to a tab-delimited RDS text file. The file has a marker line, a sizes line
 * that also names the optional popsize and extra variable columns, then one line per row. Each row
 * line holds the ID, network size, coupon received, each coupon given, the optional population
 * size and the chosen variables, in that order. The constructor collects the structural column
 * names into headerVars so that include-all mode leaves them out of the extra variables. The inner
 * RDSWriter resolves each column's position from the header once, then formats every row,
 * replacing unusable values with the missing code and counting them in replacedValues.
 */
package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.beans.FileConversion;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConverterUtil {
	Logger log = Logger.getLogger("UserConsole");
	FileConversion fconv;
	/**
	 * Names of the structural columns: ID, network size, coupon received, coupons given, and
	 * population size when set. These are never repeated as extra variables.
	 */
	List<String> headerVars = new ArrayList<>();
	/**
	 * Counts the cells replaced by the missing code. It is never reset, so it adds up across
	 * convert calls on the same instance.
	 */
	int replacedValues = 0;
	
	public ConverterUtil(FileConversion fconv) {
		this.fconv = fconv;
		headerVars.add(fconv.getRespondentId());
		headerVars.add(fconv.getNetworkSize());
		headerVars.add(fconv.getCouponReceived());
		headerVars.addAll(fconv.getCouponsGiven());
		String popSize = fconv.getPopulationSize();
		if (popSize != null && !"".equals(popSize.trim())) headerVars.add(popSize);
	}

	/**
	 * RDSWriter's constructor throws before anything is written if a configured column is missing.
	 * The finally still closes the writer, so the output file may be left empty.
	 */
	public void convert(List<String> header, List<List<String>> rows, String outputFile) throws IOException {
		Writer out = new BufferedWriter(new FileWriter(outputFile));
		try {
			RDSWriter writer = new RDSWriter(header, out);
			
			writer.writeHeader(header, rows.size());
			for (int i = 0; i < rows.size(); i++) {
				writer.writeData(header, rows.get(i), i + 1 + 1);
			}
		}
		finally {
			out.close();
		}
		
	}
	
	public int getReplacedValues() {
		return replacedValues;
	}
	
	class RDSWriter {
		final Writer out;
		final String DELIMITER = "\t";
		final String LINE_BREAK = "\r\n";

		/**
		 * These are column indexes into each data row. popSizePos is -1 when no population-size
		 * column is set or the header lacks it.
		 */
		final int idPos, netSizePos, couponRcvdPos, couponsPos[], varsPos[], popSizePos;
		
		RDSWriter(List<String> header, Writer out) throws IOException {

			this.out = out;
			
			idPos = header.indexOf(fconv.getRespondentId());
			if (idPos == -1) {
				throw new RdsatIOException(Messages.RESP_ID_NOT_FOUND, null, fconv.getRespondentId());
			}
			
			netSizePos = header.indexOf(fconv.getNetworkSize());
			if (netSizePos == -1) {
				throw new RdsatIOException(Messages.NET_SIZE_NOT_FOUND, null, fconv.getNetworkSize());
			}
			
			couponRcvdPos = header.indexOf(fconv.getCouponReceived());
			if (couponRcvdPos == -1) {
				throw new IOException(Messages.COUPON_RCVD_NOT_FOUND.getDetails(fconv.getCouponReceived()));
			}
			
			couponsPos = new int[fconv.getCouponsGiven().size()];
			for (int i = 0; i < fconv.getCouponsGiven().size(); i++) {
				String coupon = fconv.getCouponsGiven().get(i);
				couponsPos[i] = header.indexOf(coupon);
				
				if (couponsPos[i] == -1) {
					throw new RdsatIOException(Messages.COUPON_NOT_FOUND, null, coupon);
				}
			}
			
			if (fconv.getPopulationSize() != null && !"".equals(fconv.getPopulationSize())) {
				popSizePos = header.indexOf(fconv.getPopulationSize());
			}
			else popSizePos = -1;
			
			// This check runs even in include-all mode, so a listed variable that is not in the
			// header still stops the conversion.
			varsPos = new int[fconv.getIncludedVariables().size()];
			for (int i = 0; i < fconv.getIncludedVariables().size(); i++) {
				String variable = fconv.getIncludedVariables().get(i);
				varsPos[i] = header.indexOf(variable);
				
				if (varsPos[i] == -1) {
					throw new VariableNotFoundException(variable);
				}
			}
		}
		
		/**
		 * Each whitespace character becomes "_", so " net  size " becomes "net__size". A null or
		 * blank name becomes "_".
		 */
		String toValidVarName(String name) {
			if (name == null || "".equals(name.trim())) return "_";
			return name.trim().replaceAll("\\s", "\\_");
		}
		
		void writeHeader(List<String> header, int size) throws IOException {
			writeLine("RDS");
			// Writes the row count, the coupon count and the missing code, then one empty slot per
			// coupon, so the popsize and variable names that follow sit above their data columns.
			// With 100 rows, 3 coupons and missing code -1, the line starts "100\t3\t-1" followed
			// by three tabs.
			write(Integer.toString(size), DELIMITER, Integer.toString(fconv.getCouponsGiven().size()), DELIMITER, fconv.getMissingValueCode());
			for (int i = 0; i < fconv.getCouponsGiven().size(); i++) {
				out.write(DELIMITER);
			}
			
			if (popSizePos != -1) {
				out.write(DELIMITER);
				out.write("popsize");
			}

			if (fconv.isIncludeAllVariables()) {
				// Every header column not in headerVars is written in header order. writeData
				// walks the header the same way, so names and values stay aligned.
				for (String var: header) {
					if (!headerVars.contains(var)) {
						out.write(DELIMITER);
						out.write(toValidVarName(var));
					}
				}
			}
			else {
				for (String var: fconv.getIncludedVariables()) {
					out.write(DELIMITER);
					out.write(toValidVarName(var));
				}
			}
			
			out.write(LINE_BREAK);		
		}
		
		/**
		 * The field order must match writeHeader. Only network size and population size are
		 * checked as numbers.
		 */
		void writeData(List<String> header, List<String> row, int rowNum) throws IOException {
			writeVar(idPos, "Respondent ID", row, rowNum, false);
			write(DELIMITER);
			writeVar(netSizePos, "Network Size", row, rowNum, true);
			write(DELIMITER);
			writeVar(couponRcvdPos, "Coupon Received", row, rowNum, false);
			
			//coupons
			for (int i = 0; i < couponsPos.length; i++) {
				write(DELIMITER);
				writeVar(couponsPos[i], "Coupon #" + (i + 1), row, rowNum, false);
			}if (popSizePos != -1) {
				write(DELIMITER);
				writeVar(popSizePos, "Population Size (popsize)", row, rowNum, true);
			}
			
			//variables
			if (fconv.isIncludeAllVariables()) {
				for (int i = 0; i < header.size(); i++) {
					String var = header.get(i);
					if (!headerVars.contains(var)) {
						out.write(DELIMITER);
						// Uses the header index directly, so the value comes from the same
						// position as the column name in the header.
						writeVar(i, var, row, rowNum, false);
					}
				}
			}
			else {
				for (int i = 0; i < varsPos.length; i++) {
					out.write(DELIMITER);
					writeVar(varsPos[i], fconv.getIncludedVariables().get(i), row, rowNum, false);
				}
			}

			out.write(LINE_BREAK);		
		}
		
		/**
		 * A row too short to reach pos gets the missing code. A numeric field must parse as
		 * BigDecimal unless it already equals the missing code, so "12" and "1e3" are kept and
		 * "twelve" is replaced. The value is trimmed first, so only inner spaces or tabs trigger
		 * the non-numeric replacement.
		 */
		void writeVar(int pos, String description, List<String> row, int rowNum, boolean numeric) throws IOException {
			String value;
			if (pos >= row.size()) {
				log.log(Level.INFO, 
					"Data row #" +
					rowNum +
					" doesn't contain '" +
					description + 
					"'.  Replacing with missing code.");
				
				value = fconv.getMissingValueCode();
				replacedValues++;
			}
			else {
				value = row.get(pos).trim();
				if (numeric) {
					try {
						if (!fconv.getMissingValueCode().equals(value)) {
							new BigDecimal(value);
						}
					}
					catch (Exception ex) {
						log.log(Level.INFO, "Data value for '" + description + "' on row #" + rowNum + " contains invalid data; replacing it with the missing code.");
						value = fconv.getMissingValueCode();
						replacedValues++;
					}	
				}
				else {
					// An embedded tab or an empty value would shift the tab-delimited columns, so
					// empty values and values with a tab or space are replaced.
					if (value.isEmpty() || value.contains(" ") || value.contains("\t")) {
						log.log(Level.INFO, "Data value for '" + description + "' on row #" + rowNum + " contains spaces; replacing it with missing code.");
						value = fconv.getMissingValueCode();
						replacedValues++;
					}
				}
			}
			write(value);
		}
		
		/**
		 * Writes the values back to back with no separator, unlike writeLine, which puts DELIMITER
		 * between values and ends with LINE_BREAK.
		 */
		void write(String... values) throws IOException {
			for (int i = 0; i < values.length; i++) {
				out.write(values[i]);
			}
		}
		
		void writeLine(String... values) throws IOException {
			for (int i = 0; i < values.length; i++) {
				out.write(values[i]);
				if (i + 1 < values.length) {
					out.write(DELIMITER);
				}
			}
			out.write(LINE_BREAK);
		}
	}
}
