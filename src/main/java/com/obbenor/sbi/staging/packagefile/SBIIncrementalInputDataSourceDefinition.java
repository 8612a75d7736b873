/*
 * Generates incremental-load input data source text for one transaction entity, one block per
 * transaction data source schema. getInputDataSources writes each block's header, column and
 * result column lines, and takes the query from generateSQLForTransactionBuilds, which returns a
 * no-row DDL query or calls getTranTableSQL. getTranTableSQL picks a query shape from the
 * DriverEntity attribute: no driver, the table as its own driver, or a table tied to the driver
 * through its RelationShips chain by getWhereConditionQuery. Every time-window filter comes from
 * getCDCFilterCondition.
 */
package com.obbenor.sbi.staging.packagefile;

import com.yantra.tools.entityguru.generator.Entity;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

public class SBIIncrementalInputDataSourceDefinition extends SBIInputDataSourceDefinition {

	SBIStagingEntityRepository oStagingEntityRepository = SBIStagingEntityRepository.getInstance();

	/**
	 * With an empty tranSchemaList the result is an empty string; otherwise the blocks differ only
	 * in their LDATABASE line.
	 */
	public String getInputDataSources (SBIPackageFileComponentProperties oComponentProperties) {
		StringBuffer sInputDataSourceDetails = new StringBuffer();
		YFCElement tableElem = oComponentProperties.getEntityElement();
		Entity entity = oComponentProperties.getEntityObject();
		ArrayList<String> tranSchemaList = SBIDataSources.tranDataSourceList;
		String sTableName = tableElem.getAttribute("TableName");
		String sDriverEntity = tableElem.getAttribute("DriverEntity");

		for(int i=0;i<tranSchemaList.size();i++){
			
			sInputDataSourceDetails.append("LDATASOURCE '").append(sTableName)
			.append("' '").append(sTableName).append("' \n")
			.append("LAUTHORED \n")
			.append("LDATABASE '").append(tranSchemaList.get(i)).append("' \n");
			sInputDataSourceDetails.append("LNATIVE SQL \n");
			
			sInputDataSourceDetails.append("LISOLATION LEVEL ").append("'(").append("Default").append(")' \n");
			
			sInputDataSourceDetails.append("LCOLUMNS ");
			// A driver table's data source exposes only its driver column plus CDC_TS, matching
			// the two columns that getSQLForDriverTable selects.
			if(YFCObject.equals(sTableName, sDriverEntity)) {
				sInputDataSourceDetails.append("'").append('"').append(oComponentProperties.getDriverEntityColumn()).append('"').append("'");
			} else {
				sInputDataSourceDetails.append(oStagingEntityRepository.getTableColumns(entity));
			}
			if(!YFCCommon.isVoid(sDriverEntity)) {
				// add the CDC_TS column just before the closing quote of the column list
				String sCDCTS = ",\"CDC_TS\"";
				// The buffer also holds earlier schemas' blocks, but length-1 still indexes the
				// last character of the column list just appended. Example: LCOLUMNS '"ORDER_KEY"'
				// becomes '"ORDER_KEY","CDC_TS"'.
				sInputDataSourceDetails.insert(sInputDataSourceDetails.length()-1, sCDCTS);
			}
			sInputDataSourceDetails.append(generateSQLForTransactionBuilds(oComponentProperties));

			String sResultColTemplate = "LRESULT COLUMN ";
			String sNumber = "Number";
			if(YFCObject.equals(sTableName, sDriverEntity)) {
                                sInputDataSourceDetails.append(sResultColTemplate).append(1).append(" '").append(oComponentProperties.getDriverEntityColumn()).append("' \n");
                                sInputDataSourceDetails.append("LRESULT COLUMN ").append(2).append("  '").append("CDC_TS").append("'\n");
			} else {
				sInputDataSourceDetails.append(oStagingEntityRepository.getTableColumnsWithTemplate(entity, sResultColTemplate, sNumber));
			}

			// For a table driven through another, CDC_TS follows the entity's own columns; for an
			// entity with 5 columns it becomes result column 6. A driver table has it as column 2.
			if(!YFCCommon.isVoid(sDriverEntity) && !YFCObject.equals(sTableName, sDriverEntity)) {
                                sInputDataSourceDetails.append("LRESULT COLUMN ").append(oStagingEntityRepository.getTableColumnsLength(entity)+1).append("  '").append("CDC_TS").append("'\n");
			} 
		}
		return sInputDataSourceDetails.toString();
	}
	
	/**
	 * With getBuildStreamForDDL set, the entity's columns are selected with WHERE 1=2, so the
	 * query returns no rows; otherwise getTranTableSQL supplies the window-filtered query. The
	 * result begins with the SQL markers and LSELECT and ends with LPREPARED RESULTS.
	 */
	public String generateSQLForTransactionBuilds(SBIPackageFileComponentProperties oComponentProperties) {
		StringBuffer sTranSQL = new StringBuffer();
		String tranTableSQL;
		
		if (oComponentProperties.getBuildStreamForDDL()) {
			tranTableSQL = getSQLQueryWithColumns(oComponentProperties.getEntityObject(), oComponentProperties.getEntityElement().getAttribute("TableName"), null);
			tranTableSQL += "\nLFROM " + oComponentProperties.getEntityElement().getAttribute("TableName") + "\nL  WHERE 1=2";
		} else {
			tranTableSQL = getTranTableSQL(oComponentProperties);
		}
		sTranSQL.append("\nL<BEGINSQL> \n");
		sTranSQL.append("LSELECT \n");
		sTranSQL.append(tranTableSQL);
		sTranSQL.append("\nL<ENDSQL> \n") 

		.append("LPREPARED RESULTS \n");
		return sTranSQL.toString();
	}
	
	/**
	 * Returns the text that follows LSELECT. Without a DriverEntity the table is read directly and
	 * filtered on its own MODIFYTS, since getCDCFilterCondition gets a void driver name. When the
	 * table is its own driver, getSQLForDriverTable builds everything. Otherwise the entity's
	 * columns are selected, and the join text from getWhereConditionQuery is added only when a
	 * RelationShips element with children exists.
	 */
	public String getTranTableSQL(SBIPackageFileComponentProperties oComponentProperties) {
		StringBuffer tranSQL = new StringBuffer();
		YFCElement tableElem = oComponentProperties.getEntityElement();
		Entity entity = oComponentProperties.getEntityObject();
		String sTableName = tableElem.getAttribute("TableName");
		String sDriverTable = tableElem.getAttribute("DriverEntity");
		if(YFCCommon.isVoid(sDriverTable)) {
			tranSQL.append(getSQLQueryWithColumns(entity, sTableName, null));
			
			tranSQL.append("\nLFROM ").append('"').append(sTableName).append('"');
			tranSQL.append("\nL WHERE ");
			tranSQL.append("\nL  ").append(getCDCFilterCondition(sDriverTable,false));
		} else {
			if(YFCObject.equals(sTableName, sDriverTable)) {
				tranSQL.append(getSQLForDriverTable(sTableName, oComponentProperties.getDriverEntityColumn()));
			} else {
				tranSQL.append(getSQLQueryWithColumns(entity, sTableName, null));
				
				tranSQL.append("\nLFROM ");
				YFCElement elemEntityRelationShips = tableElem.getChildElement("RelationShips");
				if(!YFCCommon.isVoid(elemEntityRelationShips) && elemEntityRelationShips.hasChildNodes()) {
					tranSQL.append(getWhereConditionQuery(elemEntityRelationShips, sDriverTable,sTableName));
				}
			}

		}
		
		return tranSQL.toString();
	}
	
	/**
	 * Returns one row per driver column value, with its latest ETL_TS as CDC_TS, among rows whose
	 * ETL_TS lies in the audit window. Example: table ORDER_H and column ORDER_KEY give "L
	 * ORDER_H.ORDER_KEY,max(ORDER_H.ETL_TS) as CDC_TS", grouped by ORDER_H.ORDER_KEY.
	 */
	public String getSQLForDriverTable(String sDriverTable, String sDriverTableColumn) {
		StringBuffer sDriverTableSQL = new StringBuffer();
		sDriverTableSQL.append("L ").append(sDriverTable).append(".").append(sDriverTableColumn).append(",max(");
		sDriverTableSQL.append(sDriverTable).append(".").append("ETL_TS").append(") as ").append("CDC_TS").append("\nLFROM \nL");
		sDriverTableSQL.append(sDriverTable);
		sDriverTableSQL.append("\nLWHERE ").append(getCDCFilterCondition(sDriverTable,false));
		sDriverTableSQL.append("\nLGroup By ").append(sDriverTable).append(".").append(sDriverTableColumn);
		return sDriverTableSQL.toString();
	}
	/**
	 * Walks the relationships in order, and each ForeignEntity becomes the child side of the next
	 * one. A relationship to the driver opens an IN subquery on the driver; any other attribute
	 * gives an equality join. Example: LINE to HEADER on HEADER_KEY, then HEADER to driver DRV on
	 * HEADER_KEY, gives FROM HEADER HEADER, LINE LINE WHERE HEADER.HEADER_KEY = LINE.HEADER_KEY
	 * AND HEADER.HEADER_KEY IN ( SELECT DRV.HEADER_KEY FROM DRV DRV WHERE DRV.ETL_TS within the
	 * window ).
	 */
	public String getWhereConditionQuery(YFCElement elemEntityRelationShips,String sDriverTable, String sTableName) {
		StringBuffer sWhereConditionQuery = new StringBuffer();
		StringBuffer sReleatedTables = new StringBuffer();
		String sChildEntity = sTableName;
		String sDriverTableField = "";
		StringBuffer inClause = new StringBuffer();
		String sForeignEntity = "";
		for(Iterator entityRelationshipElems = elemEntityRelationShips.getChildren(); entityRelationshipElems.hasNext();) {
			YFCElement entityRelationshipElem  = (YFCElement)entityRelationshipElems.next();
			sForeignEntity = entityRelationshipElem.getAttribute("ForeignEntity");
			if(entityRelationshipElem.hasChildNodes()) {
				for(Iterator entityAttributeElems = entityRelationshipElem.getChildren(); entityAttributeElems.hasNext();) {
					YFCElement entityAttributeElem  = (YFCElement)entityAttributeElems.next();

					// Attributes of the driver relationship open the IN subquery instead of adding
					// an equality join; its WHERE is left open for the CDC filter appended after
					// the loop.
					if(YFCObject.equals(sForeignEntity, sDriverTable)) {
						sDriverTableField = entityAttributeElem.getAttribute("ParentName");
						inClause.append("L ").append(sChildEntity).append(".").append(entityAttributeElem.getAttribute("Name")).append(" IN (");
						inClause.append(" SELECT ").append(sDriverTable).append(".").append(sDriverTableField).append(" FROM ").append(sDriverTable).append(" ").append(sDriverTable).append("\n");
						inClause.append("L WHERE \n");
						continue;
					}
					// Every condition after the first, in this or an earlier relationship, is joined with AND.
					if(sWhereConditionQuery.length() > 0){
						sWhereConditionQuery.append("\nL AND\n");
					}
					sWhereConditionQuery.append("L  ").append(sForeignEntity).append(".").append(entityAttributeElem.getAttribute("ParentName")).append(" = ");
					sWhereConditionQuery.append(sChildEntity).append(".").append(entityAttributeElem.getAttribute("Name"));
				}
			}
			// A foreign table joins the FROM list, aliased by its own name and followed by a
			// comma, only if it is not the driver and another relationship follows it; sTableName
			// is always listed last.
			if(entityRelationshipElems.hasNext() && !YFCObject.equals(sForeignEntity, sDriverTable)) {
				sReleatedTables.append(" ").append(sForeignEntity).append(" ").append(sForeignEntity).append(",");
			}
			sChildEntity = sForeignEntity;
		}
		sReleatedTables.append(" ").append(sTableName).append(" ").append(sTableName).append("\n");
		// When an IN subquery exists, the CDC filter appended below lands inside it and the
		// parenthesis after it closes it; with joins but no subquery, the filter follows the
		// trailing AND.
		if(!YFCObject.isVoid(sWhereConditionQuery.toString())) {
			sWhereConditionQuery.insert(0, "LWHERE \n");
			sReleatedTables.append(sWhereConditionQuery);
			sReleatedTables.append("\nL  AND \n");
			if(!YFCObject.isVoid(inClause.toString())) {
				sReleatedTables.append(inClause.toString());
			}
		}  else {
			if(!YFCObject.isVoid(inClause.toString())) {
				sReleatedTables.append("LWHERE \n");
				sReleatedTables.append(inClause.toString());
			}
		}
		// getTranTableSQL calls this only when sTableName differs from the driver, so on that path
		// the Tmp audit variables are used.
		sReleatedTables.append("L ").append(getCDCFilterCondition(sDriverTable,!YFCObject.equals(sTableName, sDriverTable)));
		
		if(!YFCObject.isVoid(inClause.toString())) {
			sReleatedTables.append(") \n");
		}
		return sReleatedTables.toString();
	}
	
	/**
	 * Builds an inclusive filter "column >= start and column <= end", each bound passed through
	 * getDBSpecificDateFormat. The column is MODIFYTS with no driver, else the driver's ETL_TS.
	 * Example: ("DRV", true) bounds DRV.ETL_TS by the charStageAuditStartDateTimeTmp and
	 * charStageAuditEndDateTimeTmp variables.
	 */
	public String getCDCFilterCondition(String sDriverTable, boolean isTransTable) {
		StringBuffer sCDCFilterCondition = new StringBuffer();
		String sCDCFilterColumn;
		String sCDCStartTime;
		String sCDCEndTime;
		
		if(!isTransTable) {
			sCDCStartTime = "'{$charStageAuditStartDateTime}'";
			sCDCEndTime = "'{$charStageAuditEndDateTime}'";
		} else {
			sCDCStartTime = "'{$charStageAuditStartDateTimeTmp}'";
			sCDCEndTime = "'{$charStageAuditEndDateTimeTmp}'";
		}

		if(YFCCommon.isVoid(sDriverTable)) {
			sCDCFilterColumn = "MODIFYTS";
		} else {
			sCDCFilterColumn = sDriverTable + "." + "ETL_TS";
		}

		sCDCFilterCondition.append(sCDCFilterColumn).append(" >=  ").append(SBIPackageFileComponentProperties.getDBSpecificDateFormat(sCDCStartTime))
		.append(" and ").append(sCDCFilterColumn).append(" <= ").append(SBIPackageFileComponentProperties.getDBSpecificDateFormat(sCDCEndTime)).append(" ");
		return sCDCFilterCondition.toString();

	}
	
}
