package com.obbenor.sbi.staging.packagefile;

/**
 * Generates the incremental builds of the transaction tables, which read the change-data-capture window.
 */
public class SBITransactionIncrementalFactBuilds extends SBIFactBuildDefinition {

	/**
	 * To get the incremental data streams
	 */
	SBITransactionIncrementalDataStream oTransactionDataStream = new SBITransactionIncrementalDataStream();

	/**
	 * @return a build per transaction table, named by its BuildStreamName
	 */
	public String getTransactionBuildStrems() {
		StringBuffer sTransactionBuilds = new StringBuffer();
		for (SBIPackageFileComponentProperties oComponentProperties : SBIStagingEntityRepository.transactionEntityMap.values()) {
			sTransactionBuilds.append(getFactBuild(oComponentProperties.getEntityElement().getAttribute("BuildStreamName"),
					oComponentProperties, oTransactionDataStream.getDataStream(oComponentProperties)));
		}
		return sTransactionBuilds.toString();
	}
}
