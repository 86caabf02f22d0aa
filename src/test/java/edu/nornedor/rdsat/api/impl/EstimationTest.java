/*
 * Checks bootstrap confidence intervals, prevalence ratios and the waves-to-equilibrium tables.
 * Each test runs a one-variable partition analysis through the analyse helper and then reads the
 * estimation resultset or calls an estimation method on the resultset. Some tests cast to
 * PartitionAnalysisResultsetImpl to inspect or overwrite the bootstrap trials in rdsE. Later calls
 * such as estimatePrevalence then work from those altered trials. Export files go to a temporary
 * folder.
 */
package edu.nornedor.rdsat.api.impl;

import static edu.nornedor.rdsat.api.impl.Samples.subgroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatRuntimeException;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.output.IEstimationResultset;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;
import edu.nornedor.rdsat.api.output.IPrevalence;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 6, 8 and 9: bootstrap intervals, prevalence and waves to equilibrium.
 */
public class EstimationTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so exported files
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs the analysis on a single COMPLETE subgroup over the named variable with the given
     * options.
     */
    private static IPartitionAnalysisResultset analyse(IRDSDataset dataset, PartitionAnalysisOptions opts, String variable) throws Exception {
        return new RDSLib().partitionAnalysis(dataset, opts).performAnalysis(List.of(subgroup(variable, Subgroup.Type.COMPLETE)));
    }

    @Test
    public void bootstrapIntervalsHoldTheEstimatesAndExportHistograms() throws Exception {
        IEstimationResultset est = analyse(Samples.threeGroups(3, 60), new PartitionAnalysisOptions(), "grp").getEstimationResultset();
        // Each interval row carries the estimate in cell 1 and the lower and upper bounds in cells
        // 2 and 3.
        for (List<String> row : est.getConfidenceInterval().getData()) {
            double estimate = Double.parseDouble(row.get(1));
            assertTrue(row.toString(), Double.parseDouble(row.get(2)) <= estimate && estimate <= Double.parseDouble(row.get(3)));
            // A width above 0.05 rules out an interval that has collapsed onto the estimate.
            assertTrue(row.toString(), Double.parseDouble(row.get(3)) - Double.parseDouble(row.get(2)) > 0.05);
        }
        // Row 14 of the population estimates is the bootstrap standard error row.
        List<String> stdErr = est.getPopulationEstimates().getData().get(14);
        assertEquals("Bootstrap Standard Error", stdErr.get(0));
        assertTrue(stdErr.toString(), Double.parseDouble(stdErr.get(1)) > 0);

        File histogram = tmp.newFile();
        est.exportBootstrapData(histogram.getPath());
        List<String> lines = Files.readAllLines(histogram.toPath());
        // The histogram file is tab-separated, with a header naming the value column and one
        // column per group.
        assertEquals("bootstrap_value\tgrp_a\tgrp_b\tgrp_c", lines.get(0));
        // One header line plus 1001 value lines.
        assertEquals(1002, lines.size());
        for (int g = 1; g <= 3; g++) {
            double total = 0;
            for (String line : lines.subList(1, lines.size())) {
                total += Double.parseDouble(line.split("\t")[g]);
            }
            // The counts in each group column must total exactly 1000.
            assertEquals(1000, total, 0);
        }

        PartitionAnalysisOptions few = new PartitionAnalysisOptions();
        // With only 5 resamples, the interval cells come out as "--" instead of numbers.
        few.setNumberOfReSamplesForBootstrap(5);
        List<String> row = analyse(Samples.threeGroups(3, 60), few, "grp").getEstimationResultset().getConfidenceInterval().getData().get(0);
        assertEquals(List.of("--", "--"), row.subList(2, 4));
    }

    @Test
    public void bootstrapThatKeepsMissingRareGroupsFails() throws Exception {
        // one large group and ten groups of one respondent each, each recruited by and recruiting
        // the large group: nearly every resample chain misses a rare group or ends in it
        int n = 60, rare = 10;
        String[] id = new String[n], rid = new String[n], degree = new String[n], grp = new String[n];
        for (int i = 0; i < n; i++) {
            id[i] = Integer.toString(i + 1);
            // Respondent 1 is the only seed; ids 2 to 11 are recruited by id 1, ids 12 to 21 by
            // ids 2 to 11 (i = 11 gives recruiter 2), and from index 21 onward each id is
            // recruited by the id just before it (i = 21 gives id 22 recruited by id 21).
            rid[i] = (i == 0) ? "NA" : Integer.toString(i <= rare ? 1 : i <= 2 * rare ? i - rare + 1 : i);
            degree[i] = "4";
            // Ids 2 to 11 each form a group of one, r1 to r10; everyone else is in "big".
            grp[i] = (i >= 1 && i <= rare) ? "r" + i : "big";
        }
        Map<String, String[]> vars = new HashMap<String, String[]>();
        vars.put("grp", grp);
        PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
        opts.setNumberOfReSamplesForBootstrap(20);
        IPartitionAnalysisResultset rs = analyse(new RDSLib().newRDSDataFile(id, rid, degree, vars), opts, "grp");
        try {
            // The analysis itself succeeds; the bootstrap failure only surfaces when the
            // estimation resultset is requested.
            rs.getEstimationResultset();
            fail();
        } catch (RdsatRuntimeException ex) {
            assertEquals(Messages.BOOTSTRAP_LIMIT_EXCEEDED, ex.getMsg());
        }
    }

    @Test
    public void bootstrapDrawsDegreesOnlyFromRespondentsWithOne() throws Exception {
        // group f.1 is respondents 3 and 7; respondent 3 has no network size
        Map<String, String[]> vars = new HashMap<String, String[]>();
        vars.put("gender", "f m f m f m f m f m f m f m m f".split(" "));
        vars.put("hiv", "0 1 1 0 0 0 1 1 0 1 0 0 0 1 0 0".split(" "));
        IRDSDataset dataset = new RDSLib().newRDSDataFile("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16".split(" "),
                "NA NA 1 1 2 2 3 3 4 4 7 7 8 8 9 10".split(" "), "5 8 NA 6 4 7 3 9 5 6 4 10 6 5 8 3".split(" "), vars);
        PartitionAnalysisResultsetImpl rs = (PartitionAnalysisResultsetImpl) new RDSLib().partitionAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis(List.of(subgroup("gender", Subgroup.Type.COMPLETE), subgroup("hiv", Subgroup.Type.COMPLETE)));
        // trials holds one array of bootstrap values per group; a NaN here would mean a missing
        // degree was drawn into a resample.
        for (double[] group : rs.rdsE.trials) {
            for (double trial : group) {
                assertTrue(!Double.isNaN(trial));
            }
        }
        IEstimationResultset est = rs.getEstimationResultset();
        List<String> stdErr = est.getPopulationEstimates().getData().get(14);
        assertEquals("Bootstrap Standard Error", stdErr.get(0));
        // The standard errors, the interval bounds of row 1 and the prevalence bounds must all
        // parse as numbers other than NaN.
        for (List<String> row : List.of(stdErr.subList(1, 5), est.getConfidenceInterval().getData().get(1).subList(2, 4),
                rs.estimatePrevalence(new int[]{1}, new int[]{0, 1}).getPrevalenceData().getData().get(0).subList(2, 4))) {
            for (String cell : row) {
                assertTrue(row.toString(), !Double.isNaN(Double.parseDouble(cell)));
            }
        }
    }

    @Test
    public void prevalenceIsTheRatioOfEstimates() throws Exception {
        // Numerator group f over denominator groups f and m: 0.8 / (0.8 + 0.2) = 0.8.
        IPrevalence prevalence = analyse(Samples.twoGroups(), new PartitionAnalysisOptions(), "sex")
                .estimatePrevalence(new int[]{0}, new int[]{0, 1});
        List<String> row = prevalence.getPrevalenceData().getData().get(0);
        assertEquals("0.8", row.get(1));
        assertTrue(row.toString(), Double.parseDouble(row.get(2)) <= 0.8 && 0.8 <= Double.parseDouble(row.get(3)));
        assertEquals(List.of(List.of("Numerator", "Group f"), List.of("Denominator", "Group f, Group m")),
                prevalence.getRatioComposition().getData());
    }

    @Test
    public void prevalenceBoundsLeaveOutResamplesWithoutTheDenominator() throws Exception {
        PartitionAnalysisResultsetImpl rs = (PartitionAnalysisResultsetImpl) analyse(Samples.twoGroups(), new PartitionAnalysisOptions(), "sex");
        // Zeroes the first tenth of the resamples for both groups, so the denominator is zero in
        // those resamples.
        for (int r = 0; r < rs.rdsE.trials[0].length / 10; r++) {
            rs.rdsE.trials[0][r] = 0;
            rs.rdsE.trials[1][r] = 0;
        }
        List<String> row = rs.estimatePrevalence(new int[]{0}, new int[]{0, 1}).getPrevalenceData().getData().get(0);
        // The bounds must still bracket 0.8, so those zero-denominator resamples are left out
        // rather than turning into NaN bounds.
        assertTrue(row.toString(), Double.parseDouble(row.get(2)) <= 0.8 && 0.8 <= Double.parseDouble(row.get(3)));
    }

    @Test
    public void wavesToEquilibrium() throws Exception {
        // S = [[0.8, 0.2], [0.4, 0.6]] for f, m; equilibrium 2/3, 1/3
        IPartitionAnalysisResultset rs = analyse(Samples.twoGroups(), new PartitionAnalysisOptions(), "sex");
        // Group f starts at 1 and moves as 2/3 + 1/3 * 0.4^w: 0.8, 0.72, 0.688, 0.675. At wave 3
        // the gap to 2/3 is 0.021, still above 0.02, and at wave 4 it is 0.009, so 4 waves are
        // required.
        List<List<String>> table = rs.estimateNumberOfWavesRequired(1, 0.02f).getData();
        assertEquals(List.of("Number of Waves Reached", "3"), table.get(0));
        assertEquals(List.of("Number of Waves Required", "4"), table.get(3));
        assertEquals(List.of("Wave Number", "0", "1", "2", "3", "4"), table.get(5));
        assertEquals(List.of("Group Group f", "1.000", "0.800", "0.720", "0.688", "0.675"), table.get(6));

        // the seeds are one man and one woman: 2/3 - 1/6 * 0.4^w is within 0.02 from wave 3
        assertEquals("3", rs.estimateNumberOfWavesRequiredUsingSampleSeedComposition(0.02f).getData().get(3).get(1));
        // Equal weights 2 and 2 give the same half-and-half start as the seeds, so the answer is
        // again 3.
        assertEquals("3", rs.estimateNumberOfWavesRequired(new double[]{2, 2}, 0.02f).getData().get(3).get(1));

        // Row 3 holds the mean over the homogeneous starts followed by the answer for each
        // starting group.
        List<List<String>> mean = rs.calculateMeanWavesForHomogenousSeeds(0.01f).getData();
        // from f: 1/3 * 0.4^w < 0.01 at w = 4; from m: 2/3 * 0.4^w < 0.01 at w = 5
        assertEquals(List.of("Number of Waves Required", "4.5", "4", "5"), mean.get(3));
    }
}
