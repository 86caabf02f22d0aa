/*
 * Presents the outcome of one partition analysis as tables and as sub-result objects. Groups are
 * shown in the order given by mapping: each group loop walks display positions and reads the
 * analysis at mapping[position], and labels is indexed by that internal group index too. The
 * estimation, recruitment, network-size and export objects are built on first request and then
 * reused. Each is built from BeanFactory.clone results of the analysis, error and options objects,
 * not from the fields themselves. The three wave estimators share the same row builders, and the
 * two imputation methods write into the data file held by options.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.ImputeFailedException;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.output.IEstimationResultset;
import edu.nornedor.rdsat.api.output.INetworkSizesResultset;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisExport;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;
import edu.nornedor.rdsat.api.output.IPrevalence;
import edu.nornedor.rdsat.api.output.IRecruitmentResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;
import edu.nornedor.rdsat.api.util.BeanFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rds.Bound;
import rds.CutOutlierObject;
import rds.OutputFormatter;
import rds.OutputFormatterHelper;
import rds.RdsError;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;
import rds.WavesEstimation;

public class PartitionAnalysisResultsetImpl implements IPartitionAnalysisResultset {

    final PartitionAnalysisOptions pOpts;
    final RdsPartitionAnalysis rdspa;
    final RdsOptions options;
    final RdsError rdsE;

    /**
     * Group labels indexed by internal group index, built with makeLabels' true flag.
     */
    final String[] labels;
    /**
     * Maps a display position to an internal group index; it is derived by createOrderedMapping
     * from the labels built with the false flag, so display order follows those labels.
     */
    final int[] mapping;

    // lazy fetch
    IEstimationResultset estimationResultset;
    IRecruitmentResultset recruitmentResultset;
    INetworkSizesResultset networkSizesResultset;
    PartitionAnalysisExportImpl export;

    public PartitionAnalysisResultsetImpl(PartitionAnalysisOptions pOpts, RdsPartitionAnalysis rdspa, RdsOptions options) {
        this.pOpts = pOpts;
        this.rdspa = rdspa;
        this.options = options;
        // The error object gets the resample count from the options.
        this.rdsE = new RdsError(rdspa, options.numResamples);


        this.labels = OutputFormatter.makeLabels(this.rdspa, true);
        this.mapping = OutputFormatter.createOrderedMapping(OutputFormatter.makeLabels(this.rdspa, false));
    }

    @Override
    public PartitionAnalysisOptions getOptions() {
        return pOpts;
    }

    @Override
    public ResultsTable getAffiliationMatrix() {
        // Square table with both row and column order taken from mapping, so cell (i, j) holds the
        // affiliation between the groups shown at positions i and j; the empty first header sits
        // above the row labels.
        DynaResultsTable table = new DynaResultsTable("Affiliation Matrix");

        // add header col
        table.addHeader("");

        // add col heads
        for (int ind = 0; ind < rdspa.getNumberOfGroups(); ind++) {
            table.addHeader(labels[mapping[ind]]);
        }

        for (int ind = 0; ind < rdspa.getNumberOfGroups(); ind++) {

            table.nextRow();

            // add header
            table.addCell(labels[mapping[ind]]);

            for (int ind2 = 0; ind2 < rdspa.getNumberOfGroups(); ind2++) {
                table.addCell(OutputFormatterHelper.format(rdspa.getAffiliationMatrix()[mapping[ind]][mapping[ind2]]));
            }

        }

        return table;
    }

    @Override
    public IEstimationResultset getEstimationResultset() {
        if (estimationResultset == null) {
            // Built on the first call only; later calls return the same object.
            estimationResultset = new EstimationResultsetImpl((RdsPartitionAnalysis) BeanFactory.clone(rdspa), (RdsError) BeanFactory.clone(rdsE), (RdsOptions) BeanFactory.clone(options));
        }
        return estimationResultset;
    }

    @Override
    public ResultsTable getKeyOfGroupAndTraitCorrespondence() {
        DynaResultsTable table = new DynaResultsTable("Key of Group and Trait Correspondence");

        // add col heads
        table.addHeader("");
        // One column per included variable, so dataToInclude must hold at least getNumDataPoints
        // names.
        for (int index = 0; index < rdspa.getNumDataPoints(); index++) {
            table.addHeader(options.dataToInclude[index]);
        }

        for (int index = 0; index < rdspa.getNumberOfGroups(); index++) {
            table.nextRow();

            // add header
            table.addCell(labels[mapping[index]]);

            // Gives, for each included variable, the index of the bound that this internal group
            // covers; makeKeyData turns those indices into text.
            int[] revcoord = rdspa.reverseCoord(mapping[index]);

            // generate corresponding key data
            String[] kd = makeKeyData(revcoord);
            for (int ind2 = 0; ind2 < rdspa.getNumDataPoints(); ind2++) {
                table.addCell(kd[ind2]);
            }

        }

        return table;
    }

    @Override
    public ResultsTable getNetworkSizeInformation() {
        DynaResultsTable table = new DynaResultsTable("Network Size Information");

        CutOutlierObject outliers = rdspa.getCutOutlierObject();

        table.nextRow();
        table.addCell("Minimum Network Size");
        // Minimum and maximum network sizes as kept by the analysis's outlier-cut object.
        table.addCell(Double.toString(outliers.minSize));

        table.nextRow();
        table.addCell("Maximum Network Size");
        table.addCell(Double.toString(outliers.maxSize));

        return table;
    }

    @Override
    public IRecruitmentResultset getRecruitmentResultset() {
        if (recruitmentResultset == null) {
            recruitmentResultset = new RecruitmentResultsetImpl((RdsPartitionAnalysis) BeanFactory.clone(rdspa), (RdsOptions) BeanFactory.clone(options));
        }
        return recruitmentResultset;
    }

    @Override
    public ResultsTable estimateNumberOfWavesRequired(int groupWithInitialRecruit, float convergenceRadius) {
        // The argument is a 1-based display position, and it is converted to a 1-based internal
        // index; with mapping {2,0,1}, display group 1 becomes mapping[0]+1 = 3.
        groupWithInitialRecruit = mapping[groupWithInitialRecruit - 1] + 1;
        WavesEstimation we = new WavesEstimation(rdspa.getTransitionProbabilities(), groupWithInitialRecruit, rdspa.getEquil(), convergenceRadius);

        DynaResultsTable table = new DynaResultsTable("Mean Waves for Homogenous Seeds");
        addWavesReached(table);
        table.nextRow();
        table.nextRow();
        addWavesRequired(we, table);
        table.nextRow();

        return dumpWaves(we, table);
    }

    @Override
    public ResultsTable estimateNumberOfWavesRequiredUsingSampleSeedComposition(float convergenceRadius) {
        // The seed mix is taken from the sample itself, as fractions per internal group.
        WavesEstimation we = new WavesEstimation(rdspa.getTransitionProbabilities(), calculateSeedComposition(), rdspa.getEquil(), convergenceRadius);
        DynaResultsTable table = new DynaResultsTable();
        
        addWavesReached(table);
        table.nextRow();
        table.nextRow();
        addWavesRequired(we, table);
        table.nextRow();

        return dumpWaves(we, table);
    }

    @Override
    public ResultsTable estimateNumberOfWavesRequired(double[] seedComposition, float convergenceRadius) {
        // map first
        double[] mappedSeedComposition = new double[rdspa.getNumberOfGroups()];

        double total = 0;
        // Scales the caller's array in place so that it sums to 1, e.g. {2,1,1} becomes
        // {0.5,0.25,0.25}; a total of zero or less leaves the values unscaled.
        for (double value : seedComposition) total+= value;

        if(total>0) {
            for (int i = 0; i < seedComposition.length; i++) seedComposition[i] /= total;
        }

        // Moves each display-position entry to its internal index, so seedComposition must have at
        // least getNumberOfGroups entries; with mapping {2,0,1}, entry 0 lands in slot 2.
        for (int i = 0; i < mappedSeedComposition.length; i++)
            mappedSeedComposition[mapping[i]] = seedComposition[i];

        WavesEstimation we = new WavesEstimation(rdspa.getTransitionProbabilities(), mappedSeedComposition, rdspa.getEquil(), convergenceRadius);
        DynaResultsTable table = new DynaResultsTable();
        addWavesReached(table);
        table.nextRow();
        table.nextRow();
        addWavesRequired(we, table);
        table.nextRow();

        return dumpWaves(we, table);

    }

    private ResultsTable dumpWaves(WavesEstimation we, DynaResultsTable table) {
        table.nextRow();
        table.addCell("Wave Number");

        // One column per wave from 0 to limit, capped at 1999 columns; limit 12 gives waves 0 to
        // 12.
        int length = Math.min(we.limit + 1, 1999);
        for (int i = 0; i < length; i++) {
            table.addCell(Integer.toString(i));
        }

        for (int group = 0; group < rdspa.getNumberOfGroups(); group++) {
            table.nextRow();
            table.addCell("Group " + labels[mapping[group]]);
            for (int wave = 0; wave < length; wave++) {
                // Shares are rounded to three decimals with HALF_DOWN, e.g. 0.4567 shows as 0.457.
                table.addCell(new BigDecimal(we.sampleStateHistory[wave][mapping[group]]).setScale(3, BigDecimal.ROUND_HALF_DOWN).toString());
            }
        }

        return table;

    }

    private void addWavesRequired(WavesEstimation we, DynaResultsTable table) {
        table.nextRow();
        table.addCell("Number of Waves Required");
        table.addCell(Integer.toString(we.numberOfWaves));
    }

    private void addWavesReached(DynaResultsTable table) {
        int[] waveNumbers = this.options.rdsDataFile.calculateWaveNumbers(false);
        Arrays.sort(waveNumbers);
        // Sorting puts the highest wave last; an empty array gives -1, which prints as [Unknown].
        int maxWaveReached = waveNumbers.length > 0 ? waveNumbers[waveNumbers.length - 1] : -1;
        table.nextRow();
        table.addCell("Number of Waves Reached");
        table.addCell(maxWaveReached != -1 ? Integer.toString(maxWaveReached) : "[Unknown]");
    }

    private void addTolerance(DynaResultsTable table, double convergenceRadius) {
        table.nextRow();
        table.addCell("Tolerance");
        table.addCell(Double.toString(convergenceRadius));
    }

    @Override
    public ResultsTable calculateMeanWavesForHomogenousSeeds(float convergenceRadius) {
        // Zero marks min and max as not yet set, so the first estimate fills both.
        int min = 0, max = 0;
        int total = 0;

        List<Integer> values = new ArrayList<Integer>();
        List<WavesEstimation> results = new ArrayList<WavesEstimation>();

        // Each display group in turn is the only seed group, converted to a 1-based internal index
        // as in the single-group estimator.
        for (int group = 1; group <= mapping.length; group++) {

            int groupWithInitialRecruit = mapping[group - 1] + 1;
            WavesEstimation we = new WavesEstimation(rdspa.getTransitionProbabilities(), groupWithInitialRecruit, rdspa.getEquil(), convergenceRadius);

            results.add(we);

            values.add(we.numberOfWaves);

            total += we.numberOfWaves;

            if (min == 0 || we.numberOfWaves < min) min = we.numberOfWaves;
            if (max == 0 || we.numberOfWaves > max) max = we.numberOfWaves;
        }

        DynaResultsTable table = new DynaResultsTable();
        addWavesReached(table);
        table.nextRow();
        table.nextRow();
        table.addCell("");
        table.addCell("Mean");
        table.addCell("Min");
        table.addCell("Max");
        table.nextRow();

        table.addCell("Number of Waves Required");
        // With no groups this is 0.0/0, which gives NaN.
        table.addCell(Double.toString((double) total / values.size()));
        table.addCell(Integer.toString(min));
        table.addCell(Integer.toString(max));

        addTolerance(table, convergenceRadius);
        table.nextRow();


        // dump waves
        for (WavesEstimation we : results) {
            // Each call appends its own wave header and one row per group, so the table holds one
            // block per seed group, in display order.
            dumpWaves(we, table);
        }

        return table;
    }

    /**
     * Counts respondents per internal group whose wave number is 0 and returns their shares;
     * waveNumbers must be at least as long as the membership array.
     */
    private double[] calculateSeedComposition() {
        double[] seedComposition = new double[rdspa.getNumberOfGroups()];

        int[] waveNumbers = this.options.rdsDataFile.calculateWaveNumbers(false);
        int[] groupMembershipArray = rdspa.getGroupMembershipArray();

        for (int r = 0; r < groupMembershipArray.length; r++) {
            if (waveNumbers[r] == 0) {
                int groupNumber = groupMembershipArray[r];
                // A membership of -1 means the respondent is in no group and is skipped.
                if (groupNumber != -1) {
                    seedComposition[groupNumber] += 1.0;
                }
            }
        }

        double total = 0;
        for(double value : seedComposition) total += value;

        // Turns counts into fractions, e.g. counts {2,0,1} become {2/3,0,1/3}; with no counted
        // respondents the result stays all zeros.
        if(total>0) {
            for (int i = 0; i < seedComposition.length; i++) {
                seedComposition[i] /= total;
            }
        }

        return seedComposition;
    }

    @Override
    public IPrevalence estimatePrevalence(int[] numerator, int[] denominator) throws InvalidArgumentsException {
        // The group arrays are cloned because PrevalenceImpl overwrites the arrays it receives
        // with internal indices, and the caller's arrays must keep their values.
        return new PrevalenceImpl((RdsPartitionAnalysis) BeanFactory.clone(rdspa),
                (RdsError) BeanFactory.clone(rdsE),
                (RdsOptions) BeanFactory.clone(options),
                numerator.clone(),
                denominator.clone());
    }

    @Override
    public IPartitionAnalysisExport getExport() {
        if (export == null) {
            export = new PartitionAnalysisExportImpl((RdsPartitionAnalysis) BeanFactory.clone(rdspa),
                    (RdsError) BeanFactory.clone(rdsE),
                    (RdsOptions) BeanFactory.clone(options));
        }
        return export;
    }

    @Override
    public ResultsTable getHomophily() {
        DynaResultsTable table = new DynaResultsTable("Homophily");

        for (int ind = 0; ind < rdspa.getNumberOfGroups(); ind++) {

            String tmpstring;

            table.nextRow();

            // One row per group in display order: label, then formatted homophily.
            tmpstring = OutputFormatterHelper.format(rdspa.getHomophily()[mapping[ind]]);

            table.addCell(labels[mapping[ind]]);
            table.addCell(tmpstring);
        }

        return table;
    }

    @Override
    public INetworkSizesResultset getNetworkSizes() {
        if (networkSizesResultset == null) {
            networkSizesResultset = new NetworkSizesResultsetImpl((RdsPartitionAnalysis) BeanFactory.clone(rdspa));
        }
        return networkSizesResultset;
    }

    @Override
    public void imputeMissingData(String attribute) throws InvalidArgumentsException, ImputeFailedException {
        int cindex = -1;
        // The loop does not stop at a match, so the last column whose name matches ignoring case
        // is used.
        for (int i = 0; i < options.rdsDataFile.getColumnNames().length; i++) {
            if (options.rdsDataFile.getColumnNames()[i].equalsIgnoreCase(attribute)) cindex = i;
        }
        if (cindex == -1) throw new InvalidArgumentsException(Messages.INVALID_ATTR_SPECIFIED, null, attribute);

        // A false result from the data file is reported as ImputeFailedException.
        if (!options.rdsDataFile.imputeMedianValue(cindex)) throw new ImputeFailedException(Messages.IMPUTE_FAILED, null);
    }

    @Override
    public void imputeDegreeData() throws InvalidArgumentsException, ImputeFailedException {
        double[] avgSizes = rdspa.getAvgNetSizes();
        int[] groupMembershipArray = rdspa.getGroupMembershipArray();

        // Degree imputation uses each respondent's group and the average network size per group.
        if (!options.rdsDataFile.imputeDegree(groupMembershipArray, avgSizes)) throw new ImputeFailedException(Messages.IMPUTE_FAILED_UNKNOWN_ERROR, null);
    }


    /**
     * Builds one text cell per included variable describing the range or category set that coord
     * selects, and shows the original levels where a matching recode entry exists.
     */
    private String[] makeKeyData(int[] coord) {
        String[] out = new String[coord.length];
        int r;
        String ub, lb, recodeKey, label;
        Bound b;
        String varName;

        for (int i = 0; i < coord.length; i++) {
            r = coord[i];
            varName = options.dataToInclude[i];

            // coord[i] picks which bound of variable i this group covers.
            b = rdspa.getDataBounds()[i].getBound(r);

            Map<String, String[]> recodedVars = rdspa.getRdsDataFile().getRecodedVars();

            switch (b.getBoundType()) {
                case Bound.BOUND_TYPE_INTERVAL:
                    ub = (b.upperBoundBool) ? ("inf") : (""+Math.round(b.upperBound));
                    lb = (b.lowerBoundBool) ? ("-inf") : (""+Math.round(b.lowerBound));
                    // An open lower end drops its minus sign in the key, so for age with lower
                    // -inf and upper 30 the key is age-inf 30, while 18 to 30 gives age-18 30.
                    if (lb.toLowerCase().startsWith("-inf")){
                        recodeKey=varName+"-"+lb.substring(1)+" "+ub;  
                    }
                    else{
                        recodeKey=varName+"-"+lb+" "+ub;    
                    } 
                    recodeKey=recodeKey.toLowerCase();                    
                    // Keys are lower-cased to match the form that recode stores.
                    if (recodedVars.containsKey(recodeKey)){
                        label = "";
                        for (String level : recodedVars.get(recodeKey)) {                            
                            label+="("+level+")";
                            label+=", ";                            
                        }
                        // Cuts the trailing comma and space, so the levels A and B read (A), (B);
                        // each recoded entry needs at least one level for this cut.
                        label = label.substring(0, label.length() - 2);                       
                        out[i] =label;
                    } else {                        
                        // An open lower end is checked first, so a bound open on both ends still
                        // prints as (-inf,upper).
                        if (b.lowerBoundBool) {
                            out[i] = "(-inf," + b.upperBoundSF + ")";
                        } else if (b.upperBoundBool) {
                            out[i] = "(" + b.lowerBoundSF + ",inf)";
                        } else {
                            out[i] = "(" + b.lowerBoundSF + "," + b.upperBoundSF + ")";
                        }
                    }
                    break;
                case Bound.BOUND_TYPE_CATEGORY:
                    // Category sets print as braces with spaced levels, e.g. { m f }, and a
                    // recoded level prints as its original levels in parentheses, e.g. (a, b).
                    out[i] = "{ ";
                    for (int ii = 0; ii < b.getCategories().length; ii++) {
                        String level = b.getCategories()[ii];
                        recodeKey = varName + "-" + level;
                        recodeKey=recodeKey.toLowerCase();
                        if (recodedVars.containsKey(recodeKey)) {
                           label = "(";
                            for (String element : recodedVars.get(recodeKey)) {                                   
                                label+=element;
                                label+=", ";                                
                            }
                            label = label.substring(0, label.length() - 2)+")";                          
                            out[i] += label+" ";
                        } else {
                            out[i] += level + " ";
                        }
                    }
                    out[i] += "}";
                    break;
            }
        }

        return out;
    }
}
