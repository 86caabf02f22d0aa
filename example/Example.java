/*
 * Runs one partition analysis from start to finish. main loads a dataset from the first argument,
 * or from the default file when no argument is given. It builds one subgroup of type COMPLETE on
 * the variable sex, runs the analysis with default options and passes three result tables to
 * print. print writes a table's label, then its row headers on one tab-separated line, then each
 * data row, then a blank line.
 */
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.IRDSLib;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.impl.RDSLib;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.util.List;

/**
 * Loads example/sample.rds, partitions the respondents by sex and prints the estimates with their
 * confidence intervals and the recruitment counts.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        IRDSLib lib = new RDSLib();
        // The dataset is never modified here, so the same object could be reused for other
        // analyses.
        IRDSDataset dataset = lib.importRDSDataFile(args.length > 0 ? args[0] : "example/sample.rds");

        Subgroup sex = new Subgroup();
        sex.setVariable("sex");
        sex.setType(Subgroup.Type.COMPLETE);

        IPartitionAnalysisResultset result = lib.partitionAnalysis(dataset, new PartitionAnalysisOptions())
                .performAnalysis(List.of(sex));

        print(result.getEstimationResultset().getConfidenceInterval());
        print(result.getRecruitmentResultset().getRecruitmentCount());
        print(result.getHomophily());
    }

    static void print(ResultsTable table) {
        System.out.println(table.getLabel());
        // The check skips an empty header list, which would otherwise print a blank line right
        // after the label.
        if (!table.getRowHeaders().isEmpty()) {
            System.out.println(String.join("\t", table.getRowHeaders()));
        }
        for (List<String> row : table.getData()) {
            System.out.println(String.join("\t", row));
        }
        System.out.println();
    }
}
