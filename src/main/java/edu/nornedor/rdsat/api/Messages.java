/*
 * Holds the library's message texts as enum constants. The RdsatException, RdsatIOException and
 * RdsatRuntimeException constructors pass their arguments to getDetails and keep the constant, so
 * callers can check which message was raised through getMsg. Texts with placeholders take their
 * arguments in order.
 */
package edu.nornedor.rdsat.api;

import java.text.MessageFormat;

/**
 * The messages of the library. Each text is a MessageFormat pattern whose {0}, {1} places take
 * the arguments given to getDetails.
 */
public enum Messages {
	BOOTSTRAP_LIMIT_EXCEEDED("The bootstrap confidence intervals could not be calculated."),
	BREAKPOINT_OUT_OF_RANGE("The breakpoint range lies outside the values of the attribute."),
	/**
	 * {1} receives the mean cell size. MessageFormat formats a numeric argument with the default
	 * locale's NumberFormat, so in an English locale 12.0 shows as 12 and 1500 as 1,500.
	 */
	CANNOT_DIVIDE_VARIABLE("Continuous variable {0} cannot be divided into two or more groups with a mean cell size of {1}."),
	CANT_FIND_DENOMINATOR("Denominator {0} is not one of the categories."),
	CANT_FIND_NUMERATOR("Numerator {0} is not one of the categories."),
	COUPON_GIVEN_MULTIPLE("Coupon {0} was given out more than once."),
	COUPON_NOT_FOUND("Coupon column {0} was not found in the header."),
	COUPON_RCVD_NOT_FOUND("Coupon received column {0} was not found in the header."),
	/**
	 * Takes two arguments in order: first the coupon, then the respondent.
	 */
	COUPON_SUBMITTED_MULTIPLE_TIMES("Coupon {0} was submitted more than once (respondent {1})."),
	CUSTOM_PREVALENCE_UNAVAILABLE("Custom prevalence is not available while a continuous variable is not partitioned."),
	DATA_FILE_ERROR("The data file does not have the expected number of rows and columns."),
	DEFAULT_PREVS_NEEDS_TWO("Default prevalence needs at least two subgroups."),
	DENOMINATOR_CAT_NOT_FOUND("Denominator category {0} was not found."),
	ERROR_ANALYZING_BREAKPOINT("The breakpoint analysis failed."),
	ERROR_LOADING_FILE("The file {0} could not be loaded."),
	ERROR_WRITING_FILE("The file could not be written."),
	GRP_PARTITION_EMPTY("A group of the partition has no data, so the recruitment matrix is not valid."),
	GRP_RECRUITED_EXCLUSIVELY("With the variables {0}, these groups recruited only their own members: {1}."),
	IMPUTE_FAILED("Missing values could not be imputed; the attribute must be numeric."),
	IMPUTE_FAILED_UNKNOWN_ERROR("Missing network sizes could not be imputed."),
	INVALID_ATTR_SPECIFIED("There is no attribute {0}."),
	INVALID_CUSTOM_VARIABLE("Custom variable {0} is not one of the subgroups."),
	INVALID_OR_NO_DATA("The data is missing, or its columns differ in length."),
	INVALID_RDS_FILE("The file is not a valid RDS file."),
	MISSING_CUSTOM_VARIABLE("No custom levels were given for subgroup variable {0}."),
	NET_SIZE_NOT_FOUND("Network size column {0} was not found in the header."),
	NOT_ENOUGH_SETS_TO_AGG("At least one set of estimates is needed to aggregate, but {0} were given."),
	NUMERATOR_CAT_NOT_FOUND("Numerator category {0} was not found."),
	PARSE_EXCEPTION("The file could not be parsed."),
	POPSIZE_INCONSISTENT("The population size is not the same on every row."),
	RDS_DATA_FMT_ERROR("The RDS data is not in the expected format."),
	RDS_HEADER_INCORRECT("The RDS file header is not correct."),
	RESP_ID_NOT_FOUND("Respondent ID column {0} was not found in the header."),
	WAVE_CANT_CALCULATE("Wave numbers could not be calculated for respondents {0}.");

	/**
	 * The texts are MessageFormat patterns, so a literal apostrophe must be written as two. A
	 * single apostrophe starts a quoted section, and the placeholders after it would no longer be
	 * filled.
	 */
	private final String text;

	Messages(String text) {
		this.text = text;
	}

	/**
	 * Returns the message text with the arguments in their places.
	 */
	public String getDetails(Object... args) {
		// If fewer arguments are given than there are placeholders, MessageFormat leaves each
		// unmatched placeholder as literal text such as {1}. Arguments beyond the last placeholder
		// are dropped.
		return MessageFormat.format(text, args);
	}
}
