package com.obbenor.sbi.staging.packagefile;

import java.util.HashMap;

/**
 * Base of the fact build classes. A build is the BUILD header, its data stream and the delivery of the
 * stream into the table of the same name in the staging schema.
 */
public class SBIFactBuildDefinition {

	/**
	 * To get the data streams that read whole tables
	 */
	SBIDataStreamDefinition oDataStreamDefinition = new SBIDataStreamDefinition();

	/**
	 * @param entityMap the tables, keyed by TableName
	 * @param bInitialLoad whether the streams are for the initial load
	 * @return a build per table, named by its BuildStreamName
	 */
	public String getFactBuildStreams(HashMap<String, SBIPackageFileComponentProperties> entityMap, boolean bInitialLoad) {
		StringBuffer sFactBuildStreams = new StringBuffer();
		for (SBIPackageFileComponentProperties oComponentProperties : entityMap.values()) {
			sFactBuildStreams.append(getFactBuild(oComponentProperties.getEntityElement().getAttribute("BuildStreamName"),
					oComponentProperties, oDataStreamDefinition.getDataStream(oComponentProperties, bInitialLoad, false, 0)));
		}
		return sFactBuildStreams.toString();
	}

	/**
	 * @return the build sBuildName: its header, sDataStream and the delivery into the staging table
	 */
	public String getFactBuild(String sBuildName, SBIPackageFileComponentProperties oComponentProperties, String sDataStream) {
		StringBuffer sFactBuild = new StringBuffer();
		String sTableName = oComponentProperties.getEntityElement().getAttribute("TableName");
		sFactBuild.append(SBIPackageFileComponents.getBuildDefinition(sBuildName));
		sFactBuild.append(sDataStream);
		sFactBuild.append("LDELIVERY '").append(sTableName).append("' \n")
		.append("LDATABASE '").append(SBIDataSources.sStagingSchema).append("' \n")
		.append("LTABLE '").append(sTableName).append("' \n")
		.append("LENDDELIVERY \n");
		return sFactBuild.toString();
	}
}
