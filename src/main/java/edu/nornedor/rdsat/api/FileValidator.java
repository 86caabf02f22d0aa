/*
 * Reads a whole import through an AbsFileImporter, keeps its header and rows, and derives figures
 * about them. These are sample size, a population size shared by all rows, cell and missing-value
 * counts, short rows, and seed counts. validate resets every result first, so one instance can be
 * reused and the getters report the latest call. The file is marked invalid when the header has
 * fewer than four columns, configured columns are absent, a row is shorter than the header, or
 * reading or analysis throws. Seeds are rows whose received coupon is missing, plus received
 * coupons that match no coupon given out in the file.
 */
package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.beans.FileConversion;
import edu.nornedor.rdsat.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class FileValidator {
	private final Logger log = Logger.getLogger("UserConsole");
	private List<String> headers;
	private List<List<String>> rows;
	
	private String sampleSize = null;
	private String popSize = null;
	
	/**
	 * Stays true until a row is too short to hold the population size, the first value is null, or
	 * rows disagree.
	 */
	private boolean popSizeConsistent = true;
	
	private int columnCount = 0;
	private int totalCells = 0;
	private int totalCellsWithMissingValue = 0;	
	private int trueSeeds = 0;		
	private int totalSeeds = 0;	
	
	private List<Integer> linesWithEmptyCells = new ArrayList<>();
	/**
	 * Maps each respondent ID to its received coupon, in insertion order. After validate, only
	 * coupons matching no given-out coupon remain.
	 */
	private Map<String, String> technicalSeedCoupons = new LinkedHashMap<>();		
	
	private boolean fileValid;


	public void validate(AbsFileImporter importer, String filePath, FileConversion fconv, boolean controlFile) {
		String missingValueText = fconv.getMissingValueCode();
		
		// Clearing first means a failure part-way through never leaves values from an earlier
		// file.
		headers = null;
		rows = null;
			
		sampleSize = null;
		popSize = null;
		popSizeConsistent = true;
		totalSeeds = 0;		
		trueSeeds = 0;		
		totalCellsWithMissingValue = 0;	
		totalCells = 0;	
		columnCount = 0;
		
		linesWithEmptyCells.clear();
		technicalSeedCoupons.clear();
		
		
		fileValid = true;
		List<String> couponsGivenOut = new ArrayList<>();
		
		try {
			headers = importer.readHeader();
			columnCount = headers.size();
			// Fewer than four columns cannot hold ID, network size, coupon received and one coupon
			// given. Reading still goes on so the counts are filled in.
			if (columnCount < 4) {
				fileValid = false;
			}
			
			rows = new ArrayList<List<String>>();
			int lineNumber = 2; //one based line number, after the header line
			List<String> row = importer.readNext();
			while (row != null) {
				rows.add(row);
				
				// Adds the larger of header width and row width. With 5 headers, a 3-cell row adds
				// 5 and a 7-cell row adds 7.
				totalCells += Math.max(columnCount, row.size());
				
				for (String cell: row) {
					// Only cells that are null or exactly the missing code are counted, not the
					// absent trailing cells of a short row.
					if (cell == null || missingValueText.equals(cell)) {
						totalCellsWithMissingValue++;
					}
				}
				
				// The line number counts records returned by the importer, so any blank lines it
				// skipped are not counted. Any entry here invalidates the file at the end.
				if (row.size() < headers.size()) linesWithEmptyCells.add(lineNumber);
				
				row = importer.readNext();
				lineNumber++;
			}
			sampleSize = Integer.toString(rows.size());
			
			//import appears to have worked, now lets do some analysis... 
			
			//check that required columns are available
			if (!fconv.isIncludeAllVariables()) {
				if (!headers.containsAll(fconv.getIncludedVariables())) {
					fileValid = false;
				}
			}
			// Control files, and settings with no respondent ID, skip the required-column check.
			if (!controlFile && !StringUtils.isEmpty(fconv.getRespondentId())){
				if (!headers.contains(fconv.getRespondentId()) ||
					!headers.contains(fconv.getNetworkSize()) ||
					!headers.contains(fconv.getCouponReceived()) ||
					!headers.containsAll(fconv.getCouponsGiven())
				) {
					fileValid = false;
				}
				else {
					//optional columns:
					if (StringUtils.isNotEmpty(fconv.getPopulationSize()) && !headers.contains(fconv.getPopulationSize())) {
						fileValid = false;
					}
				}
			}
			
			//verify & extract required data from each row and check for seed coupons
			int[] couponsGivenOutIndices = new int[fconv.getCouponsGiven().size()];
			for (int i = 0; i < couponsGivenOutIndices.length; i++) {
				couponsGivenOutIndices[i] = headers.indexOf(fconv.getCouponsGiven().get(i));
			}
			int couponSubmittedIndex = headers.indexOf(fconv.getCouponReceived());
			int respondentIdIndex = headers.indexOf(fconv.getRespondentId());
			// A null or unmatched population-size name gives -1, which turns off the
			// population-size checks.
			int popSizeIndex = headers.indexOf(fconv.getPopulationSize());

			int rowNumber = 0;
			for (List<String> dataRow: rows) {
				rowNumber++;
				// Once the rows disagree, popSize stays null and later rows are not checked.
				// Values "5000", "5000", "6000" end with popSize null.
				if (popSizeIndex != -1 && popSizeConsistent) {
					if (popSizeIndex > dataRow.size() - 1) {
						//data doesn't contain popsize
						popSizeConsistent = false;
						popSize = null;
					}
					else if (popSize == null) {
						popSize = dataRow.get(popSizeIndex);
						
						if (popSize == null) {
							popSizeConsistent = false;
						}
					}
					else if (!popSize.equals(dataRow.get(popSizeIndex))) {
						popSize = null;
						popSizeConsistent = false;						
					}
				}
				
				for (int couponGivenOutIndex: couponsGivenOutIndices) {
					if (couponGivenOutIndex != -1 && couponGivenOutIndex < dataRow.size()) {
						couponsGivenOut.add(dataRow.get(couponGivenOutIndex));
					}
				}
				
				// A null or missing-code coupon received makes a true seed. Otherwise the coupon
				// is keyed by respondent ID, and a repeated ID overwrites the earlier entry; a row
				// without a respondent ID column or cell is keyed by its row number instead.
				if (couponSubmittedIndex != -1 && couponSubmittedIndex < dataRow.size()) {
					String couponSubmitted = dataRow.get(couponSubmittedIndex);
					if (couponSubmitted == null || couponSubmitted.equals(missingValueText)) {
						trueSeeds++;
					}
					else {
						String respondentId = (respondentIdIndex != -1 && respondentIdIndex < dataRow.size())
								? dataRow.get(respondentIdIndex) : "row " + rowNumber;
						technicalSeedCoupons.put(respondentId, couponSubmitted);
					}
				}
			}

			// Drops each received coupon that also appears among the given-out coupons. For
			// example, if one row's coupon received is missing and two others received "A12" and
			// "B7", and some row gave out "A12", the result is 1 true seed plus 1 technical seed,
			// so totalSeeds is 2.
			for (Iterator<String> technicalCoupons = technicalSeedCoupons.values().iterator(); technicalCoupons.hasNext();) {
				String couponSubmitted = technicalCoupons.next();
				if (couponsGivenOut.contains(couponSubmitted)) {
					technicalCoupons.remove();
				}
			}
			totalSeeds = trueSeeds + technicalSeedCoupons.size();
		}
		catch (Exception ex) {
			fileValid = false;	
			log.fine("Unable to process file '" + filePath + "'");
		}			
		
		// This check runs after the catch, so short rows found before an exception still count.
		if (!linesWithEmptyCells.isEmpty()) {
			fileValid = false;	
		}
	}

	public List<String> getHeaders() {
		return headers;
	}

	public List<List<String>> getRows() {
		return rows;
	}

	public String getSampleSize() {
		return sampleSize;
	}


	public String getPopSize() {
		return popSize;
	}


	public int getColumnCount() {
		return columnCount;
	}


	public int getTotalCells() {
		return totalCells;
	}


	public int getTotalCellsWithMissingValue() {
		return totalCellsWithMissingValue;
	}


	public boolean isFileValid() {
		return fileValid;
	}


	public int getTrueSeeds() {
		return trueSeeds;
	}


	public int getTotalSeeds() {
		return totalSeeds;
	}


	public List<Integer> getLinesWithEmptyCells() {
		return linesWithEmptyCells;
	}


	public Map<String, String> getTechnicalSeedCoupons() {
		return technicalSeedCoupons;
	}
}
