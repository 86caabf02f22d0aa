package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.ConverterUtil;
import edu.nornedor.rdsat.api.DataImportErrorException;
import edu.nornedor.rdsat.api.FileExportErrorException;
import edu.nornedor.rdsat.api.FileImportErrorException;
import edu.nornedor.rdsat.api.IBreakpointAnalysis;
import edu.nornedor.rdsat.api.IPartitionAnalysis;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.IRDSLib;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.FileConversion;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import rds.RdsDataFile;

/**
 Implementation of the {@link IRDSLib} RDS analysis library.
 <br><br>
 This library allows to load RDS data from files and use them for
 partition and breakpoint analysis.
*/
public class RDSLib implements IRDSLib {

    // Logger
    private static final Logger log = Logger.getLogger("UserConsole");

    /**
     * Loads the {@link IRDSDataset} from the file provided by <code>path</code>.
     * Parameter <code>path</code> must point to an .rds file.
     */
    public IRDSDataset importRDSDataFile(String path) throws FileImportErrorException,
            DataImportErrorException {
        // Validity flags are checked in a fixed order (dimension, form, header), and only the
        // first failing one is reported.
        try {
            RdsDataFile rdsDataFile = new RdsDataFile(path);
            if(rdsDataFile.getIncorrectDataDimension()) {
                throw new DataImportErrorException(Messages.DATA_FILE_ERROR,
                    null);
            }
            if(rdsDataFile.getIncorrectDataForm()) {
                throw new DataImportErrorException(Messages.RDS_DATA_FMT_ERROR,
                    null);
            }
            if(rdsDataFile.getIncorrectHeader()) {
                throw new DataImportErrorException(Messages.RDS_HEADER_INCORRECT,
                    null);
            }
            return new RDSDataFileDataset(rdsDataFile);
        } catch(InterruptedIOException iioe) {
            // Restores the thread's interrupt status before wrapping the exception, so callers can
            // still see the interrupt.
            Thread.currentThread().interrupt();
            throw new DataImportErrorException(Messages.INVALID_RDS_FILE, iioe);
        } catch(FileNotFoundException fnfe) {
            throw new FileImportErrorException(Messages.ERROR_LOADING_FILE, fnfe, path);
        } catch(IOException ioe) {
            throw new DataImportErrorException(Messages.INVALID_RDS_FILE, ioe);
        }
    }

    /**
     * Perform breakpoint analysis.
     */
    public IBreakpointAnalysis breakpointAnalysis(IRDSDataset dataset, PartitionAnalysisOptions opts) {
        // Only datasets created by this library are accepted. A null dataset also fails instanceof
        // and ends up here, with "null" in the message.
        if(dataset instanceof RDSDataFileDataset) {
            return new BreakpointAnalysisImpl((RDSDataFileDataset) dataset, opts);
        } else {
            throw new UnsupportedOperationException("Unsupported IRDSDataset type: " + dataset);
        }
    }
    
    /**
     * Perform partition analysis.
     */
    public IPartitionAnalysis partitionAnalysis(IRDSDataset dataset, PartitionAnalysisOptions opts) {
        if(dataset instanceof RDSDataFileDataset) {
            return new PartitionAnalysisImpl((RDSDataFileDataset) dataset, opts);
        } else {
            throw new UnsupportedOperationException("Unsupported IRDSDataset type: " + dataset);
        }
    }

    /**
     * Create a new ad hoc RDS Dataset object from data that has been read from a different source (other than RDS format)
     * and ready to be passed to analysis process.
     */
    public IRDSDataset newRDSDataFile(String id[], String[] rid, String[] degree,
            Map<String, String[]> variables) throws FileExportErrorException,
                DataImportErrorException, FileImportErrorException {

        // Check some preconditions
        if(id==null || rid==null || degree==null || variables==null || variables.isEmpty()) {
            // A null array, a missing variable map or an empty variable map is rejected; at least
            // one variable column is required.
            throw new DataImportErrorException(Messages.INVALID_OR_NO_DATA, null);
        }
        if(id.length!=rid.length || id.length!=degree.length) {
            throw new DataImportErrorException(Messages.INVALID_OR_NO_DATA, null);
        }
        // Every variable column must have one entry per respondent, because rows are built by
        // indexing each column with the respondent position.
        for(String[] varColumn:variables.values()) {
            if(id.length!=varColumn.length) {
                throw new DataImportErrorException(Messages.INVALID_OR_NO_DATA, null);
            }
        }

        // Create the FileConversion object based on supplied parameters
        FileConversion fconv = new FileConversion();
        fconv.setRespondentId("id");
        fconv.setCouponReceived("couponReceived");
        fconv.setNetworkSize("degree");

        // The provided id+rid information is used for the coupons given.
        // First, we spot the maximum number of coupons
        // given by any single respondent, and then we create a matrix of null values for id+c
        int maxCouponsGiven = 0;
        Map<String, List<String>> recruitsByRecruiter = new HashMap<String, List<String>>();
        for(int i=0; i<id.length; i++) {
            String recruiterId = rid[i];
            // A null or "NA" recruiter marks a respondent with no recruiter, and such a respondent
            // is not counted as a recruit of anyone.
            if(recruiterId!=null && !"NA".equals(recruiterId)) {
                List<String> recruits = recruitsByRecruiter.get(recruiterId);
                if(recruits==null) {
                    recruits = new ArrayList<String>();
                    recruitsByRecruiter.put(recruiterId, recruits);
                }
                String respondentId = id[i];
                recruits.add(respondentId);
                // The number of coupon columns is the largest recruit count of any recruiter. For
                // example, if one recruiter has 3 recruits and another has 1, the columns are
                // c1..c3.
                maxCouponsGiven = Math.max(maxCouponsGiven, recruits.size());
            }
        }
        for(int i=0; i<maxCouponsGiven; i++) {
            fconv.getCouponsGiven().add("c"+(i+1));
        }

        // Now prepare header and rows
        List<String> varNames = new ArrayList<String>(variables.keySet());
        // The header order must match the cell order added to each row below.
        List<String> header = new ArrayList<String>();
        header.add("id");
        header.add("couponReceived");
        header.add("degree");
        header.addAll(fconv.getCouponsGiven());
        header.addAll(varNames);

        List<List<String>> rows = new ArrayList<List<String>>();
        // rid.length equals id.length here because of the earlier length check.
        for(int i=0; i<rid.length; i++) {
            List<String> row = new ArrayList<String>();
            rows.add(row);

            String respondentId = id[i];
            String recruiterId = rid[i];

            row.add(respondentId);
            // The received coupon is "recruiter_respondent", the same string the recruiter's row
            // writes into its given-coupon column. For example, id "7" with rid "3" gets "3_7",
            // and respondent "3" lists "3_7" under c1. This matching links recruiter to recruit.
            row.add((recruiterId==null || "NA".equals(recruiterId)) ? fconv.getMissingValueCode() : recruiterId+"_"+respondentId);
            row.add((degree[i]==null || "NA".equals(degree[i])) ? fconv.getMissingValueCode() : degree[i]);

            List<String> couponsGiven = recruitsByRecruiter.get(respondentId);

            // Recruiters with fewer recruits than maxCouponsGiven, and respondents who recruited
            // nobody, are padded with the missing-value code so every row has the same width.
            for(int c=0; c<maxCouponsGiven; c++) {
                if(couponsGiven!=null && couponsGiven.size()>c) {
                    row.add(respondentId+"_"+couponsGiven.get(c));
                } else {
                    row.add(fconv.getMissingValueCode());
                }
            }

            for(String varName:varNames) {
                String varValue = variables.get(varName)[i];
                row.add((varValue==null || "NA".equals(varValue)) ? fconv.getMissingValueCode() : varValue);
            }
        }

        // Finally convert the rows table into an RDS file: we create it temporarily somewhere on the disk;
        // then we import it as any other RDS file and return the corresponding IRDSDataset object
        try {
            // The converter writes to a path on disk, so the rows pass through a temporary .rds
            // file. That file is then re-read with the normal import checks, and is deleted when
            // the virtual machine exits.
            final File tempRDSFile = File.createTempFile("ad-hoc-rds-", ".rds");
            tempRDSFile.deleteOnExit();
            final String adHocRDSFilePath = tempRDSFile.getAbsolutePath();
            RDSLib.log.info("Creating ad-hoc RDS dataset at: " + adHocRDSFilePath);
            new ConverterUtil(fconv).convert(header,
                    rows,
                    adHocRDSFilePath);
            return importRDSDataFile(adHocRDSFilePath);
        } catch (InterruptedIOException iioe) {
            Thread.currentThread().interrupt();
            throw new DataImportErrorException(Messages.INVALID_RDS_FILE, iioe);
        } catch (IOException e) {
            throw new DataImportErrorException(Messages.INVALID_RDS_FILE, e);
        }
    }
}
