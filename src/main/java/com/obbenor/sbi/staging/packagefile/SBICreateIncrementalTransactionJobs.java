/*
 * Generates the text of incremental job streams for transaction tables, plus one master stream
 * that runs them. getTansactionJobStreams picks one of two per-table builders for each map entry
 * and joins their output. createTansactionJobs emits a straight chain of nodes that loads one
 * audit window. createTansactionJobsWithCondition loads the same window in slices through a loop
 * of nodes. createALLIncrementalMasterJob emits the ALL_Incremental stream. That stream declares
 * and sets $CDCIntervalEndTime, which the per-table streams read but never declare themselves, and
 * then runs Tran_Tables_Job followed by Driver_Tables_Job.
 */
package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @see This Class generates Incremental Transaction Entity Component and Incremental Master Definition
 * 
 */

public class SBICreateIncrementalTransactionJobs
{
	/**
	 * @param transactionEntityMap
	 *            - HashMap, that maps tableName with the corresponding {@link SBIPackageFileComponentProperties}
	 * @return formated Transaction Entity components for each Map entry i.e Table
	 */
	
	public String getTansactionJobStreams(HashMap<String, SBIPackageFileComponentProperties> transactionEntityMap)
	{
		// One stream per map entry is appended. The order follows HashMap iteration, not
		// insertion, and an empty map yields an empty string.
		StringBuffer sTranJobsGeneration = new StringBuffer();
		
		for (Iterator entityIter = transactionEntityMap.entrySet().iterator(); entityIter.hasNext();)
		{
			Map.Entry tranEntity = (Map.Entry) entityIter.next();
			
			SBIPackageFileComponentProperties oComponentProperties = (SBIPackageFileComponentProperties) tranEntity
					.getValue();
			
			YFCElement tranTableElem = oComponentProperties.getEntityElement();
			
			String sTableName = tranTableElem.getAttribute( "TableName" );
			
			String sDriverEntity = tranTableElem.getAttribute( "DriverEntity" );
			
			// A table whose TableName differs from its DriverEntity gets the looping variant that
			// builds in slices. A table that is its own driver gets the single-pass variant.
			if (!YFCObject.equals( sTableName, sDriverEntity ))
			{
				sTranJobsGeneration.append( createTansactionJobsWithCondition(oComponentProperties));
			}else{
			sTranJobsGeneration.append( createTansactionJobs( oComponentProperties ) );
			}
		}
		return sTranJobsGeneration.toString();
	}
	
	public String createTansactionJobs( SBIPackageFileComponentProperties oComponentProperties )
	{
		// Emits a six-node chain: Start, setUpNames, setUpEnvironment, the Build node,
		// setRunStartTime and UpdateMetadata. Each node names its successor in LNEXT, and any
		// failure terminates the stream.
		StringBuffer sTransactionJobStream = new StringBuffer();
		YFCElement tranTableElem = oComponentProperties.getEntityElement();
		String sBuildStreamName = tranTableElem.getAttribute( "BuildStreamName" );
		
		
		sTransactionJobStream.append( SBIPackageFileComponents.getJobStreamDefinition( sBuildStreamName ) );
		// Quote characters inside a single-quoted value are written doubled throughout the
		// generated text, so these lines store the comma lists as quoted literals.
		sTransactionJobStream
				.append( "LDECLARE 'TRACE_VALUES' 'CHAR(56)' \'''PROGRESS,DETAIL,INTERNAL,SQL,EXECUTEDSQL,USER,VARIABLE''\' \n" );
		sTransactionJobStream
				.append( "LDECLARE 'AUDIT_VALUES' 'CHAR(19)' \'''TIMING,ALERT,USER''\' \n" );
		sTransactionJobStream.append( "LDECLARE 'intRunId' 'INTEGER' '' \n" );
		sTransactionJobStream.append( "LDECLARE 'loadDatabaseTime' 'DATE' '' \n" );
		
		// Build Program Definition
		sTransactionJobStream.append( "LNODE '1' 'Start' \n" ).append( "LNODETYPE Start\n" ).append( "LNEXT '" )
				.append( '"' ).append( "2" ).append( '"' ).append( "'" );
		
		// The LNEXT text above has no trailing newline, so this append starts with a newline to
		// close that line before LON FAILURE.
		sTransactionJobStream.append( "\nLON FAILURE 'TERMINATE'\n" );
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" ).append( "LNODE '2' '" ).append( "setUpNames" )
				.append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "3" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		// A Java "\\n" writes a backslash and an n into the output, not a line break, so the whole
		// action stays on one LACTION line. The table name sits between doubled quotes as a string
		// literal.
		sTransactionJobStream.append( "LACTION '$charSrcTableName := ''" )
				.append( tranTableElem.getAttribute( "TableName" ) )
				.append( "'';\\n\\nLogMsg( Concat( ''Loading table.'', $charSrcTableName ));'\n" );
			
		sTransactionJobStream.append( "LNODE '3' '" ).append( "setUpEnvironment" ).append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "4" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		// Sets the audit window. The start comes from getAuditIntervalStartDate for the table, and
		// the end comes from getAuditIntervalEndDate of that start. The end is cut back to
		// $CDCIntervalEndTime when it falls later; for example, an end of 10:00 against a cut-off
		// of 09:30 becomes 09:30.
		sTransactionJobStream
				.append( "LACTION '$intRunId:= ToInteger($DS_RUN_ID);\\n$charStageAuditStartDateTime := getAuditIntervalStartDate($charSrcTableName);\\n$loadStartTime := SysDate(" +
						"''YYYY-MM-DD HH24:MI:SS'' );\\n$charStageAuditEndDateTime := getAuditIntervalEndDate(toDate($charStageAuditStartDateTime,''YYYY-MM-DD HH24:MI:SS''));\\n" +
						"if (toDate($charStageAuditEndDateTime,''YYYY-MM-DD HH24:MI:SS'') > $CDCIntervalEndTime )\\n    then $charStageAuditEndDateTime:= $CDCIntervalEndTime ;\\n" +
						"    else LogMsg( Concat( ''Computing Date audit for table.'', $charStageAuditEndDateTime));\\n\\n\\n" +
						"LogMsg( Concat( ''Computing Start Date audit for table.'', $charStageAuditStartDateTime ));\\nLogMsg( Concat( ''Computing End Date audit for table.'', $charStageAuditEndDateTime ));" +
						"\\nLogMsg( Concat( ''Load Start Time before job execution.'', $loadStartTime ));'\n" );
		
		// Build Job definition
		sTransactionJobStream.append( "LNODE '4' '" ).append( sBuildStreamName ).append( "'\n" );
		// Node 4 runs the build named by the entity's BuildStreamName. That is the same name
		// passed to getJobStreamDefinition for this stream's header, and LOBJECT points at that
		// build.
		sTransactionJobStream.append( "LNODETYPE Build \n" ).append( "LNEXT '" ).append( '"' ).append( "5" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" ).append( "LOBJECT '" ).
						append( sBuildStreamName ).append( "'\n"  );
		
		sTransactionJobStream.append( "LNODE '5' '" ).append( "setRunStartTime" ).append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "6" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		// Records the clamped window end, the run id and the table name through
		// updateIncrementalHistory. This comes after the Build node, so a build that fails
		// terminates the stream before the history is written.
		sTransactionJobStream.append( "LACTION 'updateIncrementalHistory( ToDate($charStageAuditEndDateTime , " +
				"''YYYY-MM-DD HH24:MI:SS''), $intRunId, $charSrcTableName );\\n\\nLogMsg( Concat( ''Load start time after job execution.''," +
				" $loadStartTime));'\n" );
        
		sTransactionJobStream.append( "LNODE '6' '" ).append( "UpdateMetadata" ).append( "'\n" );
        
        // The final node has no LNEXT, which ends the chain; it calls the UpdateMetadata job
        // stream.
        sTransactionJobStream.append( "LNODETYPE JobStream \n" ).append( "LON FAILURE 'TERMINATE'\n" );
        
        sTransactionJobStream.append( "LRESULT 'RESULT'\n" ).append( "LOBJECT " ).
        		append( '\'' ).append( "UpdateMetadata" ).append( '\'' ).append( "\n"  );
		
		return sTransactionJobStream.toString();
	}
	
	/**
	 * Builds the fixed ALL_Incremental stream. It sets the cut-off once, then runs the transaction
	 * tables job and then the driver tables job.
	 */
	public String createALLIncrementalMasterJob(){
		StringBuffer sAllIncrementalJob = new StringBuffer();
		
		String sJobStreamName = "ALL_Incremental";
		
		sAllIncrementalJob.append( SBIPackageFileComponents.getJobStreamDefinition( sJobStreamName ) );
		sAllIncrementalJob
		.append( "LDECLARE 'TRACE_VALUES' 'CHAR(56)' \'''PROGRESS,DETAIL,INTERNAL,SQL,EXECUTEDSQL,USER,VARIABLE''\' \n" );
        sAllIncrementalJob
         .append( "LDECLARE 'AUDIT_VALUES' 'CHAR(19)' \'''TIMING,ALERT,USER''\' \n" );
		
        // This is the only declaration of CDCIntervalEndTime in this file. Both per-table builders
        // compare their window end against it.
        sAllIncrementalJob
        .append( "LDECLARE 'CDCIntervalEndTime' 'CHAR(20)' '' \n" );
		
		sAllIncrementalJob.append( "LNODE '1' 'Start' \n" ).append( "LNODETYPE Start\n" ).append( "LNEXT '" )
		.append( '"' ).append( "2" ).append( '"' ).append( "'" );

        sAllIncrementalJob.append( "\nLON FAILURE 'TERMINATE'\n" );
        sAllIncrementalJob.append( "LRESULT 'RESULT'\n" );
        
        sAllIncrementalJob.append( "LNODE '2' '" ).
        append( "setCDCInterval" ).append( "' \n" ).append(
                "LNODETYPE Procedure\n" ).append( "LNEXT '" ).append( '"' ).append( "3" ).append(
                        '"' ).append( "'" );
        
        sAllIncrementalJob.append( "\nLON FAILURE 'TERMINATE'\n" );
        // The cut-off is assigned from getDatabaseDateTime in a single node placed before both
        // table jobs, so both jobs follow one assignment of it.
        sAllIncrementalJob.append( "LRESULT 'RESULT'\n" ).append( "LACTION '$CDCIntervalEndTime := getDatabaseDateTime();'\n" );
        
        //link to Transactional Table Component
        sAllIncrementalJob.append( "LNODE '3' '" ).
        append( "Tran_Tables_Job" ).append( "' \n" ).append(
                "LNODETYPE JobStream\n" ).append( "LNEXT '" ).append( '"' ).append( "4" ).append(
                        '"' ).append( "'" );
        
        sAllIncrementalJob.append( "\nLON FAILURE 'TERMINATE'\n" );
        sAllIncrementalJob.append( "LRESULT 'RESULT'\n" ).append( "LOBJECT '" ).
        append( "Tran_Tables_Job" ).append( '\'' ).append( "\n"  );
        
        //link to Driver Table Component
        sAllIncrementalJob.append( "LNODE '4' '" ).
        append( "Driver_Tables_Job" ).append( "' \n" ).append(
                "LNODETYPE JobStream" );
        
        // Driver_Tables_Job is the last node and has no LNEXT, so the master stream ends after it.
        sAllIncrementalJob.append( "\nLON FAILURE 'TERMINATE'\n" );
        sAllIncrementalJob.append( "LRESULT 'RESULT'\n" ).append( "LOBJECT '" ).
        append( "Driver_Tables_Job" ).append( '\'' ).append( "\n"  );
        
		
		return sAllIncrementalJob.toString();
	}
	/**
	 * Uses the same skeleton as createTansactionJobs but loads the window in slices. Node 4
	 * advances the slice, node 5 builds it, and node 6 loops back to node 4 until the slice end
	 * reaches the window end. Node 7 then writes the history and node 8 updates the metadata.
	 */
	public String createTansactionJobsWithCondition( SBIPackageFileComponentProperties oComponentProperties )
	{
		StringBuffer sTransactionJobStream = new StringBuffer();
		YFCElement tranTableElem = oComponentProperties.getEntityElement();
		String sBuildStreamName = tranTableElem.getAttribute( "BuildStreamName" );
		
		
		sTransactionJobStream.append( SBIPackageFileComponents.getJobStreamDefinition( sBuildStreamName ) );
		sTransactionJobStream
				.append( "LDECLARE 'TRACE_VALUES' 'CHAR(56)' \'''PROGRESS,DETAIL,INTERNAL,SQL,EXECUTEDSQL,USER,VARIABLE''\' \n" );
		sTransactionJobStream
				.append( "LDECLARE 'AUDIT_VALUES' 'CHAR(19)' \'''TIMING,ALERT,USER''\' \n" );
		sTransactionJobStream.append( "LDECLARE 'intRunId' 'INTEGER' '' \n" );
		// Both slice variables start as empty quoted strings. Node 3 seeds the slice end with the
		// window start, so the first slice that node 4 computes begins at the window start.
		sTransactionJobStream.append( "LDECLARE 'charStageAuditStartDateTimeTmp' 'CHAR(20)' \'''''\' \n" );
		sTransactionJobStream.append( "LDECLARE 'charStageAuditEndDateTimeTmp' 'CHAR(20)' \'''''\' \n" );
		sTransactionJobStream.append( "LDECLARE 'loadDatabaseTime' 'DATE' '' \n" );
		
		// Build Program Definition
		sTransactionJobStream.append( "LNODE '1' 'Start' \n" ).append( "LNODETYPE Start\n" ).append( "LNEXT '" )
				.append( '"' ).append( "2" ).append( '"' ).append( "'" );
		
		sTransactionJobStream.append( "\nLON FAILURE 'TERMINATE'\n" );
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" ).append( "LNODE '2' '" ).append( "setUpNames" )
				.append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "3" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		sTransactionJobStream.append( "LACTION '$charSrcTableName := ''" )
				.append( tranTableElem.getAttribute( "TableName" ) )
				.append( "'';\\n\\nLogMsg( Concat( ''Loading table.'', $charSrcTableName ));'\n" );
			
		sTransactionJobStream.append( "LNODE '3' '" ).append( "setUpEnvironment" ).append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "4" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		sTransactionJobStream
				.append( "LACTION '$intRunId:= ToInteger($DS_RUN_ID);\\n$charStageAuditStartDateTime := getAuditIntervalStartDate($charSrcTableName);\\n$loadStartTime := SysDate(" +
						"''YYYY-MM-DD HH24:MI:SS'' );\\n$charStageAuditEndDateTime := getAuditIntervalEndDate(toDate($charStageAuditStartDateTime,''YYYY-MM-DD HH24:MI:SS''));\\n" +
						"if (toDate($charStageAuditEndDateTime,''YYYY-MM-DD HH24:MI:SS'') > $CDCIntervalEndTime )\\n    then $charStageAuditEndDateTime:= $CDCIntervalEndTime ;\\n" +
						"    else LogMsg( Concat( ''Computing Date audit for table.'', $charStageAuditEndDateTime));\\n\\n" +
						"$charStageAuditEndDateTimeTmp := $charStageAuditStartDateTime;\\n" +
						"LogMsg( Concat( ''Computing Start Date audit for table.'', $charStageAuditStartDateTime ));" +
						"\\nLogMsg( Concat( ''Computing End Date audit for table.'', $charStageAuditEndDateTime ));" +
						"\\nLogMsg( Concat( ''Load Start Time before job execution.'', $loadStartTime ));'\n" );
		
		sTransactionJobStream.append( "LNODE '4' '" ).append( "generateNextEndTime" ).append( "'\n" );
        sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "5" )
        .append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );

		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		
        // Moves the previous slice end into the slice start, then asks
        // getAuditIntervalNextEndDateTime for the next end, clamped to the window end. If that
        // call advanced by one hour, a window from 00:00 to 02:30 would give slices ending at
        // 01:00, 02:00 and 02:30.
        sTransactionJobStream.append( "LACTION '$charStageAuditStartDateTimeTmp := $charStageAuditEndDateTimeTmp;\\n$charStageAuditEndDateTimeTmp := getAuditIntervalNextEndDateTime( toDate($charStageAuditStartDateTimeTmp,''YYYY-MM-DD HH24:MI:SS''));" +
					"\\n\\nif (toDate($charStageAuditEndDateTime,''YYYY-MM-DD HH24:MI:SS'') < toDate($charStageAuditEndDateTimeTmp,''YYYY-MM-DD HH24:MI:SS''))\\n    then $charStageAuditEndDateTimeTmp := $charStageAuditEndDateTime;\\n    else LogMsg( Concat( ''Computing Date audit for table.'', $charStageAuditEndDateTimeTmp ));'\n" );
        // Build Job definition
		sTransactionJobStream.append( "LNODE '5' '" ).append( sBuildStreamName ).append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Build \n" ).append( "LNEXT '" ).append( '"' ).append( "6" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" ).append( "LOBJECT '" ).
						append( sBuildStreamName ).append( "'\n"  );
		
		sTransactionJobStream.append( "LNODE '6' '" ).append( "checkNextEndTime" ).append( "'\n" );
        // LNEXT lists both targets. LTRUENODE below sends a true result to node 7, which leaves
        // node 4 as the other branch that repeats the slice loop.
        sTransactionJobStream.append( "LNODETYPE Condition \n" ).append( "LNEXT '" )
        .append( '"' ).append( "7\",\"4" ).append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );

		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		sTransactionJobStream.append( "LTRUENODE '7'\n" );
		 // Returns true once the slice end is at or past the window end. The clamp in node 4 makes
		 // the last slice end equal the window end, which satisfies this >= test.
		 sTransactionJobStream.append( "LACTION 'if ( toDate($charStageAuditEndDateTimeTmp,''YYYY-MM-DD HH24:MI:SS'') >= toDate($charStageAuditEndDateTime,''YYYY-MM-DD HH24:MI:SS'') )\\nthen return true;\\nelse return false;'\n" );
		
		sTransactionJobStream.append( "LNODE '7' '" ).append( "setRunStartTime" ).append( "'\n" );
		sTransactionJobStream.append( "LNODETYPE Procedure \n" ).append( "LNEXT '" ).append( '"' ).append( "8" )
				.append( '"' ).append( "'" ).append( "\nLON FAILURE 'TERMINATE'\n" );
		
		sTransactionJobStream.append( "LRESULT 'RESULT'\n" );
		
		// History is written once, with the full window end, and only after the loop has left node
		// 6.
		sTransactionJobStream.append( "LACTION 'updateIncrementalHistory( ToDate($charStageAuditEndDateTime , ''YYYY-MM-DD HH24:MI:SS''), " +
				"$intRunId, $charSrcTableName );\\n\\nLogMsg( Concat( ''Load start time after job execution.''," +
				" $loadStartTime));'\n" );
        
		sTransactionJobStream.append( "LNODE '8' '" ).append( "UpdateMetadata" ).append( "'\n" );
        
        sTransactionJobStream.append( "LNODETYPE JobStream \n" ).append( "LON FAILURE 'TERMINATE'\n" );
        
        sTransactionJobStream.append( "LRESULT 'RESULT'\n" ).append( "LOBJECT " ).
        		append( '\'' ).append( "UpdateMetadata" ).append( '\'' ).append( "\n"  );
		
		return sTransactionJobStream.toString();
	}
}
