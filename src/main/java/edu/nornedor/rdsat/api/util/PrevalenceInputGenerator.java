/*
 * Builds PrevalenceInput objects, each of which pairs the list of table category names with index
 * arrays that pick numerator and denominator categories from that list, and some of which also
 * carry a readable description. Category names come from CategoryUtil.calculateCategories for the
 * set's subgroups. Each requested name or level combination is resolved with indexOf, and a name
 * that cannot be found raises InvalidArgumentsException. The assisted generators first build
 * CustomComponents from the included levels of the category variables. They then reorder those
 * components to subgroup order and expand them into "."-joined combinations. When a resultset is
 * given, they leave out denominator categories whose sample population size is "0".
 */
package edu.nornedor.rdsat.api.util;

import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.AdvancedPrevalenceOptions;
import edu.nornedor.rdsat.api.beans.Analysis;
import edu.nornedor.rdsat.api.beans.CustomComponent;
import edu.nornedor.rdsat.api.beans.PrevalenceOptions;
import edu.nornedor.rdsat.api.beans.Subgroup;
import edu.nornedor.rdsat.api.beans.SubgroupSet;
import edu.nornedor.rdsat.api.beans.Variable;
import edu.nornedor.rdsat.api.beans.VariableComponents;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A utility that outputs prevalence input for the various methods the api offers.
 *
 */
public class PrevalenceInputGenerator {

    /**
     * Produces one input per category, with that category as the numerator. The denominators are
     * the categories at the same offset within each block of the first subgroup's levels. Fewer
     * than two subgroups is rejected before any category work is done.
     */
    public static List<PrevalenceInput> generateClassicDefaultPrevalenceInputs(Analysis anal, List<Subgroup> subgroups) throws InvalidArgumentsException {
        if (subgroups.size() < 2) {
            throw new InvalidArgumentsException(Messages.DEFAULT_PREVS_NEEDS_TWO, null);
        }
        
        List<String> groups = CategoryUtil.calculateCategories(anal, subgroups);
        List<PrevalenceInput> inputs = new ArrayList<PrevalenceInput>();
        
        // The first subgroup's variable decides the block count, so its levels must be the
        // outermost grouping in the category order for the offsets below to line up.
        Variable numerator = anal.findVariableByName(subgroups.get(0).getVariable());
        int numeratorSize = CategoryUtil.calculateLevels(numerator, subgroups.get(0)).size();
        // The division treats the categories as numeratorSize consecutive blocks of
        // denominatorSize entries, one block per level of the first subgroup. For example, 2
        // levels and 6 categories give blocks of 3. Zero levels throws ArithmeticException.
        int denominatorSize = groups.size() / numeratorSize;
        
        for (int idxNumerator=0 ; idxNumerator<groups.size() ; idxNumerator++) {
            int[] denominators = new int[numeratorSize];
            for (int d=0 ; d<denominators.length ; d++) {
                // Worked example with 6 categories, 2 levels and denominatorSize 3: for
                // idxNumerator 4, 4 % 3 = 1, which gives denominators {1, 4}. The numerator's own
                // index is therefore always among its denominators.
                denominators[d] = idxNumerator % denominatorSize + d*denominatorSize;
            }
            
            inputs.add(new PrevalenceInput(groups, new int[] { idxNumerator },
                    denominators));
        }
        
        return inputs;
    }
    
    /**
     * Resolves the option names against categories built with calculateCategories' default
     * joining. The fully custom path joins with "." instead, so these names must match this
     * default form exactly.
     */
    public static PrevalenceInput generateClassicCustomPrevalenceInput(Analysis analysis, SubgroupSet set) throws InvalidArgumentsException {
        List<String> categories = CategoryUtil.calculateCategories(analysis, set.getSubgroups());
        PrevalenceOptions opts = set.getPrevalenceOptions();
        
        int[] numerators = new int[opts.getNumerators().size()];
        int[] denominators = new int[opts.getDenominators().size()];
        for (int i=0 ; i<opts.getNumerators().size() ; i++) {
            String numerator = opts.getNumerators().get(i);
            // indexOf returns the first match, so a name listed twice maps to the same index
            // twice. The first name that is missing stops the whole conversion.
            int index = categories.indexOf(numerator);    
            if (index == -1) {
                throw new InvalidArgumentsException(Messages.CANT_FIND_NUMERATOR,
                        null, numerator);
            }
            numerators[i] = index;
        }
        for (int i=0 ; i<opts.getDenominators().size() ; i++) {
            String denominator = opts.getDenominators().get(i);
            int index = categories.indexOf(denominator);
            if (index == -1) {
                throw new InvalidArgumentsException(Messages.CANT_FIND_DENOMINATOR,
                        null, denominator);
            }
            denominators[i] = index;
        }
        
        return new PrevalenceInput(categories, numerators, denominators);
    }


    public static PrevalenceInput generateFullCustomPrevalenceInput(Analysis analysis,
            SubgroupSet set, AdvancedPrevalenceOptions opts, CustomComponent customComponent)
                    throws InvalidArgumentsException {
        
        // Sets that still hold continuous variables without partitions are rejected before any
        // category names are built.
        if (CategoryUtil.hasUnpartitionedContinuousVars(analysis, set)) {
            throw new InvalidArgumentsException(Messages.CUSTOM_PREVALENCE_UNAVAILABLE, null);
        }
        
        List<String> categories = CategoryUtil.calculateCategories(analysis, set.getSubgroups(), ".");
        
        //the set's subgroups may be out of order, while CustomComponent operations expect them to be
        //in the same order as the subgroups (i.e. as the variables in their variableCombinations)
        reorder(customComponent, set.getSubgroups());

        // These strings are produced after the reorder, so each "."-separated part sits in the
        // same position as in the category names they are looked up in.
        List<String> numerators = customComponent.numerators(".");
        List<String> denominators = customComponent.denominators(".");
        
        int[] numeratorIndices = new int[numerators.size()];
        for (int i=0 ; i<numeratorIndices.length ; i++) {
            // Each numerator string must equal a category name exactly, or the method throws and
            // names the first one it could not find.
            int index = categories.indexOf(numerators.get(i));
            if (index == -1)
                throw new InvalidArgumentsException(Messages.NUMERATOR_CAT_NOT_FOUND, null,
                        numerators.get(i));
            numeratorIndices[i] = index;
        }
        
        int[] denominatorIndices = new int[denominators.size()];
        for (int i=0 ; i<denominatorIndices.length ; i++) {
            int index = categories.indexOf(denominators.get(i));
            if (index == -1)
                throw new InvalidArgumentsException(Messages.DENOMINATOR_CAT_NOT_FOUND, null,
                        denominators.get(i));
            denominatorIndices[i] = index;
        }
        
        // Formulas that refer to data values (e.g. Age) will have different
        // formulas in the different
        // cells in the table. In order to describe our table cells and what
        // goes in them in a comprehensible
        // and readable manner (e.g. in charts), we provide final/readable
        // description of the numerator/denominator.
        String componentDescription;
        // With table builder options, each actual category name found in actualCategories is
        // swapped for the pseudo category at the same position. Names not found there are kept as
        // they are.
        if (set.getTableBuilderOptions() != null) {
            CategoryUtil.Categories pseudoCategories = CategoryUtil.calculateCategories(
                    set.getTableBuilderOptions(), set, ".");
            List<String> pseudoNumerators = new ArrayList<String>();
            for (String numerator : numerators) {
                int catIndex = pseudoCategories.actualCategories.indexOf(numerator);
                if (catIndex != -1) {
                    pseudoNumerators.add(pseudoCategories.pseudoCategories.get(catIndex));
                } else {
                    pseudoNumerators.add(numerator);
                }
            }
            List<String> pseudoDenominators = new ArrayList<String>();
            for (String denominator : denominators) {
                int catIndex = pseudoCategories.actualCategories.indexOf(denominator);
                if (catIndex != -1) {
                    pseudoDenominators.add(pseudoCategories.pseudoCategories.get(catIndex));
                } else {
                    pseudoDenominators.add(denominator);
                }
            }

            // Both lists print through List.toString, so numerators [X] and denominators [X, Y]
            // give "[X] / [X, Y]".
            componentDescription = pseudoNumerators + " / " + pseudoDenominators;

        } else {
            componentDescription = numerators + " / " + denominators;
        }
        // A non-null option description is put in front, followed by ": ", for example "Rate: [X]
        // / [X, Y]".
        String description = (opts.getDescription() != null ? opts.getDescription() + ": " : "") + componentDescription;
        
        return new PrevalenceInput(categories, numeratorIndices, denominatorIndices, description);
    }
    
    public static List<PrevalenceInput> generateAssistedPrevalenceInputs(
            Analysis analysis,
            SubgroupSet set, AdvancedPrevalenceOptions assistedOpts, IPartitionAnalysisResultset rs)
                    throws InvalidArgumentsException {
        
        if (CategoryUtil.hasUnpartitionedContinuousVars(analysis, set)) {
            throw new InvalidArgumentsException(Messages.CUSTOM_PREVALENCE_UNAVAILABLE, null);
        }
        
        // An empty prevalence variable selects the category-only form. Any other value is handled
        // as a named prevalence variable that must lead the subgroups.
        if ("".equals(assistedOpts.getPrevalenceVariable())) {
            return buildCategoryOnlyAssistedInputs(analysis, set, assistedOpts, rs);
        } else {
            return generatePrevalenceAssistedInputs(analysis, set, assistedOpts, rs);
        }
        
    }
    
    /**
     * Produces one input per combination of included category levels. The numerator is that
     * combination. The denominators are every combination, including the numerator itself, that
     * does not have an empty population.
     */
    private static List<PrevalenceInput> buildCategoryOnlyAssistedInputs(
            Analysis analysis, SubgroupSet set, AdvancedPrevalenceOptions assistedOpts,
            IPartitionAnalysisResultset rs)
                    throws InvalidArgumentsException {
        CustomComponent ccUtil = new CustomComponent();
        CustomComponent ccUtilDesc = new CustomComponent();
        for (String catVar : assistedOpts.getCategoryVariables()) {
            VariableComponents varComp = new VariableComponents();
            varComp.setVariable(catVar);
            VariableComponents varCompDesc = new VariableComponents();
            varCompDesc.setVariable(catVar);
            // For a level holding a comma, the text before the first comma, trimmed, is the name
            // used in lookups. The description shows every part joined with "+". For example, "A,
            // B ,C" gives the name "A" and the description "(A+B+C)".
            for (String level : assistedOpts.findIncludedLevels(catVar)) {
                int commaPos = level.indexOf(",");
                if (commaPos > -1) {
                    varComp.addNumeratorLevel(level.substring(0, commaPos).trim());
                    varCompDesc.addNumeratorLevel("(" + level.replaceAll("\\s*,\\s*", "+") + ")");
                } else {
                    varComp.addNumeratorLevel(level);
                    varCompDesc.addNumeratorLevel(level);
                }
            }
            ccUtil.addVariableComponent(varComp);
            ccUtilDesc.addVariableComponent(varCompDesc);
        }
        
        // First we generate a list of combinations of category levels.
        // For example, if we have two levels A & B for category variable 1
        // and X & Y for category variable 2, then catCombinations should be:
        // A.X, A.Y, B.X, B.Y
        reorder(ccUtil, set.getSubgroups());
        // Both components hold the same variables with the same number of levels and are reordered
        // alike. The combination list and the description list therefore match position by
        // position, which the description iterator below relies on.
        reorder(ccUtilDesc, set.getSubgroups());
        List<String> catCombinations = ccUtil.numerators(".");
        List<String> catCombinationsDesc = ccUtilDesc.numerators(".");

        List<String> categories = CategoryUtil.calculateCategories(analysis, set.getSubgroups(), ".");
        // The flags are indexed like categories, so a category's index from indexOf can be used on
        // them directly.
        boolean[] emptyPopulationGroups = findEmptyPopulationGroups(categories,rs);

        List<PrevalenceInput> inputs = new ArrayList<PrevalenceInput>();
        Iterator<String> catCombinationDescIt = catCombinationsDesc.iterator();
        for (String catCombination : catCombinations) {
            StringBuilder description = new StringBuilder();

            int[] numerators = new int[] { categories.indexOf(catCombination) };
            if (numerators[0] == -1)
                throw new InvalidArgumentsException(Messages.NUMERATOR_CAT_NOT_FOUND, null,
                        catCombination);

            // The iterator moves forward once per outer pass, in step with catCombinations.
            description.append(catCombinationDescIt.next());
            description.append(" / (");

            List<Integer> denominators = new ArrayList<Integer>();

            // For this numerator, build list of all rows in the results
            // table corresponding to this numerator after all
            // continuous variables have been aggregated.
            for (String denominatorCategory : catCombinations) {
                int denominatorIndex = categories.indexOf(denominatorCategory);
                if (denominatorIndex == -1)
                    throw new InvalidArgumentsException(Messages.DENOMINATOR_CAT_NOT_FOUND,
                            null, denominatorCategory);

                // Categories with an empty population are left out of both the denominator array
                // and the description.
                if (emptyPopulationGroups[denominatorIndex]) {
                    continue;
                }

                denominators.add(denominatorIndex);

                // While the builder still ends with "(", no term has been added yet, so " + " goes
                // only between terms, as in "A.X / (A.X + B.Y)".
                if ('(' != description.charAt(description.length() - 1)) {
                    description.append(" + ");
                }
                // indexOf finds the position of the combination, and that position picks its
                // matching description entry.
                description.append(catCombinationsDesc.get(catCombinations.indexOf(denominatorCategory)));
            }

            // If every group is empty, the input keeps an empty denominator array and the text
            // reads "... / (<no groups>)".
            if (denominators.isEmpty()) {
                description.append("<no groups>");
            }
            description.append(")");

            int[] denominatorsArr = new int[denominators.size()];
            for (int i = 0; i < denominators.size(); i++) {
                denominatorsArr[i] = denominators.get(i);
            }

            inputs.add(new PrevalenceInput(categories, numerators, denominatorsArr, description.toString()));
        }
        return inputs;
    }

    /**
     * Requires the prevalence variable to be the first subgroup, and throws
     * IllegalArgumentException if it is not. For each combination of the other variables and each
     * report group, the numerator is the report level joined with that combination. The
     * denominators are every included prevalence level joined with the same combination.
     */
    private static List<PrevalenceInput> generatePrevalenceAssistedInputs(
            Analysis analysis, SubgroupSet set, AdvancedPrevalenceOptions assistedOpts,
            IPartitionAnalysisResultset rs)
                    throws InvalidArgumentsException {
        if (!assistedOpts.getPrevalenceVariable().equals(set.getSubgroups().get(0).getVariable())) {
            throw new IllegalArgumentException("First variable in subgroup is not the prevalence " +
                    "variable (" + assistedOpts.getPrevalenceVariable() + " != " + set.getSubgroups().get(0).getVariable() + ")!");
        }

        CustomComponent ccUtil = new CustomComponent();
        CustomComponent ccUtilDesc = new CustomComponent();
        for (String catVar : assistedOpts.getCategoryVariables()) {
            VariableComponents varComp = new VariableComponents();
            varComp.setVariable(catVar);
            VariableComponents varCompDesc = new VariableComponents();
            varCompDesc.setVariable(catVar);
            for (String level : assistedOpts.findIncludedLevels(catVar)) {
                int commaPos = level.indexOf(",");
                if (commaPos > -1) {
                    varComp.addNumeratorLevel(level.substring(0, commaPos).trim());
                    varCompDesc.addNumeratorLevel("(" + level.replaceAll("\\s*,\\s*", "+") + ")");
                } else {
                    varComp.addNumeratorLevel(level);
                    varCompDesc.addNumeratorLevel(level);
                }
            }
            ccUtil.addVariableComponent(varComp);
            ccUtilDesc.addVariableComponent(varCompDesc);
        }


        // First we generate a list of combinations of category levels.
        // For example, if we have two levels A & B for category variable 1
        // and X & Y for category variable 2, then catCombinations should be:
        // A.X, A.Y, B.X, B.Y
        List<Subgroup> subgroupsWithoutPrevalence = new ArrayList<Subgroup>(set.getSubgroups());
        // The prevalence subgroup is removed from a copy, so reorder must match the category
        // variables alone and the set's own list stays as it is.
        subgroupsWithoutPrevalence.remove(0);
        reorder(ccUtil, subgroupsWithoutPrevalence);
        reorder(ccUtilDesc, subgroupsWithoutPrevalence);
        List<String> catCombinations = ccUtil.numerators(".");
        List<String> catCombinationsDesc = ccUtilDesc.numerators(".");        

        List<String> categories = CategoryUtil.calculateCategories(analysis, set.getSubgroups(), ".");
        boolean[] emptyPopulationGroups = findEmptyPopulationGroups(categories,rs);

        List<PrevalenceInput> inputs = new ArrayList<PrevalenceInput>();
        Iterator<String> catCombinationDescIt = catCombinationsDesc.iterator();
        for (String catCombination : catCombinations) {
            String catCombinationDesc = catCombinationDescIt.next();
            // For each of the prevalence category levels, create a
            // separate row of masks
            // Note: we only have to figure out the numerator category. The
            // rest are to come
            // from aggregating the other masks which do not involve the
            // prevalence categories.
            for (String prevLevel : assistedOpts.getReportGroups()) {
                StringBuilder description = new StringBuilder();
                String numeratorCategory;
                // A comma-joined report group uses its trimmed first part as the category name.
                // The description shows all its parts, joined with "+", in parentheses.
                int commaPos = prevLevel.indexOf(",");
                if (commaPos > -1) {
                    numeratorCategory = prevLevel.substring(0, commaPos).trim();
                    description.append("(" + prevLevel.replaceAll("\\s*,\\s*", "+") + ")");
                } else {
                    numeratorCategory = prevLevel;
                    description.append(prevLevel);
                }
                // be careful - catCombination may be the empty string if
                // only the prevalence variable is selected
                if (!"".equals(catCombination)) {
                    // For example, report level "Pos" with combination "A.X" gives the numerator
                    // name "Pos.A.X".
                    numeratorCategory += "." + catCombination;
                    description.append(".");
                    description.append(catCombinationDesc);
                }
                int[] numerators = new int[] { categories.indexOf(numeratorCategory) };
                if (numerators[0] == -1)
                    throw new InvalidArgumentsException(Messages.NUMERATOR_CAT_NOT_FOUND,
                            null, numeratorCategory);

                description.append(" / (");

                // The included prevalence levels give the denominator rows. The report groups only
                // decide which numerators are produced.
                List<String> prevLevels = assistedOpts.findIncludedLevels(assistedOpts.getPrevalenceVariable());
                List<Integer> denominators = new ArrayList<Integer>();
                // For this numerator, build list of all rows in the results
                // table corresponding to this prevalence level after all
                // continuous variables have been aggregated.
                for (int i = 0; i < prevLevels.size(); i++) {
                    String level = prevLevels.get(i);
                    
                    String denominatorCategory;
                    // commaPos is reassigned here for the denominator level, and the description
                    // step further down reads this new value.
                    commaPos = level.indexOf(",");
                    if (commaPos > -1) {
                        denominatorCategory = level.substring(0, commaPos).trim();
                    } else {
                        denominatorCategory = level;
                    }
                    if (!"".equals(catCombination)) {
                        denominatorCategory += "." + catCombination;
                    }
                    int denominatorIndex = categories.indexOf(denominatorCategory);
                    if (denominatorIndex == -1)
                        throw new InvalidArgumentsException(
                                Messages.DENOMINATOR_CAT_NOT_FOUND, null, denominatorCategory);

                    // Prevalence levels with an empty population for this combination are not
                    // summed into the denominator.
                    if (emptyPopulationGroups[denominatorIndex]) {
                        continue;
                    }

                    denominators.add(denominatorIndex);

                    if ('(' != description.charAt(description.length() - 1)) {
                        description.append(" + ");
                    }
                    
                    // commaPos here refers to the current denominator level, not to the report
                    // group.
                    if (commaPos > -1) {
                        description.append("(" + level.replaceAll("\\s*,\\s*", "+") + ")");
                    } else {
                        description.append(level);
                    }
                    if (!"".equals(catCombination)) {
                        description.append(".");
                        description.append(catCombinationDesc);
                    }
                }
 
                if (denominators.isEmpty()) {
                    description.append("<no groups>");
                }
                description.append(")");

                int[] denominatorsArr = new int[denominators.size()];
                for (int i = 0; i < denominators.size(); i++) {
                    denominatorsArr[i] = denominators.get(i);
                }

                inputs.add(new PrevalenceInput(categories, numerators, denominatorsArr,
                        description.toString()));
            }
        }
        return inputs;
    }

    /**
     * Produces conditional inputs. For each combination and each report group, the numerator is
     * the level joined with the combination. The denominators are that same level joined with
     * every combination. For example, level "Pos" with combinations A.X and B.X gives "Pos.A.X /
     * (Pos.A.X + Pos.B.X)".
     */
    public static List<PrevalenceInput> generateAssistedConditionalsInputs(
            Analysis analysis, SubgroupSet set, AdvancedPrevalenceOptions assistedOpts, IPartitionAnalysisResultset rs)
                    throws InvalidArgumentsException {
        if (CategoryUtil.hasUnpartitionedContinuousVars(analysis, set)) {
            throw new InvalidArgumentsException(Messages.CUSTOM_PREVALENCE_UNAVAILABLE, null);
        }
        
        // With no category variables, an empty list is returned before the prevalence-variable
        // check, so a set whose first subgroup is not the prevalence variable is not reported in
        // that case.
        if (assistedOpts.getCategoryVariables().isEmpty()) {
            return new ArrayList<PrevalenceInput>();
        }

        if (!assistedOpts.getPrevalenceVariable().equals(set.getSubgroups().get(0).getVariable())) {
            throw new IllegalArgumentException("First variable in subgroup is not the prevalence " +
                    "variable (" + assistedOpts.getPrevalenceVariable() + " != " + set.getSubgroups().get(0).getVariable() + ")!");
        }

        CustomComponent ccUtil = new CustomComponent();
        CustomComponent ccUtilDesc = new CustomComponent();
        for (String catVar : assistedOpts.getCategoryVariables()) {
            VariableComponents varComp = new VariableComponents();
            varComp.setVariable(catVar);
            VariableComponents varCompDesc = new VariableComponents();
            varCompDesc.setVariable(catVar);
            for (String level : assistedOpts.findIncludedLevels(catVar)) {
                int commaPos = level.indexOf(",");
                if (commaPos > -1) {
                    varComp.addNumeratorLevel(level.substring(0, commaPos).trim());
                    varCompDesc.addNumeratorLevel("(" + level.replaceAll("\\s*,\\s*", "+") + ")");
                } else {
                    varComp.addNumeratorLevel(level);
                    varCompDesc.addNumeratorLevel(level);
                }
            }
            ccUtil.addVariableComponent(varComp);
            ccUtilDesc.addVariableComponent(varCompDesc);
        }


        // First we generate a list of combinations of category levels.
        // For example, if we have two levels A & B for category variable 1
        // and X & Y for category variable 2, then catCombinations should be:
        // A.X, A.Y, B.X, B.Y
        List<Subgroup> subgroupsWithoutPrevalence = new ArrayList<Subgroup>(set.getSubgroups());
        subgroupsWithoutPrevalence.remove(0);
        reorder(ccUtil, subgroupsWithoutPrevalence);
        reorder(ccUtilDesc, subgroupsWithoutPrevalence);
        List<String> catCombinations = ccUtil.numerators(".");
        List<String> catCombinationsDesc = ccUtilDesc.numerators(".");
        
        List<String> categories = CategoryUtil.calculateCategories(analysis, set.getSubgroups(), ".");
        boolean[] emptyPopulationGroups = findEmptyPopulationGroups(categories,rs);

        List<PrevalenceInput> inputs = new ArrayList<PrevalenceInput>();
        Iterator<String> catCombinationDescIt = catCombinationsDesc.iterator();
        for (String catCombination : catCombinations) {
            String catCombinationDesc = catCombinationDescIt.next();
            // For each of the prevalence category levels, create a
            // separate row of masks
            // Note: we only have to figure out the numerator category. The
            // rest are to come
            // from aggregating the other masks which do not involve the
            // prevalence categories.
            for (String prevLevel : assistedOpts.getReportGroups()) {
                StringBuilder description = new StringBuilder();
                
                String prevLevelBase;
                String prevLevelDesc;
                int commaPos = prevLevel.indexOf(",");
                if (commaPos > -1) {
                    prevLevelBase = prevLevel.substring(0, commaPos).trim();
                    prevLevelDesc = "(" + prevLevel.replaceAll("\\s*,\\s*", "+") + ")";
                } else {
                    prevLevelBase = prevLevel;
                    prevLevelDesc = prevLevel;
                }


                // Unlike the prevalence variant, the combination is always added after a ".", with
                // no check for an empty combination.
                String numeratorCategory = prevLevelBase + "." + catCombination;

                description.append(prevLevelDesc + "." + catCombinationDesc);

                int[] numerators = new int[] { categories.indexOf(numeratorCategory) };
                if (numerators[0] == -1)
                    throw new InvalidArgumentsException(Messages.NUMERATOR_CAT_NOT_FOUND,
                            null, numeratorCategory);

                description.append(" / (");

                List<Integer> denominators = new ArrayList<Integer>();
                
                // For this numerator, build list of all rows in the results
                // table corresponding to this prevalence level after all
                // continuous variables have been aggregated.
                for (int i = 0; i < catCombinations.size(); i++) {
                    // Looping by index keeps catCombinationsDesc.get(i) paired with the same
                    // combination used for the lookup.
                    String denominatorCategory = prevLevelBase + "." + catCombinations.get(i);
                    int denominatorIndex = categories.indexOf(denominatorCategory);
                    if (denominatorIndex == -1)
                        throw new InvalidArgumentsException(
                                Messages.DENOMINATOR_CAT_NOT_FOUND, null, denominatorCategory);

                    if (emptyPopulationGroups[denominatorIndex]) {
                        continue;
                    }

                    denominators.add(denominatorIndex);

                    if ('(' != description.charAt(description.length() - 1)) {
                        description.append(" + ");
                    }
                    
                    description.append(prevLevelDesc + "." + catCombinationsDesc.get(i));
                }

                if (denominators.isEmpty()) {
                    description.append("<no groups>");
                }
                description.append(")");

                int[] denominatorsArr = new int[denominators.size()];
                for (int i = 0; i < denominators.size(); i++) {
                    denominatorsArr[i] = denominators.get(i);
                }

                inputs.add(new PrevalenceInput(categories, numerators, denominatorsArr,
                        description.toString()));
            }
        }
        return inputs;
    }
    
    /**
     * Reorder the custom component so that its variable components are in the order of the specified
     * subgroups. E.g if variableComponents = [A,B,C] and subgroups = [B,C,A], then this method will
     * reorder variableComponents = [B,C,A].
     *
     * There must be a bijective mapping between the list of subgroups and the list of variable
     * components in the custom component, i.e. the lists must have the same size and each element
     * in subgroups must have an equivalent element in the variableComponents.
     */
    private static void reorder(CustomComponent customComponent, List<Subgroup> subgroups) throws InvalidArgumentsException {
        // Each subgroup's component is taken out of the live list and appended here. Anything left
        // in the list afterwards matched no subgroup.
        List<VariableComponents> ordered = new ArrayList<VariableComponents>();
        
        for (Subgroup subgroup : subgroups) {
            VariableComponents comps = customComponent.findVariableComponents(subgroup.getVariable());
            if (comps == null) {
                throw new InvalidArgumentsException(Messages.MISSING_CUSTOM_VARIABLE, null, subgroup.getVariable());
            }
            customComponent.getVariableComponents().remove(comps);
            ordered.add(comps);
        }
        if (!customComponent.getVariableComponents().isEmpty()) {
            // The ordered components are added back after the leftovers, so the error names the
            // first unmatched variable and the component still holds every entry.
            customComponent.getVariableComponents().addAll(ordered);
            throw new InvalidArgumentsException(Messages.INVALID_CUSTOM_VARIABLE, null, customComponent.getVariableComponents().get(0).getVariable());
        }
        // The change is made in place, so the caller's CustomComponent comes back in subgroup
        // order.
        customComponent.getVariableComponents().addAll(ordered);
    }
    
    /**
     * Marks category i as empty when row i, column 1 of the sample population sizes table is the
     * string "0". With no resultset, every flag stays false.
     */
    private static boolean[] findEmptyPopulationGroups(List<String> categories, IPartitionAnalysisResultset rs) {
        boolean[] emptyPopulationGroups = new boolean[categories.size()];

        // if the population sizes have been provided, see which groups are empty
        if (rs != null) {
            ResultsTable table = rs.getRecruitmentResultset().getSamplePopulationSizes();
            for (int i = 0; i < emptyPopulationGroups.length; i++) {
                // Only an exact "0" counts as empty. Rows are assumed to follow the same order as
                // categories and to number at least as many.
                emptyPopulationGroups[i] = "0".equals(table.getDataTable()[i][1]);
            }
        }
        return emptyPopulationGroups;
    }
}
