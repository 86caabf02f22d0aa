/*
 * Checks that a delimited text file goes through the importer, validator and converter and becomes
 * an RDS file that RDSLib loads back. Each case maps the required columns by header name, writes
 * the text to a temporary file, lets AbsFileImporter choose the CSV importer, validates it, and
 * converts the validator's headers and rows. The assertions cover the validator's counts and
 * flags, the converter's running count of replaced values, the raw output lines, and the attribute
 * data of the reloaded dataset.
 */
package edu.nornedor.rdsat.api;

import static org.junit.Assert.*;

import edu.nornedor.rdsat.api.beans.FileConversion;
import edu.nornedor.rdsat.api.impl.RDSLib;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConversionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only these columns are mapped; any other header, such as sex or grp, is carried into the
	 * output as an attribute, and the mapped pop column shows up there as popsize.
	 */
	static FileConversion fconv(String delim) {
		FileConversion f = new FileConversion();
		f.setDelimiter(delim);
		f.setRespondentId("id");
		f.setNetworkSize("deg");
		f.setCouponReceived("rc");
		f.setCouponsGiven(Arrays.asList("c1", "c2"));
		f.setPopulationSize("pop");
		return f;
	}

	String file(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * The importer is closed before returning, so callers read the headers and rows that the
	 * validator has already kept.
	 */
	static FileValidator validate(String in, FileConversion fc) throws Exception {
		AbsFileImporter imp = AbsFileImporter.newImporter(in, fc);
		assertTrue(imp instanceof CSVFileImporter);
		FileValidator v = new FileValidator();
		v.validate(imp, in, fc, false);
		imp.close();
		return v;
	}

	@Test
	public void delimitedFileConvertsToLoadableRds() throws Exception {
		String csv = "id,deg,rc,c1,c2,pop,sex\n"
				+ "1,5,-1,A1,A2,1000,M\n"
				+ "\n"
				+ "2,3,A1,B1,B2,1000,F\n"
				+ "3,4,Z9,C1,C2,1000,M\n";
		// null falls back to a comma, a typed "\t" becomes a tab, only the first char of ";;" counts
		String[][] delims = { { null, "," }, { "\\t", "\t" }, { ";;", ";" } };
		// Every delimiter replaces each comma of the same text, so all three passes must give
		// identical counts and data.
		for (String[] d : delims) {
			FileConversion fc = fconv(d[0]);
			String in = file(csv.replace(",", d[1]));
			FileValidator v = validate(in, fc);
			String out = tmp.newFile().getPath();
			new ConverterUtil(fc).convert(v.getHeaders(), v.getRows(), out);
			assertTrue(v.isFileValid());
			assertEquals("3", v.getSampleSize());
			assertEquals(1, v.getTrueSeeds());
			assertEquals(2, v.getTotalSeeds()); // Z9 was given out by nobody, A1 by respondent 1
			assertEquals("1000", v.getPopSize());

			IRDSDataset ds = new RDSLib().importRDSDataFile(out);
			assertArrayEquals(new String[] { "popsize", "sex" }, ds.getAttributeNames());
			assertEquals(2, ds.getCouponsSentOut());
			assertEquals("[[1000, M], [1000, F], [1000, M]]", Arrays.deepToString(ds.getAttributeData()));
		}
	}

	@Test
	public void badCellsShortRowsAndMissingColumns() throws Exception {
		FileConversion fc = fconv(",");
		FileValidator v = validate(file("id,deg,rc,c1,c2,pop,grp\n1,5a,-1,A1,A2,1000,x y\n"
				+ "2,3,A1,B1,B2,900,b\n3,4,A2,C1\n"), fc);
		assertFalse(v.isFileValid());
		assertEquals(Arrays.asList(4), v.getLinesWithEmptyCells());
		assertNull(v.getPopSize()); // 1000 then 900
		assertEquals(21, v.getTotalCells()); // a short row counts the 7 headers

		ConverterUtil cu = new ConverterUtil(fc);
		String out = tmp.newFile().getPath();
		cu.convert(v.getHeaders(), v.getRows(), out);
		// "5a" (numeric), "x y" (space), and c2, pop, grp of the short row
		assertEquals(5, cu.getReplacedValues());
		// In the first data row, degree "5a" and grp "x y" have become the missing code -1, while
		// id, coupons and pop pass through unchanged.
		assertEquals(Arrays.asList("RDS", "3\t2\t-1\t\t\tpopsize\tgrp", "1\t-1\t-1\tA1\tA2\t1000\t-1"),
				Files.readAllLines(new File(out).toPath()).subList(0, 3));
		IRDSDataset ds = new RDSLib().importRDSDataFile(out);
		assertEquals("[[1000, -1], [900, b], [-1, -1]]", Arrays.deepToString(ds.getAttributeData()));

		FileValidator empty = validate(file("id,deg,rc,c1,c2,pop,grp\n1,5,-1,A1,A2,10,\n2,3,A1,B1,B2,10,b\n"), fc);
		assertTrue(empty.isFileValid());
		cu.convert(empty.getHeaders(), empty.getRows(), out);
		// The same ConverterUtil keeps counting: the 5 earlier replacements plus the one empty grp
		// cell give 6.
		assertEquals(6, cu.getReplacedValues());
		assertEquals("[[10, -1], [10, b]]", Arrays.deepToString(new RDSLib().importRDSDataFile(out).getAttributeData()));

		FileValidator noC2 = validate(file("id,deg,rc,c1,pop\n1,5,-1,A1,10\n"), fc);
		assertFalse(noC2.isFileValid());
		// c2 is mapped but absent from the headers, so conversion throws instead of writing a
		// file.
		assertEquals(Messages.COUPON_NOT_FOUND, assertThrows(RdsatIOException.class,
				() -> cu.convert(noC2.getHeaders(), noC2.getRows(), out)).getMsg());
		String three = file("id,deg,rc\n1,2,3\n");
		// The validator from the first case is reused with the control-file flag set to true.
		v.validate(AbsFileImporter.newImporter(three, fc), three, fc, true);
		assertFalse(v.isFileValid()); // fewer than 4 columns, even for a control file

		// without a respondent ID the technical seeds are still counted, one per row
		fc.setRespondentId(null);
		FileValidator noId = validate(file("id,deg,rc,c1,c2,pop\n1,5,-1,A1,A2,10\n2,3,A1,B1,B2,10\n3,4,Z9,C1,C2,10\n4,2,Z8,-1,-1,10\n"), fc);
		assertTrue(noId.isFileValid());
		// Only row 1 carries -1 as a true seed; Z9 and Z8 were handed out by nobody and add two
		// technical seeds, while A1 came from row 1, for 3 in all.
		assertEquals(3, noId.getTotalSeeds());
	}
}
