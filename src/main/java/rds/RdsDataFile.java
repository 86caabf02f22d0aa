package rds;

import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatIOException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class RdsDataFile implements Serializable {

    /**
     * calculateWaveNumbers reports its coupon and wave warnings through this logger.
     */
    static final Logger log = Logger.getLogger("UserConsole");

    /*Representation:
    attributeNames[i], i from 0 to numberOfParameters - 1
    mainRdsData[i][j], i from 0 to sampleSize - 1, j from 0 to numberOfCoupons - 1 + numberOfParameters + 3 [i + 2 is a row number from rds data file and has 0-th element]
    columnNames[j], j from 0 to numberOfCoupons - 1 + numberOfParameters + 3, has names for all columns in the file
     */

    public static final String NOT_ON_DISK = "not on disk";
    private String fileName;
    private String[] dataToIncludePaths;	//paths to files which data were merged with this

    //Generic RDS data variables
    private int numberOfCoupons;
    private int missingData;
    private int numberOfParameters;
    private int sampleSize;
    private String missingDataString;
    private String fileHeader;		//first row of the data file (header)
    private String basicParametersRow;
    private String[][] origMainRdsDataStringForm;
    private double[][] origMainRdsData;
    private String[][] origAttributeData;
    private String[] origDegreeData;
    private int origNrows;
    private int origSampleSize;
    /*Specific RDS data variables, calculated upon request when some methods execute*/
    private String[] attributeNames = new String[]{""}; //parameter names; default = [""]
    private String[] columnNames; //names of the main rds data columns
    private double[][] mainRdsData;				//main Rds data array, all numeric
    private String[][] mainRdsDataStringForm;	//main Rds data array, specified interviewer numbers, networks sizes and coupons in string format
    // -- needed for being able to output RDS data file in the original redundant format
    private String[][] attributeData;			//parameters of respondents string data
    private String[] degreeData;				//network sizes of respondents string data
    private boolean[] isNumeric;	//for each attribute determine whether all its values are numeric
    private boolean[] isInteger;	//for each attribute determine whether all its values are integers
    private File rdsFile;
    /**
     * -1 is also the value for seeds and for anyone whose submitted coupon nobody in the sample
     * handed out.
     */
    private int[] recByRecArr; //for each respondent the row index of their recruiter, or -1 if not recruited by anyone in the sample
    boolean incorrectDataForm;
    boolean incorrectDataDimension;
    boolean incorrectHeader;
    /**
     * -1 means no bad row. Otherwise it holds the 0-based index among non-empty rows where parsing
     * stopped.
     */
    public int badRecord;
    private int nrows;
    public boolean incorrectSampleSize;
    /**
     * Submitted coupons that no respondent in the sample handed out, filled by calcRecByRecArray.
     */
    private Set<String> couponsOfTechnicalSeeds;

    /**
     * Map keeping track of variables that are result of recoding, not the originals contained in data
     */
    private final Map<String, String[]> recodedVars = new HashMap<String, String[]>();

    public RdsDataFile() {
    }

    /**
     * @param fileLocation file name
     * @throws IOException if the file cannot be opened
     */
    public RdsDataFile(String fileLocation) throws IOException {
        this.badRecord = -1;
        this.fileName = fileLocation; //construction through given file name; basic parameters are set
        this.incorrectDataForm = false;
        this.incorrectDataDimension = false;
        this.incorrectHeader = false;
        this.incorrectSampleSize = false;
        this.rdsFile = new File(fileLocation);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(rdsFile), "UTF-8"));

        String rawRdsData;
        try {
            StringBuilder rdsText = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                rdsText.append(line);
                rdsText.append("\n");
            }
            rawRdsData = rdsText.toString().intern();
        } finally {
            in.close();
        }
        String[] rowStringArray;
        rowStringArray = createRowStringArray(rawRdsData);

        // Without stripping the byte order mark, the first row would not equal "RDS" and a valid
        // UTF-8 file would be rejected.
        if (rowStringArray.length > 0 && rowStringArray[0].length() > 0 && rowStringArray[0].charAt(0) == '\ufeff') {
            // remove byte order marker from the first row
            rowStringArray[0] = rowStringArray[0].substring(1);
        }

        if (rowStringArray.length < 2) {
            throw new RdsatIOException(Messages.RDS_DATA_FMT_ERROR, null);
        } else if (!"RDS".equalsIgnoreCase(rowStringArray[0])) {
            throw new RdsatIOException(Messages.RDS_HEADER_INCORRECT, null);
        }

        this.fileHeader = rowStringArray[0];
        this.basicParametersRow = rowStringArray[1];
        String[] headerTokens = RdsStringFormatter.split(this.fileHeader, " \t\n\f\r");
        if (headerTokens.length != 1) {
            this.incorrectHeader = true;
        }

        // This check compares against nrows, so createRowStringArray must have run first. It also
        // sets missingDataString, which every later missing-value comparison uses.
        int[] basicParameters = createBasicParameters(basicParametersRow);
        this.sampleSize = basicParameters[0];
        this.missingData = basicParameters[2];
        this.numberOfCoupons = basicParameters[1];

        this.attributeNames = createAttributeNames(basicParametersRow);
        this.attributeNames = RdsStringFormatter.removeEmptyStrings(this.attributeNames);

        // Rejects files with no attribute names after the three basic values, since
        // createAttributeNames then returns [""].
        if (attributeNames.length == 0 || (attributeNames.length == 1 && "".equals(attributeNames[0]))) {
            throw new RdsatIOException(Messages.RDS_HEADER_INCORRECT, null); // not enough fields
        }

        this.numberOfParameters = arrayLength(attributeNames); //!!! number of parameters is a length of the attribute_names array; when attribute_names is not specified then numberOfParameters = 1
        // Needs sampleSize data rows after the two header rows. Fewer non-empty rows, or a row
        // with fewer tokens than columns, ends in an ArrayIndexOutOfBoundsException.
        this.createMainRdsData(rowStringArray, this.numberOfCoupons, this.sampleSize, this.attributeNames);

        this.columnNames = createColumnNames(this.numberOfCoupons, this.numberOfParameters, this.attributeNames);
        // Recruiter links need mainRdsDataStringForm and missingDataString, so this has to follow
        // createMainRdsData.
        this.calcRecByRecArray();
        // Must come last: removeWavesLessThan and restoreOriginalValues read the arrays stored
        // here.
        this.storeOriginalValues();
    }

    /**
     * Filters from the stored originals, so each call starts from the full sample rather than the
     * previous result. Example: waveNumber 1 drops seeds (wave 0) and rows of unknown wave (-1).
     * Any waveNumber of -1 or less keeps every row.
     */
    public void removeWavesLessThan(int waveNumber) {
        int[] waveNumbers = calculateWaveNumbers(true);
        List<String[]> filteredMainRdsDataStringForm = new ArrayList<String[]>();
        List<double[]> filteredMainRdsData = new ArrayList<double[]>();
        List<String[]> filteredAttributeData = new ArrayList<String[]>();
        List<String> filteredDegreeData = new ArrayList<String>();

        for (int r = 0; r < waveNumbers.length; r++) {
            if (waveNumbers[r] >= waveNumber) {
                filteredMainRdsDataStringForm.add(origMainRdsDataStringForm[r]);
                filteredMainRdsData.add(origMainRdsData[r]);
                filteredAttributeData.add(origAttributeData[r]);
                filteredDegreeData.add(origDegreeData[r]);
            }
        }
        mainRdsDataStringForm = filteredMainRdsDataStringForm.toArray(new String[filteredMainRdsDataStringForm.size()][]);
        mainRdsData = filteredMainRdsData.toArray(new double[filteredMainRdsData.size()][]);
        attributeData = filteredAttributeData.toArray(new String[filteredAttributeData.size()][]);
        degreeData = filteredDegreeData.toArray(new String[filteredDegreeData.size()]);
        // Two extra rows account for the header line and the basic parameters line.
        nrows = mainRdsDataStringForm.length + 2;
        sampleSize = mainRdsDataStringForm.length;
        calcRecByRecArray();
    }

    /**
     * Links every respondent to the row that handed out the coupon they submitted, compared
     * case-insensitively. If two rows hand out the same coupon, the later row wins. Cost grows
     * with sampleSize squared times numberOfCoupons.
     */
    private void calcRecByRecArray() {
        List<String> couponsGivenOut = new ArrayList<String>();
        this.couponsOfTechnicalSeeds = new HashSet<String>();
        int[] recByRec = new int[sampleSize];
        int rowIndex;
        for (rowIndex = 0; rowIndex < sampleSize; rowIndex++) {
            recByRec[rowIndex] = -1;
        }
        for (rowIndex = 0; rowIndex < sampleSize; rowIndex++) { //loop through rds file rows
            String couponSubmitted = this.mainRdsDataStringForm[rowIndex][2];
            if (couponSubmitted.compareToIgnoreCase(this.missingDataString) != 0) {    //mainRdsDataStringForm[rowIndex][2] holds the recruiter code submitted
                couponsOfTechnicalSeeds.add(couponSubmitted);
            }
            int couponCol;
            for (couponCol = 3; couponCol < 3 + this.numberOfCoupons; couponCol++) {  //loop through the coupons columns (recruiter IDs respondent passed on to others)
                if (mainRdsDataStringForm[rowIndex][couponCol].compareToIgnoreCase(this.missingDataString) != 0) {
                    couponsGivenOut.add(mainRdsDataStringForm[rowIndex][couponCol]);
                    int otherRowIndex;
                    for (otherRowIndex = 0; otherRowIndex < sampleSize; otherRowIndex++) {  //in every row
                        if (mainRdsDataStringForm[otherRowIndex][2].compareToIgnoreCase(this.mainRdsDataStringForm[rowIndex][couponCol]) == 0) {   //if the coupon submitted in that row is this coupon
                            recByRec[otherRowIndex] = rowIndex;  //marks whom the row is recruited by (row ID)
                        }
                    }
                }
            }
        }
        this.recByRecArr = recByRec;
        // A technical seed submitted a coupon that nobody in the sample handed out. Example: a row
        // submits "A17" and no coupon column holds "A17", so "A17" stays in the set.
        couponsOfTechnicalSeeds.removeAll(couponsGivenOut);
    }

    /**
     * Determine whether the respondent is a seed (true or technical)
     *
     * @param index index of the respondent
     * @return true if the respondent is a seed (true or technical)
     */
    public boolean isSeed(int index) {
        // Relies on couponsOfTechnicalSeeds from calcRecByRecArray, which both constructors run.
        String couponSubmitted = this.getMainRdsDataStringForm()[index][2];
        boolean isTrueSeed = this.getMissingDataString().equalsIgnoreCase(couponSubmitted);
        return isTrueSeed || couponsOfTechnicalSeeds.contains(couponSubmitted);
    }

    /**
     * Determine whether the respondent is a true seed (not even counting technical seeds)
     *
     * @param index index of the respondent
     * @return true if the respondent is a true seed (not even counting technical seeds)
     */
    public boolean isTrueSeed(int index) {
        String couponSubmitted = this.getMainRdsDataStringForm()[index][2];
        return this.getMissingDataString().equalsIgnoreCase(couponSubmitted);
    }

    /**
     * Unlike the file constructor, this one neither strips a byte order mark, nor checks the
     * header word, nor rejects empty attribute names.
     */
    public RdsDataFile(String rawRdsData, boolean raw) { //constructor used for outside RDS applications, which provide a String in the same format as RDS files
        this.badRecord = -1;
        this.incorrectSampleSize = false;
        this.fileName = new String(NOT_ON_DISK);

        String[] rowStringArray;
        rowStringArray = createRowStringArray(rawRdsData);
        this.fileHeader = rowStringArray[0];
        this.basicParametersRow = rowStringArray[1];
        String[] headerTokens = RdsStringFormatter.split(this.fileHeader, " \t\n\f\r");
        if (headerTokens.length != 1) {
            this.incorrectHeader = true;
        }

        int[] basicParameters = createBasicParameters(basicParametersRow);
        this.sampleSize = basicParameters[0];
        this.missingData = basicParameters[2];
        this.numberOfCoupons = basicParameters[1];

        this.attributeNames = createAttributeNames(basicParametersRow);
        this.attributeNames = RdsStringFormatter.removeEmptyStrings(this.attributeNames);

        this.numberOfParameters = arrayLength(attributeNames); //!!! number of parameters is a length of the attribute_names array; when attribute_names is not specified then numberOfParameters = 1
        this.createMainRdsData(rowStringArray, this.numberOfCoupons, this.sampleSize, this.attributeNames);

        this.columnNames = createColumnNames(this.numberOfCoupons, this.numberOfParameters, this.attributeNames);
        this.calcRecByRecArray();
        this.storeOriginalValues();
    }

    public void storeOriginalValues() {
        // Only the outer arrays are copied; each row array stays shared with the working data, so
        // in-place cell edits (imputeMedianValue, imputeDegree, replaceValue) also show in the
        // stored originals.
        this.origMainRdsDataStringForm = this.mainRdsDataStringForm.clone();
        this.origMainRdsData = this.mainRdsData.clone();
        this.origAttributeData = this.attributeData.clone();
        this.origDegreeData = this.degreeData.clone();
        this.origNrows = this.nrows;
        this.origSampleSize = this.sampleSize;
    }

    /**
     * Recomputes recruiter links and technical seeds for the restored rows. Column and attribute
     * names added by addData are kept.
     */
    public void restoreOriginalValues() { //TODO: check if need to instantiate couponsOfTechnicalSeeds
        this.mainRdsDataStringForm = this.origMainRdsDataStringForm.clone();
        this.mainRdsData = this.origMainRdsData.clone();
        this.attributeData = this.origAttributeData.clone();
        this.degreeData = this.origDegreeData.clone();
        this.nrows = this.origNrows;
        this.sampleSize = this.origSampleSize;
        calcRecByRecArray();
    }

    /**
     * The first row of the added file is the new column name, and rows 1 to sampleSize hold the
     * values. Too few rows are caught as incorrectDataDimension, after the path and column name
     * have already been appended. Only the string form gets the new column; mainRdsData and
     * numberOfParameters are unchanged.
     */
    public void addData(String path) {
        try {
            this.incorrectDataForm = false;
            File file = new File(path);
            String[] oldValues = this.dataToIncludePaths;
            int pathCount = 0, s;
            if (this.dataToIncludePaths != null) {
                pathCount = this.dataToIncludePaths.length;
            }
            s = 0;
            this.dataToIncludePaths = new String[pathCount + 1];
            for (s = 0; s < pathCount; s++) {
                this.dataToIncludePaths[s] = oldValues[s];
            }
            this.dataToIncludePaths[pathCount] = path;
            // The byte length of the file sizes the char buffer, and reading continues while the
            // reader reports ready input.
            int fileLength = (int) file.length();
            char[] fileCharacterArray = new char[fileLength];
            FileReader freader = null;
            try {
                freader = new FileReader(file);
                int j = 0;
                while (freader.ready()) {
                    j += freader.read(fileCharacterArray, j, fileLength - j);
                }
            } catch (IOException ex) {
                // A file that cannot be read, or does not exist, adds nothing and marks the form
                // incorrect.
                ex.printStackTrace();
                this.dataToIncludePaths = oldValues;
                this.incorrectDataForm = true;
                return;
            } finally {
                try {
                    if (freader != null) {
                        freader.close();
                    }
                } catch (IOException ioe) {
                }
            }

            String fileString = new String(fileCharacterArray);
            String[] rowArray = RdsStringFormatter.split(fileString, "\n");
            rowArray = RdsStringFormatter.removeEmptyStrings(rowArray);
            int ncolumns = this.columnNames.length;
            s = 0;
            oldValues = this.columnNames;
            this.columnNames = new String[ncolumns + 1];
            for (s = 0; s < ncolumns; s++) {
                this.columnNames[s] = oldValues[s];
            }
            this.columnNames[ncolumns] = rowArray[0];
            int arrayLength = arrayLength(this.attributeNames);
            s = 0;
            String[] oldAttributeNames = this.attributeNames;
            this.attributeNames = new String[arrayLength + 1];
            for (s = 0; s < arrayLength; s++) {
                this.attributeNames[s] = oldAttributeNames[s];
            }
            this.attributeNames[arrayLength] = rowArray[0];
            String[][] oldStringForm = this.mainRdsDataStringForm.clone();
            this.mainRdsDataStringForm = new String[this.sampleSize][oldStringForm[0].length + 1];
            int i = 0, j = 0;
            for (i = 0; i < this.sampleSize; i++) {
                j = 0;
                for (j = 0; j < oldStringForm[0].length; j++) {
                    this.mainRdsDataStringForm[i][j] = oldStringForm[i][j];
                }
                this.mainRdsDataStringForm[i][j] = rowArray[i + 1];
            }
            if (this.attributeData != null) {
                String[][] oldAttributeData = this.attributeData.clone();
                this.attributeData = new String[this.sampleSize][oldAttributeData[0].length + 1];
                for (i = 0; i < this.sampleSize; i++) {
                    for (j = 0; j < this.attributeNames.length - 1; j++) {
                        this.attributeData[i][j] = oldAttributeData[i][j];
                    }
                    this.attributeData[i][this.attributeNames.length - 1] = rowArray[i + 1];
                }
            } else {
                this.attributeData = new String[this.sampleSize][1];
                this.degreeData = new String[this.sampleSize];
                for (i = 0; i < this.sampleSize; i++) {
                    this.attributeData[i][0] = rowArray[i + 1];
                    this.degreeData[i] = rowArray[1];
                }
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            this.incorrectDataDimension = true;
            aioobe.printStackTrace();
        }
    }

    /**
     * Example: 2 coupons and attributes [age, sex] give ID, Network Size, Own Coupon, Coupons,
     * Coupons, age, sex, which is 7 columns.
     */
    private String[] createColumnNames(int numberOfCoupons, int numberOfParameters, String[] parameterNames) { //returns column names in the RDS file
        //note: first three columns are respondent ID, network size and the coupon the respondent submitted
        int numberOfParameterValues = numberOfCoupons + arrayLength(parameterNames);
        String[] columnNames = new String[3 + numberOfParameterValues];

        //column names
        //first three columns named in rds format:
        columnNames[0] = "ID";
        columnNames[1] = "Network Size";
        columnNames[2] = "Own Coupon";

        //next columns for parameter values
        //coupon values
        int index = 0;
        for (index = 0; index < numberOfCoupons; index++) {
            columnNames[3 + index] = "Coupons";
        }
        //parameter values
        int i = 3 + numberOfCoupons;
        int lengthOfParameterArray = arrayLength(parameterNames);
        for (index = 0; index < lengthOfParameterArray; index++) {
            columnNames[i] = parameterNames[index];
            i++;
        }
        return columnNames;
    }


    /**
     * The row index starts at 2 because rows 0 and 1 are the header and the basic parameters. Rows
     * past sampleSize + 1 are ignored.
     */
    private void createMainRdsData(String[] rows, int numberOfCoupons, int sampleSize, String[] pnames) {
        int index = 2;  //reading through all rows starting from row 3 in RDS file
        int col = 0;
        int columns = 3 + numberOfCoupons + arrayLength(pnames);
        String[][] mainDataStringForm = new String[sampleSize][columns];
        this.attributeData = new String[sampleSize][arrayLength(pnames)];
        this.degreeData = new String[sampleSize];
        int attributeInd = 3 + numberOfCoupons - 1 + 1;
        double[][] mainData = new double[sampleSize][columns];
        boolean rowHasTooManyColumns = false;
        try {
            for (index = 2; index <= sampleSize + 1; index++) {// reads the rows
                String[] tmpArray = RdsStringFormatter.split(rows[index], " \t\n\f\r");
                tmpArray = RdsStringFormatter.removeEmptyStrings(tmpArray);
                if (tmpArray.length > columns) {
                    rowHasTooManyColumns = true;
                    break;
                }
                for (col = 0; col < columns; col++) {
                    mainDataStringForm[index - 2][col] = tmpArray[col];
                    try {
                        mainData[index - 2][col] = Double.parseDouble(tmpArray[col]);    //TODO: why do we have try-catch?
                    } catch (NumberFormatException nfe) {
                        // Non-numeric cells are stored as the missing-data code in the numeric
                        // array. The string form keeps the original text.
                        mainData[index - 2][col] = this.missingData;
                    }
                }
                //split out data attributes and degrees
                int i;
                for (i = attributeInd; i < columns; i++) {
                    attributeData[index - 2][i - attributeInd] = tmpArray[i];
                }
                degreeData[index - 2] = tmpArray[1];
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            this.incorrectDataDimension = true;
            this.badRecord = index;
            aioobe.printStackTrace();
            // Reports 1-based column and row numbers. The row counts only non-empty lines, because
            // blank lines were removed earlier.
            throw new ArrayIndexOutOfBoundsException("Missing data at column " + (col + 1) + " on row " + (index + 1));
        }

        if (rowHasTooManyColumns) {
            // More tokens than expected usually means a value containing a space.
            if (!this.incorrectDataForm) // otherwise missing separator was already reported
            {
                this.incorrectDataDimension = true;
                this.badRecord = index;
                throw new ArrayIndexOutOfBoundsException("There is a space in file row " + (index + 1));
            }
        }

        this.mainRdsDataStringForm = mainDataStringForm;
        this.mainRdsData = mainData;
        this.makeAttributeData();
    }

    /**
     * Token 0 is the sample size, token 1 the number of coupons and token 2 the missing-data code.
     * If either of the first two fails to parse, it stays 0 and incorrectDataForm is set.
     */
    private int[] createBasicParameters(String row) {
        String[] rowStringArray = RdsStringFormatter.split(row, " \t\n\f\r");
        int[] basicParameters = new int[3];
        try {
            basicParameters[0] = Integer.parseInt(rowStringArray[0].trim());
            basicParameters[1] = Integer.parseInt(rowStringArray[1].trim());
        } catch (NumberFormatException nfe) //if row 2 doesn't give numbers in rds format
        {
            this.incorrectDataForm = true;
        }
        try {
            basicParameters[2] = Integer.parseInt(rowStringArray[2].trim());
        } catch (NumberFormatException nfe) {
            // A non-numeric missing code such as "NA" gives MIN_VALUE here, while
            // missingDataString keeps "NA". The string is what the comparisons use.
            basicParameters[2] = Integer.MIN_VALUE;
        }
        this.sampleSize = basicParameters[0];
        this.missingData = basicParameters[2];
        this.missingDataString = rowStringArray[2];
        this.numberOfCoupons = basicParameters[1];
        // Example: sample size 50 expects 52 non-empty rows.
        if (this.nrows != this.sampleSize + 2) { // in the header, row count does not count the first two rows
            this.incorrectSampleSize = true;
        }
        return basicParameters;
    }

    private String[] createRowStringArray(String fileDataString) { //from fileDataString of rds data file to rows of the rds data file
        String[] rowStringArray = new String[1]; //one-element array allows to use do some manipulations with this files lines
        try {
            rowStringArray = RdsStringFormatter.split(fileDataString, "\n");
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            aioobe.printStackTrace();
        }
        rowStringArray = RdsStringFormatter.removeEmptyStrings(rowStringArray);
        // Counts only non-empty lines, so blank lines in the file never affect the sample size
        // check.
        this.nrows = rowStringArray.length;
        return rowStringArray;   //TODO: change output so that it returns two-dimensional string array
    }

    /**
     * Example: "100 3 -9 age sex" gives [age, sex]. With no names after the three basic values, it
     * returns [""].
     */
    private String[] createAttributeNames(String row) {
        String[] tsa = RdsStringFormatter.split(row, " \t\n\f\r");
        tsa = RdsStringFormatter.removeEmptyStrings(tsa.clone());
        if (tsa.length > 3 /*to make sure that there are any parameters except for the 3 basic RDS parameters*/) {
            String[] output = new String[tsa.length - 3];
            int i;
            for (i = 3 /*skip sample size, number of coupons and missing data code*/; i < tsa.length; i++) {
                output[i - 3] = tsa[i];
            }
            return output;
        } else {
            String[] placeholder = new String[1];
            placeholder[0] = "";
            return placeholder;
        }
    }

    /**
     * A null array counts as one, matching the single placeholder attribute [""].
     */
    private int arrayLength(Object[] arr) { //calculate length of array even if it's null (produced by RdsStringFormatter.removeEmptyStrings)
        if (arr == null) {
            return 1;
        }
        return arr.length;
    }


    /**
     * column is an absolute column index. The attribute index is column - 3 - numberOfCoupons, so
     * with 3 coupons column 7 is attribute 1. It returns false and changes nothing when the
     * attribute is not numeric.
     */
    public boolean imputeMedianValue(int column) {
        if (!this.isNumeric[column - 3 - this.numberOfCoupons]) {
            return false;
        }

        int[] iarray = new int[this.sampleSize];
        double[] darray = new double[this.sampleSize];
        int i, nvalues = 0;
        for (i = 0; i < this.sampleSize; i++) {
            if (this.mainRdsDataStringForm[i][column].compareToIgnoreCase(this.missingDataString) != 0) {
                if (this.isInteger[column - 3 - this.numberOfCoupons]) {
                    iarray[i] = Integer.parseInt(this.mainRdsDataStringForm[i][column]);
                } else {
                    darray[i] = Double.parseDouble(this.mainRdsDataStringForm[i][column]);
                }
                nvalues++;
            }
        }
        int[] iiarray = new int[nvalues];
        double[] ddarray = new double[nvalues];
        int c = 0;
        for (i = 0; i < this.sampleSize; i++) {
            if (this.mainRdsDataStringForm[i][column].compareToIgnoreCase(this.missingDataString) != 0) {
                iiarray[c] = iarray[i];
                ddarray[c] = darray[i];
                c++;
            }
        }
        // For an even count this picks the upper middle value. Example: 4 values gives index 2,
        // the third smallest. At least one non-missing value is required, or indexing the empty
        // array throws.
        int medianindex = (int) Math.floor(nvalues / 2.0);
        Arrays.sort(iiarray);
        Arrays.sort(ddarray);

        double dmedian = ddarray[medianindex];
        int imedian = iiarray[medianindex];
        if (this.isInteger[column - 3 - this.numberOfCoupons]) {
            for (i = 0; i < this.sampleSize; i++) {
                if (this.mainRdsDataStringForm[i][column].compareToIgnoreCase(this.missingDataString) == 0) {
                    this.mainRdsDataStringForm[i][column] = Integer.toString(imedian);
                }
            }
        } else {
            for (i = 0; i < this.sampleSize; i++) {
                if (this.mainRdsDataStringForm[i][column].compareToIgnoreCase(this.missingDataString) == 0) {
                    this.mainRdsDataStringForm[i][column] = Double.toString(dmedian);
                }
            }
        }
        // Only the string form is filled in; the numeric mainRdsData keeps the missing code for
        // those cells.
        this.makeAttributeData();
        return true;
    }


    //imputes degree into data wherever it is zero or missing
    public boolean imputeDegree(int[] groupMembershipArray, int[] avgSizes) {
        // Group -1 means no group, so such rows are left alone. Both "0" and the missing code
        // count as missing. Any exception returns false, and rows changed before it stay changed.
        try {
            for (int i = 0; i < this.mainRdsDataStringForm.length; i++) {
                if (groupMembershipArray[i] != -1) {
                    if (this.mainRdsDataStringForm[i][1].equalsIgnoreCase("0") || this.missingDataString.equalsIgnoreCase(this.mainRdsDataStringForm[i][1])) {
                        this.mainRdsDataStringForm[i][1] = Integer.toString(avgSizes[groupMembershipArray[i]]);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    //overload taking fractional average degrees per group
    //-for imputing DEGREE
    public boolean imputeDegree(int[] groupMembershipArray, double[] avgSizes /*for each group*/) {
        try {
            for (int i = 0; i < this.mainRdsDataStringForm.length; i++) {
                if (groupMembershipArray[i] != -1) {
                    if (this.mainRdsDataStringForm[i][1].equalsIgnoreCase("0") || this.missingDataString.equalsIgnoreCase(this.mainRdsDataStringForm[i][1])) {
                        //imputed degree rounded to 3 decimal points
                        this.mainRdsDataStringForm[i][1] = new BigDecimal(avgSizes[groupMembershipArray[i]]).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches old case-insensitively across all sampleSize rows and then rebuilds attribute data
     * and type flags.
     */
    public void replaceValue(int column, String old, String news) {
        int i;
        for (i = 0; i < this.sampleSize; i++) {
            if (this.mainRdsDataStringForm[i][column].compareToIgnoreCase(old) == 0) {
                this.mainRdsDataStringForm[i][column] = news;
            }
        }
        this.makeAttributeData();
    }

    /**
     * Rebuilds attribute and degree data from {@link #mainRdsDataStringForm} and records for each attribute
     * whether its values are numeric and integer.
     */
    private void makeAttributeData() {
        // Missing cells do not affect the flags, so an attribute whose values are all missing
        // stays numeric and integer. Example: "3.0" is numeric but not an integer.
        this.attributeData = new String[this.sampleSize][this.attributeNames.length];
        this.degreeData = new String[this.sampleSize];
        this.isNumeric = new boolean[this.attributeNames.length];
        this.isInteger = new boolean[this.attributeNames.length];

        for (int i = 0; i < attributeNames.length; i++) {
            //by default we assume it is numeric, Integer and Double
            this.isNumeric[i] = true;
            this.isInteger[i] = true;
        }

        int i = 0, j = 0;
        for (i = 0; i < this.sampleSize; i++) {
            for (j = 3 + this.numberOfCoupons; j < 3 + this.numberOfCoupons + this.attributeNames.length; j++) {
                this.degreeData[i] = this.mainRdsDataStringForm[i][1];
                this.attributeData[i][j - 3 - this.numberOfCoupons] = this.mainRdsDataStringForm[i][j];
                String cell = this.mainRdsDataStringForm[i][j];
                if (cell != null && !this.missingDataString.equalsIgnoreCase(cell)) {
                    try {
                        Double.parseDouble(cell);
                    } catch (NumberFormatException ex) {
                        this.isNumeric[j - 3 - this.numberOfCoupons] = false;        //save in array that attribute j is not numeric
                    }
                    try {
                        Integer.parseInt(cell);
                    } catch (NumberFormatException ex) {
                        this.isInteger[j - 3 - this.numberOfCoupons] = false;        //save in array that attribute j is not integer
                    }
                }
            }
        }
    }

    public String getRow1() {
        return this.fileHeader;
    }

    public boolean getIncorrectHeader() {
        return this.incorrectHeader;
    }

    public String[] getAttributeNames() {
        return this.attributeNames;
    }

    public int getSampleSize() {
        return this.sampleSize;
    }

    public int getNumberOfCoupons() {
        return this.numberOfCoupons;
    }

    public int getMissingData() {
        return this.missingData;
    }

    public int getNumberOfParameters() {
        return this.numberOfParameters;
    }

    public String[] getColumnNames() {
        return this.columnNames;
    }

    public double[][] getMainRdsData() {
        return this.mainRdsData;
    }

    //-can be used to access data
    public String[][] getMainRdsDataStringForm() {
        return this.mainRdsDataStringForm;
    }

    public String[] getDataToIncludePaths() {
        return this.dataToIncludePaths;
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean getIncorrectDataForm() {
        return this.incorrectDataForm;
    }

    public boolean getIncorrectDataDimension() {
        return this.incorrectDataDimension;
    }

    /**
     * @return whether the RDS data file has any errors
     */
    public boolean hasAnyErrors() {
        return incorrectDataDimension || incorrectDataForm || incorrectHeader || incorrectSampleSize;
    }

    public String getMissingDataString() {
        return this.missingDataString;
    }

    public String[][] getAttributeData() {
        return this.attributeData;
    }

    public String[] getDegreeData() {
        return this.degreeData;
    }

    public void setMainRdsData(double[][] md) {
        this.mainRdsData = md;
    }

    public void setMainRdsDataStringForm(String[][] mdsf) {
        this.mainRdsDataStringForm = mdsf;
    }

    public int[] getRecByRecArr() {
        return recByRecArr;
    }

    public Map<String, String[]> getRecodedVars() {
        return recodedVars;
    }

    /**
     * Get all number waves for the respondents
     *
     * @return wave numbers in index corresponding to those in {@link #origMainRdsDataStringForm}
     */
    public int[] calculateWaveNumbers(boolean logWarnings) {
        // Waves are always computed from the original rows, not the current filtered ones, so the
        // returned indexes match origMainRdsDataStringForm even after removeWavesLessThan.
        StringBuilder warnings = new StringBuilder();
        Map<String, Integer> couponWaves = new HashMap<String, Integer>();
        // Initialize connections
        int[] waves = new int[origMainRdsDataStringForm.length];
        Arrays.fill(waves, -1);
        Set<String> submittedCoupons = new HashSet<String>();
        Set<String> warned = new HashSet<String>();
        /*
        Find wave number:
        - waves (p) = -1;
        - then iterate; current wave is either 0 (where no coupon has been submitted)
          or the wave of the respondent who gave out the submitted coupon, plus 1
         */
        boolean firstPass = true;
        boolean stillMapping;
        // Repeats full passes until one assigns no new wave. A respondent listed before their
        // recruiter is resolved in a later pass. Rows whose submitted coupon is never handed out,
        // or that sit in a coupon cycle, keep -1.
        do {
            stillMapping = false;
            for (int r = 0; r < origMainRdsDataStringForm.length; r++) {
                // Assign wave number
                String[] row = origMainRdsDataStringForm[r];
                String couponSubmitted = row[2];
                String respondentId = row[0];
                if (waves[r] == -1) {
                    // Duplicate submissions are checked only on the first pass, because later
                    // passes revisit only rows still unresolved and would report them again.
                    if (logWarnings && firstPass) {
                        // Check duplicate coupons submitted
                        if (couponSubmitted != null && !couponSubmitted.equalsIgnoreCase(missingDataString) &&
                                submittedCoupons.contains(couponSubmitted) && !warned.contains(couponSubmitted)) {
                            warnings.append(Messages.COUPON_SUBMITTED_MULTIPLE_TIMES.getDetails(couponSubmitted, respondentId));
                            warned.add(couponSubmitted);
                        }
                    }
                    submittedCoupons.add(couponSubmitted);
                    int waveNo = -1;
                    if (couponSubmitted == null || couponSubmitted.equalsIgnoreCase(missingDataString)) {
                        // No coupon submitted: seed (wave 0)
                        waveNo = 0;
                    } else {
                        // Find if wave connection can already be mapped
                        if (couponWaves.containsKey(couponSubmitted)) {
                            waveNo = couponWaves.get(couponSubmitted);
                        }
                    }
                    if (waveNo != -1) {
                        waves[r] = waveNo;
                        stillMapping = true;
                        if (!couponSubmitted.equalsIgnoreCase(missingDataString)) {
                            couponWaves.put(couponSubmitted, waveNo);
                        }
                        // Update recruits
                        Set<String> recruits = new HashSet<String>();
                        for (int i = 3; i < 3 + numberOfCoupons; i++) {
                            String couponGiven = row[i];
                            if (couponGiven != null && !couponGiven.equalsIgnoreCase(missingDataString)) {
                                recruits.add(couponGiven);
                            }
                        }
                        for (String couponGiven : recruits) {
                            // Marking a coupon warned keeps later duplicate warnings for that
                            // coupon from repeating.
                            if (logWarnings && couponWaves.containsKey(couponGiven) && !warned.contains(couponGiven)) {
                                warnings.append(Messages.COUPON_GIVEN_MULTIPLE.getDetails(couponGiven));
                                warned.add(couponGiven);
                            }
                            // If several respondents hand out the same coupon, the last one
                            // processed sets its wave.
                            couponWaves.put(couponGiven, waveNo + 1);
                        }
                    }
                }
            }
            firstPass = false;
        } while (stillMapping);
        // Get unknown wave list
        List<String> unknownWaveNumbers = new ArrayList<String>();
        for (int r = 0; r < waves.length; r++) {
            int waveNo = waves[r];
            if (waveNo == -1) {
                unknownWaveNumbers.add(origMainRdsDataStringForm[r][0]);
            }
        }
        // Warn for unknown wave
        if (logWarnings && !unknownWaveNumbers.isEmpty()) {
            warnings.append(Messages.WAVE_CANT_CALCULATE.getDetails(unknownWaveNumbers));
        }
        if (logWarnings && warnings.length() != 0) {
            log.warning(warnings.toString());
        }
        return waves;
    }
}
