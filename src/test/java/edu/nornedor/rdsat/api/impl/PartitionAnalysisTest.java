/*
 * Covers partition analysis end to end: how subgroups of each type become groups, the estimates
 * and recruitment tables they yield, the analysis options that change the sample, the refusal of
 * degenerate partitions, network size averages and imputation. Most tests call analyse, which runs
 * RDSLib.partitionAnalysis with the given options and subgroups. Some keep one IPartitionAnalysis
 * and change the shared options object between runs, so each later run sees every setting made
 * before it. A few tests read the raw file through RDSDataFileDataset to compute expected values
 * independently.
 */
package edu.nornedor.rdsat.api.impl;

import static edu.nornedor.rdsat.api.impl.Samples.column;
import static edu.nornedor.rdsat.api.impl.Samples.subgroup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.nornedor.rdsat.api.AlgorithmType;
import edu.nornedor.rdsat.api.AnalysisErrorException;
import edu.nornedor.rdsat.api.IPartitionAnalysis;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.ImputeFailedException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.output.INetworkSizesResultset;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;
import edu.nornedor.rdsat.api.output.IRecruitmentResultset;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import rds.CannotDivideContinuousVariable;

/**
 * Jobs 4, 5, 7 and 10: partition analysis, recruitment and network size tables, imputation.
 */
public class PartitionAnalysisTest {

    /**
     * Runs one analysis with any number of subgroups, which are combined into cross groups.
     */
    private static IPartitionAnalysisResultset analyse(IRDSDataset dataset, PartitionAnalysisOptions opts, Subgroup... subgroups) throws Exception {
        return new RDSLib().partitionAnalysis(dataset, opts).performAnalysis(Arrays.asList(subgroups));
    }

    /**
     * Each key row holds the group label and then the levels or range for each subgroup.
     */
    private static List<List<String>> keys(IPartitionAnalysisResultset rs) {
        return rs.getKeyOfGroupAndTraitCorrespondence().getData();
    }

    @Test
    public void twoGroupsGiveTheReciprocityEstimateWithEitherAlgorithm() throws Exception {
        PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
        for (AlgorithmType algorithm : AlgorithmType.values()) {
            opts.setAlgoType(algorithm);
            IPartitionAnalysisResultset rs = analyse(Samples.twoGroups(), opts, subgroup("sex", Subgroup.Type.COMPLETE));
            assertEquals(List.of(List.of("Group f", "{ f }"), List.of("Group m", "{ m }")), keys(rs));
            // P_m = D_f S_fm / (D_m S_mf + D_f S_fm) = 5 * 0.2 / (10 * 0.4 + 5 * 0.2)
            assertEquals(List.of("Estimated Population Proportions", "0.8", "0.2", "1.0"),
                    rs.getEstimationResultset().getPopulationEstimates().getData().get(1));
            // Row 1 of the homophily table is group m.
            assertEquals(List.of("Group m", "0.5"), rs.getHomophily().getData().get(1));
            assertEquals(List.of("Group f", "0.889", "0.111"), rs.getAffiliationMatrix().getData().get(0));
            // The smallest and largest degree in the sample.
            assertEquals(List.of(List.of("Minimum Network Size", "5.0"), List.of("Maximum Network Size", "10.0")),
                    rs.getNetworkSizeInformation().getData());
            // The resultset reports back options equal to those passed in.
            assertEquals(opts, rs.getOptions());
        }
    }

    @Test
    public void breakpointContinuousAndCustomSubgroupsMakeTheirGroups() throws Exception {
        Subgroup age = subgroup("age", Subgroup.Type.BREAKPOINT);
        age.setBreakpoint(37);
        IPartitionAnalysisResultset rs = analyse(Samples.twoGroups(), new PartitionAnalysisOptions(), age);
        // Range keys show the breakpoint as a double, 37.0.
        assertEquals(List.of(List.of("Group age -inf-37", "(-inf,37.0)"), List.of("Group age 37-inf", "(37.0,inf)")), keys(rs));
        // 37 itself falls below the breakpoint
        assertArrayEquals(new double[]{7, 5}, column(rs.getRecruitmentResultset().getSamplePopulationSizes().getData(), 1), 0);

        age.setType(Subgroup.Type.CONTINUOUS);
        // A mean cell size of 20 on 60 respondents gives three groups of 20.
        age.setMeanCellSize(20);
        rs = analyse(Samples.threeGroups(3, 60), new PartitionAnalysisOptions(), age);
        assertEquals(List.of(List.of("Group age -inf-38", "(-inf,38)"), List.of("Group age 40-57", "(40,57)"),
                List.of("Group age 58-inf", "(58,inf)")), keys(rs));
        assertArrayEquals(new double[]{20, 20, 20}, column(rs.getRecruitmentResultset().getSamplePopulationSizes().getData(), 1), 0);
        // Twelve respondents cannot be cut into cells of about 7, so the analysis throws
        // CannotDivideContinuousVariable.
        age.setMeanCellSize(7);
        try {
            analyse(Samples.twoGroups(), new PartitionAnalysisOptions(), age);
            fail();
        } catch (CannotDivideContinuousVariable ex) {
            assertEquals(Messages.CANNOT_DIVIDE_VARIABLE, ex.getMsg());
        }

        Subgroup grp = subgroup("grp", Subgroup.Type.CUSTOM);
        // A slash separates groups and a comma merges levels into one group, so "c/a,b" gives
        // groups c and a+b.
        grp.setCustomCategory("c/a,b");
        Subgroup ages = subgroup("age", Subgroup.Type.CUSTOM);
        ages.setCustomCategory("40-inf/-inf-39");
        // Two custom groups on grp crossed with two on age give four groups, the first subgroup's
        // label first, joined by a dot.
        rs = analyse(Samples.threeGroups(3, 60), new PartitionAnalysisOptions(), grp, ages);
        assertEquals(List.of("Group a+b.age -inf-39", "{ a b }", "(-inf,39)"), keys(rs).get(0));
        assertEquals(List.of("Group c.age 40-inf", "{ c }", "(40,inf)"), keys(rs).get(3));
        assertEquals(4, keys(rs).size());
    }

    @Test
    public void validLevelsWaveExclusionAndOutlierPullIn() throws Exception {
        IRDSDataset dataset = Samples.threeGroups(3, 60);
        // The degrees, sorted, are kept to check the outlier pull-in later.
        double[] degrees = Arrays.stream(((RDSDataFileDataset) dataset).getRdsFile().getDegreeData()).mapToDouble(Double::parseDouble).sorted().toArray();
        PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
        IPartitionAnalysis analysis = new RDSLib().partitionAnalysis(dataset, opts);
        // Restricts grp to levels a and b, which leaves the c respondents out; the attribute is
        // named in upper case here.
        analysis.setAttributeLevels("GRP", Set.of("a", "b"));
        List<Subgroup> grp = List.of(subgroup("grp", Subgroup.Type.COMPLETE));
        // Sample sizes of groups a, b and c.
        int[] all = {22, 14, 24};
        IRecruitmentResultset rr = analysis.performAnalysis(grp).getRecruitmentResultset();
        assertArrayEquals(new double[]{all[0], all[1]}, column(rr.getSamplePopulationSizes().getData(), 1), 0);

        // The excluded levels return as one group of their own, here just c with its 24
        // respondents.
        opts.setTreatExcludedGroupsAsSingle(true);
        IPartitionAnalysisResultset rs = analysis.performAnalysis(grp);
        assertEquals(List.of("Group c", "{ c }"), keys(rs).get(2));
        assertArrayEquals(new double[]{all[0], all[1], all[2]},
                column(rs.getRecruitmentResultset().getSamplePopulationSizes().getData(), 1), 0);

        opts.setExcludeWaves(true);
        // Dropping wave 0 removes the three seeds: 60 - 3 = 57.
        opts.setExcludeWavesLessThan(1);
        rr = analysis.performAnalysis(grp).getRecruitmentResultset();
        // the three seeds are left out, and their recruits become initial recruits
        assertEquals(57, Arrays.stream(column(rr.getSamplePopulationSizes().getData(), 1)).sum(), 0);
        assertTrue(Arrays.stream(column(rr.getInitialRecruits().getData(), 1)).sum() > 3);

        opts.setExcludeWaves(false);
        opts.setPullInOutliers(true);
        // The reported minimum becomes the sixth-smallest degree and the maximum the
        // seventh-largest, so the degrees beyond them are pulled in.
        opts.setPctPullInOutliers(10);
        List<List<String>> info = analysis.performAnalysis(grp).getNetworkSizeInformation().getData();
        assertEquals(degrees[5], Double.parseDouble(info.get(0).get(1)), 0);
        assertEquals(degrees[53], Double.parseDouble(info.get(1).get(1)), 0);
    }

    @Test
    public void groupRecruitingOnlyItsOwnAndEmptyGroupAreRefused() throws Exception {
        // Seeds 1 (x) and 2 (y): x recruits only x (1→3→5), while y recruits y and x (2→4→6), so
        // only group x is named.
        IRDSDataset closed = new RDSLib().newRDSDataFile(new String[]{"1", "2", "3", "4", "5", "6"},
                new String[]{"NA", "NA", "1", "2", "3", "4"}, new String[]{"3", "4", "5", "6", "7", "8"},
                Map.of("sex", new String[]{"x", "y", "x", "y", "x", "x"}));
        try {
            analyse(closed, new PartitionAnalysisOptions(), subgroup("sex", Subgroup.Type.COMPLETE));
            fail();
        } catch (AnalysisErrorException ex) {
            assertEquals(Messages.GRP_RECRUITED_EXCLUSIVELY, ex.getMsg());
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("sex, these groups recruited only their own members: Group x."));
        }
        IPartitionAnalysis analysis = new RDSLib().partitionAnalysis(Samples.twoGroups(), new PartitionAnalysisOptions());
        // Level "o" has no respondents, so its group would be empty.
        analysis.setAttributeLevels("sex", Set.of("m", "f", "o"));
        try {
            analysis.performAnalysis(List.of(subgroup("sex", Subgroup.Type.COMPLETE)));
            fail();
        } catch (AnalysisErrorException ex) {
            assertEquals(Messages.GRP_PARTITION_EMPTY, ex.getMsg());
        }
    }

    @Test
    public void recruitmentTablesAddUp() throws Exception {
        IRecruitmentResultset rr = analyse(Samples.threeGroups(3, 60), new PartitionAnalysisOptions(),
                subgroup("grp", Subgroup.Type.COMPLETE)).getRecruitmentResultset();
        List<List<String>> counts = rr.getRecruitmentCount().getData();
        // Recruitments per group and in total: 57, the 60 respondents less the 3 seeds.
        assertEquals(List.of("Total", "20", "13", "24", "57"), counts.get(3));
        for (int r = 0; r < 3; r++) {
            List<String> row = rr.getTransitionProbabilities().getData().get(r);
            // Each row of transition probabilities totals 1.0 in cell 4.
            assertEquals("1.0", row.get(4));
            // The data-smoothed matrix is symmetric: column r must equal row r within rounding.
            double[] smoothed = column(rr.getDataSmoothedRecruitments().getData(), r + 1);
            for (int c = 0; c < 3; c++) {
                assertEquals(smoothed[c], Double.parseDouble(rr.getDataSmoothedRecruitments().getData().get(r).get(c + 1)), 0.002);
            }
            double smoothedRow = 0;
            for (int c = 1; c <= 3; c++) {
                smoothedRow += Double.parseDouble(rr.getDataSmoothedTransitionProbabilites().getData().get(r).get(c));
            }
            // Each data-smoothed transition row sums to 1 within rounding.
            assertEquals(1, smoothedRow, 0.003);
        }
        double adjusted = 0;
        for (List<String> row : rr.getDemographicallyAdjustedRecruitmentMatrix().getData()) {
            adjusted += Double.parseDouble(row.get(1)) + Double.parseDouble(row.get(2)) + Double.parseDouble(row.get(3));
        }
        // The demographically adjusted matrix keeps the 57 recruitments.
        assertEquals(57, adjusted, 0.01);
        assertEquals(3, Arrays.stream(column(rr.getInitialRecruits().getData(), 1)).sum(), 0);
        assertEquals(60, Arrays.stream(column(rr.getSamplePopulationSizes().getData(), 1)).sum(), 0);
    }

    @Test
    public void networkSizesAreMeanAndHarmonicMeanOfDegrees() throws Exception {
        IRDSDataset dataset = Samples.threeGroups(3, 60);
        INetworkSizesResultset sizes = analyse(dataset, new PartitionAnalysisOptions(), subgroup("grp", Subgroup.Type.COMPLETE)).getNetworkSizes();
        String[][] rows = ((RDSDataFileDataset) dataset).getRdsFile().getMainRdsDataStringForm();
        double sum = 0, inverse = 0, n = 0;
        for (String[] row : rows) {
            // Membership in group a is read from the last two columns; column 1 is the degree.
            if ("a".equals(row[row.length - 1]) || "a".equals(row[row.length - 2])) {
                sum += Double.parseDouble(row[1]);
                inverse += 1 / Double.parseDouble(row[1]);
                n++;
            }
        }
        // Unadjusted size is the arithmetic mean of the degrees and adjusted size is the harmonic
        // mean n / Σ(1/d).
        assertEquals(sum / n, Double.parseDouble(sizes.getUnadjustedAverageNetSizes().getData().get(0).get(1)), 0.001);
        assertEquals(n / inverse, Double.parseDouble(sizes.getAdjustedAverageNetSizes().getData().get(0).get(1)), 0.001);
    }

    @Test
    public void imputesMedianAttributeAndGroupMeanDegree() throws Exception {
        IRDSDataset dataset = new RDSLib().newRDSDataFile(new String[]{"1", "2", "3", "4", "5", "6"},
                new String[]{"NA", "NA", "1", "2", "3", "4"}, new String[]{"3", "NA", "5", "6", "NA", "8"},
                Map.of("sex", new String[]{"x", "y", "y", "x", "x", "y"}, "age", new String[]{"20", "NA", "30", "22", "NA", "50"}));
        IPartitionAnalysisResultset rs = analyse(dataset, new PartitionAnalysisOptions(), subgroup("sex", Subgroup.Type.COMPLETE));
        rs.imputeMissingData("age");
        // Map.of has no fixed order, so the age column is found by name before reading respondent
        // 2's imputed age.
        assertEquals("30", dataset.getAttributeData()[1][dataset.getAttributeNames()[0].equals("age") ? 0 : 1]);
        rs.imputeDegreeData();
        // Rows 1 and 4 are respondents 2 (y) and 5 (x), whose degrees were "NA"; imputed values
        // have three decimals.
        String[][] rows = ((RDSDataFileDataset) dataset).getRdsFile().getMainRdsDataStringForm();
        // x has degrees 3 and 6: harmonic mean 4; y has 5 and 8: 6.154
        assertEquals("6.154", rows[1][1]);
        assertEquals("4.000", rows[4][1]);
        try {
            // Imputing sex must fail with ImputeFailedException.
            rs.imputeMissingData("sex");
            fail();
        } catch (ImputeFailedException ex) {
            assertEquals(Messages.IMPUTE_FAILED, ex.getMsg());
        }
    }
}
