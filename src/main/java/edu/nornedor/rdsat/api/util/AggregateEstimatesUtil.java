/*
 * Combines several per-file estimate tables into one table of estimates weighted by population
 * size. aggregateEstimates first calls transpose, which reads each table's estimate and bound
 * columns into per-row arrays indexed by table, records each table's population size and marks
 * which cells to leave out. weightedAverage and calculateAggregatedVariances then read those
 * shared fields to produce each row's weighted estimate and variance, and the variance is turned
 * back into interval bounds. Every call overwrites the fields, so transpose must run before both
 * calculations and one instance serves one aggregation at a time.
 */
package edu.nornedor.rdsat.api.util;

import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatRuntimeException;
import edu.nornedor.rdsat.api.beans.Analysis;
import edu.nornedor.rdsat.api.beans.AnalysisStrategy;
import edu.nornedor.rdsat.api.impl.DynaResultsTable;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import rds.CV;

public class AggregateEstimatesUtil {
	final Logger log = Logger.getLogger("UserConsole");

	public static final String POPSIZE = "popsize";

	/**
	 * Column positions read from every data row: the label first, then the estimate, then the
	 * lower and upper bounds.
	 */
	static final int LABEL_INDEX = 0;
	static final int EST_PROP_INDEX = 1;
	static final int LOWER_BOUND_INDEX = 2;
	static final int UPPER_BOUND_INDEX = 3;
	private final Analysis analysis;
	private AnalysisStrategy.Strategy strategy;
	/**
	 * Critical value computed once from alpha; it converts an interval width into a standard error
	 * in calculateAggregatedVariances and a standard error back into a half-width in
	 * aggregateEstimates.
	 */
	private final double alpha2CV;

	// null entries mark tables without a known population size
	Double[] popSizes;
	/**
	 * One entry per table row, each indexed by table position; true means that table is left out
	 * of that row's weighted sums.
	 */
	List<boolean[]> excluded;
	/**
	 * Parsed values per row and table, NaN where the table has no population size or its cell
	 * could not be parsed.
	 */
	List<Double[]> popEsts;
	List<Double[]> popLBs;
	List<Double[]> popUBs;

	boolean debugMode;

	public AggregateEstimatesUtil(boolean debugMode, Analysis analysis,
			double alpha) {
		this.debugMode = debugMode;
		this.analysis = analysis;
		this.alpha2CV = CV.alphaToCV(alpha);
	}

	public AggregationResultsTable aggregateEstimates(String title,
			List<? extends WeightedEstimationTable> weightedTables,
			edu.nornedor.rdsat.api.beans.AnalysisStrategy.Strategy strategy) {
		this.strategy = strategy;
		// An empty list is rejected, but a single table is accepted and goes through the same
		// weighting.
		if (weightedTables.size() < 1) {
			throw new RdsatRuntimeException(Messages.NOT_ENOUGH_SETS_TO_AGG,
					null, weightedTables.size());
		}
		
		transpose(weightedTables);

		List<Double> weightedEst = weightedAverage(popEsts, excluded, popSizes);
		List<Double> aggVariances = calculateAggregatedVariances(popLBs, popUBs,
				popSizes);

		// Row labels and headers come from the merged input tables, and rows are matched by
		// position, which transpose has checked to be equal in count.
		List<ResultsTable> templates = new ArrayList<ResultsTable>();
		for (WeightedEstimationTable wet : weightedTables) {
			templates.add(wet.getTable());
		}
		ResultsTable template = ResultsTableUtil.mergeTables(templates);

		DynaResultsTable weighted = new DynaResultsTable(title);
		for (String header : template.getRowHeaders()) {
			weighted.addHeader(header);
		}

		List<String> notIncluded = new ArrayList<String>();
		// Table positions are mapped to analysis.getFiles() by index, so the tables must be listed
		// in the same order as the analysis files.
		for (int i = 0; i < popSizes.length; i++) {
			if (popSizes[i] == null) {
				notIncluded.add(analysis.getFiles().get(i));
			}
		}

		for (int row = 0; row < weightedEst.size(); row++) {
			weighted.nextRow();
			weighted.addCell(template.getData().get(row).get(LABEL_INDEX));
			Double est = weightedEst.get(row);
			if (est != null) {
				double value = weightedEst.get(row);
				// NaN appears when an invalid cell was not excluded (any strategy other than
				// EXCLUDE_MISSING), because its NaN spreads through the row's sums.
				if (Double.isNaN(value)) {
					weighted.addCell("--");
				} else {
					// Negative results are clamped to zero, here and for both bounds.
					weighted.addCell("" + Math.max(0, value));
				}
				// Example: N=100, P=0.2, bounds 0.1..0.3 and N=300, P=0.4, bounds 0.3..0.5 give an
				// estimate of 140/400 = 0.35 and a half-width of about 0.079, whatever alpha is,
				// so the bounds are about 0.271 and 0.429.
				double halfWidth = alpha2CV * Math.sqrt(aggVariances.get(row));
				double lb = weightedEst.get(row) - halfWidth;
				double ub = weightedEst.get(row) + halfWidth;
				if (Double.isNaN(lb)) {
					weighted.addCell("--");
				} else {
					weighted.addCell("" + Math.max(0, lb));
				}
				if (Double.isNaN(ub)) {
					weighted.addCell("--");
				} else {
					weighted.addCell("" + Math.max(0, ub));
				}
			} else {
				weighted.addCell("--");
			}
		}
		return new AggregationResultsTable(weighted, notIncluded, strategy);
	}

	/**
	 * Fails unless all tables have the same number of rows, then fills popSizes, excluded and the
	 * three value lists row by row.
	 */
	private void transpose(List<? extends WeightedEstimationTable> estTables) {
		int totalRows = estTables.get(0).getTable().getData().size();
		for (int r = 1; r < estTables.size(); r++) {
			if (totalRows != estTables.get(r).getTable().getData().size()) {
				throw new IllegalArgumentException(
						"Inconsistent number of groups while aggregating.");
			}
		}
		
		popSizes = new Double[estTables.size()];
		excluded = new ArrayList<boolean[]>();
		popEsts = new ArrayList<Double[]>();
		popLBs = new ArrayList<Double[]>();
		popUBs = new ArrayList<Double[]>();
		for (int row = 0; row < totalRows; ++row) {
			boolean[] excl = new boolean[estTables.size()];
			Double[] popEst = new Double[estTables.size()];
			Double[] popLB = new Double[estTables.size()];
			Double[] popUB = new Double[estTables.size()];
			excluded.add(excl);
			popEsts.add(popEst);
			popLBs.add(popLB);
			popUBs.add(popUB);

			for (int col = 0; col < estTables.size(); col++) {
				WeightedEstimationTable wEstTable = estTables.get(col);

				// The size is fetched on the first row and kept; it is fetched again only while it
				// is still null.
				if (row == 0 || popSizes[col] == null) {
					popSizes[col] = wEstTable.getPopSize();
				}
				if (popSizes[col] == null) {
					popEst[col] = Double.NaN;
					popLB[col] = Double.NaN;
					popUB[col] = Double.NaN;
				} else {
					try {
						List<String> rowData = wEstTable.getTable().getData().get(row);
						// Resetting to NaN first means a parse failure on one column leaves that
						// column and the ones after it as NaN.
						popEst[col] = Double.NaN;
						popLB[col] = Double.NaN;
						popUB[col] = Double.NaN;
						// fill these arrays
						popEst[col] = Double.parseDouble(rowData.get(EST_PROP_INDEX));
						popLB[col] = Double.parseDouble(rowData.get(LOWER_BOUND_INDEX));
						popUB[col] = Double.parseDouble(rowData.get(UPPER_BOUND_INDEX));
	
						// A zero-width interval is rewritten outside debug mode: if the estimate
						// equals the bounds, the bounds become NaN, and otherwise they are widened
						// to 0..1.
						if (!debugMode && popLB[col].doubleValue() == popUB[col].doubleValue()) {
							if (popEst[col].doubleValue() == popLB[col].doubleValue()) {
								popLB[col] = Double.NaN;
								popUB[col] = Double.NaN;
							} else {
								popLB[col] = 0D;
								popUB[col] = 1D;
							}
						}
					} catch (Exception ex) {
						;//don't care, set to NaN
					}
					// A cell is invalid if any value is NaN or all three are zero. Only
					// EXCLUDE_MISSING drops it; under other strategies a NaN cell poisons the row
					// and an all-zero cell adds zero with full weight.
					if (Double.isNaN(popEst[col])
							|| Double.isNaN(popLB[col])
							|| Double.isNaN(popUB[col])
							|| (popEst[col] == 0 && popLB[col] == 0 && popUB[col] == 0)) {
						//invalid site
						excl[col] = AnalysisStrategy.Strategy.EXCLUDE_MISSING == strategy;
					} else {
						excl[col] = false;
					}	
				}
			}
		}
	}

	/**
	 * Returns sum(Ni*Pi)/sum(Ni) per row over tables with a known size that are not excluded. For
	 * example, N=100, P=0.2 and N=300, P=0.4 give 140/400 = 0.35.
	 */
	private List<Double> weightedAverage(List<Double[]> estimates,
			List<boolean[]> excluded, final Double[] popSizes) {
		List<Double> weightedRows = new ArrayList<Double>();

		if (estimates.size() != excluded.size()) {
			throw new IllegalArgumentException(String.format("Estimates length (%d) does not match excluded length (%d)",
					estimates.size(), excluded.size()));
		}
		for (int i = 0; i < estimates.size(); i++) {
			Double[] row = estimates.get(i);
			boolean[] excl = excluded.get(i);
			if (row == null || row.length != popSizes.length) {
				throw new IllegalArgumentException("Inconsistent data to retrieve weighted average for!");
			}
			double totalNiPi = 0;
			double totalMembers = 0;

			for (int col = 0; col < popSizes.length; col++) {
				Double Ni = popSizes[col];
				if (Ni != null && ! excl[col]) {
					Double Pi = row[col];
					// A null value sets both totals to NaN, and later cells keep adding to NaN.
					if (Pi == null) { // should not be null after transpose
						totalMembers = Double.NaN;
						totalNiPi = Double.NaN;
					} else {
						totalMembers += Ni;
						totalNiPi += Ni * Pi;
					}
				}
			}
			// When no table contributes, the row gets 0 instead of dividing by zero.
			weightedRows.add(totalMembers != 0 ? (totalNiPi / totalMembers) : 0);
		}

		return weightedRows;
	}

	/**
	 * Recovers each table's standard error as Si = (UB-LB)/(2*alpha2CV), which assumes a symmetric
	 * interval. Returns sum(Ni^2*Si^2)/(sum Ni)^2 per row, reading the excluded field directly
	 * rather than taking it as a parameter.
	 */
	private List<Double> calculateAggregatedVariances(
			List<Double[]> lbs, List<Double[]> ubs, final Double[] popSizes) {
		List<Double> aggVars = new ArrayList<Double>();

		if (lbs.size() != ubs.size() || lbs.size() != excluded.size()) {
			throw new IllegalArgumentException(
					"Inconsistent data to retrieve variances for!");
		}
		for (int row = 0; row < lbs.size(); row++) {
			boolean[] excl = excluded.get(row);
			Double[] lb = lbs.get(row);
			Double[] ub = ubs.get(row);
			if (lb.length != popSizes.length || ub.length != popSizes.length) {
				throw new IllegalArgumentException("Inconsistent UB/LB data to retrieve variances for!");
			}
			double totalNiSqrSiSqr = 0;
			double totalMembers = 0;
			for (int col = 0; col < popSizes.length; col++) {
				Double Ni = popSizes[col];
				if (Ni != null && !excl[col]) {
					double Si = (ub[col] - lb[col]) / (2 * alpha2CV);
					totalMembers += Ni;
					totalNiSqrSiSqr += (Ni * Ni) * (Si * Si);
				}
			}
			aggVars.add(totalMembers != 0 ? totalNiSqrSiSqr
					/ (totalMembers * totalMembers) : 0);
		}
		return aggVars;
	}

	/**
	 * Pairs one results table with its population size; a null size keeps the table out of every
	 * sum and reports its file as not included.
	 */
	public static class WeightedEstimationTable {
		private final ResultsTable table;
		private final Double popSize;

		public WeightedEstimationTable(ResultsTable table, Double popSize) {
			super();
			this.table = table;
			this.popSize = popSize;
		}
		
		public ResultsTable getTable() {
			return table;
		}
		public Double getPopSize() {
			return popSize;
		}
	}

	/**
	 * Holds the aggregated table, the files that had no population size, and the strategy used.
	 */
	public static class AggregationResultsTable {
		private final ResultsTable aggregated;
		private final List<String> notIncluded;
		private final AnalysisStrategy.Strategy strategy;

		public AggregationResultsTable(ResultsTable aggregated, List<String> notIncluded, AnalysisStrategy.Strategy strategy) {
			super();
			this.aggregated = aggregated;
			this.notIncluded = notIncluded;
			this.strategy = strategy;
		}

		public ResultsTable getAggregated() {
			return aggregated;
		}
		public List<String> getNotIncluded() {
			return notIncluded;
		}
		public AnalysisStrategy.Strategy getStrategy() {
			return strategy;
		}
	}
}
