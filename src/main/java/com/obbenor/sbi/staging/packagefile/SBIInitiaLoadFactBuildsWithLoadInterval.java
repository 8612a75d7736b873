package com.obbenor.sbi.staging.packagefile;

/**
 * Generates the initial-load builds of the transaction tables that load in several MODIFYTS intervals.
 */
public class SBIInitiaLoadFactBuildsWithLoadInterval extends SBIFactBuildDefinition {

	/**
	 * @return for each table with NumberOfLoadIntervals N above 1, the builds BuildStreamName_1 to _N, each
	 *         reading its interval
	 */
	public String getnitiaLoadFactBuildsWithLoadInterval() {
		StringBuffer sIntervalBuilds = new StringBuffer();
		for (SBIPackageFileComponentProperties oComponentProperties : SBIStagingEntityRepository.transactionEntityMap.values()) {
			int iNumberOfLoadIntervals = SBIStagingEntityRepository.getInitialLoadIntervals(oComponentProperties.getEntityElement());
			if (iNumberOfLoadIntervals > 1) {
				for (int iLoadInterval = 1; iLoadInterval <= iNumberOfLoadIntervals; iLoadInterval++) {
					sIntervalBuilds.append(getFactBuild(oComponentProperties.getEntityElement().getAttribute("BuildStreamName") + "_" + iLoadInterval,
							oComponentProperties, oDataStreamDefinition.getDataStream(oComponentProperties, true, true, iLoadInterval)));
				}
			}
		}
		return sIntervalBuilds.toString();
	}
}
