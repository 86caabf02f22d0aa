package edu.nornedor.rdsat.api;

/**
 * An RDS dataset: its attributes and their data, which can be edited in place.
 */
public interface IRDSDataset {

	String[] getAttributeNames();

	String[][] getAttributeData();

	int getCouponsSentOut();

	String getMissingDataString();

	void replaceMissingData(String attribute, String newValue) throws InvalidArgumentsException;

	void recode(String attribute, String recodeTo, String... levelsToRecode) throws InvalidArgumentsException;
}
