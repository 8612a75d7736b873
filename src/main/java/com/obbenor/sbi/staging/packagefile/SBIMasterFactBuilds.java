package com.obbenor.sbi.staging.packagefile;

/** 
 * This class contains the implementation to generate the Master Build Streams (which represent the
 * Dimension and Fact tables in the data mart).
 * 
 */
public class SBIMasterFactBuilds extends SBIFactBuildDefinition
{
	/*
	 * Local Instance variables
	 */
	StringBuffer sMasterBuildsGeneration;
	
	/**
	 * Constructor for this class.  Initializes the local StringBuffer
	 */
	public SBIMasterFactBuilds()
	{
		sMasterBuildsGeneration = new StringBuffer();
	}
	
	/**
	 * 
	 * @return String containing the Master Build Streams definition to be part of the META part of the
	 * Repository Package File.
	 */
	public String getMasterFactBuildDefinition()
	{
		boolean bInitialLoad = false;
		
		// Master entities are always built with the initial-load flag off.
		sMasterBuildsGeneration.setLength(0);
		sMasterBuildsGeneration.append(getFactBuildStreams(SBIStagingEntityRepository.masterEntityMap, bInitialLoad));
		
		return sMasterBuildsGeneration.toString();
	}

}
