/*
 * Builds RDS datasets for tests and offers small helpers around them. twoGroups returns a fixed
 * twelve-person sample, and threeGroups returns a seeded random sample of any size. Both pass
 * parallel string arrays of ids, recruiter ids and degrees, plus a map of named variable columns,
 * to RDSLib's newRDSDataFile. The remaining helpers build a Subgroup from a variable and a type,
 * and read one table column as doubles.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.beans.Subgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Samples built through RDSLib.newRDSDataFile.
 */
public class Samples {

    /**
     * Twelve respondents: men (degree 10) recruit 3 men and 2 women, women (degree 5) recruit 1
     * man and 4 women. Seeds are 1 (m) and 2 (f).
     */
    public static IRDSDataset twoGroups() throws Exception {
        // Each column is indexed like the id array below, so entry i describes respondent i + 1.
        Map<String, String[]> vars = new HashMap<String, String[]>();
        vars.put("sex", new String[]{"m", "f", "m", "f", "m", "f", "m", "f", "m", "f", "f", "f"});
        vars.put("age", new String[]{"25", "40", "19", "33", "52", "28", "45", "22", "37", "60", "30", "41"});
        vars.put("hiv", new String[]{"1", "0", "0", "1", "0", "0", "1", "0", "0", "1", "0", "0"});
        // Recruiter ids follow the id array: "NA" marks the seeds, and, for example, respondent 5
        // was recruited by 3, who was recruited by seed 1. Degrees track sex: 10 for every m and 5
        // for every f.
        return new RDSLib().newRDSDataFile(
                new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"},
                new String[]{"NA", "NA", "1", "1", "3", "3", "5", "2", "2", "8", "8", "10"},
                new String[]{"10", "5", "10", "5", "10", "5", "10", "5", "10", "5", "5", "5"}, vars);
    }

    /**
     * n respondents in three groups a, b, c, who recruit their own group half of the time; three
     * seeds, at most three recruits each.
     */
    public static IRDSDataset threeGroups(long seed, int n) throws Exception {
        // Every draw happens in a fixed order, so the same seed and n always give the same sample.
        Random random = new Random(seed);
        String[] id = new String[n], rid = new String[n], degree = new String[n], grp = new String[n], age = new String[n];
        int[] recruits = new int[n];
        // Holds the indices of respondents who may still recruit; each new respondent joins it and
        // leaves after their third recruit.
        List<Integer> open = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            id[i] = Integer.toString(i + 1);
            degree[i] = Integer.toString(1 + random.nextInt(30));
            age[i] = Integer.toString(18 + random.nextInt(50));
            // The first three respondents are seeds; from i = 3 on, open already holds them, so
            // nextInt gets a positive bound.
            int recruiter = (i < 3) ? -1 : open.get(random.nextInt(open.size()));
            rid[i] = (recruiter == -1) ? "NA" : id[recruiter];
            // A non-seed copies its recruiter's group when nextBoolean is true, otherwise a letter
            // is drawn uniformly: substring(k) then its first character gives letter k, e.g. k = 2
            // gives "c".
            grp[i] = (recruiter != -1 && random.nextBoolean()) ? grp[recruiter] : "abc".substring(random.nextInt(3)).substring(0, 1);
            // The pre-increment counts this recruit, and removal happens exactly at the third;
            // Integer.valueOf makes remove drop the element by value rather than by position.
            if (recruiter != -1 && ++recruits[recruiter] == 3) {
                open.remove(Integer.valueOf(recruiter));
            }
            open.add(i);
        }
        Map<String, String[]> vars = new HashMap<String, String[]>();
        vars.put("grp", grp);
        vars.put("age", age);
        return new RDSLib().newRDSDataFile(id, rid, degree, vars);
    }

    public static Subgroup subgroup(String variable, Subgroup.Type type) {
        Subgroup subgroup = new Subgroup();
        subgroup.setVariable(variable);
        subgroup.setType(type);
        return subgroup;
    }

    /**
     * One column of a table's data rows, as numbers.
     */
    public static double[] column(List<List<String>> rows, int col) {
        // An empty row list yields an empty array; a cell that is not a number throws
        // NumberFormatException.
        double[] values = new double[rows.size()];
        for (int r = 0; r < values.length; r++) {
            values[r] = Double.parseDouble(rows.get(r).get(col));
        }
        return values;
    }
}
