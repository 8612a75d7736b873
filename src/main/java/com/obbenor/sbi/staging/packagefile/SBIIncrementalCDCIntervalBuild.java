package com.obbenor.sbi.staging.packagefile;

import java.util.Iterator;

/**
 * Generates the CDC_Table job stream, which gives each transaction table its SBI_INCREMENTAL_HISTORY row
 * with the first-run date that getAuditIntervalStartDate tests for.
 */
public class SBIIncrementalCDCIntervalBuild extends SBIJobStreams {

	/**
	 * Per table, a Procedure node names the table and an SQL node inserts its row, both values passed
	 * through the job stream's variables.
	 *
	 * @return the job stream CDC_Table
	 */
	public String getCDCIntervalBuildDecsription() {
		StringBuffer sCDCTable = new StringBuffer();
		sCDCTable.append(SBIPackageFileComponents.getJobStreamDefinition("CDC_Table"));
		sCDCTable.append("LDECLARE 'charSrcTableName' 'CHAR(64)' '' \n");
		sCDCTable.append("LDECLARE 'firstProcessDate' 'CHAR(21)' '''2000-01-01 00:00:00''' \n");
		String sInsert = "insert into SBI_INCREMENTAL_HISTORY (TABLE_NAME, LAST_PROCESS_DATE) values (''{$charSrcTableName}'', "
				+ SBIPackageFileComponentProperties.getDBSpecificDateFormat("'{$firstProcessDate}'").replace("'", "''") + ")";
		Iterator<String> tableIter = SBIStagingEntityRepository.transactionEntityMap.keySet().iterator();
		int iNode = 1;
		sCDCTable.append(getNodeDefinition(iNode, "Start", "Start", tableIter.hasNext()));
		while (tableIter.hasNext()) {
			String sTableName = tableIter.next();
			sCDCTable.append(getNodeDefinition(++iNode, "Set " + sTableName, "Procedure", true));
			sCDCTable.append("LACTION '$charSrcTableName := ''").append(sTableName).append("'';'\n");
			sCDCTable.append(getSQLNodeDefinition(++iNode, "Insert " + sTableName, sInsert, tableIter.hasNext()));
		}
		return sCDCTable.toString();
	}
}
