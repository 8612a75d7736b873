package com.obbenor.sbi.staging.packagefile;

import java.util.Iterator;

/**
 * Generates the Staging_Data_Purge job stream, which deletes the staged rows of each transaction table in
 * the staging schema.
 */
public class SBIStagingDataPurge extends SBIJobStreams {

	/**
	 * @return the job stream Staging_Data_Purge, an SQL node per transaction table
	 */
	public String getStagingPurge() {
		StringBuffer sStagingPurge = new StringBuffer();
		sStagingPurge.append(SBIPackageFileComponents.getJobStreamDefinition("Staging_Data_Purge"));
		Iterator<String> tableIter = SBIStagingEntityRepository.transactionEntityMap.keySet().iterator();
		int iNode = 1;
		sStagingPurge.append(getNodeDefinition(iNode, "Start", "Start", tableIter.hasNext()));
		while (tableIter.hasNext()) {
			String sTableName = tableIter.next();
			sStagingPurge.append(getSQLNodeDefinition(++iNode, "Purge " + sTableName, "delete from " + sTableName, tableIter.hasNext()));
		}
		return sStagingPurge.toString();
	}
}
