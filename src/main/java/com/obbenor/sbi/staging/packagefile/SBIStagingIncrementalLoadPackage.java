package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;

/**
 * Creates the Package file for the Staging Incremental Load functionality like Data Sources, Fact Builds
 * 	DataStreams and so on
 */
public class SBIStagingIncrementalLoadPackage {

	private static YFCLogCategory cat = YFCLogCategory.instance(SBIStagingIncrementalLoadPackage.class);
	
	/**
	 * Buffer for package file generation
	 */
	StringBuffer sGenerateCatalog = new StringBuffer();
	
	/**
	 * To get the Data Source
	 */
	SBIDataSources oDataSources = new SBIDataSources();
	
	/**
	 * To get the Staging Configuration builds
	 */
	SBIConfigurationFactBuilds	oConfigBuilds = new SBIConfigurationFactBuilds();
	
	/**
	 * To get the Master facts
	 */
	SBIMasterFactBuilds	oMasterBuilds = new SBIMasterFactBuilds();
	
	/**
	 * To get the Transaction fact stream
	 */
	SBITransactionIncrementalFactBuilds	oTranBuilds = new SBITransactionIncrementalFactBuilds();
	
	/**
	 * To get the Catalog Folders 
	 */
	SBIPackageFileFolders oCatalogFolders = new SBIPackageFileFolders();
	
	/**
	 * To get the Incremental Load Job Info Streams
	 */
	SBIIncrementalLoadJobStreams oIncrementalLoadJobStreams = new SBIIncrementalLoadJobStreams();
	
	/**
	 * Catalog Functions
	 */
	SBIPackageFileFunctions oCatalogFunctions = new SBIPackageFileFunctions();
	
	/**
	 * To get the CDC Time Interval build info streams
	 */
	SBIIncrementalCDCIntervalBuild oIncrementalCDCIntervalBuild = new SBIIncrementalCDCIntervalBuild();
	
	/**
	 * To get the Fact Streams for Table Gen entities
	 */
	SBITableDefinitionFactBuilds oTableDefinitionFactBuilds = new SBITableDefinitionFactBuilds();
	
	SBIStagingDataPurge oStagingDataPurge = new SBIStagingDataPurge();
	
	public SBIStagingIncrementalLoadPackage() {
		super();
	}
	
	/**
	 * This method is used to generate the Staging Incremental Catalog
	 * 
	 * @return String - Staging Incremental Catalog
	 */
	public String generateIncrementalStagingCatalog() {
		
		// Passed to the folder section so it writes its incremental form; the initial load package
		// passes false.
		boolean bIncremental = true;
		
		// Each call empties the instance buffer first. This fixed line is always the first line of
		// the file.
		sGenerateCatalog.setLength(0);
		sGenerateCatalog.append("V0015").append("\n");
		sGenerateCatalog.append(SBIPackageFileComponents.getCatalogDefinition("STAGING_INCREMENTAL_LOAD_PACKAGE")).append("\n");
		sGenerateCatalog.append(oDataSources.getDataSourceDefinition()).append("\n");
		
		SBIStagingEntityRepository.getInstance().getStagingEntityList();
		
		sGenerateCatalog.append(oConfigBuilds.getConfigurationFactBuildDefinition()).append("\n");
		sGenerateCatalog.append(oMasterBuilds.getMasterFactBuildDefinition()).append("\n");
		sGenerateCatalog.append(oTranBuilds.getTransactionBuildStrems()).append("\n");
		sGenerateCatalog.append(oTableDefinitionFactBuilds.getTableDefinitionBuildDefinition()).append("\n");
		sGenerateCatalog.append(oIncrementalLoadJobStreams.getIncrementalLoadJobStreamDefinition()).append("\n");
		sGenerateCatalog.append(oIncrementalCDCIntervalBuild.getCDCIntervalBuildDecsription()).append("\n");
		// Functions are written before folders here, while the initial load package writes folders
		// first. Every section ends with a newline, so the trailer starts its own line.
		sGenerateCatalog.append(oCatalogFunctions.getCatalogFunctions()).append("\n");
		sGenerateCatalog.append(oCatalogFolders.getCatalogFolders(bIncremental)).append("\n");
		sGenerateCatalog.append(oStagingDataPurge.getStagingPurge()).append("\n");
		
		
		cat.info("Incremental Load Package Generation is Success");
		
		return sGenerateCatalog.toString();
	}
	
	/**
	 * This method used to create a Catalog for Incremental Load
	 * 
	 * @throws Exception - if problem occurs
	 */
	public void createCatalog() throws Exception {
		
		// The repository is set up before generation, which reads it through getInstance.
		SBIStagingEntityRepository.initializeEntityRepository();
		
		String sCatalog = generateIncrementalStagingCatalog();
		
		String sFileName = System.getProperty("STAGING_INCREMENTAL_LOAD_PACKAGE");
		if (YFCObject.isVoid(sFileName)) {
			sFileName = "Staging_Incremental_Load_Package";
		}
		// The suffix is always added, so a property value of out gives out.pkg. A relative name
		// resolves against the working directory.
		sFileName += ".pkg";
		
		File dCatalog = new File(sFileName);
		// Opening the stream creates or truncates the file, so the exists check below passes once
		// this succeeds.
		FileOutputStream fOutput = new FileOutputStream(dCatalog);
		
		if (dCatalog.exists()) {
			fOutput.write(sCatalog.getBytes());
			FileReader fr = new FileReader(dCatalog);
			LineNumberReader ln = new LineNumberReader(fr);
			// The unbuffered write is read back to count its lines. Counting starts at 1, so a
			// three-line catalog gets Z4, the trailer's own line number.
			int count = 1;
			while (ln.readLine() != null)	{
				count++;
			}
			ln.close();
			
			String sEndLine = "Z" + count;
			fOutput.write(sEndLine.getBytes());
		}
		fOutput.close();
	}
	
	/**
	 * It is used to start initiate the incremental load package file generation
	 * 
	 * @param args will be blank
	 * @throws Exception if problem occurs
	 */
	public static void main(String[] args) throws Exception {
		
		SBIStagingIncrementalLoadPackage oStagingIncrementalLoadPackage = new SBIStagingIncrementalLoadPackage();
		oStagingIncrementalLoadPackage.createCatalog();
	}
}
