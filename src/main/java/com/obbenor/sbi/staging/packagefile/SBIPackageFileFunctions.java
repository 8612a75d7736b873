/*
 * Generates the script text of six functions for the repository package catalog, each made of a
 * function header followed by LRETURNS, LARGUMENT, LCALCULATE and LDECLARE records.
 * getCatalogFunctions runs the six builders in a fixed order and joins their output in one
 * instance buffer, which it clears first. Each builder fills its own local buffer and returns a
 * string. Two builders call SBIStagingEntityRepository.getDatabase() while the package is being
 * generated, and its value picks SQL Server, DB2 or Oracle syntax. Three builders insert
 * SBIDataSources.sStagingSchema into their SQL calls, and several read or write
 * SBI_INCREMENTAL_HISTORY to track how far incremental loads have run.
 */
package com.obbenor.sbi.staging.packagefile;

/** 
 * This class has been created to serve the purpose of housing the functions to be incorporated within 
 * the package.
 *
 */
public class SBIPackageFileFunctions
{
	/*
	 * Instance variable to hold all the functions
	 */
	StringBuffer sCatalogFunctions;

	/**
	 * The constructor to initiate the StringBuffer instance variable
	 */
	public SBIPackageFileFunctions()
	{
		// Only getCatalogFunctions uses this buffer, and it holds nothing but the result of the
		// most recent call.
		sCatalogFunctions = new StringBuffer();
	}
	
	/**
	 * Appends all the function definitions to be incorporated with the repository
	 * 
	 * @return The functions to be put in package as a string 
	 */
	public String getCatalogFunctions()
	{
		// Clearing the buffer first means a second call returns the six functions once, not twice.
		sCatalogFunctions.setLength(0);
		// The order of these appends is the order in which the functions appear in the package.
		sCatalogFunctions.append(getCurrentTimestampWithOffset());
		sCatalogFunctions.append(getAuditIntervalEndDate());
		sCatalogFunctions.append(getAuditIntervalStartDate());
		sCatalogFunctions.append(updateIncrementalHistory());
		sCatalogFunctions.append(getAuditIntervalNextEndDateTime());
		sCatalogFunctions.append(getDatabaseDateTime());
		return sCatalogFunctions.toString();
	}

	/**
	 *  Returns the definition for the function currentTimestampWithOffset, which adds 900 seconds
	 *  to the current date
	 * 
	 * @return the transformation logic for the function
	 */
	public String getCurrentTimestampWithOffset()
	{
		StringBuffer sCurrentTimestampWithOffset = new StringBuffer();
		String sCurrentTimestampWithOffsetFunctionName = "currentTimestampWithOffset";
		// SBIPackageFileComponents supplies the header record for the named function, and every
		// record appended after it belongs to that function.
		sCurrentTimestampWithOffset.append(SBIPackageFileComponents.getFunctionDefinition(sCurrentTimestampWithOffsetFunctionName));
		// The whole LCALCULATE script is one single-quoted value, so quotes inside the script are
		// doubled and its line breaks are written as backslash-n text ("\\n" in Java); the real
		// newline at the end closes the record. As an example, SysDate 10:47:00 plus a zero-hour
		// interval plus 900 seconds returns 11:02:00.
		sCurrentTimestampWithOffset.append("LCALCULATE ").
		append("'$sysdate :=SysDate( ''YYYY-MM-DD HH24:MI:SS'' );\\n").
		append("$invhour  := 00;\\n").
		append("$INTERVAL := ToIntervalDS( Concat( ''0 '',$invhour ));\\n").
		append("$INTERVAL := AddSecondsToInterval( $INTERVAL,900 );\\n").
		append("$loaddate:= AddToDate( $sysdate  , $INTERVAL );\\n").
		append("Return ToDate($loaddate, ''YYYY-MM-DD HH24:MI:SS'');;").
		append("'\n");
		// No LRETURNS or LARGUMENT record is written for this function; only the locals the script
		// assigns are declared here.
		sCurrentTimestampWithOffset.append("LDECLARE 'sysdate' 'DATE' ''\n").
		append("LDECLARE 'INTERVAL' 'INTERVAL DAY TO SECOND' ''\n");
		sCurrentTimestampWithOffset.append("LDECLARE 'loaddate' 'DATE' ''\n").
		append("LDECLARE 'invhour' 'TIME' ''\n");
		return sCurrentTimestampWithOffset.toString();
	}
	
	/**
	 *  Returns the definition for the function getAuditIntervalEndDate, which rounds the given date down
	 *  to a 15 minute boundary and adds one day
	 * 
	 * @return the transformation logic for the function
	 */
	public String getAuditIntervalEndDate()
	{
		StringBuffer sGetAuditIntervalEndDateTime = new StringBuffer();
		String sGetAuditIntervalEndDateFunctionName = "getAuditIntervalEndDate";
		sGetAuditIntervalEndDateTime.append(SBIPackageFileComponents.getFunctionDefinition(sGetAuditIntervalEndDateFunctionName));
		// endDate is the only argument, and the function returns the end of a one-day window that
		// starts at the quarter hour endDate falls in.
		sGetAuditIntervalEndDateTime.append("LRETURNS 'DATE'\n").
									 append("LARGUMENT 'endDate' 'DATE'\n");
		// As an example, an endDate of 10:47 gives dateHour 10 and Trunc(47/15) = 3. The date cut
		// to midnight plus 10 hours plus 3*15*60 = 2700 seconds gives 10:45, and adding 24*60*60
		// gives 10:45 on the next day. Minutes 00 to 14 round down to :00 and minutes 45 to 59
		// round down to :45.
		sGetAuditIntervalEndDateTime.append("LCALCULATE ").
									 append("'$dateHour := ToTime( ToChar(endDate, ''HH24''), ''HH24'' );\\n").
									 append("$dateMin := ToChar(endDate, ''MI'');\\n\\n").
									 append("$intval := Trunc( ToInteger($dateMin)/15 );\\n").
									 append("$intval := $intval;\\n\\n").
									 append("$loadDate := ToDate( ToChar(endDate, ''YYYY-MM-DD HH24:MI:SS''), ''YYYY-MM-DD'' );\\n\\n").
									 append("$INTERVAL := ToIntervalDS( Concat( ''0 '',$dateHour ));\\n").
									 append("$INTERVAL := AddSecondsToInterval( $INTERVAL, $intval*15*60 );\\n\\n").
									 append("$loadDate := AddToDate( $loadDate, $INTERVAL );\\n\\n").
									 append("$dateHour := ToTime( ''00'', ''HH24'' );\\n\\n").
									 append("$INTERVAL := ToIntervalDS( Concat( ''0 '',$dateHour ));\\n").
									 append("$INTERVAL := AddSecondsToInterval( $INTERVAL, 24*60*60 );\\n\\n").
									 append("$nextEndDate := AddToDate( $loadDate, $INTERVAL );\\n\\n").
									 append("return $nextEndDate;\\n").
									 append("'\n");
		sGetAuditIntervalEndDateTime.append("LDECLARE 'loadDate' 'DATE' ''\n");
		sGetAuditIntervalEndDateTime.append("LDECLARE 'INTERVAL' 'INTERVAL DAY TO SECOND' ''\n");
		sGetAuditIntervalEndDateTime.append("LDECLARE 'dateHour' 'TIME' ''\n");
		// dateMin is declared as CHAR because it holds the ToChar output before ToInteger converts
		// it for the division.
		sGetAuditIntervalEndDateTime.append("LDECLARE 'dateMin' 'CHAR(10)' ''\n");
		sGetAuditIntervalEndDateTime.append("LDECLARE 'intval' 'INTEGER' ''\n");
		sGetAuditIntervalEndDateTime.append("LDECLARE 'nextEndDate' 'DATE' ''\n");
		return sGetAuditIntervalEndDateTime.toString();
	}
	
	
	/**
	 * Returns the definition for the function getAuditIntervalStartDate.  This function reads the last process
	 * date of the given table from SBI_INCREMENTAL_HISTORY; on the first run (2000-01-01) it returns 30 days
	 * before the current date, otherwise the last process date less 900 seconds.
	 * @return The transformation logic for the getAuditIntervalStartDate function.
	 */
	public String getAuditIntervalStartDate()
	{
		StringBuffer sAuditIntervalStartDate = new StringBuffer();
		String sStartFunctionName = "getAuditIntervalStartDate";
		sAuditIntervalStartDate.append(SBIPackageFileComponents.getFunctionDefinition(sStartFunctionName));
		// TableName picks the row of SBI_INCREMENTAL_HISTORY whose LAST_PROCESS_DATE is read.
		sAuditIntervalStartDate.append("LRETURNS 'DATE'\n").
								append("LARGUMENT 'TableName' 'CHAR'\n");
		// The SELECT text is built at run time with TableName placed between quote characters, so
		// the WHERE clause compares against a string literal. Only column 1 of the fetched row is
		// used. If that date falls on the same day as the fixed first-run date, the start is now
		// minus 2592000 seconds (30 × 86400). Otherwise it is the stored date minus 900 seconds,
		// so a stored 10:45 gives a start of 10:30.
		sAuditIntervalStartDate.append("LCALCULATE ").
								append("'$charSql := ''select LAST_PROCESS_DATE from ").
								append("SBI_INCREMENTAL_HISTORY").append(" where TABLE_NAME = ''; \\n").
								append("$charSql := Concat( $charSql, '''''''', TableName, '''''''' );\\n").
								append("$intSqlId := SQLPrepare( ''").
								append(SBIDataSources.sStagingSchema).append("'', $charSql, FALSE );\\n").
								append("If $intSqlId  IS NULL Then Begin    LogMsg( SQLGetLastError() );\\nReturn -1;\\nEnd SqlFetch ( $intSqlId  );\\n").
								append("$loaddate  := SqlData( $intSqlId , 1 );\\nSQLClose( $intSqlId  );\\n").
								append("$firstIncDate := ToDate( ''2000-01-01 00:00:00'' ,''syyyy-mm-dd hh:mi:ss'' );\\n").
								append("$invhour := 00; $INTERVAL := ToIntervalDS( Concat( ''0 '',$invhour));\\n").
								append("if  DaysBetween( $loaddate, $firstIncDate ) = 0\\n").
								append("then\\n begin\\n$INTERVAL := AddSecondsToInterval( $INTERVAL, -2592000 );\\n").
								append("$startDate:= AddToDate( ToDate(SysDate(''syyyy-mm-dd hh:mi:ss'')),$INTERVAL );\\n").
								append("end\\nelse\\nbegin\\n$INTERVAL  := AddSecondsToInterval( $INTERVAL, -900 );\\n").
								append("$startDate:= AddToDate( $loaddate  , $INTERVAL );\\n").
								append("end\\nReturn $startDate; '\n");
		sAuditIntervalStartDate.append("LDECLARE 'intSqlId' 'INTEGER' ''\n").append("LDECLARE 'charSql' 'CHAR(120)' ''\n");
		sAuditIntervalStartDate.append("LDECLARE 'loaddate' 'DATE' ''\n").append("LDECLARE 'startDate' 'DATE' ''\n");
		sAuditIntervalStartDate.append("LDECLARE 'invhour' 'TIME' ''\n").append("LDECLARE 'INTERVAL' 'INTERVAL DAY TO SECOND' ''\n").
		append("LDECLARE 'firstIncDate' 'DATE' ''\n");
		return sAuditIntervalStartDate.toString();
	}
	
	
	/**
	 *  This function is to update the incremental history table with the date that we used last and this 
	 *  would be helpful in knowing what time part we have processed
	 * 
	 * @return The transformation logic for the function
	 */
	public String updateIncrementalHistory()
	{
		StringBuffer sUpdateIncrementalHistory = new StringBuffer();
		String sUpdateHistoryFunctionName = "updateIncrementalHistory";
		sUpdateIncrementalHistory.append(SBIPackageFileComponents.getFunctionDefinition(sUpdateHistoryFunctionName));
		// processDate becomes the new LAST_PROCESS_DATE, dmRunId is written to DM_AUDIT_ID, and
		// tableName picks the row to update.
		sUpdateIncrementalHistory.append("LRETURNS 'BOOLEAN'\n").
								  append("LARGUMENT 'processDate' 'DATE'\n");
		sUpdateIncrementalHistory.append("LARGUMENT 'dmRunId' 'INTEGER'\n").
								  append("LARGUMENT 'tableName' 'CHAR'\n");
		// The generated statement has the form update SBI_INCREMENTAL_HISTORY set
		// LAST_PROCESS_DATE = <converted processDate>, EXEC_START_DATE = <database now>,
		// DM_AUDIT_ID = dmRunId where TABLE_NAME = 'tableName'. Only the date conversion and the
		// current-time keyword depend on the database.
		sUpdateIncrementalHistory.append("LCALCULATE ").
								  append("'$charSql := ''update ").
								  append("SBI_INCREMENTAL_HISTORY").append(" set LAST_PROCESS_DATE =  '';\\n");

		//2 is SQL Server, 3 is DB2, anything else uses the Oracle syntax
		if (SBIStagingEntityRepository.getDatabase() == 2)
		{
			// SQL Server's convert with style 120 reads the yyyy-mm-dd hh:mi:ss layout, and
			// CURRENT_TIMESTAMP supplies the execution start time.
			sUpdateIncrementalHistory.
									  append("$charSql := Concat( $charSql, ''convert(datetime,'''''', processDate, '''''',120), '' );\\n"); 
			sUpdateIncrementalHistory.append("$charSQL := Concat( $charSql, '' EXEC_START_DATE = CURRENT_TIMESTAMP, '');\\n");
		}
		else if (SBIStagingEntityRepository.getDatabase() == 3)
		{
			// DB2 gets the same TO_DATE text as Oracle and differs only in the keyword CURRENT
			// TIMESTAMP, written without an underscore.
			sUpdateIncrementalHistory.
			append("$charSql := Concat( $charSql, ''TO_DATE('','''''''',processDate,'''''''','','','''''''',''YYYY-MM-DD HH24:MI:SS'','''''''',''),'');\\n");
			sUpdateIncrementalHistory.append("$charSQL := Concat( $charSql, '' EXEC_START_DATE = CURRENT TIMESTAMP, '');\\n");
		}
		else
		{
			sUpdateIncrementalHistory.
			append("$charSql := Concat( $charSql, ''TO_DATE('','''''''',processDate,'''''''','','','''''''',''YYYY-MM-DD HH24:MI:SS'','''''''',''),'');\\n");
			// Oracle and every other database code take sysdate for the execution start time.
			sUpdateIncrementalHistory.append("$charSQL := Concat( $charSql, '' EXEC_START_DATE = sysdate, '');\\n");
		}
		
		// dmRunId is appended without quotes, as a number, while tableName is quoted. The SQL call
		// runs against the staging schema, logs SQLGetLastError when it fails, and returns its
		// success flag as the function result.
		sUpdateIncrementalHistory.append("$charSQL := Concat( $charSql, '' DM_AUDIT_ID = '', dmRunId );\\n").
								  append("$charSQL := Concat( $charSql, '' where TABLE_NAME = '''''', tableName, '''''''');\\n").
								  append("LogMsg( Concat( ''last process date got updated is '', processDate));\\n").
								  append("$success := SQL( ''").append(SBIDataSources.sStagingSchema).
								  append("'', $charSql, FALSE, FALSE );\\nIf not $success Then Begin    LogMsg( SQLGetLastError() );\\nEnd\\nReturn $success;'\n");
		// The 2048-character buffer holds the full UPDATE text, which is longer than the SELECT
		// text the other functions keep in 120 characters.
		sUpdateIncrementalHistory.append("LDECLARE 'charSql' 'CHAR(2048)' ''\n").
								  append("LDECLARE 'success' 'BOOLEAN' ''\n");
		return sUpdateIncrementalHistory.toString();
	}
	
	/**
	 *  Returns the definition for the function getAuditIntervalNextEndDateTime, which rounds the given date
	 *  down to a 15 minute boundary and adds one hour
	 * 
	 * @return the transformation logic for the function
	 */
	public String getAuditIntervalNextEndDateTime()
	{
		StringBuffer sGetAuditIntervalNextEndDateTime = new StringBuffer();
		String sGetAuditIntervalNextEndDateTimeFunctionName = "getAuditIntervalNextEndDateTime";
		sGetAuditIntervalNextEndDateTime.append(SBIPackageFileComponents.getFunctionDefinition(sGetAuditIntervalNextEndDateTimeFunctionName));
		// The argument and the return type are the same as in getAuditIntervalEndDate.
		sGetAuditIntervalNextEndDateTime.append("LRETURNS 'DATE'\n").
									 append("LARGUMENT 'endDate' 'DATE'\n");
		// The quarter-hour rounding is the same as in getAuditIntervalEndDate, but 60*60 seconds
		// are added instead of a day, so an endDate of 10:47 returns 11:45 on the same day.
		sGetAuditIntervalNextEndDateTime.append("LCALCULATE ").
									 append("'$dateHour := ToTime( ToChar(endDate, ''HH24''), ''HH24'' );\\n").
									 append("$dateMin := ToChar(endDate, ''MI'');\\n\\n").
									 append("$intval := Trunc( ToInteger($dateMin)/15 );\\n").
									 append("$intval := $intval;\\n\\n").
									 append("$loadDate := ToDate( ToChar(endDate, ''YYYY-MM-DD HH24:MI:SS''), ''YYYY-MM-DD'' );\\n\\n").
									 append("$INTERVAL := ToIntervalDS( Concat( ''0 '',$dateHour ));\\n").
									 append("$INTERVAL := AddSecondsToInterval( $INTERVAL, $intval*15*60 );\\n\\n").
									 append("$loadDate := AddToDate( $loadDate, $INTERVAL );\\n\\n").
									 append("$dateHour := ToTime( ''00'', ''HH24'' );\\n\\n").
									 append("$INTERVAL := ToIntervalDS( Concat( ''0 '',$dateHour ));\\n").
									 append("$INTERVAL := AddSecondsToInterval( $INTERVAL, 60*60 );\\n\\n").
									 append("$nextEndDate := AddToDate( $loadDate, $INTERVAL );\\n\\n").
									 append("return $nextEndDate;\\n").
									 append("'\n");
		sGetAuditIntervalNextEndDateTime.append("LDECLARE 'loadDate' 'DATE' ''\n");
		sGetAuditIntervalNextEndDateTime.append("LDECLARE 'INTERVAL' 'INTERVAL DAY TO SECOND' ''\n");
		sGetAuditIntervalNextEndDateTime.append("LDECLARE 'dateHour' 'TIME' ''\n");
		sGetAuditIntervalNextEndDateTime.append("LDECLARE 'dateMin' 'CHAR(10)' ''\n");
		sGetAuditIntervalNextEndDateTime.append("LDECLARE 'intval' 'INTEGER' ''\n");
		sGetAuditIntervalNextEndDateTime.append("LDECLARE 'nextEndDate' 'DATE' ''\n");
		return sGetAuditIntervalNextEndDateTime.toString();
	}
	
	/**
	 *  This object holds all the transformation logic for the function getDatabaseDateTime
	 * 
	 * @return The translation
	 */
	public String getDatabaseDateTime()
	{
		StringBuffer sdatabaseDateTime = new StringBuffer();
		String sdatabaseDateTimeFunctionName = "getDatabaseDateTime";
		sdatabaseDateTime.append(SBIPackageFileComponents.getFunctionDefinition(sdatabaseDateTimeFunctionName));
		// This function takes no arguments.
		sdatabaseDateTime.append("LRETURNS 'DATE'\n");
		//2 is SQL Server, 3 is DB2, anything else uses the Oracle syntax
		if (SBIStagingEntityRepository.getDatabase() == 2)
		{
			// SQL Server uses CURRENT_TIMESTAMP, and the result is parsed with the syyyy-mm-dd
			// hh:mi:ss mask.
			sdatabaseDateTime.append("LCALCULATE ").append("'$charSql := ''select CURRENT_TIMESTAMP from SBI_INCREMENTAL_HISTORY'';\\n").
											   append("$intSqlId := SQLPrepare( ''").append(SBIDataSources.sStagingSchema).append("'', $charSql, FALSE );\\n").
											   append("If $intSqlId  IS NULL Then Begin    LogMsg( SQLGetLastError() );\\nReturn -1;\\nEnd SqlFetch ( $intSqlId  );\\n").
											   append("$loaddate  := SqlData( $intSqlId , 1 );\\nSQLClose( $intSqlId  );\\n").
											   append("Return toDate($loaddate, ''syyyy-mm-dd hh:mi:ss'');'\n");
		}else if (SBIStagingEntityRepository.getDatabase() == 3){
			
			// DB2 differs from the SQL Server branch only in the keyword CURRENT TIMESTAMP.
			sdatabaseDateTime.append("LCALCULATE ").append("'$charSql := ''select CURRENT TIMESTAMP from SBI_INCREMENTAL_HISTORY'';\\n").
			append("$intSqlId := SQLPrepare( ''").append(SBIDataSources.sStagingSchema).append("'', $charSql, FALSE );\\n").
			append("If $intSqlId  IS NULL Then Begin    LogMsg( SQLGetLastError() );\\nReturn -1;\\nEnd SqlFetch ( $intSqlId  );\\n").
			append("$loaddate  := SqlData( $intSqlId , 1 );\\nSQLClose( $intSqlId  );\\n").
			append("Return toDate($loaddate, ''syyyy-mm-dd hh:mi:ss'');'\n");
			
		}
		else
		{
			// Oracle and every other database code select SYSDATE.
			sdatabaseDateTime.append("LCALCULATE ")
			.append("'$charSql := ''select SYSDATE from SBI_INCREMENTAL_HISTORY'';\\n").
			append("$intSqlId := SQLPrepare( ''").append(SBIDataSources.sStagingSchema).append("'', $charSql, FALSE );\\n").
			append("If $intSqlId  IS NULL Then Begin    LogMsg( SQLGetLastError() );\\nReturn -1;\\nEnd SqlFetch ( $intSqlId  );\\n").
			append("$loaddate  := SqlData( $intSqlId , 1 );\\nSQLClose( $intSqlId  );\\n").
			append("Return toDate($loaddate, ''syyyy-mm-dd hh:mi:ss'');'\n");
		}
		// All three branches use these declarations, since they assign the same variables.
		sdatabaseDateTime.append("LDECLARE 'intSqlId' 'INTEGER' ''\n").append("LDECLARE 'charSql' 'CHAR(120)' ''\n");
		sdatabaseDateTime.append("LDECLARE 'loaddate' 'DATE' ''\n");
		return sdatabaseDateTime.toString();
	}
}
