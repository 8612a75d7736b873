package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates the two job streams that ALL_Incremental runs, each running the job streams of a group of
 * transaction tables. They declare the variables that the table job streams and UpdateMetadata share.
 */
public class SBICreateJobStreamsWithTranJobs extends SBIJobStreams {

	/**
	 * The variables set by the table job streams and read by their builds and by UpdateMetadata
	 */
	static final String sTransactionJobDeclarations = "LDECLARE 'charSrcTableName' 'CHAR(64)' '' \n"
			+ "LDECLARE 'charStageAuditStartDateTime' 'CHAR(20)' '' \n"
			+ "LDECLARE 'charStageAuditEndDateTime' 'CHAR(20)' '' \n"
			+ "LDECLARE 'loadStartTime' 'CHAR(20)' '' \n";

	/**
	 * @return the job stream Tran_Tables_Job, running the job stream of each table with no DriverEntity
	 */
	public String createTransactionJobWithOutDriverTables(HashMap<String, SBIPackageFileComponentProperties> transactionEntityMap) {
		ArrayList<String> sJobNames = new ArrayList<String>();
		for (SBIPackageFileComponentProperties oComponentProperties : transactionEntityMap.values()) {
			YFCElement tranTableElem = oComponentProperties.getEntityElement();
			if (YFCObject.isVoid(tranTableElem.getAttribute("DriverEntity"))) {
				sJobNames.add(tranTableElem.getAttribute("BuildStreamName"));
			}
		}
		return createJobStreamDefinition("Tran_Tables_Job", sTransactionJobDeclarations, sJobNames, "JobStream");
	}

	/**
	 * @return the job stream Driver_Tables_Job, running the job stream of each table with a DriverEntity,
	 *         the tables that are their own driver first
	 */
	public String createTransactionJobWithDriverTables(HashMap<String, SBIPackageFileComponentProperties> transactionEntityMap) {
		ArrayList<String> sJobNames = new ArrayList<String>();
		int iDriverTables = 0;
		for (SBIPackageFileComponentProperties oComponentProperties : transactionEntityMap.values()) {
			YFCElement tranTableElem = oComponentProperties.getEntityElement();
			String sDriverEntity = tranTableElem.getAttribute("DriverEntity");
			if (YFCObject.equals(tranTableElem.getAttribute("TableName"), sDriverEntity)) {
				sJobNames.add(iDriverTables++, tranTableElem.getAttribute("BuildStreamName"));
			} else if (!YFCObject.isVoid(sDriverEntity)) {
				sJobNames.add(tranTableElem.getAttribute("BuildStreamName"));
			}
		}
		return createJobStreamDefinition("Driver_Tables_Job", sTransactionJobDeclarations, sJobNames, "JobStream");
	}
}
