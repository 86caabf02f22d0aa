/*
 * Builds a SAS transport file in memory and checks that the SAS importer, validator and converter
 * turn it into a loadable RDS file, all under a German default locale. The xport helpers write the
 * 80-byte header records, six 140-byte variable descriptors padded to 880 bytes, and rows of
 * 8-byte cells, using ibm for the numbers. The last test flips single bytes at known offsets: 0 is
 * the library header, 144 the first timestamp, and 1480 = 640 + 840 the first padding byte after
 * the descriptors.
 */
package edu.nornedor.rdsat.api;

import static org.junit.Assert.*;

import edu.nornedor.rdsat.api.beans.FileConversion;
import edu.nornedor.rdsat.api.impl.RDSLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SasConversionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the class loads, before german() changes the default, so restore can put the
	 * earlier locale back.
	 */
	static final Locale LOCALE = Locale.getDefault();

	/** The conversions run under a German locale, whose months and decimal comma differ. */
	@BeforeClass
	public static void german() {
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterClass
	public static void restore() {
		Locale.setDefault(LOCALE);
	}

	static final String TS = "01JAN20:00:00:00", HDR = "HEADER RECORD*******", BANG = " HEADER RECORD!!!!!!!";
	// id, deg, age are numeric (age with 1 decimal); rc, c1, sex are 8 characters
	static final String[] COLS = { "id", "deg", "age", "rc", "c1", "sex" };
	// 3 rows of 48 bytes = 144, padded by 16 blanks: less than a row, so no blank pseudo-row
	static final Object[][] ROWS = { { 123456789, 5.5, 30.5, "-1", "A1", "M" }, { 2, 3, 22, "A1", "B1", "F" },
			{ 3, 4, 41.5, "Z9", "C1", "M" } };

	/** 8-byte IBM hexadecimal float: sign bit, excess-64 base-16 exponent, 56-bit fraction. */
	static byte[] ibm(double v) {
		// Example: for 5.5 one division gives a = 0.34375 with e = 1, which is already at least
		// 1/16, so the exponent byte is 65 and the fraction is 0.34375 times 2^56. For 30.5 two
		// divisions give 0.119140625 with e = 2.
		long bits = 0;
		if (v != 0) {
			double a = Math.abs(v);
			int e = 0;
			for (; a >= 1; e++) a /= 16;
			for (; a < 1.0 / 16; e--) a *= 16;
			bits = (v < 0 ? 1L << 63 : 0) | ((long) (e + 64) << 56) | Math.round(a * (1L << 56));
		}
		return ByteBuffer.allocate(8).putLong(bits).array();
	}

	static void text(ByteArrayOutputStream out, String s, int width) {
		// Pads with blanks up to width but never cuts, so every string passed in must fit its
		// field for the byte offsets to hold.
		out.writeBytes(String.format("%-" + width + "s", s).getBytes());
	}

	static byte[] xport() {
		return xport(ROWS);
	}

	/** A null number is the missing value '.'; the rows are padded with blanks to 80 bytes. */
	static byte[] xport(Object[][] rows) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The 64-byte line that follows plus the 96-byte timestamps fill two more 80-byte records,
		// which puts the first timestamp at offset 144.
		text(o, HDR + "LIBRARY" + BANG + "000000000000000000000000000000", 80);
		text(o, "SAS     SAS     SASLIB  9.4     X64_7PRO", 64);
		text(o, TS + TS, 96);
		text(o, HDR + "MEMBER " + BANG + "000000000000000001600000000140", 80);
		text(o, HDR + "DSCRPTR" + BANG + "000000000000000000000000000000", 80);
		text(o, "SAS     RDS     SASDATA 9.4     X64_7PRO", 64);
		text(o, TS + TS, 96);
		text(o, HDR + "NAMESTR" + BANG + "000000000600000000000000000000", 80);
		for (int i = 0; i < 6; i++) {
			ByteBuffer ns = ByteBuffer.allocate(140);
			// Fields are the type (1 numeric for id, deg and age, 2 character for the rest), a
			// zero, the width 8, the variable number and the 8-byte padded name; the descriptors
			// begin at offset 640.
			ns.putShort((short) (i < 3 ? 1 : 2)).putShort((short) 0).putShort((short) 8).putShort((short) i)
					.put(String.format("%-8s", COLS[i]).getBytes());
			// At offset 82, a 1 gives age its single decimal; the int after it is the column's
			// byte offset, i times 8, within a 48-byte row.
			ns.position(82).putShort((short) (i == 2 ? 1 : 0)).putInt(i * 8);
			o.writeBytes(ns.array());
		}
		text(o, "", 40); // 6 * 140 = 840 bytes, padded to 880
		text(o, HDR + "OBS    " + BANG + "000000000000000000000000000000", 80);
		for (Object[] row : rows) {
			for (Object cell : row) {
				if (cell instanceof String) text(o, (String) cell, 8);
				else o.writeBytes(cell == null ? new byte[] { '.', 0, 0, 0, 0, 0, 0, 0 } : ibm(((Number) cell).doubleValue()));
			}
		}
		// For 3 rows, 144 % 80 = 64 leaves 16 blanks; for 2 rows, 96 % 80 = 16 leaves 64; the
		// outer % 80 pads nothing when the rows fill whole records.
		text(o, "", (80 - rows.length * 48 % 80) % 80);
		return o.toByteArray();
	}

	static FileConversion fconv() {
		FileConversion fc = new FileConversion();
		fc.setSasImport(true);
		fc.setRespondentId("id");
		fc.setNetworkSize("deg");
		fc.setCouponReceived("rc");
		fc.setCouponsGiven(Arrays.asList("c1"));
		return fc;
	}

	@Test
	public void xportFileConvertsToLoadableRds() throws Exception {
		File in = tmp.newFile();
		Files.write(in.toPath(), xport());
		FileConversion fc = fconv();
		AbsFileImporter imp = AbsFileImporter.newImporter(in.getPath(), fc);
		assertTrue(imp instanceof SASFileImporter);
		FileValidator v = new FileValidator();
		v.validate(imp, in.getPath(), fc, false);
		imp.close();
		assertTrue(v.isFileValid());
		// Age, declared with one decimal, reads 22 back as 22.0, while whole numbers in id and deg
		// print without a fraction; the German locale does not turn the point into a comma.
		assertEquals("[[123456789, 5.5, 30.5, -1, A1, M], [2, 3, 22.0, A1, B1, F], [3, 4, 41.5, Z9, C1, M]]",
				v.getRows().toString());
		assertEquals("3", v.getSampleSize());
		assertEquals(1, v.getTrueSeeds());
		assertEquals(2, v.getTotalSeeds());

		String out = tmp.newFile().getPath();
		new ConverterUtil(fc).convert(v.getHeaders(), v.getRows(), out);
		IRDSDataset ds = new RDSLib().importRDSDataFile(out);
		// id, deg, rc and c1 are mapped, so only age and sex remain as attributes.
		assertArrayEquals(new String[] { "age", "sex" }, ds.getAttributeNames());
		assertEquals(1, ds.getCouponsSentOut());
		assertEquals("[[30.5, M], [22.0, F], [41.5, M]]", Arrays.deepToString(ds.getAttributeData()));
	}

	@Test
	public void missingValuesAndPaddingLongerThanARow() throws Exception {
		// 2 rows of 48 bytes = 96, padded by 64 blanks; age of the second row is '.'
		File in = tmp.newFile();
		Files.write(in.toPath(), xport(new Object[][] { ROWS[0], { 2, 3, null, "A1", "B1", "F" } }));
		FileConversion fc = fconv();
		FileValidator v = new FileValidator();
		v.validate(AbsFileImporter.newImporter(in.getPath(), fc), in.getPath(), fc, false);
		String out = tmp.newFile().getPath();
		new ConverterUtil(fc).convert(v.getHeaders(), v.getRows(), out);
		IRDSDataset ds = new RDSLib().importRDSDataFile(out);
		// The '.' in the second row's age comes out as the missing code -1.
		assertEquals("[[30.5, M], [-1, F]]", Arrays.deepToString(ds.getAttributeData()));
	}

	@Test
	public void malformedStreamsAreRefused() throws Exception {
		// library header, timestamp of the first header, namestr padding
		for (int pos : new int[] { 0, 144, 1480 }) {
			byte[] b = xport();
			// Each corrupted stream must already fail inside the constructor.
			b[pos] = 'X';
			assertEquals(Messages.PARSE_EXCEPTION,
					assertThrows(RdsatIOException.class, () -> new SASFileImporter(new ByteArrayInputStream(b))).getMsg());
		}
		// a numeric column not 8 bytes wide stops the row read
		byte[] b = xport();
		// Offset 645 is the low byte of the width field in the id descriptor, so id claims a width
		// of 4; the constructor still succeeds, and only readNext fails.
		b[640 + 5] = 4;
		SASFileImporter imp = new SASFileImporter(new ByteArrayInputStream(b));
		assertEquals(Messages.PARSE_EXCEPTION, assertThrows(RdsatIOException.class, imp::readNext).getMsg());
	}
}
