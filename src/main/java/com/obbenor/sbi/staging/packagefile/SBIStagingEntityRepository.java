package com.obbenor.sbi.staging.packagefile;

import com.yantra.tools.entityguru.generator.Attribute;
import com.yantra.tools.entityguru.generator.Entity;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds, for one run, the database type, the platform's table definitions and the staging entity list,
 * sorted into maps by table type and keyed by TableName. It also writes the column lists of a table.
 */
public class SBIStagingEntityRepository {

	/**
	 * The one instance of the run; field initialisers take it before the repository is initialised
	 */
	private static SBIStagingEntityRepository oStagingEntityRepository = new SBIStagingEntityRepository();

	/**
	 * Tables of TableType CONFIGURATION
	 */
	public static HashMap<String, SBIPackageFileComponentProperties> configEntityMap = new HashMap<String, SBIPackageFileComponentProperties>();

	/**
	 * Tables of TableType MASTER
	 */
	public static HashMap<String, SBIPackageFileComponentProperties> masterEntityMap = new HashMap<String, SBIPackageFileComponentProperties>();

	/**
	 * Tables of TableType TRANSACTION
	 */
	public static HashMap<String, SBIPackageFileComponentProperties> transactionEntityMap = new HashMap<String, SBIPackageFileComponentProperties>();

	/**
	 * Transaction tables that the initial load reads in one build
	 */
	public static HashMap<String, SBIPackageFileComponentProperties> initialLoadTransactionEntityMap = new HashMap<String, SBIPackageFileComponentProperties>();

	/**
	 * Database type: 1 Oracle, 2 SQL Server, 3 DB2
	 */
	private static int iDatabase = 1;

	/**
	 * The platform's table definitions by TableName
	 */
	private static HashMap<String, Entity> entityDefinitions = new HashMap<String, Entity>();

	/**
	 * @return the one instance of the run
	 */
	public static SBIStagingEntityRepository getInstance() {
		return oStagingEntityRepository;
	}

	/**
	 * Reads the system properties DATABASE_TYPE (1 by default) and ENTITY_DEFINITIONS (the file of table
	 * definitions) and empties the maps.
	 */
	public static void initializeEntityRepository() {
		iDatabase = Integer.parseInt(System.getProperty("DATABASE_TYPE", "1"));
		entityDefinitions = Entity.readEntities(new File(System.getProperty("ENTITY_DEFINITIONS")));
		configEntityMap.clear();
		masterEntityMap.clear();
		transactionEntityMap.clear();
		initialLoadTransactionEntityMap.clear();
	}

	/**
	 * @return the database type: 1 Oracle, 2 SQL Server, 3 DB2
	 */
	public static int getDatabase() {
		return iDatabase;
	}

	/**
	 * Reads the staging entity list, the file that the system property STAGING_ENTITY_LIST names or else the
	 * list shipped with the program, and puts each table into the maps of its TableType.
	 */
	public void getStagingEntityList() {
		String sEntityList = System.getProperty("STAGING_ENTITY_LIST");
		YFCDocument oEntityListDoc;
		if (YFCCommon.isVoid(sEntityList)) {
			oEntityListDoc = YFCDocument.getDocumentFor(SBIStagingEntityRepository.class.getResourceAsStream("/SBIStagingEntityList.xml"));
		} else {
			oEntityListDoc = YFCDocument.getDocumentFor(new File(sEntityList));
		}
		for (Iterator<YFCElement> entityIter = oEntityListDoc.getDocumentElement().getChildren(); entityIter.hasNext();) {
			YFCElement entityElem = entityIter.next();
			String sTableName = entityElem.getAttribute("TableName");
			String sTableType = entityElem.getAttribute("TableType");
			SBIPackageFileComponentProperties oComponentProperties = new SBIPackageFileComponentProperties(entityElem,
					entityDefinitions.get(sTableName), false);
			if (YFCObject.equals(sTableType, "CONFIGURATION")) {
				configEntityMap.put(sTableName, oComponentProperties);
			} else if (YFCObject.equals(sTableType, "MASTER")) {
				masterEntityMap.put(sTableName, oComponentProperties);
			} else if (YFCObject.equals(sTableType, "TRANSACTION")) {
				transactionEntityMap.put(sTableName, oComponentProperties);
				if (getInitialLoadIntervals(entityElem) == 1) {
					initialLoadTransactionEntityMap.put(sTableName, oComponentProperties);
				}
			}
		}
	}

	/**
	 * @return how many builds load a transaction table initially: none for a table that is its own
	 *         DriverEntity, NumberOfLoadIntervals where that is above 1, else one
	 */
	public static int getInitialLoadIntervals(YFCElement tableElem) {
		if (YFCObject.equals(tableElem.getAttribute("TableName"), tableElem.getAttribute("DriverEntity"))) {
			return 0;
		}
		return Math.max(1, tableElem.getIntAttribute("NumberOfLoadIntervals"));
	}

	/**
	 * @return the entity's columns, in order
	 */
	public Iterator<Attribute> getEntityColumns(Entity entity) {
		return entity.getAttributes().iterator();
	}

	/**
	 * @return the number of the entity's columns
	 */
	public int getTableColumnsLength(Entity entity) {
		return entity.getAttributes().size();
	}

	/**
	 * @return the columns as '"A","B"', the closing quote last
	 */
	public String getTableColumns(Entity entity) {
		StringBuffer sTableColumns = new StringBuffer("'");
		for (Iterator<Attribute> col = getEntityColumns(entity); col.hasNext();) {
			sTableColumns.append('"').append(col.next().getColumnName()).append('"');
			if (col.hasNext()) {
				sTableColumns.append(",");
			}
		}
		return sTableColumns.append("'").toString();
	}

	/**
	 * @return a line per column: sTemplate, the column and "' ", as LITEM 'A' 
	 */
	public String getTableColumnsWithTemplate(Entity entity, String sTemplate) {
		return getTableColumnsWithTemplate(entity, sTemplate, null);
	}

	/**
	 * @param sNumber "Number" numbers the columns from 1: sTemplate, the number and the quoted column, as
	 *            LRESULT COLUMN 1 'A' 
	 * @return a line per column
	 */
	public String getTableColumnsWithTemplate(Entity entity, String sTemplate, String sNumber) {
		StringBuffer sTableColumns = new StringBuffer();
		int iColumn = 1;
		for (Iterator<Attribute> col = getEntityColumns(entity); col.hasNext(); iColumn++) {
			String sColumnName = col.next().getColumnName();
			if (YFCObject.equals(sNumber, "Number")) {
				sTableColumns.append(sTemplate).append(iColumn).append(" '").append(sColumnName).append("' \n");
			} else {
				sTableColumns.append(sTemplate).append(sColumnName).append("' \n");
			}
		}
		return sTableColumns.toString();
	}
}
