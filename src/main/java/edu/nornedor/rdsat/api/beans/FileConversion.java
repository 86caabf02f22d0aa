/*
 * Mutable bean naming the header columns that hold the respondent ID, network size, coupon
 * received, coupons given and population size. It also holds the delimiter, a SAS switch, the
 * missing value code and which other columns to keep. Column names that are never set stay null.
 * The list fields start empty, and their setters keep the caller's list.
 */
package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How an imported file maps onto the columns of an RDS file.
 */
public class FileConversion implements Serializable {
	private boolean sasImport;
	private String delimiter;
	private String respondentId;
	private String networkSize;
	private String couponReceived;
	/**
	 * A list because several coupon columns can be named, one entry per column.
	 */
	private List<String> couponsGiven = new ArrayList<>();
	private String populationSize;
	/**
	 * Defaults to the string "-1", not to a number. Set another code when the file marks missing
	 * values differently.
	 */
	private String missingValueCode = "-1";
	/**
	 * Defaults to true, while includedVariables starts empty, so a fresh instance names no columns
	 * to keep one by one.
	 */
	private boolean includeAllVariables = true;
	private List<String> includedVariables = new ArrayList<>();

	public boolean isSasImport() {
		return sasImport;
	}

	public void setSasImport(boolean sasImport) {
		this.sasImport = sasImport;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getRespondentId() {
		return respondentId;
	}

	public void setRespondentId(String respondentId) {
		this.respondentId = respondentId;
	}

	public String getNetworkSize() {
		return networkSize;
	}

	public void setNetworkSize(String networkSize) {
		this.networkSize = networkSize;
	}

	public String getCouponReceived() {
		return couponReceived;
	}

	public void setCouponReceived(String couponReceived) {
		this.couponReceived = couponReceived;
	}

	public List<String> getCouponsGiven() {
		return couponsGiven;
	}

	public void setCouponsGiven(List<String> couponsGiven) {
		this.couponsGiven = couponsGiven;
	}

	public String getPopulationSize() {
		return populationSize;
	}

	public void setPopulationSize(String populationSize) {
		this.populationSize = populationSize;
	}

	public String getMissingValueCode() {
		return missingValueCode;
	}

	public void setMissingValueCode(String missingValueCode) {
		this.missingValueCode = missingValueCode;
	}

	public boolean isIncludeAllVariables() {
		return includeAllVariables;
	}

	public void setIncludeAllVariables(boolean includeAllVariables) {
		this.includeAllVariables = includeAllVariables;
	}

	public List<String> getIncludedVariables() {
		return includedVariables;
	}

	public void setIncludedVariables(List<String> includedVariables) {
		this.includedVariables = includedVariables;
	}
}
