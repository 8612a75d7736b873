package com.obbenor.sbi.staging.packagefile;

import com.yantra.tools.entityguru.generator.Entity;
import com.yantra.yfc.dom.YFCElement;

/**
 * Holds one table of the staging entity list: its list element, its table definition and whether its
 * build only describes the table (DDL).
 */
public class SBIPackageFileComponentProperties {

	/**
	 * The table's element of the staging entity list
	 */
	YFCElement oEntityElement;

	/**
	 * The table's definition
	 */
	Entity oEntityObject;

	/**
	 * Whether the build is the table's DDL build
	 */
	boolean bBuildStreamForDDL;

	/**
	 * @param oEntityElement the table's element of the staging entity list
	 * @param oEntityObject the table's definition
	 * @param bBuildStreamForDDL whether the build is the table's DDL build
	 */
	public SBIPackageFileComponentProperties(YFCElement oEntityElement, Entity oEntityObject, boolean bBuildStreamForDDL) {
		this.oEntityElement = oEntityElement;
		this.oEntityObject = oEntityObject;
		this.bBuildStreamForDDL = bBuildStreamForDDL;
	}

	/**
	 * @return the table's element of the staging entity list
	 */
	public YFCElement getEntityElement() {
		return oEntityElement;
	}

	/**
	 * @return the table's definition
	 */
	public Entity getEntityObject() {
		return oEntityObject;
	}

	/**
	 * @return whether the build is the table's DDL build
	 */
	public boolean getBuildStreamForDDL() {
		return bBuildStreamForDDL;
	}

	/**
	 * @return the DriverEntityColumn of the table's element
	 */
	public String getDriverEntityColumn() {
		return oEntityElement.getAttribute("DriverEntityColumn");
	}

	/**
	 * @param sDate a quoted date of the form YYYY-MM-DD HH24:MI:SS
	 * @return the SQL that turns it into a date on the database of the run
	 */
	public static String getDBSpecificDateFormat(String sDate) {
		StringBuffer sDateFormat = new StringBuffer();
		if (SBIStagingEntityRepository.getDatabase() == 2) {
			sDateFormat.append("convert(datetime,").append(sDate).append(",120)");
		} else {
			sDateFormat.append("TO_DATE(").append(sDate).append(",'YYYY-MM-DD HH24:MI:SS')");
		}
		return sDateFormat.toString();
	}
}
