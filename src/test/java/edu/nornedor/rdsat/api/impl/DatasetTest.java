/*
 * Checks how RDSLib reads RDS files and reports each kind of bad input, how RdsDataFile marks
 * seeds and handles a missing file to add, how a dataset is built from parallel arrays, and how
 * recoding merges levels in the group key of a partition analysis. Each failure case compares the
 * exception's message constant, not its text.
 */
package edu.nornedor.rdsat.api.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.nornedor.rdsat.api.DataImportErrorException;
import edu.nornedor.rdsat.api.FileImportErrorException;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rds.RdsDataFile;

/**
 * Jobs 1 to 3: loading, building and editing datasets.
 */
public class DatasetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    @Test
    public void loadsRdsFileAndRefusesMissingFileAndBadHeader() throws Exception {
        // Layout: a line with "RDS", then sample size, coupon count, missing code and attribute
        // names, then one line per respondent holding id, degree, received coupon, three coupons
        // and the attribute values.
        String path = write("RDS\n3 3 -1 sex age\n"
                + "1 10 -1 a1 a2 -1 m 30\n2 4 a1 -1 -1 -1 f 25\n3 -1 a2 -1 -1 -1 f -1\n");
        IRDSDataset dataset = new RDSLib().importRDSDataFile(path);
        assertArrayEquals(new String[]{"sex", "age"}, dataset.getAttributeNames());
        assertEquals(3, dataset.getCouponsSentOut());
        assertEquals("-1", dataset.getMissingDataString());
        assertArrayEquals(new String[]{"f", "25"}, dataset.getAttributeData()[1]);
        // "AGE" still finds the attribute "age", and only the -1 in the third row's age becomes
        // 40.
        dataset.replaceMissingData("AGE", "40");
        assertArrayEquals(new String[]{"f", "40"}, dataset.getAttributeData()[2]);

        try {
            // Each case fails at a different stage: the file is missing, the first line is not
            // "RDS", or the sample size is not a number.
            new RDSLib().importRDSDataFile(new File(tmp.getRoot(), "none.rds").getPath());
            fail();
        } catch (FileImportErrorException ex) {
            assertEquals(Messages.ERROR_LOADING_FILE, ex.getMsg());
        }
        try {
            new RDSLib().importRDSDataFile(write("RSD\n1 0 -1 sex\n1 3 -1 m\n"));
            fail();
        } catch (DataImportErrorException ex) {
            assertEquals(Messages.INVALID_RDS_FILE, ex.getMsg());
        }
        try {
            new RDSLib().importRDSDataFile(write("RDS\nx 0 -1 sex\n1 3 -1 m\n"));
            fail();
        } catch (DataImportErrorException ex) {
            assertEquals(Messages.RDS_DATA_FMT_ERROR, ex.getMsg());
        }

        // the raw-string form knows its technical seeds (Z9 was handed out by nobody), and a
        // missing file to add marks the form incorrect and adds nothing
        RdsDataFile raw = new RdsDataFile("RDS\n3 1 -1 sex\n1 5 -1 A1 m\n2 3 A1 -1 f\n3 4 Z9 -1 m\n", true);
        // Row 0 received -1, row 1 received A1 from row 0, and row 2 holds Z9, which nobody gave
        // out.
        assertEquals(List.of(true, false, true), List.of(raw.isSeed(0), raw.isSeed(1), raw.isSeed(2)));
        raw.addData(new File(tmp.getRoot(), "none.txt").getPath());
        assertTrue(raw.getIncorrectDataForm());
        assertNull(raw.getDataToIncludePaths());
        assertArrayEquals(new String[]{"sex"}, raw.getAttributeNames());
    }

    @Test
    public void buildsDatasetFromArraysAndRefusesUnequalLengths() throws Exception {
        RdsDataFile file = ((RDSDataFileDataset) Samples.twoGroups()).getRdsFile();
        assertEquals(12, file.getSampleSize());
        assertEquals(2, file.getNumberOfCoupons());
        int[] recruiters = file.getRecByRecArr();
        String[][] rows = file.getMainRdsDataStringForm();
        // getRecByRecArr gives each recruiter as a row index, -1 for seeds, so the loop maps that
        // index through the first column to compare recruiter ids.
        for (int i = 0; i < 12; i++) {
            String expected = new String[]{"NA", "NA", "1", "1", "3", "3", "5", "2", "2", "8", "8", "10"}[i];
            assertEquals(expected, recruiters[i] == -1 ? "NA" : rows[recruiters[i]][0]);
        }
        try {
            // The id and recruiter arrays have two entries but the third array has one, which is
            // refused before any dataset is built.
            new RDSLib().newRDSDataFile(new String[]{"1", "2"}, new String[]{"NA", "1"}, new String[]{"3"},
                    Map.of("sex", new String[]{"m", "f"}));
            fail();
        } catch (DataImportErrorException ex) {
            assertEquals(Messages.INVALID_OR_NO_DATA, ex.getMsg());
        }
    }

    @Test
    public void recodedLevelsShowInLabelsAndKeys() throws Exception {
        IRDSDataset dataset = Samples.threeGroups(3, 60);
        dataset.recode("grp", "b", "b", "c");
        List<List<String>> key = new RDSLib().partitionAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis(List.of(Samples.subgroup("grp", Subgroup.Type.COMPLETE)))
                .getKeyOfGroupAndTraitCorrespondence().getData();
        assertEquals(List.of("Group a", "{ a }"), key.get(0));
        // After the recode the key has only two groups: a alone, and b and c merged and labelled
        // (b+c).
        assertEquals(List.of("Group (b+c)", "{ (b, c) }"), key.get(1));
        assertEquals(2, key.size());
        try {
            // Recoding an attribute name that the dataset does not have throws rather than being
            // ignored.
            dataset.recode("nothing", "x", "y");
            fail();
        } catch (InvalidArgumentsException ex) {
            assertEquals(Messages.INVALID_ATTR_SPECIFIED, ex.getMsg());
        }
    }
}
