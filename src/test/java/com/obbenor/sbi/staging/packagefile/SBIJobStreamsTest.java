package com.obbenor.sbi.staging.packagefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests the job streams: the transaction job groups, the initial-load jobs, CDC_Table and the purge.
 */
public class SBIJobStreamsTest {

	/**
	 * Reads the shipped list.
	 */
	@Before
	public void setUp() {
		SBIStagingEntityRepositoryTest.readShippedList();
	}

	/**
	 * @return the objects that the nodes of sJobStreams run, in order
	 */
	static ArrayList<String> objects(String sJobStreams) {
		ArrayList<String> sObjects = new ArrayList<String>();
		Matcher oMatcher = Pattern.compile("LOBJECT '([^']*)'").matcher(sJobStreams);
		while (oMatcher.find()) {
			sObjects.add(oMatcher.group(1));
		}
		return sObjects;
	}

	/**
	 * Tables without a driver go to Tran_Tables_Job; the others to Driver_Tables_Job, driver tables first.
	 */
	@Test
	public void groupsTransactionJobs() {
		LinkedHashMap<String, SBIPackageFileComponentProperties> transactionEntityMap = new LinkedHashMap<String, SBIPackageFileComponentProperties>();
		for (String sTableName : new String[] { "SHIPMENT_LINE", "ORDER_HEADER", "SHIPMENT", "ORDER_LINE" }) {
			transactionEntityMap.put(sTableName, SBIStagingEntityRepository.transactionEntityMap.get(sTableName));
		}
		SBICreateJobStreamsWithTranJobs oTranJobs = new SBICreateJobStreamsWithTranJobs();
		String sWithOutDriver = oTranJobs.createTransactionJobWithOutDriverTables(transactionEntityMap);
		String sWithDriver = oTranJobs.createTransactionJobWithDriverTables(transactionEntityMap);
		assertTrue(sWithOutDriver.startsWith("CJOBSTREAM 'Tran_Tables_Job_J' 'Tran_Tables_Job'\nLDECLARE 'charSrcTableName'"));
		assertEquals("[Order_Header, Order_Line]", objects(sWithOutDriver).toString());
		assertEquals("[Shipment, Shipment_Line]", objects(sWithDriver).toString());
		assertTrue(sWithDriver.contains("LNODE '2' 'Shipment' \nLNODETYPE JobStream \nLNEXT '\"3\"'\n"));
	}

	/**
	 * The initial-load job streams run their builds; the bulk one declares the interval bounds.
	 */
	@Test
	public void writesInitialLoadJobStreams() {
		String sJobStreams = new SBIInitialLoadJobStreams().getInitialLoadJobStreamDefinition();
		String sBulk = sJobStreams.substring(sJobStreams.indexOf("CJOBSTREAM 'Initial_Load_Bulk_Data_J'"));
		assertTrue(sJobStreams.contains("CJOBSTREAM 'Configuration_J'") && sJobStreams.contains("LOBJECT 'Code_List'"));
		assertTrue(sJobStreams.contains("CJOBSTREAM 'Master_J'") && sJobStreams.contains("LOBJECT 'Item'"));
		assertEquals("[Order_Line_1, Order_Line_2, Order_Line_3]", objects(sBulk).toString());
		assertTrue(sBulk.contains("LDECLARE 'INITIAL_LOAD_START_DATE' 'CHAR(20)' '' \nLDECLARE 'INITIAL_LOAD_END_DATE' 'CHAR(20)' '' \n"
				+ "LDECLARE 'MODIFYTS_CDC_1' 'CHAR(20)' '' \nLDECLARE 'MODIFYTS_CDC_2' 'CHAR(20)' '' \nLNODE '1'"));
	}

	/**
	 * CDC_Table gives each transaction table its history row with the first-run date; the purge empties each.
	 */
	@Test
	public void writesHistoryRowsAndPurge() {
		String sCDCTable = new SBIIncrementalCDCIntervalBuild().getCDCIntervalBuildDecsription();
		String sPurge = new SBIStagingDataPurge().getStagingPurge();
		assertTrue(sCDCTable.contains("LDECLARE 'firstProcessDate' 'CHAR(21)' '''2000-01-01 00:00:00''' \n"));
		for (String sTableName : SBIStagingEntityRepository.transactionEntityMap.keySet()) {
			assertTrue(sCDCTable.contains("LACTION '$charSrcTableName := ''" + sTableName + "'';'\nLNODE"));
			assertTrue(sPurge.contains("LDATABASE 'SBI_STAGING'\nLNATIVE SQL\nLACTION 'delete from " + sTableName + "'\n"));
		}
		assertTrue(sCDCTable.contains("LACTION 'insert into SBI_INCREMENTAL_HISTORY (TABLE_NAME, LAST_PROCESS_DATE) values (''{$charSrcTableName}'', "
				+ "TO_DATE(''{$firstProcessDate}'',''YYYY-MM-DD HH24:MI:SS''))'\n"));
	}
}
