package com.obbenor.sbi.staging.packagefile;

import java.util.ArrayList;

/**
 * Generates the job streams of the initial-load package: Configuration, Master, Initial_Load_Transaction
 * and Initial_Load_Bulk_Data.
 */
public class SBIInitialLoadJobStreams extends SBIJobStreams {

	/**
	 * @return the initial-load job streams
	 */
	public String getInitialLoadJobStreamDefinition() {
		StringBuffer sInitialLoadJobStreams = new StringBuffer();
		sInitialLoadJobStreams.append(createJobStreamDefinition(SBIStagingEntityRepository.configEntityMap, "Configuration"));
		sInitialLoadJobStreams.append(createJobStreamDefinition(SBIStagingEntityRepository.masterEntityMap, "Master"));
		sInitialLoadJobStreams.append(createJobStreamDefinition(SBIStagingEntityRepository.initialLoadTransactionEntityMap, "Initial_Load_Transaction"));
		sInitialLoadJobStreams.append(getInitialLoadBulkDataJobStream());
		return sInitialLoadJobStreams.toString();
	}

	/**
	 * The interval bounds are given when the job stream is run: INITIAL_LOAD_START_DATE, MODIFYTS_CDC_1 up
	 * to one less than the largest NumberOfLoadIntervals, and INITIAL_LOAD_END_DATE.
	 *
	 * @return the job stream Initial_Load_Bulk_Data, running the builds of each interval
	 */
	public String getInitialLoadBulkDataJobStream() {
		StringBuffer sDeclarations = new StringBuffer();
		sDeclarations.append("LDECLARE 'INITIAL_LOAD_START_DATE' 'CHAR(20)' '' \n");
		sDeclarations.append("LDECLARE 'INITIAL_LOAD_END_DATE' 'CHAR(20)' '' \n");
		ArrayList<String> sBuildNames = new ArrayList<String>();
		int iMaxLoadIntervals = 1;
		for (SBIPackageFileComponentProperties oComponentProperties : SBIStagingEntityRepository.transactionEntityMap.values()) {
			int iNumberOfLoadIntervals = SBIStagingEntityRepository.getInitialLoadIntervals(oComponentProperties.getEntityElement());
			if (iNumberOfLoadIntervals > 1) {
				for (int iLoadInterval = 1; iLoadInterval <= iNumberOfLoadIntervals; iLoadInterval++) {
					sBuildNames.add(oComponentProperties.getEntityElement().getAttribute("BuildStreamName") + "_" + iLoadInterval);
				}
				iMaxLoadIntervals = Math.max(iMaxLoadIntervals, iNumberOfLoadIntervals);
			}
		}
		for (int iLoadInterval = 1; iLoadInterval < iMaxLoadIntervals; iLoadInterval++) {
			sDeclarations.append("LDECLARE 'MODIFYTS_CDC_").append(iLoadInterval).append("' 'CHAR(20)' '' \n");
		}
		return createJobStreamDefinition("Initial_Load_Bulk_Data", sDeclarations.toString(), sBuildNames, "Build");
	}
}
