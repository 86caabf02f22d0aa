/*
 * Wraps an opencsv reader so each record comes back as a list of trimmed cells. The first record
 * is kept as the header, and blank records are skipped on later reads.
 */
package edu.nornedor.rdsat.api;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSVFileImporter extends AbsFileImporter {
	final CSVReader in;
	final List<String> headers;
	
	/**
	 * Uses the library's default delimiter and reads the header through readNext, so blank lines
	 * before it are skipped.
	 */
	public CSVFileImporter(Reader source) throws IOException {
		in = new CSVReader(source);
		headers = readNext();
	}
	
	/**
	 * Here the header is the first record exactly as read, so readNext's blank-line skipping does
	 * not apply to it.
	 */
	public CSVFileImporter(Reader source, char delimiter) throws IOException {
		in = new CSVReader(source, delimiter);
		headers = safeAsTrimmedList(in.readNext());
	}

	@Override
	public List<String> readHeader() {
		return headers;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public List<String> readNext() throws IOException {
		String[] row;
		
		//skip blank lines
		do {
			row = in.readNext();
		} while (
			row != null && (
				row.length == 0 || (
					row.length == 1 && "".equals(row[0])
				)
			)
		);

		return safeAsTrimmedList(row);
	}
	
	/**
	 * Returns null for null so end of input passes through to the caller, and null cells stay null
	 * instead of being trimmed.
	 */
	private static List<String> safeAsTrimmedList(String[] cells) {
		if (cells == null) return null;
		List<String> list = new ArrayList<>();
		for (String cell: cells) {
			list.add(cell != null ? cell.trim(): null);
		}
		return list;
	}
}
