package com.obbenor.sbi.staging.packagefile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the job stream classes. A job stream is its header, its declarations, a Start node and the
 * nodes that follow it, chained with LNEXT, each terminating the stream on failure; nodes are written
 * as SBICreateIncrementalTransactionJobs writes them.
 */
public class SBIJobStreams {

	/**
	 * @param entityMap the tables whose builds the job stream runs
	 * @param sJobStreamName the job stream's name
	 * @return the job stream sJobStreamName running the build of each table in turn
	 */
	public String createJobStreamDefinition(HashMap<String, SBIPackageFileComponentProperties> entityMap, String sJobStreamName) {
		ArrayList<String> sBuildNames = new ArrayList<String>();
		for (SBIPackageFileComponentProperties oComponentProperties : entityMap.values()) {
			String sBuildName = oComponentProperties.getEntityElement().getAttribute("BuildStreamName");
			sBuildNames.add(oComponentProperties.getBuildStreamForDDL() ? sBuildName + "_D" : sBuildName);
		}
		return createJobStreamDefinition(sJobStreamName, "", sBuildNames, "Build");
	}

	/**
	 * @param sDeclarations the LDECLARE records of the job stream
	 * @param sObjectNames the builds or job streams that the nodes run, in order
	 * @param sNodeType Build or JobStream
	 * @return the job stream sJobStreamName with a Start node and a node running each object in turn
	 */
	public String createJobStreamDefinition(String sJobStreamName, String sDeclarations, ArrayList<String> sObjectNames, String sNodeType) {
		StringBuffer sJobStream = new StringBuffer();
		sJobStream.append(SBIPackageFileComponents.getJobStreamDefinition(sJobStreamName)).append(sDeclarations);
		sJobStream.append(getNodeDefinition(1, "Start", "Start", !sObjectNames.isEmpty()));
		for (int i = 0; i < sObjectNames.size(); i++) {
			sJobStream.append(getNodeDefinition(i + 2, sObjectNames.get(i), sNodeType, i + 1 < sObjectNames.size()));
			sJobStream.append("LOBJECT '").append(sObjectNames.get(i)).append("'\n");
		}
		return sJobStream.toString();
	}

	/**
	 * @param bNext whether node iNode + 1 follows
	 * @return node iNode: its name and type, the next node and the failure handling
	 */
	public String getNodeDefinition(int iNode, String sNodeName, String sNodeType, boolean bNext) {
		StringBuffer sNode = new StringBuffer();
		sNode.append("LNODE '").append(iNode).append("' '").append(sNodeName).append("' \n");
		sNode.append("LNODETYPE ").append(sNodeType).append(" \n");
		if (bNext) {
			sNode.append("LNEXT '").append('"').append(iNode + 1).append('"').append("'\n");
		}
		sNode.append("LON FAILURE 'TERMINATE'\n").append("LRESULT 'RESULT'\n");
		return sNode.toString();
	}

	/**
	 * @param sSQL the statement, its quotes doubled
	 * @return SQL node iNode running sSQL on the staging schema
	 */
	public String getSQLNodeDefinition(int iNode, String sNodeName, String sSQL, boolean bNext) {
		StringBuffer sNode = new StringBuffer(getNodeDefinition(iNode, sNodeName, "SQL", bNext));
		sNode.append("LDATABASE '").append(SBIDataSources.sStagingSchema).append("'\n");
		sNode.append("LNATIVE SQL\n");
		sNode.append("LACTION '").append(sSQL).append("'\n");
		return sNode.toString();
	}
}
