/*
 * Tests category building and prevalence input generation on one analysis of two complete
 * subgroups: sex, a non-fixed set with values 2 and 1, and region, a fixed set a, b, c. Together
 * they give six categories indexed 0..5. Helpers build variables, subgroups, level groupings,
 * numerator and denominator components, and assisted options. str flattens generated inputs into
 * their index lists, so a whole result compares as one string, and fails checks the message of an
 * InvalidArgumentsException. EMPTY_2A is a proxy that answers getRecruitmentResultset with itself
 * and every other call with six rows whose counts are 5, 4, 3, 0, 2, 1, so category 3 (2.a) is
 * empty.
 */
package edu.nornedor.rdsat.api.util;

import static edu.nornedor.rdsat.api.Messages.*;
import static edu.nornedor.rdsat.api.beans.Subgroup.Type.*;
import static edu.nornedor.rdsat.api.util.PrevalenceInputGenerator.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.beans.*;
import edu.nornedor.rdsat.api.output.IPartitionAnalysisResultset;
import edu.nornedor.rdsat.api.output.IRecruitmentResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import rds.RDSGroupComparator;

public class PrevalenceAndCategoryTest {
	// sex 1, 2 (first subgroup) x region a, b, c: categories 1.a 1.b 1.c 2.a 2.b 2.c = 0..5
	final Analysis analysis = new Analysis();
	/**
	 * JUnit creates a new instance for each test, so tests that change set or analysis do not
	 * affect one another.
	 */
	final SubgroupSet set = new SubgroupSet();
	{
		// sex is not fixed, so its values sort to 1, 2; that is why the categories begin with 1.a.
		analysis.getVariables().add(var("sex", false, "2", "1"));
		analysis.getVariables().add(var("region", true, "a", "b", "c"));
		set.getSubgroups().add(group("sex", COMPLETE, null));
		set.getSubgroups().add(group("region", COMPLETE, null));
	}

	static Variable var(String name, boolean fixed, String... values) {
		Variable v = new Variable();
		v.setName(name);
		v.setFixedSet(fixed);
		v.setValidValues(new ArrayList<>(asList(values)));
		return v;
	}

	static Subgroup group(String var, Subgroup.Type type, String custom) {
		Subgroup g = new Subgroup();
		g.setVariable(var);
		g.setType(type);
		g.setCustomCategory(custom);
		// Every subgroup gets breakpoint 30, but only the BREAKPOINT type uses it, giving the
		// levels "-inf-30.0" and "30.0-inf".
		g.setBreakpoint(30);
		return g;
	}

	static VariableLevels levels(String var, String... levels) {
		VariableLevels l = new VariableLevels();
		l.setVariable(var);
		l.setLevels(asList(levels));
		return l;
	}

	static VariableComponents comp(String var, List<String> num, List<String> den) {
		VariableComponents c = new VariableComponents();
		c.setVariable(var);
		c.setNumeratorLevels(num);
		c.setDenominatorLevels(den);
		return c;
	}

	static String str(List<PrevalenceInput> in) {
		String s = "";
		// For example, one input with numerator 0 and denominators 0 and 3 appears as "[0][0, 3]".
		for (PrevalenceInput p : in) s += Arrays.toString(p.getNumerators()) + Arrays.toString(p.getDenominators());
		return s;
	}

	static void fails(Object msg, ThrowingRunnable r) {
		assertEquals(msg, assertThrows(InvalidArgumentsException.class, r).getMsg());
	}

	static AdvancedPrevalenceOptions assisted(String prevVar, String... catVars) {
		AdvancedPrevalenceOptions o = new AdvancedPrevalenceOptions();
		o.setPrevalenceVariable(prevVar);
		o.setCategoryVariables(asList(catVars));
		// "a, c" is a single level that merges regions a and c; only sex level "1" is reported.
		o.setIncludedLevels(asList(levels("sex", "1", "2"), levels("region", "a, c", "b")));
		o.setReportGroups(asList("1"));
		return o;
	}

	/** Sample population sizes where category 3 (2.a) is empty. */
	static final IPartitionAnalysisResultset EMPTY_2A = (IPartitionAnalysisResultset) Proxy.newProxyInstance(
			PrevalenceAndCategoryTest.class.getClassLoader(),
			new Class<?>[] { IPartitionAnalysisResultset.class, IRecruitmentResultset.class },
			(p, m, a) -> m.getName().equals("getRecruitmentResultset") ? p
					: new ResultsTable("", null, asList(asList("g", "5"), asList("g", "4"), asList("g", "3"),
							asList("g", "0"), asList("g", "2"), asList("g", "1"))));

	@Test
	public void categoriesAndLevels() {
		assertEquals(asList("1.a", "1.b", "1.c", "2.a", "2.b", "2.c"),
				CategoryUtil.calculateCategories(analysis, set.getSubgroups()));
		assertEquals("sex_x_region", CategoryUtil.generateStringFromVars(set));
		// a non-fixed complete set sorts numerically, a fixed one keeps its order
		Variable age = var("age", false, "10", "9", "2");
		// The sort is numeric, giving 2, 9, 10; a plain string sort would put "10" first.
		assertEquals(asList("2", "9", "10"), CategoryUtil.calculateLevels(age, group("age", COMPLETE, null)));
		age.setFixedSet(true);
		assertEquals(asList("10", "9", "2"), CategoryUtil.calculateLevels(age, group("age", COMPLETE, null)));
		assertEquals(asList("-inf-30.0", "30.0-inf"), CategoryUtil.calculateLevels(age, group("age", BREAKPOINT, null)));
		// In a custom category a slash separates levels and a comma joins values inside one level.
		assertEquals(asList("2", "9, 10"), CategoryUtil.calculateLevels(age, group("age", CUSTOM, "9, 10/2")));
		// decimals and negative numbers sort by their value
		assertEquals(asList("-5", "-3", "1.25", "1.5", "2"),
				CategoryUtil.calculateLevels(var("dose", false, "1.5", "2", "-3", "1.25", "-5"), group("dose", COMPLETE, null)));
		// two open lower bounds compare the same way in either order
		RDSGroupComparator order = new RDSGroupComparator();
		// Swapping the arguments must flip the sign of the comparison.
		assertEquals(-Integer.signum(order.compare("-inf-20", "-inf-30")), Integer.signum(order.compare("-inf-30", "-inf-20")));

		set.getSubgroups().set(1, group("region", CUSTOM, "b/a/c/d"));
		// The custom region set is b, a, c, d; the named levels cover a, b and c, so only d is
		// excluded. With components, only a and c are named, so b and d are excluded.
		assertEquals(asList("d"), CategoryUtil.calculateExcludedLevels(null, set, levels("region", "a , b", "c")));
		assertEquals(asList("b", "d"),
				CategoryUtil.calculateExcludedLevels(null, set, comp("region", asList("a"), asList("c"))));
	}

	@Test
	public void classicInputs() throws Exception {
		// each category over the same region in every sex block: 0 -> 0 and 3, 4 -> 1 and 4
		String bySex = "[0][0, 3][1][1, 4][2][2, 5][3][0, 3][4][1, 4][5][2, 5]";
		// Trace for category 4 (2.b): its region is b, so the denominators are 1.b (1) and 2.b
		// (4).
		assertEquals(bySex, str(generateClassicDefaultPrevalenceInputs(analysis, set.getSubgroups())));
		// a breakpoint first subgroup has two levels, whatever the number of ages
		analysis.getVariables().add(var("age", false, "19", "25", "33", "41", "52"));
		// Two age levels times three regions again give six categories in the same layout, so the
		// expected string does not change.
		assertEquals(bySex, str(generateClassicDefaultPrevalenceInputs(analysis,
				asList(group("age", BREAKPOINT, null), group("region", COMPLETE, null)))));
		fails(DEFAULT_PREVS_NEEDS_TWO, () -> generateClassicDefaultPrevalenceInputs(analysis, set.getSubgroups().subList(0, 1)));

		set.getPrevalenceOptions().setNumerators(asList("2.b"));
		set.getPrevalenceOptions().setDenominators(asList("1.b", "2.b"));
		// "2.b" maps to index 4, and "1.b" maps to index 1.
		assertEquals("[4][1, 4]", str(asList(generateClassicCustomPrevalenceInput(analysis, set))));
		set.getPrevalenceOptions().setNumerators(asList("3.b"));
		// No category is named "3.b", since sex has only the values 1 and 2.
		fails(CANT_FIND_NUMERATOR, () -> generateClassicCustomPrevalenceInput(analysis, set));
	}

	@Test
	public void fullCustomInput() throws Exception {
		AdvancedPrevalenceOptions opts = new AdvancedPrevalenceOptions();
		opts.setDescription("D");
		// given out of subgroup order: reordered to sex, region
		CustomComponent cc = new CustomComponent();
		cc.addVariableComponent(comp("region", asList("a"), asList("a", "c")));
		cc.addVariableComponent(comp("sex", asList("1"), asList("1")));
		PrevalenceInput in = generateFullCustomPrevalenceInput(analysis, set, opts, cc);
		// 1.a is index 0 and 1.c is index 2, so the components become numerator [0] over [0, 2].
		assertEquals("[0][0, 2]", str(asList(in)));
		assertEquals("D: [1.a] / [1.a, 1.c]", in.getDescription());
		// readable names: "a, c" reads as "(a+c)", names without a counterpart stay
		set.setTableBuilderOptions(new TableBuilderOptions());
		set.getTableBuilderOptions().setVariableLevels(assisted("").getIncludedLevels());
		in = generateFullCustomPrevalenceInput(analysis, set, opts, cc);
		// Region a is now shown as (a+c), while c has no separate level name and stays as it is.
		assertEquals("D: [1.(a+c)] / [1.(a+c), 1.c]", in.getDescription());

		cc.addVariableComponent(comp("age", asList("1"), asList("1")));
		// age is not one of the set's subgroups.
		fails(INVALID_CUSTOM_VARIABLE, () -> generateFullCustomPrevalenceInput(analysis, set, opts, cc));
		set.getSubgroups().get(1).setType(CONTINUOUS);
		// cc still holds age, yet the message changes, so the continuous-subgroup check comes
		// before the variable check.
		fails(CUSTOM_PREVALENCE_UNAVAILABLE, () -> generateFullCustomPrevalenceInput(analysis, set, opts, cc));
	}

	@Test
	public void assistedInputs() throws Exception {
		// category only: each included combination over all of them; empty groups leave denominators only
		List<PrevalenceInput> in = generateAssistedPrevalenceInputs(analysis, set, assisted("", "sex", "region"), null);
		// Each merged combination takes its first category as numerator: 1.(a+c) is 0, 1.b is 1,
		// 2.(a+c) is 3 and 2.b is 4. The denominator holds all four.
		assertEquals("[0][0, 1, 3, 4][1][0, 1, 3, 4][3][0, 1, 3, 4][4][0, 1, 3, 4]", str(in));
		assertEquals("1.(a+c) / (1.(a+c) + 1.b + 2.(a+c) + 2.b)", in.get(0).getDescription());
		in = generateAssistedPrevalenceInputs(analysis, set, assisted("", "sex", "region"), EMPTY_2A);
		// With 2.a empty, index 3 drops out of every denominator but is still a numerator.
		assertEquals("[0][0, 1, 4][1][0, 1, 4][3][0, 1, 4][4][0, 1, 4]", str(in));

		// prevalence of sex 1 within each region
		in = generateAssistedPrevalenceInputs(analysis, set, assisted("sex", "region"), null);
		// Only sex 1 is reported, so each region block divides 1.x by 1.x + 2.x.
		assertEquals("[0][0, 3][1][1, 4]", str(in));
		assertEquals("1.(a+c) / (1.(a+c) + 2.(a+c))", in.get(0).getDescription());
		in = generateAssistedPrevalenceInputs(analysis, set, assisted("sex", "region"), EMPTY_2A);
		// With 2.a empty, the (a+c) block's denominator is reduced to [0].
		assertEquals("[0][0][1][1, 4]", str(in));
		// the prevalence variable must be the first subgroup
		assertThrows(IllegalArgumentException.class,
				() -> generateAssistedPrevalenceInputs(analysis, set, assisted("region", "sex"), null));

		// conditionals: each region within sex 1
		in = generateAssistedConditionalsInputs(analysis, set, assisted("sex", "region"), null);
		// Here the prevalence variable's level stays fixed at sex 1 while the regions vary, so
		// both inputs share the denominator [0, 1].
		assertEquals("[0][0, 1][1][0, 1]", str(in));
		assertEquals("1.b / (1.(a+c) + 1.b)", in.get(1).getDescription());
		// With no category variables besides sex, no conditional inputs are produced.
		assertTrue(generateAssistedConditionalsInputs(analysis, set, assisted("sex"), null).isEmpty());
	}
}
