package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.output.ResultsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A ResultsTable implementation that can have rows dynamically added to it.
 */
public class DynaResultsTable extends ResultsTable {
    /**
     * Row that receives new cells. It stays null until the first nextRow(), so adding a cell
     * before that throws.
     */
    protected List<String> currentRow;

    public DynaResultsTable(){
        // "?" is the caption until setLabel is called.
        super("?", new ArrayList<String>(), new ArrayList<List<String>>());
    }
    
    public DynaResultsTable(String label) {
        super(label, new ArrayList<String>(), new ArrayList<List<String>>());
    }

    public void setLabel(String label){
        super.label = label;
    }
    
    /** Adds a header at the top of the table. */
    public void addHeader(String value) {
        // A null value throws here, because it is interned.
        super.rowHeaders.add(value.intern());
    }
    /** Adds a new row. */
    public void nextRow() {
        super.data.add(currentRow = new ArrayList<String>() {
            // rows compare by identity, so rows with the same contents are not equal
            @Override
            public boolean equals(Object o){
                return this == o;
            }
        });
    }
    /** Removes the last row added. */
    public void discardRow() {
        // Equality is by identity, so this removes exactly the current row even if an earlier row
        // has the same contents. currentRow still points at the removed row afterwards.
        super.data.remove(currentRow);
    }
    
    /** Adds an entry to the last row added. */
    public void addCell(String value) {
        currentRow.add(value.intern());
    }
    /** Adds several entries, in order, to the last row added. */
    public void addCells(String... values) {
        for (String value : values) {
            currentRow.add(value.intern());
        }
    }
}
