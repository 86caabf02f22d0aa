/*
 * Renders a two-group analysis as HTML pages and checks their plain-text form. The test casts to
 * PartitionAnalysisResultsetImpl so that it can pass the internal rdspa and options to an
 * OutputFormatter. It then builds the estimation, prevalence, recruitment and network size pages.
 * OutputFormatter.unHTML turns each page into tab-separated text, whose exact fragments are
 * asserted, group labels included. The number formatter helper is checked last.
 */
package edu.nornedor.rdsat.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;

import java.util.List;

import org.junit.Test;

import rds.OutputFormatter;
import rds.OutputFormatterHelper;
import rds.RdsRatioAnalysis;

/**
 * Job 17: HTML pages and their plain-text form.
 */
public class OutputFormatterTest {

    @Test
    public void pagesShowTheTablesWithGroupLabels() throws Exception {
        PartitionAnalysisResultsetImpl rs = (PartitionAnalysisResultsetImpl) new RDSLib()
                .partitionAnalysis(Samples.twoGroups(), new PartitionAnalysisOptions())
                .performAnalysis(List.of(Samples.subgroup("sex", Subgroup.Type.COMPLETE)));
        OutputFormatter formatter = new OutputFormatter(rs.rdspa, rs.options);

        // A tail of 0.025 on each side is reported as level 0.95.
        String estimation = formatter.estimationPage(rs.rdsE.confidenceInterval(0.025), rs.rdsE);
        assertTrue(estimation.startsWith("<html>"));
        String text = OutputFormatter.unHTML(estimation);
        // Page labels number the groups from 1 and add the level after a colon, unlike the "Group
        // f" labels of the result tables.
        assertTrue(text, text.contains("\n\tGroup 1:f \tGroup 2:m \tTotal\t\n"));
        assertTrue(text, text.contains("\nEstimated Population Proportions \t0.8\t0.2\t1.0\t\n"));
        assertTrue(text, text.contains("Confidence Interval (Level=0.95)"));
        assertTrue(text, text.contains("\nGroup 2:m\t{ m }\t\n"));

        // The ratio takes group 0 (f) over groups 0 and 1, giving 0.8.
        text = OutputFormatter.unHTML(formatter.prevalencePage(new RdsRatioAnalysis(rs.rdsE, new int[]{0}, new int[]{0, 1})));
        assertTrue(text, text.contains("\nRatio Estimator \t0.8\t"));
        assertTrue(text, text.contains("\nDenominator \tGroup 1:f, Group 2:m\t\n"));

        text = OutputFormatter.unHTML(formatter.recruitmentPage());
        // Raw counts: f recruited 4 f and 1 m, m recruited 2 f and 3 m, 10 recruitments in all.
        assertTrue(text, text.contains("\nGroup 1:f\t4\t1\t5\t\nGroup 2:m\t2\t3\t5\t\nTotal\t6\t4\t10\t\n"));
        assertTrue(text, text.contains("Data-Smoothed Recruitments: \n\tGroup 1:f\tGroup 2:m\t\nGroup 1:f\t5.333\t1.333\t\n"));

        text = OutputFormatter.unHTML(formatter.networkSizePage3());
        assertTrue(text, text.contains("Adjusted Average Net Sizes:\nGroup 1:f\t5.0\t\nGroup 2:m\t10.0\t\n"));
        assertTrue(text, text.contains("\nGroup 2:m\t0.571\t0.429\t\n"));

        // a whole number keeps its digits, and a short scientific mantissa is kept as it is
        assertEquals("12345", OutputFormatterHelper.formatNumberString("12345"));
        assertEquals("1.5E-5", OutputFormatterHelper.formatNumberString("1.5E-5"));
    }
}
