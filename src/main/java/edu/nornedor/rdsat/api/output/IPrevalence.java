package edu.nornedor.rdsat.api.output;

/**
 * A prevalence ratio estimate and the groups it is made of.
 */
public interface IPrevalence {

	ResultsTable getPrevalenceData();

	ResultsTable getRatioComposition();
}
