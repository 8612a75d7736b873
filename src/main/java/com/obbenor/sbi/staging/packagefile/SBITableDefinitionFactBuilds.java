package com.obbenor.sbi.staging.packagefile;

import java.util.HashMap;

/**
 * Generates the DDL builds of the transaction tables, which read no rows and so only describe the
 * tables, and the DDL_Transaction job stream that runs them.
 */
public class SBITableDefinitionFactBuilds extends SBITransactionIncrementalFactBuilds {

	/**
	 * To write the DDL_Transaction job stream
	 */
	SBIJobStreams oJobStreams = new SBIJobStreams();

	/**
	 * @return the build BuildStreamName_D of each transaction table and the DDL_Transaction job stream
	 */
	public String getTableDefinitionBuildDefinition() {
		StringBuffer sTableDefinitionBuilds = new StringBuffer();
		HashMap<String, SBIPackageFileComponentProperties> ddlEntityMap = new HashMap<String, SBIPackageFileComponentProperties>();
		for (SBIPackageFileComponentProperties oComponentProperties : SBIStagingEntityRepository.transactionEntityMap.values()) {
			SBIPackageFileComponentProperties oDDLProperties = new SBIPackageFileComponentProperties(
					oComponentProperties.getEntityElement(), oComponentProperties.getEntityObject(), true);
			ddlEntityMap.put(oComponentProperties.getEntityElement().getAttribute("TableName"), oDDLProperties);
			sTableDefinitionBuilds.append(getFactBuild(oComponentProperties.getEntityElement().getAttribute("BuildStreamName") + "_D",
					oDDLProperties, oTransactionDataStream.getDataStream(oDDLProperties)));
		}
		sTableDefinitionBuilds.append(oJobStreams.createJobStreamDefinition(ddlEntityMap, "DDL_Transaction"));
		return sTableDefinitionBuilds.toString();
	}
}
