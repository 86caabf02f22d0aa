/*
 * Merges a list of results tables by position into one DynaResultsTable. Cells and row headers
 * from later tables overwrite earlier ones unless they are "N/A", and rows and columns grow as
 * needed.
 */
package edu.nornedor.rdsat.api.util;

import edu.nornedor.rdsat.api.impl.DynaResultsTable;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility for modifying tabular results.
 *
 *
 */
public class ResultsTableUtil {

    public static final String NA = "N/A";
    
    /**
     * Example: rows ["1","N/A"] then ["N/A","5","7"] merge to ["1","5","7"]. An empty list gives
     * an empty table.
     */
    public static DynaResultsTable mergeTables(List<ResultsTable> tables) {

        DynaResultsTable rc = new DynaResultsTable();
        List<List<String>> rcData = rc.getData();

        for (ResultsTable table : tables) {
            List<List<String>> template = table.getData();
            for (int rowNo = 0; rowNo < template.size(); rowNo++) {

                if (rowNo >= rcData.size()) {
                    rcData.add(new ArrayList<String>());
                }

                List<String> templateRow = template.get(rowNo);
                List<String> rcRow = rcData.get(rowNo);
                for (int colNo = 0; colNo < templateRow.size(); colNo++) {
                    String templateCellValue = templateRow.get(colNo);
                    if (colNo >= rcRow.size()) {
                        // New columns are appended even when they are "N/A", so the positions of
                        // later columns stay aligned.
                        rcRow.add(templateCellValue);
                    } else if (!NA.equals(templateCellValue)) {
                        rcRow.set(colNo, templateCellValue);
                    }

                }
            }

            // Row headers follow the same rule as cells: appended when new and overwritten unless
            // "N/A".
            List<String> rcHeaders = rc.getRowHeaders();
            for (int colNo = 0; colNo < table.getRowHeaders().size(); colNo++) {
                String headerCellValue = table.getRowHeaders().get(colNo);
                if (colNo >= rcHeaders.size()) {
                    rcHeaders.add(headerCellValue);
                } else if (!NA.equals(headerCellValue)) {
                    rcHeaders.set(colNo, headerCellValue);
                }
            }
        }
        
        return rc;
    }

}
