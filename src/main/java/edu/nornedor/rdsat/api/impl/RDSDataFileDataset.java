/*
 * Exposes an RdsDataFile as an IRDSDataset, passing reads straight through and applying edits to
 * the wrapped file. Column lookups match names ignoring case.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.Messages;

import java.io.Serializable;

import rds.RdsDataFile;

public class RDSDataFileDataset implements IRDSDataset, Serializable {

    final RdsDataFile rdsFile;

    RDSDataFileDataset(RdsDataFile rdsFile) {
        this.rdsFile = rdsFile;
    }

    @Override
    public String[] getAttributeNames() {
        return rdsFile.getAttributeNames();
    }

    @Override
    public String[][] getAttributeData() {
        return rdsFile.getAttributeData();
    }

    @Override
    public int getCouponsSentOut() {
        return rdsFile.getNumberOfCoupons();
    }

    @Override
    public String getMissingDataString() {
        return rdsFile.getMissingDataString();
    }

    @Override
    public void replaceMissingData(String attribute, String newValue) throws InvalidArgumentsException {
        int cindex = -1;
        // The scan never stops early, so if several names match ignoring case, the last one is
        // used.
        for (int i = 0; i < rdsFile.getColumnNames().length; i++) {
            if (rdsFile.getColumnNames()[i].compareToIgnoreCase(attribute) == 0) cindex = i;
        }
        if (cindex == -1) throw new InvalidArgumentsException(Messages.INVALID_ATTR_SPECIFIED, null, attribute);
        // Only cells equal to the file's missing-data string are replaced.
        rdsFile.replaceValue(cindex, rdsFile.getMissingDataString(), newValue);
    }

    public RdsDataFile getRdsFile() {
        return rdsFile;
    }

    @Override
    public void recode(String attribute, String recodeTo, String... levelsToRecode) throws InvalidArgumentsException {
        int cindex = -1;
        for (int i = 0; i < rdsFile.getColumnNames().length; i++) {
            if (rdsFile.getColumnNames()[i].compareToIgnoreCase(attribute) == 0) cindex = i;
        }
        if (cindex == -1) throw new InvalidArgumentsException(Messages.INVALID_ATTR_SPECIFIED, null, attribute);
        if (levelsToRecode != null) {
            for (String oldValue : levelsToRecode)
                rdsFile.replaceValue(cindex, oldValue, recodeTo);
            // Stores the lower-cased key attribute-recodeTo with the original levels; makeKeyData
            // in the partition results looks up the same key to show, e.g., levels a and b recoded
            // to ab as (a, b).
            rdsFile.getRecodedVars().put((attribute + "-" + recodeTo).toLowerCase(), levelsToRecode);
        }
        // Runs whether or not any levels were given.
        rdsFile.storeOriginalValues();
    }
}
