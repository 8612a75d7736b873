package com.obbenor.sbi.staging.packagefile;

/**
 * Generates the initial-load builds of the transaction tables that load in one build.
 */
public class SBIInitialLoadFactBuilds extends SBIFactBuildDefinition {

	/**
	 * @return a build per table of the initial-load map, with the computed ETL_TS item
	 */
	public String getInitialLoadFactBuildDefinition() {
		boolean bInitialLoad = true;
		return getFactBuildStreams(SBIStagingEntityRepository.initialLoadTransactionEntityMap, bInitialLoad);
	}
}
