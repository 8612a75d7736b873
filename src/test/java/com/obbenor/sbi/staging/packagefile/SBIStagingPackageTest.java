package com.obbenor.sbi.staging.packagefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts both programs through their main methods and reads the package files they write.
 */
public class SBIStagingPackageTest {

	/**
	 * The two package files, written once under the names the properties give
	 */
	static String sInitialPackage;
	static String sIncrementalPackage;

	/**
	 * Writes both packages from the shipped list.
	 */
	@BeforeClass
	public static void writePackages() throws Exception {
		System.setProperty("ENTITY_DEFINITIONS", "stubs/entities.xml");
		System.setProperty("STAGING_INITIAL_LOAD_PACKAGE", "target/initial");
		System.setProperty("STAGING_INCREMENTAL_LOAD_PACKAGE", "target/incremental");
		SBIStagingInitialLoadPackage.main(new String[0]);
		SBIStagingIncrementalLoadPackage.main(new String[0]);
		sInitialPackage = read("target/initial.pkg");
		sIncrementalPackage = read("target/incremental.pkg");
	}

	/**
	 * Drops the file name properties.
	 */
	@AfterClass
	public static void clearNames() {
		System.clearProperty("STAGING_INITIAL_LOAD_PACKAGE");
		System.clearProperty("STAGING_INCREMENTAL_LOAD_PACKAGE");
	}

	/**
	 * @return the file's text
	 */
	static String read(String sFileName) throws Exception {
		return new String(Files.readAllBytes(new File(sFileName).toPath()), "UTF-8");
	}

	/**
	 * The file starts with V0015 and ends with the trailer that counts its lines.
	 */
	static void assertTrailer(String sPackage) {
		String[] sLines = sPackage.split("\n");
		assertEquals("V0015", sLines[0]);
		assertEquals("Z" + sLines.length, sLines[sLines.length - 1]);
	}

	/**
	 * Without the property each program writes its default file name.
	 */
	@Test
	public void writesDefaultFileNames() throws Exception {
		clearNames();
		SBIStagingInitialLoadPackage.main(new String[0]);
		SBIStagingIncrementalLoadPackage.main(new String[0]);
		File oInitial = new File("Staging_Initial_Load_Package.pkg");
		File oIncremental = new File("Staging_Incremental_Load_Package.pkg");
		assertTrailer(read(oInitial.getPath()));
		assertTrailer(read(oIncremental.getPath()));
		assertTrue(oInitial.delete() && oIncremental.delete());
	}

	/**
	 * The initial package holds the builds of the configuration, master, initial-load and interval tables,
	 * the history data source and the DDL builds.
	 */
	@Test
	public void initialPackageHoldsItsBuilds() {
		assertTrailer(sInitialPackage);
		for (String sBuild : new String[] { "Code_List", "Item", "Order_Header", "Shipment_Line", "Order_Line_1", "Order_Line_3", "Shipment_D" }) {
			assertTrue(sBuild, sInitialPackage.contains("CBUILD '" + sBuild + "_B' '" + sBuild + "'\n"));
		}
		assertTrue(sInitialPackage.contains("LITEM 'ETL_TS'\nLDATATYPE 'DATE' \nLCALCULATE 'currentTimestampWithOffset(  )' \nLFILTER 'DOCUMENT_TYPE = ''0001''' \n"));
		assertTrue(sInitialPackage.contains("LDATASOURCE 'ORDER_HEADER_H' 'ORDER_HEADER_H' \n"));
		assertTrue(sInitialPackage.contains("LFROM ORDER_LINE\nL  WHERE 1=2\n"));
		assertTrue(sInitialPackage.contains("LDELIVERY 'ITEM' \nLDATABASE 'SBI_STAGING' \nLTABLE 'ITEM' \n"));
	}

	/**
	 * The incremental package holds a build and a job stream per transaction table.
	 */
	@Test
	public void incrementalPackageHoldsItsBuilds() {
		assertTrailer(sIncrementalPackage);
		for (String sName : new String[] { "Order_Header", "Order_Line", "Shipment", "Shipment_Line" }) {
			assertTrue(sName, sIncrementalPackage.contains("CBUILD '" + sName + "_B' '" + sName + "'\n"));
			assertTrue(sName, sIncrementalPackage.contains("CJOBSTREAM '" + sName + "_J' '" + sName + "'\n"));
		}
	}

	/**
	 * Every folder item and node object is a component of the same file, every variable read is declared
	 * and every catalog function called is written.
	 */
	@Test
	public void referencesResolve() {
		for (String sPackage : new String[] { sInitialPackage, sIncrementalPackage }) {
			HashSet<String> sIds = collect(sPackage, "(?m)^C[A-Z]+ '([^']*)'");
			HashSet<String> sObjects = collect(sPackage, "(?m)^C(?:BUILD|JOBSTREAM) '[^']*' '([^']*)'");
			HashSet<String> sFunctions = collect(sPackage, "(?m)^CFUNCTION '[^']*' '([^']*)'");
			HashSet<String> sDeclared = collect(sPackage.toLowerCase(), "(?m)^ldeclare '(\\w+)'");
			sDeclared.add("ds_run_id");
			assertTrue(sIds.containsAll(collect(sPackage, "(?m)^LITEM (\\w+)$")));
			assertTrue(sObjects.containsAll(collect(sPackage, "(?m)^LOBJECT '([^']*)'")));
			HashSet<String> sRead = collect(sPackage.toLowerCase(), "\\$(\\w+)");
			sRead.removeAll(sDeclared);
			assertEquals(new HashSet<String>(), sRead);
			HashSet<String> sCalled = collect(sPackage, "(?m)^L(?:ACTION|CALCULATE) .*");
			HashSet<String> sCalledFunctions = new HashSet<String>();
			for (String sLine : sCalled) {
				sCalledFunctions.addAll(collect(sLine.replace("\\n", " "), "\\b([a-z]\\w*)\\("));
			}
			sCalledFunctions.remove("toDate");
			assertTrue(sCalledFunctions.toString(), sFunctions.containsAll(sCalledFunctions));
		}
	}

	/**
	 * @return the first group of each match of sPattern in sText
	 */
	static HashSet<String> collect(String sText, String sPattern) {
		HashSet<String> sFound = new HashSet<String>();
		Matcher oMatcher = Pattern.compile(sPattern).matcher(sText);
		while (oMatcher.find()) {
			sFound.add(oMatcher.groupCount() == 0 ? oMatcher.group() : oMatcher.group(1));
		}
		return sFound;
	}
}
