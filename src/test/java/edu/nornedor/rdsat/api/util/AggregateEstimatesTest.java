/*
 * Tests that per-site estimate tables are combined into one table weighted by each site's
 * population size, and that this size is read from a popsize column of an imported RDS file. site
 * builds a table from blank-separated rows and pairs it with a size, or null when the size is
 * unknown. aggregate runs the combination with a 0.025 setting and returns only the aggregated
 * rows. assertRow compares the label and then each numeric cell.
 */
package edu.nornedor.rdsat.api.util;

import static edu.nornedor.rdsat.api.beans.AnalysisStrategy.Strategy.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatRuntimeException;
import edu.nornedor.rdsat.api.beans.Analysis;
import edu.nornedor.rdsat.api.beans.AnalysisStrategy;
import edu.nornedor.rdsat.api.impl.DynaResultsTable;
import edu.nornedor.rdsat.api.impl.RDSDataFileDataset;
import edu.nornedor.rdsat.api.impl.RDSLib;
import edu.nornedor.rdsat.api.util.AggregateEstimatesUtil.WeightedEstimationTable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AggregateEstimatesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rows of label, estimate, lower and upper bound, separated by blanks. */
	static WeightedEstimationTable site(Double n, String... rows) {
		DynaResultsTable t = new DynaResultsTable("site");
		t.addHeader("group");
		for (String r : rows) {
			t.nextRow();
			// "A 0.2 0.1 0.3" splits into four cells: the label, the estimate, the lower bound and
			// the upper bound.
			t.addCells(r.split(" "));
		}
		return new WeightedEstimationTable(t, n);
	}

	static List<List<String>> aggregate(List<WeightedEstimationTable> sites, AnalysisStrategy.Strategy s) {
		return new AggregateEstimatesUtil(false, new Analysis(), 0.025).aggregateEstimates("agg", sites, s)
				.getAggregated().getData();
	}

	static void assertRow(List<String> row, String label, double... values) {
		assertEquals(label, row.get(0));
		for (int i = 0; i < values.length; i++) {
			// Cells are checked in order to within 1e-9; cells beyond the given values are not
			// checked.
			assertEquals(values[i], Double.parseDouble(row.get(i + 1)), 1e-9);
		}
	}

	@Test
	public void estimatesAreWeightedByPopulationSize() {
		// the second site has no known population size: it is left out and named
		Analysis analysis = new Analysis();
		analysis.setFiles(asList("north.rds", "east.rds", "south.rds"));
		AggregateEstimatesUtil.AggregationResultsTable result = new AggregateEstimatesUtil(false, analysis, 0.025)
				.aggregateEstimates("agg", asList(site(100.0, "A 0.2 0.1 0.3"), site(null, "A 0.9 0.8 1.0"),
						site(300.0, "A 0.4 0.3 0.5")), EXCLUDE_MISSING);
		List<List<String>> rows = result.getAggregated().getData();
		// (100*0.2 + 300*0.4) / 400; half-width 0.1 * sqrt(100^2 + 300^2) / 400
		double hw = 0.1 * Math.sqrt(100000) / 400;
		assertEquals(1, rows.size());
		assertRow(rows.get(0), "A", 0.35, 0.35 - hw, 0.35 + hw);
		// The excluded site is reported by the file name at its position in the analysis, here the
		// second one.
		assertEquals(asList("east.rds"), result.getNotIncluded());
	}

	@Test
	public void degenerateIntervalsAndStrategies() {
		// second site, A: estimate = lb = ub makes it invalid; B: lb = ub != estimate widens to 0..1
		List<WeightedEstimationTable> sites = asList(site(100.0, "A 0.2 0.1 0.3", "B 0.2 0.1 0.3"),
				site(300.0, "A 0.5 0.5 0.5", "B 0.5 0.4 0.4"));
		List<List<String>> excl = aggregate(sites, EXCLUDE_MISSING);
		// With site 2's A excluded, the result for A is site 1's row unchanged.
		assertRow(excl.get(0), "A", 0.2, 0.1, 0.3);
		// B: site 1 has half-width 0.1, and site 2's widened 0..1 interval has half-width 0.5,
		// giving squared terms 0.01 and 0.25; the estimate is (100*0.2 + 300*0.5)/400 = 0.425.
		double hw = Math.sqrt(100 * 100 * 0.01 + 300 * 300 * 0.25) / 400;
		assertRow(excl.get(1), "B", 0.425, 0.425 - hw, 0.425 + hw);
		List<String> incl = aggregate(sites, INCLUDE_MISSING).get(0);
		// Including the invalid site still weights its estimate, (20 + 150)/400 = 0.425, while
		// both bounds become "--".
		assertRow(incl, "A", 0.425);
		assertEquals(asList("--", "--"), incl.subList(2, 4));

		assertEquals(Messages.NOT_ENOUGH_SETS_TO_AGG, assertThrows(RdsatRuntimeException.class,
				() -> aggregate(asList(), EXCLUDE_MISSING)).getMsg());
		// rows are matched by index, so the tables must have as many rows
		assertThrows(IllegalArgumentException.class, () -> aggregate(asList(sites.get(0), site(1.0, "A 0 0 0")), null));
	}

	Double popSize(String... values) throws Exception {
		// Builds tab-separated RDS text with a header that declares a popsize and a sex column,
		// and one line per given value.
		StringBuilder rds = new StringBuilder("RDS\n" + values.length + "\t0\t-1\tpopsize\tsex\n");
		for (int i = 0; i < values.length; i++) {
			rds.append(i + 1).append("\t3\t-1\t").append(values[i]).append("\tM\n");
		}
		File f = tmp.newFile();
		Files.write(f.toPath(), rds.toString().getBytes("UTF-8"));
		// The file is written as UTF-8 and read back through the importer; the dataset is cast
		// because extractPopulationSize takes the file-based dataset type.
		return CategoryUtil.extractPopulationSize((RDSDataFileDataset) new RDSLib().importRDSDataFile(f.getPath()));
	}

	@Test
	public void populationSizeComesFromAConsistentPopsizeColumn() throws Exception {
		assertEquals(1000.0, popSize("1000", "1000", "1000"), 0);
		// A popsize of -1 in every row gives no size (null), while values that differ between rows
		// throw POPSIZE_INCONSISTENT.
		assertNull(popSize("-1", "-1"));
		assertEquals(Messages.POPSIZE_INCONSISTENT,
				assertThrows(RdsatRuntimeException.class, () -> popSize("1000", "1000", "900")).getMsg());
	}
}
