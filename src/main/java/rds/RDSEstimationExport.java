/*
 * Writes the results of an RDS partition analysis to a text file in one of three forms: a
 * tab-separated weight per respondent, a tab-separated individualized weight per respondent, or a
 * full fixed-width report. The report starts with a key of group labels and trait ranges and a
 * confidence-interval table. A header row follows, then one row per respondent. Degrees are read
 * from column 1 of the string data, and a missing value is flagged with Integer.MIN_VALUE. Seeds
 * and zero or missing degrees take their group's mean degree. The individualized degree component
 * rescales 1/degree so the individualized weights of grouped respondents sum to the estimated
 * population size. Every export method opens the shared writer `out`, prints through it and closes
 * it, so the print helpers only work while an export is running.
 */
package rds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RDSEstimationExport {

    private static final int MISSING_DATA_FLAG = Integer.MIN_VALUE;  // "flag" for missing or aberrant data.

    /**
     * Sources of the sample data, the per-group estimates and the options; all of them are set
     * once by the constructor and read by every export method.
     */
    RdsDataFile rdsFile;
    RdsPartitionAnalysis rdsPa;
    RdsOptions options;
    File file;
    /**
     * Shared by printField, makeKey and dump, which write through whatever writer the current
     * export method opened.
     */
    PrintWriter out;

    /**
     * Parallel lists of report column names and their widths, filled by buildFields and read in
     * the same order by listFieldNames and by the row iterator in export.
     */
    List<String> fields = new ArrayList<String>();
    List<Integer> fieldSizes = new ArrayList<Integer>();
    
    /**
     * Prints at most five decimals and drops trailing zeros: 2.0 prints as "2" and 0.12346 as
     * "0.12346".
     */
    DecimalFormat df = new DecimalFormat("###0.#####");

    /**
     * Constructor method for RDSEstimationExport
     *
     * @param rdsFile RDS Data File
     * @param rdsPa RDS Partition Analysis
     * @param options RDS Options
     * @param file Output File
     */
    public RDSEstimationExport(RdsDataFile rdsFile, RdsPartitionAnalysis rdsPa, RdsOptions options, File file) {
        this.rdsFile = rdsFile;
        this.rdsPa = rdsPa;
        this.file = file;
        this.options = options;
    }

    /**
     * Outputs Sample Weight Vector as RID\tWx tab-delimited file.
     * Weight is 0 if RID does not belong to a group (ex. if it is on boundary)
     */
    public void exportWeightVector() throws FileNotFoundException {
        int sampleSize = rdsFile.getSampleSize();
        String[][] rdsData = rdsFile.getMainRdsDataStringForm();
        double[] populationWeights = rdsPa.getPopulationWeights();
        int[] groupMembershipArray = rdsPa.getGroupMembershipArray();

        // Creating the stream replaces any existing file contents and throws FileNotFoundException
        // if the path cannot be opened.
        out = new PrintWriter(new FileOutputStream(file));
        out.print("RID\t");
        // The header's second column is the analysed attribute names joined by '_', for example
        // "age_sex".
        out.println(mergeAttributeNames(options.dataToInclude));


        for (int i = 0; i < sampleSize; i++) {
            out.print(rdsData[i][0]);	// RID
            out.print("\t");

            // -1 marks a respondent outside every group, who gets weight 0 rather than an index
            // into the group arrays.
            if (groupMembershipArray[i] != -1) {
                // Rounds half up to five places before formatting, so 0.123455 becomes 0.12346.
                out.println( df.format( new BigDecimal(populationWeights[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ) ); // Weight
            } else {
                out.println( "0" ); // Weight
            }

        }

        out.close();
    }

    /**
     * Outputs Individualized Weight Vector as RID\tIWx tab-delimited file.
     * IWx is 0 if RID does not belong to a group (ex. if it is on boundary)
     */
    public void exportIndividualizedWeightVector() throws FileNotFoundException {

        int sampleSize = rdsFile.getSampleSize();
        String[][] rdsData = rdsFile.getMainRdsDataStringForm();
        int[] groupMembershipArray = rdsPa.getGroupMembershipArray();
        double[] RCx = rdsPa.getRecruitmentComponent();
        // Zero or missing degrees are imputed before computing 1/degree, so seeds and
        // non-reporters still get a nonzero component when their group is known.
        double[] degrees = getDegreeArray(rdsData);
        double[] meanGroupDegrees = getMeanGroupDegrees(rdsPa);
        
        // Imputes degree if necessary
        double[] imputedDegrees = getImputedRespondentDegrees(degrees, groupMembershipArray, meanGroupDegrees);
        List<Double> _DCx = calculateIndivDegreeComponent(rdsPa, RCx, imputedDegrees);

        out = new PrintWriter(new FileOutputStream(file));
        out.print("RID\t");
        out.println(mergeAttributeNames(options.dataToInclude));

        for (int i = 0; i < sampleSize; i++) {
            out.print(rdsData[i][0]);	// RID
            out.print("\t");

            if (groupMembershipArray[i] != -1) {
                // Individualized weight = this respondent's degree component times the recruitment
                // component of their group.
                out.println(df.format( new BigDecimal(_DCx.get(i) * RCx[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ) ); // Individualized Weight
            } else {
                out.println( "0" ); // Individualized Weight
            }

        }

        out.close();

    }

    /**
     * Outputs main results.
     * @param rdsE RDS Error
     */
    public void export(RdsError rdsE) throws Exception {
        int sampleSize = rdsFile.getSampleSize();
        int[] groupMembershipArray = rdsPa.getGroupMembershipArray();
        int[] groupMembershipArrayForDegree = rdsPa.getGroupMembershipArrayForDegree();
        String[][] rdsData = rdsFile.getMainRdsDataStringForm();
        double[] degrees = getDegreeArray(rdsData);
        double[] estimatedPopulationProportions = rdsPa.getEstPopProp();
        double[] sampleProportions = rdsPa.getSamplePopulationProportions();
        double[] equilibriumDistribution = rdsPa.getEquil();
        double[] populationWeights = rdsPa.getPopulationWeights();
        double[] recruitmentProportions = rdsPa.getRecruitmentProportions();
        double[] Hx = rdsPa.getHomophily();
        double[] Ha = rdsPa.getAffiliationHomophily();
        double[] Hd = rdsPa.getDegreeHomophily();
        double[] RCx = rdsPa.getRecruitmentComponent();
        double[] DCx = rdsPa.getDegreeComponent();
        double[] RCD = rdsPa.getRecruitmentComponentForDegree();
        double[] meanGroupDegrees = getMeanGroupDegrees(rdsPa);
        
        // Imputes degree if necessary
        double[] imputedDegrees = getImputedRespondentDegrees(degrees, groupMembershipArray, meanGroupDegrees);
        List<Double> _DCx = calculateIndivDegreeComponent(rdsPa, RCx, imputedDegrees);
                
        out = new PrintWriter(new FileOutputStream(file));

        // The key and the confidence-interval table come before the column header, so the
        // per-respondent table is the last block in the file.
        makeKey(rdsE);

        // buildFields must run before listFieldNames and the row loop, because both read the width
        // lists it fills.
        buildFields();
        listFieldNames();
        out.println();

        String[] labels = OutputFormatter.makeLabels(rdsPa);
        for (int i = 0; i < sampleSize; i++)  // For each respondent
        {
            // Each printField below takes the next width, so every path through a row must print
            // exactly the 20 columns declared in buildFields, in that order.
            Iterator<Integer> it = fieldSizes.iterator();

            printField(rdsData[i][0], it.next());	// RID
            boolean isSeed = rdsPa.opt.rdsDataFile.isSeed(i);
            if (isSeed) {
                printField("1", it.next());	// Seed
            } else {
                printField("0", it.next());	// Seed
            }
            String group;
            if (groupMembershipArray[i] != -1) {
                group = labels[groupMembershipArray[i]]; // output label, not index number
                // A label such as "Group 3" is shortened to "3"; other labels are printed
                // unchanged.
                if (group.startsWith("Group ")) {
                    group = group.substring("Group ".length());
                }
            } else {
                group = "-1";
            }
            printField(group, it.next());	// Group

            if (groupMembershipArray[i] != -1) {
                printField(df.format( new BigDecimal(estimatedPopulationProportions[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Population Estimate
                printField(df.format( new BigDecimal(sampleProportions[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Sample
                printField(df.format( new BigDecimal(recruitmentProportions[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Recruitment
                printField(df.format( new BigDecimal(equilibriumDistribution[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Equilibrium
                printField(df.format( new BigDecimal(Hx[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Hx
                printField(df.format( new BigDecimal(Ha[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Ha
                printField(df.format( new BigDecimal(Hd[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Hd
                printField(df.format( new BigDecimal(populationWeights[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Weight
                printField(df.format( new BigDecimal(RCx[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// RC(x)
                printField(df.format( new BigDecimal(DCx[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// DC(x)
                printField(df.format( new BigDecimal(_DCx.get(i)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next()); // IDC(i)
                printField(df.format( new BigDecimal(_DCx.get(i) * RCx[groupMembershipArray[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Individualized Weight
            } else {
                // Ungrouped respondents fill the twelve columns from PopEst to IndWeightComp with
                // 0. Position 10 is IndDegreeComp, which still gets the respondent's own value.
                for(int j = 0; j < 12; j++) {
                	if(j != 10) printField("0", it.next()); // 0
                	else printField( df.format( new BigDecimal(_DCx.get(i)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next()); // IDC(i)
                }
            }
            	            
            // RC(D) uses a separate membership array for degree groups, so a respondent can have
            // an RC(D) value even when groupMembershipArray marks them -1.
            if (groupMembershipArrayForDegree[i] != -1) {
            	// RC(D)
                printField( df.format( new BigDecimal(RCD[groupMembershipArrayForDegree[i]]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());
            } else {
                printField("0", it.next());
            }
            
            
            if (degreeMissing(degrees[i])) {
                printField(rdsFile.getMissingDataString(), it.next());
            } else {
                printField(df.format( new BigDecimal(degrees[i]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Degree
            }
            // In DegreeWOSeeds, seeds and respondents reporting zero or missing degree all show
            // the file's missing-data string.
            if (isSeed) {
                printField(rdsFile.getMissingDataString(), it.next());
            // Checks for missing data or subject reporting zero degree
            } else if ((degrees[i] == 0) || degreeMissing(degrees[i])) {
                printField(rdsFile.getMissingDataString(), it.next());
            } else {
                printField(df.format( new BigDecimal(degrees[i]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next());	// Degree without seeds
            }
            // Mean degree is shown only for grouped respondents, already rounded to three places
            // by getMeanGroupDegrees.
            int respondentGroup = groupMembershipArray[i];
            if (respondentGroup != -1) {
                printField(df.format( new BigDecimal(meanGroupDegrees[respondentGroup]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next() );
            } else {
                printField(rdsFile.getMissingDataString(), it.next()); // subject was in group "-1" (not part of any group)
            }
            // Imputed degree keeps the missing flag only for ungrouped respondents whose own
            // degree was missing, because they receive no group mean.
            if (degreeMissing( imputedDegrees[i] )) {
                printField(rdsFile.getMissingDataString(), it.next());
            } else {
                printField(df.format( new BigDecimal(imputedDegrees[i]).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() ), it.next() );	// Imputed degree if needed
            }

            out.println();
        }

        out.close();

        // Each RC(D) value is also echoed to standard output after the report file has been
        // closed.
        for(double rcdVal: RCD)
        	System.out.println(rcdVal);
        
    }

    private static boolean degreeMissing(double degree) {
        // The int flag converts exactly to the double -2147483648.0, so an exact equality test is
        // enough here.
        return degree == MISSING_DATA_FLAG;
    }

    protected double[] getDegreeArray(String[][] rdsData) {
        // Sized by the data rows rather than the sample size, so the array lines up with rdsData
        // by row index.
        double[] degrees = new double[rdsData.length];
        for (int i = 0; i < rdsData.length; i++) {
            // column 1 holds the degree
            if (!rdsFile.getMissingDataString().equalsIgnoreCase(rdsData[i][1])) {
                degrees[i] = Double.parseDouble(rdsData[i][1]);
            } else {
                degrees[i] = MISSING_DATA_FLAG;
            }
        }
        return degrees;
    }

    protected void buildHeader() {
        out.println("Variables Analyzed: ");
        out.println("Variables Analyzed: ");
    }

    protected void listFieldNames() {
        for (int i = 0; i < fields.size(); i++) {
            // Only the last name is printed without the extra separator space, so the header row
            // has no trailing blank.
            printField(fields.get(i), fieldSizes.get(i), i == (fields.size() - 1));
        }
    }

    protected void printField(String s, int fieldLength) {
        printField(s, fieldLength, false);
    }

    protected void printField(String s, int fieldLength, boolean last) {
        // Non-last columns get one extra character as a separator: "Seed" at width 4 prints as
        // "Seed ".
        if (!last) {
            fieldLength++;
        }

        int stringLength = 0;
        if (s != null) {
            stringLength = s.length();
            out.print(s);
        }

        // Text longer than the width is printed whole with no padding, so the column positions
        // after it shift right.
        for (int i = 0; i < (fieldLength - stringLength); i++) {
            out.print(' ');
        }
    }

    protected void buildFields() {
        addField("RID", 9);
        addField("Seed", 1);
        addField("Group", 3);
        addField("PopEst", 9);
        addField("Sample", 9);
        addField("RecruitProp", 9);
        addField("Equilibrium", 9);
        addField("Hx", 9);
        addField("Ha", 9);
        addField("Hd", 9);
        addField("Weight", 9); // Wx
        addField("RecComponent", 9); // RCx
        addField("DegComponent", 9); // DCx
        addField("IndDegreeComp", 9); // DCi, individualized degree component (with 1/d)
        addField("IndWeightComp", 9); // IWi = RCx * DCi, individualized weight component.
        addField("RCDComponent", 9); // RC(D), recruitment component for degree
        addField("Degree", 9);  // raw degree
        addField("DegreeWOSeeds", 9);
        addField("MeanDegree", 9); // mean degree for RID's group
        addField("ImputedDegree", 9);
    }

    protected void addField(String name, int maxSize) {
        fields.add(name);
        // A width is never narrower than the column name: "RecruitProp" at 9 becomes 11.
        fieldSizes.add(maxSize > name.length() ? maxSize : name.length());
    }

    public void makeKey(RdsError rdsE) throws Exception {
        boolean debugMode = rdsPa.opt.debugMode;
        int numGroups = rdsPa.getNumberOfGroups();
        List<Integer> keyFieldSizes = new ArrayList<Integer>();
        String[] groups  = OutputFormatter.makeLabels(rdsPa);
        String[] labels  = OutputFormatter.makeLabels(rdsPa);
        int[] mapping = OutputFormatter.createOrderedMapping(labels);

        out.println("Key of Group and Trait Correspondence");
        // The first key column is as wide as "Group N " for the group count, for example 8
        // characters with 4 groups.
        int offset = ("Group " + numGroups + ' ').length();
        keyFieldSizes.add(offset);
        for (int p = 0; p < offset; p++) {
            out.print(' ');
        }

        // The trait header row prints each name with one following space, and the name's length
        // becomes that key column's width.
        for (int index = 0; index < rdsPa.getNumDataPoints(); index++) {
            out.print(options.dataToInclude[index] + ' ');
            keyFieldSizes.add(options.dataToInclude[index].length());
        }

        out.println();

        // Groups are listed in the order given by mapping, which also sets the row order of the
        // confidence-interval table passed to dump.
        for (int index = 0; index < numGroups; index++) {
            Iterator<Integer> it = keyFieldSizes.iterator();
            printField(groups[mapping[index]], it.next());
            // reverseCoord returns, for one group, the range index on each analysed variable;
            // makeKeyData turns those indices into text.
            int[] revcoord = rdsPa.reverseCoord(mapping[index]);
            String[] kd = makeKeyData(revcoord);
            for (int ind2 = 0; ind2 < rdsPa.getNumDataPoints(); ind2++) {
                printField(kd[ind2], it.next());
            }
            out.println();
        }

        out.println();

        double[] est = rdsPa.getEstPopProp();

        // After the transpose, confint2[0] and confint2[1] are used as the lower and upper bounds,
        // as labelled below.
        double[][] confint = rdsE.confidenceInterval(options.alpha);  
        double[][] confint2 = OutputFormatter.transpose(confint);
        String[] labelsD2 = OutputFormatter.makeLabels(rdsPa);
        String caption = "Confidence Interval (alpha=" + OutputFormatterHelper.format(rdsPa.getOpt().alpha) + "); NOTE: '--' = Cannot be Calculated";
        double[][] mm = {est, confint2[0], confint2[1]};
        String[] labels3 = {"Estimated Population Proportions", "Lower Bound", "Upper Bound"};

        // After the transpose, each row belongs to one group and holds its estimate, lower bound
        // and upper bound.
        mm = OutputFormatter.transpose(mm);
        String[][] strMM = OutputFormatterHelper.toStringMatrix(mm);
        for (int r = 0; r < mm.length; r++) {
            final double[] row = mm[r];
            double populationEstimate = row[0];
            double lowerBound = row[1];
            double upperBound = row[2];
            // Outside debug mode, an estimate lying outside its own interval shows "--" for both
            // bounds. Debug mode keeps the computed numbers.
            if (!debugMode) {
                if ((populationEstimate < lowerBound) || (populationEstimate > upperBound)) {
                    strMM[r][1] = "--";
                    strMM[r][2] = "--";
                }
            }
        }
        dump(strMM, caption, labels3, labelsD2, mapping);

    }

    /********************************************************************
     *private String[]
     *makeKeyData(int [] coord)
     *Purpose: To build a (string) key based on the coordinates
     ********************************************************************/
    private String[] makeKeyData(int[] coord) {
        String[] out = new String[coord.length];

        for (int i = 0; i < coord.length; i++) {
            int r = coord[i];
            // r selects the range within variable i's bounds. The bound type decides whether that
            // range is printed as an interval or as a set of categories.
            Bound b = rdsPa.getDataBounds()[i].getBound(r);
            switch (b.getBoundType()) {
                case Bound.BOUND_TYPE_INTERVAL: // numeric interval
                    // lowerBoundBool marks an open lower end, which is printed as "-inf" on the
                    // left.
                    if (b.lowerBoundBool) {
                        // For example "(-inf,5)". An upper open end gives "(5,inf)", and a closed
                        // interval gives "(5,10)".
                        out[i] = "(-inf," + b.upperBoundSF + ")";
                    } else if (b.upperBoundBool) {
                        out[i] = "(" + b.lowerBoundSF + ",inf)";
                    } else {
                        out[i] = "(" + b.lowerBoundSF + "," + b.upperBoundSF + ")";
                    }
                    break;
                case Bound.BOUND_TYPE_CATEGORY: // categorical
                    // Categories print space-separated inside braces, such as "{ a b }".
                    out[i] = "{ ";
                    for (int ii = 0; ii < b.getCategories().length; ii++) {
                        out[i] += b.getCategories()[ii] + " ";
                    }
                    out[i] += "}";
                    break;
            }
        }
        return out;
    }

    /**
     * Method for appending multiple variables into a single name
     * Puts '_' between adjacent fields
     * @param attributeNames Attribute names, String[]
     * @return String representation of attributeNames merged
     */
    public static String mergeAttributeNames(String[] attributeNames) {
        // Null and empty arrays both give an empty string. One name is returned as it is, and
        // {"age","sex"} gives "age_sex".
        if ((attributeNames == null) || (attributeNames.length == 0)) {
            return "";
        }

        StringBuffer concatenated = new StringBuffer();
        for (int i = 0; i < attributeNames.length - 1; i++) {
            concatenated.append(attributeNames[i]);
            concatenated.append("_");
        }

        concatenated.append(attributeNames[attributeNames.length - 1]);
        return concatenated.toString();
    }

    /**
     * Computes the individualized degree component, _DCx.
     * @param rdspa
     * @param RCx
     * @param degrees
     * @return List <double> _DCx, degree component for each ordinal position
     */
    private static List<Double> calculateIndivDegreeComponent(RdsPartitionAnalysis rdspa, double[] RCx, double[] degrees) {
        int[] groupDataIndex = rdspa.getGroupMembershipArray();
        // _N sums the group population weight once per grouped respondent, giving the estimated
        // population size used to scale K.
        double _N = 0.0;
        
        // Calculates _N (estimated population size)
        int sampleSize = rdspa.getRdsDataFile().getSampleSize();
        for (int i = 0; i < sampleSize; i++) {
            if (groupDataIndex[i] != -1) {
                _N += rdspa.getPopulationWeights()[groupDataIndex[i]];
            }
        }

        List<Double> _1qDx = new ArrayList<Double>();
        // One entry is added for every element of degrees, in the same order, so get(i) in the
        // callers lines up with respondent i.
        for (double degree : degrees) {
            if ((degree != 0) && !degreeMissing(degree)) {
                _1qDx.add(1 / degree);
            } else {
                _1qDx.add(0.0); // include 1/degree = 0 so the ordinal position of IDCi, 1/d, is preserved
            }
        }

        double sum_1qDx_RCx = 0;
        for (int i = 0; i < sampleSize; i++) {
            if (groupDataIndex[i] != -1) {
                // Ungrouped respondents are skipped here, so they take no part in K, although
                // their 1/d entry still receives a value in _DCx.
                sum_1qDx_RCx += _1qDx.get(i) * RCx[groupDataIndex[i]];
            }
        }        

        // Example: two respondents in one group with weight 1.5, RCx 0.5 and degrees 2 and 4. Then
        // _N = 3.0 and the sum is 0.5·0.5 + 0.25·0.5 = 0.375, so K = 8. The components are 4 and
        // 2, and the weights 2 and 1 add back up to 3. A zero sum gives Infinity or NaN through
        // double division, with no exception.
        double _K = _N / sum_1qDx_RCx;
        List<Double> _DCx = new ArrayList<Double>();
        for (double _1qD: _1qDx) {               
            _DCx.add(_K * _1qD);  // IDCi
            // Prints each 1/degree and its scaled value to standard output, followed by K, the sum
            // and _N.
            System.out.println("1/Dx: " + _1qD + "; 1/Dx * K: " + _1qD * _K);
        }
        System.out.println("K: " + _K);
        System.out.println("sum_1qDx_RCx: " + sum_1qDx_RCx);
        System.out.println("_N: " + _N);
        return _DCx;
    }

    /**
     * Imputes missing data (if degree isn't known), using group mean.
     * @param degrees
     * @param groupMembershipArray
     * @param groupMeanDegrees
     * @return 
     */
    private double[] getImputedRespondentDegrees(double[] degrees, int[] groupMembershipArray, double[] groupMeanDegrees) {
        double[] imputedRespondentDegrees = new double[degrees.length];
        for (int i = 0; i < degrees.length; i++) {
            // The seed test here uses isTrueSeed, while the seed column in export uses isSeed.
            boolean isSeed = rdsFile.isTrueSeed(i);

            // checks missing data or subject reporting zero degree
            if (isSeed || (degrees[i] == 0) || degreeMissing(degrees[i])) {
                int respondentGroupNumber = groupMembershipArray[i];
                if (respondentGroupNumber != -1) {
                    imputedRespondentDegrees[i] = groupMeanDegrees[respondentGroupNumber];                        
                } else {  // in group -1 (not in any group)
                    // An ungrouped respondent keeps the raw value, which may be 0 or the missing
                    // flag, because there is no group mean to take.
                    imputedRespondentDegrees[i] = degrees[i]; // no imputation for this respondent
                }
            } else {  // no substitution, reporting nonzero degree
                imputedRespondentDegrees[i] = degrees[i];
            }
        }
        return imputedRespondentDegrees;
    }

    private static double[] getMeanGroupDegrees(RdsPartitionAnalysis rdsPa) {
        double[] meanGroupDegrees = new double[rdsPa.getNumberOfGroups()];
        for (int i = 0; i < rdsPa.getNumberOfGroups(); i++) {
            // Average network sizes are rounded half up to three places: 6.2456 becomes 6.246.
            meanGroupDegrees[i] = new BigDecimal(rdsPa.getAvgNetSizes()[i]).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return meanGroupDegrees;
    }

    /**
     * colWidths[0] is the row-label column; colWidths[c + 1] holds data column c. mapping must
     * index both rowLabels and mm, and rows are printed in mapping order.
     */
    public void dump(String[][] mm,
            String caption,
            String[] header,
            String[] rowLabels,
            int[] mapping) {
        // determine each column's width
        int[] colWidths = new int[header.length + 1];
        // A column is as wide as the longer of its header and its widest cell. Column 0 is as wide
        // as the longest row label, and the caption is not counted.
        for (int c = 0; c < header.length; c++) {
            colWidths[c + 1] = Math.max(colWidths[c + 1], header[c].length());
        }
        for (String[] element : mm) {
            for (int c = 0; c < element.length; c++) {
                colWidths[c + 1] = Math.max(colWidths[c + 1], element[c].length());
            }
        }
        for (String rowLabel : rowLabels) {
            colWidths[0] = Math.max(colWidths[0], rowLabel.length());
        }

        out.println(caption);
        // dump column headers
        printField("", colWidths[0]);
        for (int c = 0; c < header.length; c++) {
            printField(header[c], colWidths[c + 1]);
        }
        out.println();

        // dump rows
        for (int r = 0; r < rowLabels.length; r++) {
            // Row r prints the label and data row at mapping[r], so mapping must hold valid
            // indices for rowLabels and mm.
            printField(rowLabels[mapping[r]], colWidths[0]);
            for (int c = 0; c < header.length; c++) {
                // The last column passes last=true, so rows end without a trailing separator
                // space; the header row does not pass it.
                printField(mm[mapping[r]][c], colWidths[c + 1], c + 1 == header.length);
            }
            out.println();
        }
        out.println();
    }

    public static String pad(String text, char c, int length) {
        // Returns length copies of c, for example ('-', 3) gives "---"; a length of 0 or less
        // gives an empty string.
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < length; i++) {
            pad.append(c);
        }
        return pad.toString();
    }

}
