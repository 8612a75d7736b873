package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class contains the implementation for generating the folders for the Repository package file.  The folders
 * represent the different build streams within the repository.
 * 
 */
public class SBIPackageFileFolders
{

	/*
	 * Instance variables of this class
	 */
	StringBuffer sFoldersGeneration;
	SBIStagingEntityRepository oStagingEntityRepository;
	String sFactJobStreamsFolderName;
	
	/**
	 * This constructor instantiates all the local variables for this class, including the name of the
	 * Fact_Job_Streams folder.
	 */
	public SBIPackageFileFolders()
	{
		sFoldersGeneration = new StringBuffer();
		oStagingEntityRepository = SBIStagingEntityRepository.getInstance();
		// The Transaction folder's last LITEM and the Fact_Job_Streams folder definition both use
		// this name, so they always refer to the same item.
		sFactJobStreamsFolderName = "Fact_Job_Streams";
	}
	
	/**
	 * Builds every catalog folder. Configuration and Master are always listed. An incremental
	 * package then adds the Incremental_Load_Transaction and Fact_Job_Streams folders; otherwise
	 * the Initial_Load folder is added. JobStreams always comes last.
	 */
	public String getCatalogFolders(boolean bIncremental)
	{
		String sConfigFolderName = "Configuration";
		String sMasterFolderName = "Master";
		String sInitialLoadFolderName = "Initial_Load";
		
		sFoldersGeneration.setLength(0);
		sFoldersGeneration.append(getBuildStreamsFolder(SBIStagingEntityRepository.configEntityMap,sConfigFolderName));
		sFoldersGeneration.append(getBuildStreamsFolder(SBIStagingEntityRepository.masterEntityMap,sMasterFolderName));
		if (bIncremental)
		{
			sFoldersGeneration.append(getTransactionFolder());
			//The Fact_Job_Streams folder
			sFoldersGeneration.append(getFactJobStreams());
		}
		else
		{
			sFoldersGeneration.append(getBuildStreamsFolder(SBIStagingEntityRepository.initialLoadTransactionEntityMap,sInitialLoadFolderName));
		}
		
		//The JobStreams folder
		sFoldersGeneration.append(getJobsFolderDefinition(bIncremental));
		return sFoldersGeneration.toString();
	}
	
	/**
	 * This function creates the folder definition and the LITEM entries for the entities in the <code>HashMap</code>.
	 * The folder will represent the Build Streams required for the particular section of the data mart, such as
	 * Configuration, Master or Initial Load.
	 * 
	 * @param entityMap <code>HashMap</code> representing the master entities, transaction entities, etc. that represent the SBI Entities
	 * @param sFolderName name of the folder in the repository to list entities
	 * @return <code>String</code> representing the folder structure for the Repository Package File.
	 */
	public String getBuildStreamsFolder(HashMap entityMap, String sFolderName)
	{
		StringBuffer sBuildStreamsFolder=new StringBuffer();
		sBuildStreamsFolder.append(SBIPackageFileComponents.getFolderDefinition(sFolderName));
		// Entries come out in HashMap iteration order, which is not fixed. An empty map yields
		// only the folder definition.
		Iterator entityIter = entityMap.entrySet().iterator();
		while(entityIter.hasNext())
		{
			Map.Entry entity = (Map.Entry)entityIter.next();
			
			SBIPackageFileComponentProperties oComponentProperties = (SBIPackageFileComponentProperties) entity.getValue();
			YFCElement entityElem = oComponentProperties.getEntityElement();
			// The item name is BuildStreamName plus a suffix. For a stream named ORDER this writes
			// "LITEM ORDER_D_B" when the stream is for DDL, and "LITEM ORDER_B" otherwise.
			sBuildStreamsFolder.append("LITEM ").append(entityElem.getAttribute("BuildStreamName"));
			if (oComponentProperties.getBuildStreamForDDL())
				sBuildStreamsFolder.append("_D");
			sBuildStreamsFolder.append("_B").append("\n");
		}
		return sBuildStreamsFolder.toString();
	}
	
	/**
	 * This method creates the definition of the Transaction folder for the Repository.  The items
	 * within this folder are the Build Streams of the transaction entities, followed by the
	 * Fact_Job_Streams item.
	 * 
	 * @return String Representing the <code>LITEM</code> structure for the items in the transaction entity.
	 */
	public String getTransactionFolder()
	{
		String sTranFolderName = "Incremental_Load_Transaction";
		StringBuffer sTranFolder = new StringBuffer();
		// The Fact_Job_Streams item with suffix _R is appended after all transaction entities, so
		// it is always the last item in this folder.
		sTranFolder.append(SBIPackageFileComponents.getFolderDefinition(sTranFolderName));	
		
		//Iterate over the transactionEntityMap and generate the LITEM for each entity
		sTranFolder.append(getTranEntityNamesList("_B"));
		
		//At last we will add the transaction folders small driver build streams
		sTranFolder.append("LITEM ").append(sFactJobStreamsFolderName).append("_R").append("\n");
		return sTranFolder.toString();
	}
	
	/**
	 * Returns the JobStreams folder definition.  This is the hierarchical structure (the LFOLDER) for the
	 * JobStreams folder of the data mart.
	 * 
	 * @return <code>String</code> represents the Job Streams folder definition.
	 */
	public String getJobsFolderDefinition(boolean bIncremental)
	{
		String sJobsFolderName = "JobStreams";
		StringBuffer sJobsFolderDetails = new StringBuffer();
		sJobsFolderDetails.append(SBIPackageFileComponents.getFolderDefinition(sJobsFolderName));
		sJobsFolderDetails.append("LITEM ").append("Configuration").append("_J").append("\n");
		sJobsFolderDetails.append("LITEM ").append("Master").append("_J").append("\n");
		// Incremental packages list four job streams here and initial-load packages list two.
		// Configuration, Master and DDL_Transaction appear in both.
		if(bIncremental)
		{
			sJobsFolderDetails.append("LITEM ").append("Tran_Tables_Job").append("_J").append("\n");
			sJobsFolderDetails.append("LITEM ").append("Driver_Tables_Job").append("_J").append("\n");
			sJobsFolderDetails.append("LITEM ").append("ALL_Incremental").append("_J").append("\n");
			sJobsFolderDetails.append("LITEM ").append("CDC_Table").append("_J").append("\n");
		}
		else
		{
			sJobsFolderDetails.append("LITEM ").append("Initial_Load_Transaction").append("_J").append("\n");
			sJobsFolderDetails.append("LITEM ").append("Initial_Load_Bulk_Data").append("_J").append("\n");
		}
		sJobsFolderDetails.append("LITEM ").append("DDL_Transaction").append("_J").append("\n");
		return sJobsFolderDetails.toString();
	}
	
	/**
	 * Creates the Fact_Job_Streams folder, listing the job stream of each transaction entity followed by
	 * the UpdateMetadata job stream.
	 * 
	 * @return String required for the folder structure prolog for the Repository package file.
	 */
	public String getFactJobStreams()
	{
		StringBuffer sFactJobStreams= new StringBuffer();
		sFactJobStreams.append(SBIPackageFileComponents.getFolderDefinition(sFactJobStreamsFolderName));
		//Iterate over the transactionEntityMap and generate the LITEM for each entity
		sFactJobStreams.append(getTranEntityNamesList("_J"));
		// UpdateMetadata_J always follows every entity job stream.
		sFactJobStreams.append("LITEM ").append("UpdateMetadata").append("_J").append("\n");
		return sFactJobStreams.toString();
	}

	/**
	 * This method will iterate over the transactionEntityMap and generate the LITEM for each entity.  
	 * This method is used, so we don't need to duplicate LITEMS in the repository package file.
	 * 
	 * @param sUUIDExtn String representing the extension of the Universally Unique Identifier for the build stream.
	 * @return String representing the LITEM details for all entities in transactionEntityMap
	 */
	public String getTranEntityNamesList(String sUUIDExtn)
	{
		StringBuffer sEntityNamesList = new StringBuffer();
		//Iterate over the transactionEntityMap and generate the LITEM for each entity
		Iterator entityIter = SBIStagingEntityRepository.transactionEntityMap.entrySet().iterator();
		while(entityIter.hasNext())
		{
			Map.Entry entity = (Map.Entry)entityIter.next();
			SBIPackageFileComponentProperties oComponentProperties = (SBIPackageFileComponentProperties) entity.getValue();
			YFCElement entityElem = oComponentProperties.getEntityElement();
			
			// The suffix is appended as given. For the same entities, _B yields build stream items
			// and _J yields job stream items.
			sEntityNamesList.append("LITEM ").append(entityElem.getAttribute("BuildStreamName")).append(sUUIDExtn).append("\n");
		}
		return sEntityNamesList.toString();
	}
}
