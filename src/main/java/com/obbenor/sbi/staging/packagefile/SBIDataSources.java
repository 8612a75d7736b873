package com.obbenor.sbi.staging.packagefile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Names the connections of the package: the staging schema, which the builds deliver into, and the
 * databases that configuration and other tables are read from. Each is set from a system property.
 */
public class SBIDataSources {

	/**
	 * The staging schema's connection, system property STAGING_SCHEMA
	 */
	public static String sStagingSchema = System.getProperty("STAGING_SCHEMA", "SBI_STAGING");

	/**
	 * Connections that configuration tables are read from, system property CONFIG_DATA_SOURCES
	 */
	public static ArrayList<String> configDataSourceList = getDataSourceList("CONFIG_DATA_SOURCES", "SBI_CONFIG");

	/**
	 * Connections that master and transaction tables are read from, system property TRANSACTION_DATA_SOURCES
	 */
	public static ArrayList<String> tranDataSourceList = getDataSourceList("TRANSACTION_DATA_SOURCES", "SBI_TRANSACTION");

	/**
	 * @return the comma list of the system property sProperty, or sDefault
	 */
	static ArrayList<String> getDataSourceList(String sProperty, String sDefault) {
		return new ArrayList<String>(Arrays.asList(System.getProperty(sProperty, sDefault).trim().split("\\s*,\\s*")));
	}

	/**
	 * @return a CONNECTION component for each connection name, each once
	 */
	public String getDataSourceDefinition() {
		LinkedHashSet<String> sConnections = new LinkedHashSet<String>();
		sConnections.add(sStagingSchema);
		sConnections.addAll(configDataSourceList);
		sConnections.addAll(tranDataSourceList);
		StringBuffer sDataSources = new StringBuffer();
		for (String sConnection : sConnections) {
			sDataSources.append(SBIPackageFileComponents.getConnectionDefinition(sConnection));
		}
		return sDataSources.toString();
	}
}
