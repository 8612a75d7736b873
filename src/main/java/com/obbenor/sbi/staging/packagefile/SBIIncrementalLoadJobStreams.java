/*
 * Assembles the incremental load job stream text by concatenating, in a fixed order, the
 * update-metadata stream, the transaction job streams, the streams for transactions without and
 * with driver tables, the overall incremental master job, and finally the configuration and master
 * entity streams. getUpdateMetadataJobStream builds the first part itself: a three-node stream
 * that logs the load interval and then stamps the end time in the incremental history table.
 */
package com.obbenor.sbi.staging.packagefile;

import java.util.HashMap;

public class SBIIncrementalLoadJobStreams extends SBIJobStreams {

	/**
	 * The job stream definitions, emptied at the start of each call.
	 */
	StringBuffer sIncrementalLoadJobStreamDetails = new StringBuffer();
	
	SBICreateIncrementalTransactionJobs oCreateTransactionJobs = new SBICreateIncrementalTransactionJobs();
	SBICreateJobStreamsWithTranJobs oCreateJobStreamsWithTranJobs = new SBICreateJobStreamsWithTranJobs(); 
	public String getIncrementalLoadJobStreamDefinition() {
		
		HashMap<String, SBIPackageFileComponentProperties> transactionEntityMap = SBIStagingEntityRepository.transactionEntityMap;

		sIncrementalLoadJobStreamDetails.setLength(0);
		sIncrementalLoadJobStreamDetails.append(getUpdateMetadataJobStream());

		sIncrementalLoadJobStreamDetails.append(oCreateTransactionJobs.getTansactionJobStreams(transactionEntityMap));
		
		sIncrementalLoadJobStreamDetails.append(oCreateJobStreamsWithTranJobs.createTransactionJobWithOutDriverTables(transactionEntityMap));
		
		sIncrementalLoadJobStreamDetails.append(oCreateJobStreamsWithTranJobs.createTransactionJobWithDriverTables(transactionEntityMap));
		
		sIncrementalLoadJobStreamDetails.append(oCreateTransactionJobs.createALLIncrementalMasterJob());
		
		// createJobStreamDefinition is not declared in this class, so it comes from SBIJobStreams;
		// it takes an entity map and a label.
		sIncrementalLoadJobStreamDetails.append(createJobStreamDefinition(SBIStagingEntityRepository.configEntityMap, "Configuration"));	
		
		sIncrementalLoadJobStreamDetails.append(createJobStreamDefinition(SBIStagingEntityRepository.masterEntityMap, "Master"));	

		return sIncrementalLoadJobStreamDetails.toString();
	}
	
	
	/**
	 * Three nodes run in sequence: Start, Show Interval, Update Meta Data. LON FAILURE 'TERMINATE'
	 * stops the stream if any of them fails. LNEXT names the next node in double quotes, as
	 * '"2"'.
	 */
	public String getUpdateMetadataJobStream() {
		StringBuffer sUpdateMetadata = new StringBuffer();
		String sUpdateMetadataJobName = "UpdateMetadata";
		
		sUpdateMetadata.append(SBIPackageFileComponents.getJobStreamDefinition(sUpdateMetadataJobName));
		// Each declared value is a quoted list; the tripled single quotes place literal quotes
		// inside the outer quoted value.
		sUpdateMetadata.append("LDECLARE 'TRACE_VALUES' ").append("'CHAR(56)' '''PROGRESS,DETAIL,INTERNAL,SQL,EXECUTEDSQL,USER,VARIABLE''' \n");
		sUpdateMetadata.append("LDECLARE 'AUDIT_VALUES' ").append("'CHAR(19)' '''TIMING,ALERT,USER''' \n");
		sUpdateMetadata.append("LNODE '1' ").append("'").append("Start").append("'").append(" \n")
		.append("LNODETYPE Start\n")
		.append("LNEXT ").append("'").append('"').append("2").append('"').append("'");
		sUpdateMetadata.append("\nLON FAILURE 'TERMINATE'\n");
		sUpdateMetadata.append("LRESULT 'RESULT'\n");
		
		sUpdateMetadata.append("LNODE '2' ").append("'").append("Show Interval").append("'\n");
		sUpdateMetadata.append("LNODETYPE Procedure \n")
		.append("LNEXT ").append("'").append('"').append("3").append('"').append("'\n")
		.append("LON FAILURE 'TERMINATE'\n");
		sUpdateMetadata.append("LRESULT 'RESULT'\n");	
		// The whole action is single-quoted, so the quotes around each message text are written
		// doubled.
		sUpdateMetadata.append("LACTION 'LogMsg( Concat( ''Displaying Interval for audit table - '', $charSrcTableName) ); LogMsg( Concat( ''Update Time is   '', ToChar( $charStageAuditEndDateTime ) ) ); '\n");	
		
		// Node 3 has no LNEXT, so the stream ends after this update.
		sUpdateMetadata.append("LNODE '3' ").append("'").append("Update Meta Data").append("'\n");
		sUpdateMetadata.append("LNODETYPE SQL \n")
		.append("LON FAILURE 'TERMINATE'\n");
		sUpdateMetadata.append("LRESULT 'RESULT'\n");
		sUpdateMetadata.append("LDATABASE '").append(SBIDataSources.sStagingSchema).append("'\n");
		sUpdateMetadata.append("LNATIVE SQL\n");
		sUpdateMetadata.append("LACTION 'update ").append("SBI_INCREMENTAL_HISTORY")
		.append(" set ").append("EXEC_END_DATE").append(" = ");		
		// current timestamp syntax depends on the database type code
        if (SBIStagingEntityRepository.getDatabase() == 2) 
            sUpdateMetadata.append("CURRENT_TIMESTAMP");
        else if (SBIStagingEntityRepository.getDatabase() == 3) 
            sUpdateMetadata.append("CURRENT TIMESTAMP");
        else
            sUpdateMetadata.append("sysdate");
		// Only the SBI_INCREMENTAL_HISTORY row whose TABLE_NAME equals the charSrcTableName
		// variable is updated, run as native SQL in the staging schema; the doubled quotes make
		// the variable a string inside the quoted LACTION.
		sUpdateMetadata.append(" where ").append("TABLE_NAME")
		.append(" = ").append("''").append("{$").append("charSrcTableName").append("}").append("''").append(";'\n");
		
		return sUpdateMetadata.toString();
	}
	
}
