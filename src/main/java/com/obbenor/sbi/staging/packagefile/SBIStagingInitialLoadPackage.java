package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;

/**
 * Creates the Package file for the Staging Initial Load functionality like Data Sources, Fact Builds
 * 	DataStreams and so on
 */
public class SBIStagingInitialLoadPackage {

	private static YFCLogCategory cat = YFCLogCategory.instance(SBIStagingInitialLoadPackage.class);
	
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
	 * To get the Initial Load Transaction facts
	 */
	SBIInitialLoadFactBuilds oInitialLoadFactBuilds = new SBIInitialLoadFactBuilds();
	
	/**
	 * To get the Initial Load Transaction facts with load interval
	 */
	SBIInitiaLoadFactBuildsWithLoadInterval oInitiaLoadFactBuildsWithLoadInterval = new SBIInitiaLoadFactBuildsWithLoadInterval();
	
	/**
	 * To get the Catalog Folders for Initial load 
	 */
	SBIPackageFileFolders oCatalogFolders = new SBIPackageFileFolders();
	
	/**
	 * To get the CDC Time Interval build info streams
	 */
	SBIIncrementalCDCIntervalBuild oIncrementalCDCIntervalBuild = new SBIIncrementalCDCIntervalBuild();
	
	/**
	 * To get the Initial Load Job Info Streams
	 */
	SBIInitialLoadJobStreams oInitialLoadJobStreams = new SBIInitialLoadJobStreams();
	
	/**
	 * To get the Fact Streams for Table Gen entities
	 */
	SBITableDefinitionFactBuilds oTableDefinitionFactBuilds = new SBITableDefinitionFactBuilds();
	
	/**
	 * To get the Catalog Functions
	 */
	SBIPackageFileFunctions oCatalogFunctions = new SBIPackageFileFunctions();
	
	SBIStagingDataPurge oStagingDataPurge = new SBIStagingDataPurge();
	

	/**
	 * Instantiates a new SBI staging initial load package.
	 */
	public SBIStagingInitialLoadPackage() {
		super();
	}
	
	/**
	 * This method is used to generate the Staging Initial Catalog
	 * 
	 * @return String - Staging Initial Catalog
	 */
	public String generateInitialLoadStagingCatalog() {
		
		// Each call empties the instance buffer first. This fixed line is always the first line of the file.
		sGenerateCatalog.setLength(0);
		sGenerateCatalog.append("V0015").append("\n");
		sGenerateCatalog.append(SBIPackageFileComponents.getCatalogDefinition("STAGING_INITIAL_LOAD_PACKAGE")).append("\n");
		sGenerateCatalog.append(oDataSources.getDataSourceDefinition()).append("\n");
		
		SBIStagingEntityRepository.getInstance().getStagingEntityList();
		
		sGenerateCatalog.append(oConfigBuilds.getConfigurationFactBuildDefinition()).append("\n");
		sGenerateCatalog.append(oMasterBuilds.getMasterFactBuildDefinition()).append("\n");
		sGenerateCatalog.append(oInitialLoadFactBuilds.getInitialLoadFactBuildDefinition()).append("\n");
		sGenerateCatalog.append(oInitiaLoadFactBuildsWithLoadInterval.getnitiaLoadFactBuildsWithLoadInterval()).append("\n");
		sGenerateCatalog.append(oTableDefinitionFactBuilds.getTableDefinitionBuildDefinition()).append("\n");
		sGenerateCatalog.append(oInitialLoadJobStreams.getInitialLoadJobStreamDefinition()).append("\n");
		sGenerateCatalog.append(oIncrementalCDCIntervalBuild.getCDCIntervalBuildDecsription()).append("\n");
		// false selects the initial load form of the folders. Folders are written before functions
		// here, the reverse of the incremental package. Every section ends with a newline, so the
		// trailer starts its own line.
		sGenerateCatalog.append(oCatalogFolders.getCatalogFolders(false)).append("\n");
		sGenerateCatalog.append(oCatalogFunctions.getCatalogFunctions()).append("\n");
		sGenerateCatalog.append(oStagingDataPurge.getStagingPurge()).append("\n");
		
		cat.info("Initial Load Package Generation is Success");
		
		return sGenerateCatalog.toString();	
	}
	
	/**
	 * This method used to create a Catalog for Initial Load
	 * @throws Exception
	 */
	public void createCatalog() throws Exception {
		
		// The entity repository must be set up before generation, which reads it through
		// getInstance.
		SBIStagingEntityRepository.initializeEntityRepository();
		
		String sCatalog = generateInitialLoadStagingCatalog();
		
		String sFileName = System.getProperty("STAGING_INITIAL_LOAD_PACKAGE");
		if (YFCObject.isVoid(sFileName)) {
			sFileName = "Staging_Initial_Load_Package";
		}
		// The suffix is always appended, so a property value of init gives init.pkg. A relative
		// name resolves against the working directory.
		sFileName += ".pkg";
		File dCatalog = new File(sFileName);
		// Creating the stream creates or truncates the file, so the exists check below passes once
		// this succeeds.
		FileOutputStream fOutput = new FileOutputStream(dCatalog);
		
		if (dCatalog.exists()) {
			fOutput.write(sCatalog.getBytes());
			FileReader fr = new FileReader(dCatalog);
			LineNumberReader ln = new LineNumberReader(fr);
			// The catalog is read back to count its lines. Counting starts at 1, so a catalog of
			// five lines ends with Z6, the line number of the trailer itself.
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
	 * It is used to start initiate the initial load package file generation
	 * 
	 * @param args will be blank
	 * @throws Exception if problem occurs
	 */
	public static void main(String[] args) throws Exception {
		
		SBIStagingInitialLoadPackage oInitialLoadPackage = new SBIStagingInitialLoadPackage();
		oInitialLoadPackage.createCatalog();
	}	
	
	

}
