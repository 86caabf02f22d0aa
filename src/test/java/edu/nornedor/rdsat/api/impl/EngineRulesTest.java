/*
 * Pins rules the analysis engine keeps, using small datasets whose answers can be worked out by
 * hand. Each test builds a dataset with RDSLib.newRDSDataFile (ids, recruiter ids with "NA" for
 * seeds, degrees, attribute columns) or takes one from Samples. It then runs a partition analysis
 * and reads single rows of the result tables by index. One test also reads the options object
 * after the run, because the analysis writes a raised value back into it.
 */
package edu.nornedor.rdsat.api.impl;

import static edu.nornedor.rdsat.api.impl.Samples.column;
import static edu.nornedor.rdsat.api.impl.Samples.subgroup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.nornedor.rdsat.api.AlgorithmType;
import edu.nornedor.rdsat.api.AverageNetworkSizeEstimation;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Rules of the engine that the analysis jobs rest on.
 */
public class EngineRulesTest {

    @Test
    public void symmetricRecruitmentGivesRowSumOverDegreeWithEitherAlgorithm() throws Exception {
        // R = [[2, 1, 1], [1, 0, 2], [1, 2, 1]] is symmetric, so reciprocity holds exactly with
        // P proportional to the row sums (4, 3, 4) over the degrees (2, 3, 4)
        IRDSDataset dataset = new RDSLib().newRDSDataFile(
                new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"},
                new String[]{"NA", "NA", "NA", "1", "1", "1", "4", "2", "2", "6", "3", "3", "7", "9"},
                new String[]{"2", "3", "4", "2", "2", "3", "4", "2", "4", "4", "2", "3", "3", "4"},
                Map.of("grp", new String[]{"A", "B", "C", "A", "A", "B", "C", "A", "C", "C", "A", "B", "B", "C"}));
        // The options object is shared by every pass of the loop, and only the algorithm changes
        // between passes, so the multiplicity setting applies to both algorithms.
        PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
        opts.setAveNetSizeEstimation(AverageNetworkSizeEstimation.MULTIPLICITY);
        for (AlgorithmType algorithm : AlgorithmType.values()) {
            opts.setAlgoType(algorithm);
            // Row 1 of the population estimates is the proportion row; with row sums over degrees
            // 4/2 = 2, 3/3 = 1 and 4/4 = 1, normalising by 4 gives 0.5, 0.25, 0.25, and the total
            // 1.0 comes last.
            List<String> estimates = new RDSLib().partitionAnalysis(dataset, opts).performAnalysis(List.of(subgroup("grp", Subgroup.Type.COMPLETE)))
                    .getEstimationResultset().getPopulationEstimates().getData().get(1);
            assertEquals(List.of("Estimated Population Proportions", "0.5", "0.25", "0.25", "1.0"), estimates);
        }
    }

    @Test
    public void continuousGroupsNeverSplitEqualValues() throws Exception {
        // A single chain in which each respondent is recruited by the one before, all with degree
        // 3; six of the eight scores are 1.
        IRDSDataset dataset = new RDSLib().newRDSDataFile(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"},
                new String[]{"NA", "1", "2", "3", "4", "5", "6", "7"}, new String[]{"3", "3", "3", "3", "3", "3", "3", "3"},
                Map.of("score", new String[]{"1", "2", "1", "1", "3", "1", "1", "1"}));
        Subgroup score = subgroup("score", Subgroup.Type.CONTINUOUS);
        // A mean cell size of 4 would cut the eight values four and four, but that would separate
        // equal 1s, so the first group takes all six 1s (labelled -inf-1) and the second takes the
        // 2 and the 3, giving sizes 6 and 2.
        score.setMeanCellSize(4);
        List<List<String>> sizes = new RDSLib().partitionAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis(List.of(score)).getRecruitmentResultset().getSamplePopulationSizes().getData();
        assertEquals("Group score -inf-1", sizes.get(0).get(0));
        assertArrayEquals(new double[]{6, 2}, column(sizes, 1), 0);
    }

    @Test
    public void degreeMeanCellSizeIsRaisedUntilEveryDegreeGroupRecruits() throws Exception {
        PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
        // The dual-component mean cell size starts at 2; the analysis raises it and writes the new
        // value back into this same options object.
        opts.getDualComponent().setValue("2");
        List<String> sizes = new RDSLib().partitionAnalysis(Samples.threeGroups(3, 60), opts)
                .performAnalysis(List.of(subgroup("grp", Subgroup.Type.COMPLETE)))
                .getEstimationResultset().getPopulationEstimates().getData().get(7);
        // Reading opts after the run shows the value the engine settled on, 5, not the 2 that was
        // set.
        assertEquals("5", opts.getDualComponent().getValue());
        // Row 7 of the population estimates holds the dual-component mean network size per group,
        // with an empty total cell.
        assertEquals(List.of("Mean Network Size, N (dual component)", "8.865", "4.64", "7.653", ""), sizes);
    }
}
