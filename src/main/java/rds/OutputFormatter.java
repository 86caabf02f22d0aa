/*
 * Renders the results of an RdsPartitionAnalysis as HTML tables for estimation, prevalence,
 * recruitment and network-size pages. The constructor builds one text label per group from the
 * analysis's data bounds, then sorts those labels into a display order held in mapping. The pages
 * read analysis arrays through mapping[displayPosition], so groups appear sorted while the arrays
 * keep their original order. Tables are built as arrays of HTML fragments joined by
 * RdsStringFormatter.fastStringCat, or by plain concatenation, and several pages end with key(),
 * which lists the trait values behind each group label.
 */
package rds;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

public class OutputFormatter extends OutputFormatterHelper 
{
	/**
	 * The order of steps matters. createOrderedMapping both computes the sorted order and rewrites
	 * labels in place, inserting each sorted position after "Group ". So labels must exist first,
	 * and this.labels holds the numbered forms afterwards.
	 */
	public OutputFormatter(RdsPartitionAnalysis rdspa, RdsOptions opt)
	{
		this.rdspa = rdspa;
		this.options = (RdsOptions) opt.clone();
		this.labels = makeLabels(this.rdspa);
		this.mapping = createOrderedMapping(this.labels);
		this.ng = rdspa.getNumberOfGroups();
	}

	/**
	 * Returns the internal array itself, so a caller that changes it changes the labels every page
	 * of this formatter prints.
	 */
	public String[] getLabels()				{ return labels;  }

	/**
	 * Returns the internal array itself; entry k is the original index of the group shown at
	 * display position k.
	 */
	public int[] getMappingForLabels()		{ return mapping; }

	public static String[] makeLabels(RdsPartitionAnalysis rdspa)
	{
		return makeLabels(rdspa, false);
	}

	/**
	 * 'Translates' the labels for each group.
	 */
	public static String[] makeLabels(RdsPartitionAnalysis rdspa, boolean withRecodedValues) 
	{
		// Each label is "Group " followed by one part per included variable, joined by '.'.
		// Categorical parts list the bound's categories joined by '+'; numeric parts read "name
		// lb-ub" with rounded bounds and "inf"/"-inf" for open ends. For example, categories M and
		// F of the first variable and a numeric bound from 18 to 25 on "age" give "Group M+F.age
		// 18-25".
		int ng = rdspa.getNumberOfGroups();
		String[] labels = new String[ng];
		String prefix = "Group ";
		try 
		{
			Map<String, String[]> recodedVars = rdspa.getRdsDataFile().getRecodedVars();
			for (int i = 0; i < ng; i++)
			{
				// reverseCoord(i) gives, for each included variable j, the index of the bound that
				// group i falls in, so label parts follow the order of opt.dataToInclude.
				int[] reverseCoord = rdspa.reverseCoord(i);
				labels[i] = prefix;
				for (int j = 0; j < reverseCoord.length; j++)
				{
					String varName = rdspa.opt.dataToInclude[j];
					String varLabel = "";
					Bound bound = rdspa.getDataBounds()[j].getBound(reverseCoord[j]);
					switch (bound.getBoundType()) 
					{
					case Bound.BOUND_TYPE_CATEGORY: // categorical bound
						for (String key : bound.getCategories())
						{
							// When withRecodedValues is set and the lower-cased
							// "variable-category" key has a recoding entry, the category is
							// replaced by its recoded values in parentheses, such as "(a+b)+";
							// otherwise the raw category is used. Every category leaves a trailing
							// '+' that is trimmed after the loop.
							String recodeKey = (varName + "-" + key).toLowerCase();
							if (withRecodedValues && recodedVars.containsKey(recodeKey))
							{
								varLabel += "(";
								for (String boundKey : recodedVars.get(recodeKey))
								{
									varLabel += boundKey; 
									varLabel += "+";
								}
								// Drops the '+' after the last recoded value, closes the
								// parenthesis and adds the separator for the next category.
								varLabel = varLabel.substring(0, varLabel.length()-1) + ")" + "+"; 
							}
							else
							{
								varLabel += key + '+';
							}
						}

						break;
					default: // numeric bound
						String ub = bound.upperBoundBool ? "inf" : ("" + Math.round(bound.upperBound));
						String lb = bound.lowerBoundBool ? "-inf" : ("" + Math.round(bound.lowerBound));

						String recodeKey;
						// An open lower bound is "-inf"; dropping its leading '-' keeps one hyphen
						// in the key, so a bound from -inf to 25 on age is looked up as "age-inf
						// 25" rather than "age--inf 25".
						if (lb.toLowerCase().startsWith("-inf"))
						{
							recodeKey = (varName + "-" + lb.substring(1) + " " + ub).toLowerCase();
						}
						else
						{
							recodeKey = (varName + "-" + lb + " " + ub).toLowerCase();
						}
						if (withRecodedValues && recodedVars.containsKey(recodeKey))
						{
							varLabel += varName + " ";
							for (String boundKey : recodedVars.get(recodeKey))
							{
								varLabel += "(" + boundKey + ")";
								varLabel += "+";
							}
						}
						else
						{
							varLabel += varName + " " + lb + "-" + ub + "+";
						}
						break;
					}
					// Drops the trailing '+' from this variable's part and appends '.' as the
					// separator before the next variable.
					labels[i] += varLabel.substring(0, varLabel.length()-1) + '.';
				}
				// Removes the '.' left after the last variable.
				labels[i] = labels[i].substring(0, labels[i].length()-1);
			}
		}
		catch (Exception e)
		{
			// An exception anywhere above replaces every label with a numbered fallback such as
			// "!Group! 1". These do not start with "Group ", so createOrderedMapping leaves them
			// unnumbered.
			for (int i = 0; i < ng; i++)
			{
				labels[i] = "!Group! " + String.valueOf(i+1);
			}
		}

		// Prints each label to standard output on every call, fallback labels included.
		for (String grp : labels)
		{
			System.out.println("makeLabels(): " + grp);
		}

		return labels;
	}

	/**
	 * Renders mat as one HTML table: a header row of labelsd2, then one row per labelsd1 entry,
	 * each starting with that label. ordering chooses whether rows, columns, both or neither are
	 * read through mapping, so the same display position picks both the label and the data. When
	 * withTotals is non-null, a Total column is added. Each row whose flag is set gets the sum of
	 * its cells, parsed back from the strings. The flags are indexed by display row, not by source
	 * row.
	 */
	private String makeMatrix(String[][] mat, String caption, String[] labelsd1, String[] labelsd2, int ordering, boolean[] withTotals)
	{
		// Only mat[0] is checked against the column labels, so every row is assumed to have as
		// many entries. An empty mat throws here instead of returning the error text.
		if (labelsd2.length != mat[0].length)
			return new String("Error: Labels are not of correct dimension");
		if (labelsd1.length != mat.length)
			return new String("Error: Labels are not of correct dimension");

		String[] header = new String[3];

		header[0] = "<table cellspacing = \"1\" cellpadding = \"1\">";
		header[1] = "<caption><b>"+caption+"</b></caption>";
		header[2] = "<tr><th></th>";

		int index = 0;
		int ind2 = 0;
		// The fragments written number labelsd2.length + labelsd1.length*(labelsd2.length+1), and
		// this allocation must stay at least that large; unused slots remain null. For the 15-row
		// estimation table over 3 groups that is 3+15*4 = 63 fragments against 2*9+3*9+3*225 = 720
		// slots.
		String[] body = new String[(int)(2*Math.pow(rdspa.getNumberOfGroups(),2)+rdspa.getNumberOfGroups()*Math.pow(labelsd2.length,2)+rdspa.getNumberOfGroups()*Math.pow(labelsd1.length,2))];

		int c = 0;
		for (index = 0; index < labelsd2.length; index++) 
		{
			if(ordering == OutputFormatter.ORDER_BOTH || ordering == OutputFormatter.ORDER_COLUMNS) //ordered columns
				body[c] = "<th bgcolor =\"#3399CC\" >" + labelsd2[getMappingForLabels()[index]] + " </th>";
			else //unordered columms
				body[c] = "<th bgcolor =\"#3399CC\" >" + labelsd2[index] + " </th>";
			c++;
		}

		// The Total header is appended to the last column header, so at least one column label is
		// required; with c at 0, body[c-1] would throw.
		if (withTotals != null)
		{
			body[c-1] += "<th bgcolor =\"#3399CC\">Total</th></tr>";
		}
		else
		{
			body[c-1] += "</tr>";
		}

		for (index = 0; index < labelsd1.length; index++) 
		{
			body[c] = "<tr align = \"center\">";

			if(ordering == OutputFormatter.ORDER_BOTH || ordering == OutputFormatter.ORDER_ROWS) //ordered rows
			{
				body[c] += "<th bgcolor =\"#3399CC\" >" + labelsd1[getMappingForLabels()[index]] + " </th>";
			}
			else //unordered rows
			{
				body[c] += "<th bgcolor =\"#3399CC\" >" + labelsd1[index] + " </th>";
			}
			c++;

			double total = 0;
			for (ind2 = 0; ind2 < labelsd2.length; ind2++) 
			{
				// Under ORDER_ROWS, with mapping {2,0,1}, display row 0 shows source row 2 beside
				// label labelsd1[2].
				switch(ordering)
				{
				case OutputFormatter.ORDER_NONE:
					body[c] = "<td bgcolor = \"#99CCCC\">" + mat[index][ind2] + "</td>"; //unordered rows and columns
					if (withTotals != null && withTotals[index])
					{
						total += Double.parseDouble(mat[index][ind2]);
					}
					break;
				case OutputFormatter.ORDER_ROWS:
					body[c] = "<td bgcolor = \"#99CCCC\">" + mat[getMappingForLabels()[index]][ind2] + "</td>"; //ordered row, unordered columns
					if (withTotals != null && withTotals[index])
					{
						total += Double.parseDouble(mat[getMappingForLabels()[index]][ind2]);
					}
					break;
				case OutputFormatter.ORDER_COLUMNS:
					body[c] = "<td bgcolor = \"#99CCCC\">" + mat[index][getMappingForLabels()[ind2]] + "</td>"; //ordered columns, unordered row
					if (withTotals != null && withTotals[index])
					{
						total += Double.parseDouble(mat[index][getMappingForLabels()[ind2]]);
					}
					break;
				case OutputFormatter.ORDER_BOTH:
					body[c] = "<td bgcolor = \"#99CCCC\">" + mat[getMappingForLabels()[index]][getMappingForLabels()[ind2]] + "</td>"; //ordered columns and row
					if (withTotals != null && withTotals[index])
					{
						total += Double.parseDouble(mat[getMappingForLabels()[index]][getMappingForLabels()[ind2]]);
					}
					break;
				// An unknown ordering writes an error marker in place of each cell and adds
				// nothing to the total.
				default:
					body[c] = "ERROR IN ORDERING!!";
				}

				c++;
			}

			if (withTotals != null)
			{
				if (withTotals[index])
				{
					// The row sum is rounded to two decimals with half-even rounding before
					// formatting, so floating-point drift such as 0.9999999 becomes 1.0.
					BigDecimal bd = new BigDecimal(total);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);

					body[c-1] += "<td bgcolor = \"#99CCCC\">" + format(bd.doubleValue()) + "</td>";
				}
				else
				{
					// Rows without a total still get an empty cell, so every row has the same
					// number of columns.
					body[c-1] += "<td bgcolor = \"#99CCCC\"></td>";
				}
			}

			body[c-1] = body[c-1] + "</tr>";
		}

		body[c-1] = body[c-1] + "</table></td>";


		String[][] t = { header, body };

		return RdsStringFormatter.fastStringCat(t);
	}

	/**
	 * Converts the numbers to strings first, so any totals are computed by parsing those strings
	 * back.
	 */
	private String makeMatrix(double[][] mat, String caption, String[] labelsd1, String[] labelsd2, int ordering, boolean[] withTotals)
	{
		return makeMatrix(OutputFormatterHelper.toStringMatrix(mat), caption, labelsd1, labelsd2, ordering, withTotals);
	}

	/**
	 * Assumes a non-empty rectangular matrix, since the output size comes from m[0].length. A 2x3
	 * input becomes 3x2 with out[c][r] = m[r][c].
	 */
	public static double[][] transpose(double[][] m) 
	{
		double[][] out = new double[m[0].length][m.length];
		for(int i = 0; i < m.length; i++)
			for(int ii = 0; ii < m[0].length; ii++)
			{
				out[ii][i] = m[i][ii];
			}
		return out;
	}

	private final RdsPartitionAnalysis rdspa;
	private final RdsOptions options;
	/**
	 * Group labels in original group order; after the constructor, those that began with "Group "
	 * carry their sorted position, such as "Group 2:...". Use labels[mapping[k]] for the k-th
	 * label in display order.
	 */
	private final String[] labels;
	private final int[] mapping; //maps the position of the ordered index to its unordered location (for both rows and columns) 
	/**
	 * Cached group count, used by key() to size its fragment array.
	 */
	private final int ng;

	/**
	 * Values for makeMatrix's ordering argument, selecting which of rows and columns are read
	 * through mapping.
	 */
	public static final int  ORDER_NONE = 0;
	public static final int  ORDER_ROWS = 1;
	public static final int  ORDER_COLUMNS = 2;
	public static final int  ORDER_BOTH = 3;

	/**
	 * Calculates Uniform-Expansion Homophily on the PE scale
	 */
	protected double calcHa(double[] P, double[][] E, int x) 
	{
		// Compares the diagonal E[x][x] with P[x]. At or above P[x], the result is (E-P)/(1-P),
		// from 0 up to 1 for values within 0..1; below it, the result is E/P - 1, from -1 up to 0.
		// For P = 0.4, E = 0.6 gives 0.2/0.6 ≈ 0.333, and E = 0.2 gives 0.5 - 1 = -0.5. P[x] = 1
		// with E[x][x] = 1 divides zero by zero and yields NaN.
		return ((E[x][x] >= P[x]) ? (P[x] - E[x][x])/(P[x] - 1) : (E[x][x] / P[x] - 1));
	}

	/**
	 * Same formula as calcHa applied to the diagonal of ES instead of E, so the same ranges and
	 * the NaN case at P[x] = 1 hold.
	 */
	protected double calcHd(double[] P, double[][] ES, int x)
	{
		return ((ES[x][x] >= P[x]) ? (P[x] - ES[x][x])/(P[x] - 1) : (ES[x][x] / P[x] - 1));
	}


	/**
	 * Builds two tables and lays them out with makePage: population estimates with groups as
	 * columns, and confidence intervals with groups as rows. confint holds one row per group with
	 * its lower and upper bound. rdsE.trials holds one array of bootstrap results per group; the
	 * population standard deviation of each array becomes the Bootstrap Standard Error row.
	 */
	public String estimationPage(double[][] confint, RdsError rdsE)
	{
		boolean debugMode = rdspa.getOpt().debugMode;

		double[] est = rdspa.getEstPopProp();
		double[] eq = rdspa.getEquil();
		double[] samp = rdspa.getSamplePopulationProportions();
		double[] w = rdspa.getPopulationWeights();
		double[] recProp = rdspa.getRecruitmentProportions();
		double[] distrOfRecruits = rdspa.getDistributionOfRecruits();
		double[] Hx = rdspa.getHomophily();
		double[] Ha = rdspa.getAffiliationHomophily();
		double[] Hd = rdspa.getDegreeHomophily();
		double[] RCx = rdspa.getRecruitmentComponent();
		double[] DCx = rdspa.getDegreeComponent();
		double[] stdErrOfBootstrap = new double[confint.length];
		for (int i = 0; i < confint.length; i++)
		{
			stdErrOfBootstrap[i] = standardDeviation(rdsE.trials[i]);
		}

		double[] ansizes = rdspa.getAvgNetSizes();
		double[] unansizes = rdspa.getUnadjustedAvgNetSizes();
		double[] dualsizes = rdspa.getDualAvgNetSizes();


		// The row order of m must match labelsD1 and withTotals entry by entry. Only the first
		// five rows get a Total cell; the network size, homophily, weight, component and standard
		// error rows leave it blank.
		double[][] m = {distrOfRecruits, est, samp, recProp, eq, unansizes, ansizes, dualsizes, Hx, Ha, Hd, w, RCx, DCx, stdErrOfBootstrap};

		boolean[] withTotals = new boolean[]{true, true, true, true, true, false, false, false, false, false, false, false, false, false, false};

		String[] labelsD1 = { "Total Distribution of recruits", "Estimated Population Proportions", "Sample Population Proportions", "Recruitment Proportions", "Equilibrium Sample Distribution", "Mean Network Size, N (algebraic)", "Mean Network Size, N (multiplicity)", "Mean Network Size, N (dual component)", "Homophily (Hx)", "Affiliation Homophily (Ha)", "Degree Homophily (Hd)", "Population Weights", "Recruitment Component (RCx)", "Degree Component (DCx)", "Bootstrap Standard Error"};
		String[] labelsD2 = OutputFormatter.makeLabels(rdspa);
		// Called for its side effect, which numbers the freshly made labels by sorted position.
		// Its returned mapping is discarded, and makeMatrix indexes with this.mapping instead,
		// which matches as long as makeLabels yields the same labels as in the constructor.
		OutputFormatter.createOrderedMapping(labelsD2);
		String caption = "Population estimates";
		String table1 = makeMatrix(m, caption, labelsD1, labelsD2, OutputFormatter.ORDER_COLUMNS, withTotals);


		double[][] confint2 = transpose(confint);
		// The interval level is 1 - 2*alpha; for example, alpha 0.025 gives 0.95.
		String caption2 = "Confidence Interval (Level=" + format(1-(2*rdspa.getOpt().alpha)) + "); NOTE: '--' = Cannot be Calculated";
		double[][] mm = {est, confint2[0], confint2[1]};
		String[] labels3 = { "Estimated Population Proportions", "Lower Bound", "Upper Bound"};
		// mm starts as three rows (estimate, lower, upper) holding one value per group. It is
		// transposed to one row per group so the table lists groups down the side.
		mm = transpose(mm);
		// Bounds that do not contain the estimate are hidden unless in debug mode
		{
			String[][] strMM = OutputFormatterHelper.toStringMatrix(mm);
			for (int r = 0; r < mm.length; r++)
			{
				double[] row = mm[r];
				double populationEstimate = row[0];
				double lowerBound = row[1];
				double upperBound = row[2];
				// Outside debug mode, a row whose estimate lies below its lower bound or above its
				// upper bound shows "--" for both bounds. The totals argument stays null, so
				// makeMatrix never parses these non-numeric cells.
				if (!debugMode && (populationEstimate < lowerBound || populationEstimate > upperBound))
				{
					strMM[r][1] = "--";
					strMM[r][2] = "--";
				}
			}
			String table2 = makeMatrix(strMM, caption2, labelsD2, labels3, OutputFormatter.ORDER_ROWS, null);
			String[] tables = {table1, table2};
			return makePage(tables, 2, 1);
		}
	}

	/**
	 * Builds two small tables: one row of prevalence with its bounds, and the numerator and
	 * denominator groups, each joined into one cell by makeXator.
	 */
	public String prevalencePage(RdsRatioAnalysis rdsra)
	{
		//First Table
		double[][] m1 = new double[1][];
		m1[0] = new double[3];
		m1[0][0] = rdsra.getPrevalence();
		m1[0][1] = rdsra.getLowerBound();
		m1[0][2] = rdsra.getUpperBound();
		String[] labels2 = {"Prevalence", "Lower Bound", "Upper Bound"};
		String[] labels1 = {"Ratio Estimator"};
		String t1 = makeMatrix(m1, "Prevalence Data", labels1, labels2, OutputFormatter.ORDER_NONE, null);

		//Second Table 
		String[] labels21 = {"Numerator", "Denominator"};
		String[] labels22 = {"Ratio Composition"};
		String numerator = makeXator(rdsra.getNumeratorGroups());
		String denominator = makeXator(rdsra.getDenominatorGroups());
		String[][] m2 = new String[2][1];
		m2[0][0] = numerator;
		m2[1][0] = denominator;
		String t2 = makeMatrix(m2, "Ratio Composition", labels21, labels22, OutputFormatter.ORDER_NONE, null);

		String[] tables = {t1,t2};
		return makePage(tables,2,1);
	}

	/**
	 * Lays out seven tables in a borderless outer table. Counts and smoothed counts form the first
	 * row, and transition and smoothed transition probabilities the second. The third row holds
	 * demographically adjusted counts beside a nested table of sample sizes and initial recruits,
	 * followed by key() and the closing tag. Every matrix indexes rows and columns through
	 * mapping. The fragments open and close rows and cells across table boundaries, so their order
	 * in sts must be kept.
	 */
	public String recruitmentPage()
	{
		double[][] gc = rdspa.getRecMat();
		double[][] dsgc = rdspa.getDSmoothedGroupCount();
		double[][] tprop = rdspa.getTransitionProbabilities();
		double[][] dstprop = rdspa.getDSmoothedTransProb();
		int numg = rdspa.getNumberOfGroups();


		//Recruitment Counts Table
		String[] header = new String[3];

		header[0] = "<html><table border = \"0\"  cellpadding = \"6\"><td><table cellspacing = \"1\" cellpadding = \"1\">";
		header[1] = "<caption><b>Recruitment by " 
				+ RDSEstimationExport.mergeAttributeNames(this.options.dataToInclude) + "<br>"
				+ "(Recruitment Count)"
				+ "</b></caption>";
		// The Recruits heading spans numg+1 columns: one per group plus the Total column.
		header[2] = "<tr><th bgcolor =\"#3399CC\">Person who Recruited</th><th bgcolor =\"#3399CC\" colspan=" + (numg+1) + " align='left'>Recruits</th>" + "</tr>";

		header[2] += "<tr><th bgcolor =\"#3399CC\"></th>";

		int index = 0;
		int ind2 = 0;
		StringBuilder recruitsText = new StringBuilder();

		for (index = 0; index < numg; index++)
		{
			recruitsText.append("<th bgcolor =\"#3399CC\">" + this.labels[mapping[index]] + "</th>");
		}
		// Holds one total per recruit column plus the grand total at index numg. The compound
		// assignments below narrow each added double to int.
		int[] recruitTotals = new int[numg + 1];
		recruitsText.append("<th bgcolor =\"#3399CC\" >Total</th></tr>");

		for (index = 0; index < numg; index++)
		{
			double rowTotal = 0;

			recruitsText.append("<tr align = \"center\">");

			recruitsText.append("<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>");
			for (ind2 = 0; ind2 < numg; ind2++) 
			{
				// Counts are cast to int for display, dropping any fractional part.
				recruitsText.append("<td bgcolor = \"#99CCCC\">" + (int)gc[mapping[index]][mapping[ind2]] + "</td>");
				rowTotal += gc[mapping[index]][mapping[ind2]];
				recruitTotals[ind2] += gc[mapping[index]][mapping[ind2]];
			}
			recruitTotals[numg] += rowTotal;
			recruitsText.append("<td bgcolor = \"#99CCCC\">" + (int) rowTotal + "</td>");
			recruitsText.append("</tr>");
			rowTotal = 0;
		}

		// Closing row of column sums, ending with the grand total, where the Total row and Total
		// column meet.
		recruitsText.append("<tr align = \"center\">");
		recruitsText.append("<th bgcolor =\"#3399CC\" >Total</th>");
		for (int total : recruitTotals)
		{
			recruitsText.append("<td bgcolor = \"#99CCCC\">" + total + "</td>");
		}
		recruitsText.append("</tr>");

		recruitsText.append("</table></td>");






		//Data Smoothed Recruitment Counts Table
		String[] smoothedCounts = new String[1+2*numg+(int)Math.pow(numg,2)];	
		int c = 0;
		smoothedCounts[c] = "<td><table cellspacing = \"1\" cellpadding = \"1\">";
		smoothedCounts[c] += "<caption><b> Data-Smoothed Recruitments: </b></caption>";
		smoothedCounts[c] += "<tr><th></th>";
		c++;

		for (index = 0; index < numg; index++) 
		{
			smoothedCounts[c] = "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			c++;
		}
		smoothedCounts[c-1] += "</tr>";
		String tmpstring = "";
		for (index = 0; index < numg; index++) 
		{
			smoothedCounts[c] = "<tr align = \"center\">";
			smoothedCounts[c] += "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			c++;
			for (ind2 = 0; ind2 < numg; ind2++) 
			{
				tmpstring = OutputFormatter.format(dsgc[mapping[index]][mapping[ind2]]);
				// Cuts the fractional digits to three, without rounding, when there are four or
				// more, so "12.34567" becomes "12.345" while "12.345" stays as is. Text without a
				// '.' passes through unchanged.
				if(tmpstring.indexOf(".") != -1) 
				{
					String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
					tmpstring = tmpstrings[1];
					if(tmpstrings[1].length() >= 4)
					{
						tmpstring = tmpstrings[1].substring(0,3);
					}
					tmpstring = tmpstrings[0] + "." + tmpstring;
				}

				smoothedCounts[c] = "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td>";
				c++;
			}
			smoothedCounts[c-1] += "</tr>";
		}

		smoothedCounts[c-1] += "</table></td></tr>";


		//Transition Probabilities Table
		String[] transitionProbs = new String[1+2*numg+(int)Math.pow(numg,2)];
		c = 0;
		transitionProbs[c] = "<tr><td><table cellspacing = \"1\" cellpadding = \"1\">";
		transitionProbs[c] += "<caption><b> Transition Probabilities: </b></caption>";
		transitionProbs[c] += "<tr><th></th>";
		c++;

		for (index = 0; index < numg; index++) 
		{
			transitionProbs[c] = "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			c++;
		}
		transitionProbs[c-1] += "</tr>";

		for (index = 0; index < numg; index++) 
		{
			transitionProbs[c] = "<tr align = \"center\">";
			transitionProbs[c] += "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			c++;
			for (ind2 = 0; ind2 < numg; ind2++) 
			{
				tmpstring = OutputFormatter.format(tprop[mapping[index]][mapping[ind2]]);
				tmpstring = formatNumberString(tmpstring);
				transitionProbs[c] = "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td>";
				c++;
			}
			transitionProbs[c-1] += "</tr>";
		}
		transitionProbs[c-1] = transitionProbs[c-1] + "</table></td>";



		//Data Smoothed Transition Probs Table
		String[] smoothedTransProbs = new String[1+2*numg+(int)Math.pow(numg,2)];
		c = 0;
		smoothedTransProbs[c] = "<td><table cellspacing = \"1\" cellpadding = \"1\">";
		smoothedTransProbs[c] += "<caption><b> Data-Smoothed Transition Probabilities: </b></caption>";
		smoothedTransProbs[c] += "<tr><th></th>";
		c++;
		for (index = 0; index < numg; index++) 
		{
			smoothedTransProbs[c] = "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>"; 
			c++;
		}
		smoothedTransProbs[c-1] = smoothedTransProbs[c-1] + "</tr>";
		for (index = 0; index < numg; index++) 
		{
			smoothedTransProbs[c] = "<tr align = \"center\">";
			smoothedTransProbs[c] += "<th bgcolor =\"#3399CC\" >"+ this.labels[mapping[index]] + "</th>";
			c++;
			for (ind2 = 0; ind2 < numg; ind2++) 
			{
				tmpstring = OutputFormatter.format(dstprop[mapping[index]][mapping[ind2]]);
				tmpstring = formatNumberString(tmpstring);
				try
				{
					smoothedTransProbs[c] = "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td>"; 
					c++;
				}
				catch(ArrayIndexOutOfBoundsException ex)
				{
					ex.printStackTrace();
					System.exit(1);
				}
			}
			smoothedTransProbs[c-1] = smoothedTransProbs[c-1] + "</tr>";
		}
		smoothedTransProbs[c-1] = smoothedTransProbs[c-1] + "</table></td></tr>";	


		//Demographically-Adj Recruitment Matrix		
		String[] demoAdjCounts  = new String[3+2*numg+(int)Math.pow(numg,2)];
		// Two slots larger than the 1+2*numg+numg*numg fragments written; the extra slots stay
		// null.
		c = 0;
		double[][] darc = rdspa.getDemoAdjRecruitCounts();
		demoAdjCounts[c] = "<tr><td><table cellspacing = \"1\" cellpadding = \"1\">";
		demoAdjCounts[c] += "<caption><b>Demographically Adjusted Recruitment Matrix</b></caption>";
		demoAdjCounts[c] += "<tr><th></th>";
		c++;
		for (index = 0; index < numg; index++) 
		{
			demoAdjCounts[c] = "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			c++; 
		}
		demoAdjCounts[c-1] += "</tr>";
		for (index = 0; index < numg; index++) 
		{
			demoAdjCounts[c] = "<tr align = \"center\">";
			demoAdjCounts[c] += "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			c++; 
			for (ind2 = 0; ind2 < numg; ind2++) 
			{
				tmpstring = OutputFormatter.format(darc[mapping[index]][mapping[ind2]]);
				tmpstring = formatNumberString(tmpstring);
				demoAdjCounts[c] = "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td>";
				c++; 
			}
			demoAdjCounts[c-1] += "</tr>";
		}
		demoAdjCounts[c-1] += "</table></td>";




		//Sample Group Sizes
		String[] sampleSizeRows = new String[1+numg];
		c = 0;
		// This table opens a nested layout row that the initial recruits table closes, so both
		// appear side by side beside the demographic matrix.
		sampleSizeRows[c] = "<td><table cellspacing = \"2\"><tr>    <td><table cellspacing = \"1\">";
		sampleSizeRows[c] += "<caption><b> Sample Pop. Sizes: </b></caption>";
		c++;
		for (index = 0; index < numg; index++) 
		{
			try
			{
				// A NullPointerException here, such as from a missing size array, shows the text
				// "null" for that group instead of failing the page.
				tmpstring = Integer.toString(rdspa.getSamplePopulationSizes()[mapping[index]]);
			}
			catch(java.lang.NullPointerException ex)
			{
				tmpstring = "null";
			}

			if(tmpstring.indexOf(".") != -1) {
				String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if(tmpstrings[1].length() >= 4) {
					tmpstring = tmpstrings[1].substring(0,3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			sampleSizeRows[c] = "<tr align = \"center\"><th bgcolor =\"#3399CC\" >" + this.labels[mapping[index]] + "</th>";
			sampleSizeRows[c] += "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td></tr>";
			c++;
		}
		sampleSizeRows[c-1] += "</table></td>";







		//Initial Recruits
		String[] initialRecruitRows = new String[1+numg];
		c = 0;
		initialRecruitRows[c] = "<td><table cellspacing = \"1\">";
		initialRecruitRows[c] += "<caption><b> Initial Recruits: </b></caption>";
		c++;
		for (index = 0; index < numg; index++) 
		{
			try
			{
				tmpstring = Integer.toString(rdspa.getInitialRecruits()[mapping[index]]);
			}
			catch(java.lang.NullPointerException ex)
			{
				tmpstring = "null";
			}


			if(tmpstring.indexOf(".") != -1) 
			{
				String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if(tmpstrings[1].length() >= 4) 
				{
					tmpstring = tmpstrings[1].substring(0,3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			initialRecruitRows[c] = "<tr align = \"center\"><th bgcolor =\"#3399CC\" >"  + this.labels[mapping[index]] + "</th>";
			initialRecruitRows[c] += "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td></tr>";
			c++;
		}
		// Closes the initial recruits table, the nested sample-size layout, and the outer row
		// opened by the demographic matrix.
		initialRecruitRows[c-1] += "</table>  </td></tr></table>   </td></tr>";


		String[] footer = new String[2];
		// The key table goes in the footer, before the tag that closes the outer layout table.
		footer[0] = key();
		footer[1] = "</table>";

		String[][] sts = {header, {recruitsText.toString()}, smoothedCounts, transitionProbs, smoothedTransProbs, demoAdjCounts, sampleSizeRows, initialRecruitRows, footer};

		return RdsStringFormatter.fastStringCat(sts);

	}

	/**
	 * Builds the network-size page by string concatenation. It shows adjusted and unadjusted
	 * average network sizes side by side, the minSize and maxSize held by the CutOutlierObject,
	 * and homophily per group. A second table then holds the affiliation matrix, followed by
	 * key(). Each per-group list is read through mapping, so rows follow the sorted labels.
	 */
	public String networkSizePage3()
	{
		String output = new String();
		double[] ansizes = rdspa.getAvgNetSizes();
		double[] unansizes = rdspa.getUnadjustedAvgNetSizes();
		CutOutlierObject outliers = rdspa.getCutOutlierObject();
		int ind;
		int ng = rdspa.getNumberOfGroups();

		output += "<html><table border = \"0\"  cellpadding = \"1\">";

		output += "<tr><td><table cellspacing = \"1\">";
		output += "<caption><b>Adjusted Average Net Sizes:</b></caption>";
		for(ind = 0; ind < ng; ind++) 
		{
			// Sizes are cut to three fractional digits in the same way as the smoothed counts.
			// Homophily and affiliation values are shown as format() returns them.
			String tmpstring = OutputFormatter.format(ansizes[mapping[ind]]);
			if(tmpstring.indexOf(".") != -1) 
			{
				String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if(tmpstrings[1].length() >= 4)
				{
					tmpstring = tmpstrings[1].substring(0,3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			output += "<tr>";
			output += "<th bgcolor = \"3399CC\">" + this.labels[mapping[ind]] + "</th>";
			output += "<td bgcolor = \"99CCCC\">" + tmpstring + "</td>";
			output += "</tr>";
		}
		output += "</table></td>";

		output += "<td><table cellspacing = \"1\">";
		output += "<caption><b>Unadjusted Average Net Sizes:</b></caption>";
		for(ind = 0; ind < ng; ind++) 
		{
			String tmpstring = OutputFormatter.format(unansizes[mapping[ind]]);
			if(tmpstring.indexOf(".") != -1) 
			{
				String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if(tmpstrings[1].length() >= 4)
				{
					tmpstring = tmpstrings[1].substring(0,3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			output += "<tr>";
			output += "<th bgcolor = \"3399CC\">" + this.labels[mapping[ind]] + "</th>";
			output += "<td bgcolor = \"99CCCC\">" + tmpstring + "</td>";
			output += "</tr>";
		}
		output += "</table></td></tr>";

		output += "<tr><td colspan=\"2\"><table cellspacing = \"1\">";
		output += "<caption><b>Network Size Information</b></caption>";
		output += "<tr>";
		output += "<th bgcolor = \"3399CC\">Minimum Network Size</th>";
		output += "<td bgcolor = \"99CCCC\">" + outliers.minSize + "</td>";
		output += "</tr>";
		output += "<tr>";
		output += "<th bgcolor = \"3399CC\">Maximum Network Size</th>";
		output += "<td bgcolor = \"99CCCC\">" + outliers.maxSize + "</td>";
		output += "</tr>";
		output += "</table></td></tr>";

		output += "<tr><td><table cellspacing = \"1\">";
		output += "<caption><b>Homophily:</b></caption>";
		for(ind = 0; ind < ng; ind++) 
		{
			String tmpstring = OutputFormatter.format(rdspa.getHomophily()[mapping[ind]]);

			output += "<tr>";
			output += "<th bgcolor = \"3399CC\">" + this.labels[mapping[ind]] + "</th>";
			output += "<td bgcolor = \"99CCCC\">" + tmpstring + "</td>";
			output += "</tr>";
		}
		output += "</table></td></tr></table>";

		output += "<table border = \"0\"  cellpadding = \"1\"><td><table cellspacing = \"1\" cellpadding = \"1\">";
		output += "<caption><b> Affiliation Matrix: </b></caption>";
		output += "<tr><th></th>";
		for(ind = 0; ind < rdspa.getNumberOfGroups(); ind++) 
		{
			output += "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[ind]] + "</th>";
		}
		output += "</tr>";

		for(ind = 0; ind < rdspa.getNumberOfGroups(); ind++) 
		{
			output += "<tr align = \"center\">";
			output += "<th bgcolor =\"#3399CC\" >" + this.labels[mapping[ind]] + "</th>";
			for(int ind2 = 0; ind2 < rdspa.getNumberOfGroups(); ind2++) 
			{
				String tmpstring = OutputFormatter.format(rdspa.getAffiliationMatrix()[mapping[ind]][mapping[ind2]]);
				output += "<td bgcolor = \"#99CCCC\">" + tmpstring + "</td>";
			}
			output += "</tr>";
		}
		output = output + "</table></td>";
		output = output + key();
		output = output + "</table>";

		return output;
	}



	/**
	 * Sorts a copy of the labels with RDSGroupComparator and records, for each sorted position j,
	 * the original index i of the label found there, so mapping[j] = i. Labels are matched
	 * ignoring case. With duplicates, every matching sorted slot ends up pointing to the last
	 * matching original index. If sorting or matching throws, the identity mapping is used
	 * instead.
	 */
	public static int[] createOrderedMapping(String[] labelsGroupArray)
	{
		int[] mapping = new int[labelsGroupArray.length];

		try
		{
			String[] ordered = labelsGroupArray.clone();
			Arrays.sort(ordered, new RDSGroupComparator());
			for (int i = 0; i < labelsGroupArray.length; i++)
			{
				for (int j = 0; j < ordered.length; j++)
				{
					if(labelsGroupArray[i].equalsIgnoreCase(ordered[j]))
					{
						mapping[j] = i;
					}
				}
			}
		}
		catch (Exception e)
		{
			for (int j = 0; j < mapping.length; j++)
			{
				mapping[j] = j;
			}
		}

		// Numbers each "Group " label in the caller's array by its sorted position. The two
		// inserts at offset 6 place ':' and then the number before it, so the label sorted first,
		// "Group M.age 18-25", becomes "Group 1:M.age 18-25". The result still starts with "Group
		// ", so a second call on the same array inserts another number.
		for (int i = 0; i < labelsGroupArray.length; i++)
		{
			String label = labelsGroupArray[mapping[i]];
			if (label.startsWith("Group "))
			{
				label = new StringBuilder(label).insert(6, ':').insert(6, i + 1).toString();
				labelsGroupArray[mapping[i]] = label;
			}
		}
		return mapping;
	}

	/**
	 * Builds the legend table: one header cell per included variable, then one row per group in
	 * sorted order, showing each variable's range or categories from makeKeyData.
	 */
	@Override
	public String key()
	{
		int ndp = rdspa.getNumDataPoints();

		// Writes 4 + ndp + ng fragments: two opening ones, ndp variable headers, the row close, ng
		// group rows and the table close. With ndp = 2 and ng = 3 that is 9 fragments written,
		// with 4+12+18 = 34 slots allocated.
		String[] t = new String[4+(ndp*ndp*ng)+(ng*ng*ndp)];
		int d = 0;
		int index;

		String output = new String();
		t[d] = "<table cellpadding = \"1\"><caption>Key of Group and Trait Correspondence</caption>";
		d++;
		t[d] = "<tr align = \"center\"><td></td>";
		d++;
		for(index = 0; index < rdspa.getNumDataPoints(); index++) 
		{
			t[d] = "<th bgcolor = \"#33CC00\">" + this.options.dataToInclude[index] + "</th>";
			d++;
		}
		t[d] = "</tr>";
		d++;
		for(index = 0; index < rdspa.getNumberOfGroups(); index++) 
		{
			output = new String();
			output = output + "<tr align = \"center\"><th bgcolor = \"#33CC00\">" + this.labels[mapping[index]] + "</th>";
			String[] kd = makeKeyData(rdspa.reverseCoord(mapping[index]));
			for(int ind2 = 0; ind2 < rdspa.getNumDataPoints(); ind2++) 
			{
				output = output + "<td bgcolor = \"#99FF99\">" + kd[ind2] + "</td>";
			}
			output = output + "</tr>";
			t[d] = output;
			d++;
		}

		t[d] = "</table>";

		return RdsStringFormatter.fastStringCat(t);
	}

	/**
	 * Builds one identifier per group in sorted order. For each variable it joins the name and its
	 * makeKeyData value with underscores, after removing the braces or parentheses. Categories
	 * stay space-separated, and interval commas become hyphens, so categories M and F on sex plus
	 * an age interval shown as (18,25) give "sex_M F_age_18-25".
	 */
	public String[] keyLabels()
	{
		String[] keyLabels = new String[rdspa.getNumberOfGroups()];
		for(int index = 0; index < rdspa.getNumberOfGroups(); index++) 
		{
			StringBuilder label = new StringBuilder();
			String[] kd = makeKeyData(rdspa.reverseCoord(mapping[index]));
			for(int ind2 = 0; ind2 < rdspa.getNumDataPoints(); ind2++) 
			{
				if (ind2 > 0)
				{
					label.append("_");
				}
				String value = kd[ind2];
				// strip the set braces or interval parentheses produced by makeKeyData
				if (value.startsWith("{ ") && value.endsWith(" }"))
				{
					value = value.substring(2, value.length() - 2);
				}
				else if (value.startsWith("(") && value.endsWith(")"))
				{
					value = value.substring(1, value.length() - 1);
					value = value.replace(',', '-');
				}
				label.append(this.options.dataToInclude[ind2]);
				label.append("_");
				label.append(value);
			}
			keyLabels[index] = label.toString();
		}
		return keyLabels;
	}

	/**
	 * Describes, for one group coordinate, the bound of each included variable. Intervals read
	 * "(lb,ub)" using the bounds' SF strings, with "inf"/"-inf" for open ends; categories read "{
	 * M F }". Recoded values, looked up under the same lower-cased keys as makeLabels, replace an
	 * interval with "(a), (b)" or a category with "(a, b)". Bound types other than interval and
	 * category leave that entry null.
	 */
	private String[] makeKeyData(int[] coord)
	{
		String[] out = new String[coord.length];
		for(int i = 0; i < coord.length; i++) {
			int r = coord[i];
			String varName = this.rdspa.opt.dataToInclude[i];
			Bound b = this.rdspa.getDataBounds()[i].getBound(r);
			Map<String, String[]> recodedVars = rdspa.getRdsDataFile().getRecodedVars();
			switch(b.getBoundType()) {
			case Bound.BOUND_TYPE_INTERVAL: // numeric bound
				String ub = b.upperBoundBool ? "inf" : ("" + Math.round(b.upperBound));
				String lb = b.lowerBoundBool ? "-inf" : ("" + Math.round(b.lowerBound));

				String recodeKey;
				if (lb.toLowerCase().startsWith("-inf"))
				{
					recodeKey = (varName + "-" + lb.substring(1) + " " + ub).toLowerCase();
				}
				else
				{
					recodeKey = (varName + "-" + lb + " " + ub).toLowerCase();
				}

				if (recodedVars.containsKey(recodeKey))
				{
					String label = "";
					for (String key : recodedVars.get(recodeKey))
					{
						label += "(" + key + ")";
						label += ", ";
					}
					// Removes the final ", " separator.
					label = label.substring(0, label.length()-2);
					out[i] = label;
				}
				else
				{
					if (b.lowerBoundBool) {
						out[i] = "(-inf,"+b.upperBoundSF+")";
					}
					else if (b.upperBoundBool) {
						out[i] = "("+b.lowerBoundSF+",inf)";
					}
					else {
						out[i] = "("+b.lowerBoundSF+","+b.upperBoundSF+")";
					}
				}
				break;
			case Bound.BOUND_TYPE_CATEGORY: // categorical bound
				out[i] = "{ ";
				for(int ii = 0; ii < b.getCategories().length; ii++) 
				{
					String key = b.getCategories()[ii];
					recodeKey = (varName + "-" + key).toLowerCase();
					if (recodedVars.containsKey(recodeKey))
					{
						String label = "(";
						for (String val : recodedVars.get(recodeKey))
						{
							label += val;
							label += ", ";
						}
						// Replaces the final ", " with the closing parenthesis, so recoded values
						// a and b read "(a, b)".
						label = label.substring(0, label.length()-2) + ")";
						out[i] += label + " ";
					}
					else
					{
						out[i] += key + " ";
					}
				}
				out[i] += "}";
				break;
			}
		}
		return out;
	}

	/**
	 * Joins the labels of the given original group indexes with ", " in the order given. Numbered
	 * labels keep their "Group n:" prefix, and an empty array gives an empty string.
	 */
	private String makeXator(int[] gs)
	{
		String out = new String();
		for(int i = 0; i < gs.length; i++) {
			out += labels[gs[i]];
			if (i != gs.length-1) {
				out += ", ";
			}
		}
		return out;
	}

	/**
	 * Population standard deviation, dividing by n rather than n-1; null or empty input gives 0.
	 * For {1, 2, 3}, the mean is 2 and the squared deviations sum to 2, so the variance is 2/3 and
	 * the result is about 0.816.
	 */
	public static double standardDeviation(double[] values)
	{
		if (values == null || values.length == 0)
		{
			return 0;
		}
		double total = 0;
		for (double value : values)
		{
			total += value;
		}
		double mean = total / values.length;

		double sumOfSquares = 0;
		for (double value : values)
		{
			sumOfSquares += (value - mean) * (value - mean);
		}
		double variance = sumOfSquares / values.length;
		return Math.sqrt(variance);
	}
}
