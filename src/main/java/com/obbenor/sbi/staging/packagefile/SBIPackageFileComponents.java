package com.obbenor.sbi.staging.packagefile;

/**
 * Writes the header record that starts each component of the package file: C, the kind, the id (the
 * name with the suffix of its kind) and the name.
 */
public class SBIPackageFileComponents {

	/**
	 * @return the header of the catalog sCatalogName
	 */
	public static String getCatalogDefinition(String sCatalogName) {
		return getComponentDefinition("CATALOG", sCatalogName, sCatalogName);
	}

	/**
	 * @return the header of the connection sConnectionName, id with suffix _C
	 */
	public static String getConnectionDefinition(String sConnectionName) {
		return getComponentDefinition("CONNECTION", sConnectionName + "_C", sConnectionName);
	}

	/**
	 * @return the header of the build sBuildName, id with suffix _B
	 */
	public static String getBuildDefinition(String sBuildName) {
		return getComponentDefinition("BUILD", sBuildName + "_B", sBuildName);
	}

	/**
	 * @return the header of the job stream sJobStreamName, id with suffix _J
	 */
	public static String getJobStreamDefinition(String sJobStreamName) {
		return getComponentDefinition("JOBSTREAM", sJobStreamName + "_J", sJobStreamName);
	}

	/**
	 * @return the header of the function sFunctionName, id with suffix _F
	 */
	public static String getFunctionDefinition(String sFunctionName) {
		return getComponentDefinition("FUNCTION", sFunctionName + "_F", sFunctionName);
	}

	/**
	 * @return the header of the folder sFolderName, id with suffix _R
	 */
	public static String getFolderDefinition(String sFolderName) {
		return getComponentDefinition("FOLDER", sFolderName + "_R", sFolderName);
	}

	/**
	 * @return the header record C&lt;sKind&gt; 'sId' 'sName'
	 */
	static String getComponentDefinition(String sKind, String sId, String sName) {
		StringBuffer sComponent = new StringBuffer();
		sComponent.append("C").append(sKind).append(" '").append(sId).append("' '").append(sName).append("'\n");
		return sComponent.toString();
	}
}
