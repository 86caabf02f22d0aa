/*
 * Checks the file exports of a partition analysis and the breakpoint sweep. A partition analysis
 * resultset hands out an IPartitionAnalysisExport that writes the DL network, recruitment pairs,
 * population and individualized weights, and the estimation table. Each file is written into a
 * temporary folder and read back line by line. The breakpoint analysis runs one variable over a
 * range of breakpoints. Its tables are compared with a least squares partition analysis at one
 * breakpoint, and its own export is tried with a known attribute and an unknown one.
 */
package edu.nornedor.rdsat.api.impl;

import static edu.nornedor.rdsat.api.impl.Samples.subgroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import edu.nornedor.rdsat.api.AlgorithmType;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisExport;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 11 and 12: file exports and breakpoint analysis.
 */
public class ExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the whole file as a list of lines, which the assertions index directly.
     */
    private List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    /**
     * Runs a default analysis on one COMPLETE subgroup and returns its exporter.
     */
    private static IPartitionAnalysisExport export(IRDSDataset dataset, String variable) throws Exception {
        return new RDSLib().partitionAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis(List.of(subgroup(variable, Subgroup.Type.COMPLETE))).getExport();
    }

    @Test
    public void exportsNetworkRecruitmentsEstimatesAndWeights() throws Exception {
        IPartitionAnalysisExport export = export(Samples.twoGroups(), "sex");
        File dl = new File(tmp.getRoot(), "network");
        // The exporter adds ".txt" to the path it is given, so the file is read back from that
        // name.
        export.exportDLNetworkFile(dl.getPath());
        List<String> network = lines(new File(dl.getPath() + ".txt"));
        // The header gives the number of respondents, 12.
        assertEquals("DL n = 12", network.get(0));
        // Matrix rows are twelve 0/1 entries, each followed by a space, a 1 marking a recruitment
        // link.
        assertEquals("0 0 1 1 0 0 0 0 0 0 0 0 ", network.get(15));
        assertEquals("0 0 0 0 0 0 0 1 1 0 0 0 ", network.get(16));

        File recruitments = tmp.newFile();
        // Each line is one recruiter-recruit pair: the two ids, then the value of each requested
        // attribute for the recruiter and then for the recruit, each cell ending in a tab.
        export.exportTableOfRecruitments(new String[]{"sex", "age"}, recruitments.getPath());
        List<String> pairs = lines(recruitments);
        // Ten lines, one per recruitment: twelve respondents less the two seeds.
        assertEquals(10, pairs.size());
        assertEquals("2\t9\tf\tm\t40\t37\t", pairs.get(6));

        File weights = tmp.newFile();
        export.exportPopulationWeights(weights.getPath());
        List<String> w = lines(weights);
        // The header names the id column and the variable, and then each respondent's weight
        // follows.
        assertEquals(List.of("RID\tsex", "1\t0.48", "2\t1.37143"), w.subList(0, 3));

        File table = tmp.newFile();
        export.exportEstimationTable(table.getPath());
        List<String> estimates = lines(table);
        assertEquals("Group m  { m }", estimates.get(3));
        // Columns are padded with runs of spaces, so the row is split on " +" and the first five
        // cells are compared.
        assertEquals(List.of("1", "1", "m", "0.2", "0.41667"), List.of(estimates.get(11).split(" +")).subList(0, 5));

        // individualized weights IW_i = K / d_i * RC_x sum to the sum of the population weights
        export = export(Samples.threeGroups(3, 60), "grp");
        export.exportPopulationWeights(weights.getPath());
        export.exportIndividualizedWeights(table.getPath());
        double population = 0, individual = 0;
        List<String> ws = lines(weights), iws = lines(table);
        // Both files list respondents in the same order, so line i of each refers to the same
        // person and the header line is skipped.
        for (int i = 1; i < ws.size(); i++) {
            population += Double.parseDouble(ws.get(i).split("\t")[1]);
            individual += Double.parseDouble(iws.get(i).split("\t")[1]);
        }
        assertEquals(population, individual, 0.001);
    }

    @Test
    public void breakpointAnalysisSweepsTheBreakpoints() throws Exception {
        IRDSDataset dataset = Samples.twoGroups();
        IBreakpointAnalysisResultset rs = new RDSLib().breakpointAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis("age", 20, 40, 10);
        for (ResultsTable table : List.of(rs.getPopulationProportions(), rs.getHomophily(),
                rs.getNetworkSizes().getAdjustedAverageNetSizes(), rs.getNetworkSizes().getUnadjustedAverageNetSizes())) {
            // Every sweep table starts with an empty corner header and then has one column per
            // breakpoint.
            assertEquals(List.of("", "20.0", "30.0", "40.0"), table.getRowHeaders());
            assertEquals(2, table.getData().size());
            // Two data rows of four cells: the label and one value per breakpoint.
            assertEquals(4, table.getData().get(1).size());
        }
        // at 30 the sweep agrees with a least squares partition analysis at breakpoint 30
        PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
        opts.setAlgoType(AlgorithmType.LINEAR_LEAST_SQUARES);
        Subgroup age = subgroup("age", Subgroup.Type.BREAKPOINT);
        age.setBreakpoint(30);
        List<String> estimates = new RDSLib().partitionAnalysis(dataset, opts).performAnalysis(List.of(age))
                .getEstimationResultset().getPopulationEstimates().getData().get(1);
        // Column 2 is breakpoint 30, which must match the least squares proportion for the first
        // group.
        assertEquals(estimates.get(1), rs.getPopulationProportions().getData().get(0).get(2));
        assertEquals("7.0", rs.getNetworkSizes().getUnadjustedAverageNetSizes().getData().get(0).get(2));

        File recruitments = tmp.newFile();
        rs.getExport().exportTableOfRecruitments(new String[]{"age"}, recruitments.getPath());
        // The first pair is recruiter 1 and recruit 3, aged 25 and 19.
        assertEquals("1\t3\t25\t19\t", lines(recruitments).get(0));
        // an attribute the data file does not have is refused, not exported from the id column
        assertEquals(Messages.INVALID_ATTR_SPECIFIED, assertThrows(InvalidArgumentsException.class,
                () -> rs.getExport().exportTableOfRecruitments(new String[]{"weight"}, recruitments.getPath())).getMsg());

        // 0 to 0.7 by 0.1 takes both ends, eight breakpoints that all split hiv 0 from 1
        List<List<String>> homophily = new RDSLib().breakpointAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis("hiv", 0, 0.7f, 0.1f).getHomophily().getData();
        // Eight breakpoint cells plus the label cell.
        assertEquals(9, homophily.get(0).size());
        assertEquals(homophily.get(0).get(1), homophily.get(0).get(8));
    }
}
