package com.obbenor.sbi.staging.packagefile;

/**
 * @see This Class generates Configuration Entity Fact Builds
 * 
 */

public class SBIConfigurationFactBuilds extends SBIFactBuildDefinition
{	
	StringBuffer sConfigBuildsGeneration = new StringBuffer();
	
	/**
	 * @return Configuration Entity Fact Build streams, built by getFactBuildStreams of SBIFactBuildDefinition
	 */
	
	public String getConfigurationFactBuildDefinition()
	{
		// Configuration entities are always generated with bInitialLoad false, whatever the other
		// entity types use.
		boolean bInitialLoad = false;
		sConfigBuildsGeneration.setLength(0);
		sConfigBuildsGeneration.append( getFactBuildStreams( SBIStagingEntityRepository.configEntityMap, bInitialLoad ));
		
		return sConfigBuildsGeneration.toString();
	}
}
