/*
 * Generates input data source text, one block per source schema, from an entity's table and
 * optionally its history table. getInputDataSources picks the configuration or transaction schemas
 * and calls getInputDataSourceDefinition once or twice per schema. Each block lists the entity's
 * columns, a SELECT built by getSQLQueryWithColumns, an optional WHERE 1=2 for DDL, an optional
 * load-interval filter from getCDCQueryForLoadInterval, and result column lines from the
 * repository.
 */
package com.obbenor.sbi.staging.packagefile;

import com.yantra.tools.entityguru.generator.Attribute;
import com.yantra.tools.entityguru.generator.Entity;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

public class SBIInputDataSourceDefinition {

	SBIStagingEntityRepository oStagingEntityRepository = SBIStagingEntityRepository.getInstance();
	private static YFCLogCategory cat = YFCLogCategory.instance(SBIInputDataSourceDefinition.class);

	public String getInputDataSources(SBIPackageFileComponentProperties oComponentProperties, boolean bInitialLoad, 
			boolean bInitialLoadWithIntervals, int iLoadInterval) {
		StringBuffer sInputDataSource = new StringBuffer();
		YFCElement tableElem = oComponentProperties.getEntityElement();
		String sTableName = tableElem.getAttribute("TableName");
		
		// Read once per entity and passed to every block, so getCDCQueryForLoadInterval can tell
		// which interval is the last.
		int iNumberOfLoadIntervals = tableElem.getIntAttribute("NumberOfLoadIntervals");
		
		ArrayList<String> sSchemaList;
		
		// Only TableType CONFIGURATION reads from the configuration data sources; any other or
		// missing type uses the transaction data sources.
		if(YFCObject.equals(tableElem.getAttribute("TableType"), "CONFIGURATION")) {
			 sSchemaList= SBIDataSources.configDataSourceList;
		} else {
			 sSchemaList = SBIDataSources.tranDataSourceList;
		}
		for(int i=0;i<sSchemaList.size();i++){
			sInputDataSource.append(getInputDataSourceDefinition(oComponentProperties.getEntityObject(),sSchemaList.get(i), bInitialLoad, 
					bInitialLoadWithIntervals, iLoadInterval, iNumberOfLoadIntervals, oComponentProperties.getBuildStreamForDDL()));
			
			// A history block follows the base block of the same schema only when history is
			// requested (initial load or HasHitoryTable) and the entity reports isHasHistory with
			// a non-void history entity.
			if(bInitialLoad || tableElem.getBooleanAttribute("HasHitoryTable")) {
				Entity historyEntity = oComponentProperties.getEntityObject().getHistoryEntity();
				String tableName = YFCCommon.isVoid(historyEntity) ? null : historyEntity.getTableName();
				Entity baseEntity=oComponentProperties.getEntityObject();
				
				cat.debug("has history--------------->"+oComponentProperties.getEntityObject().isHasHistory());
				cat.debug("history tablename--------------->"+tableName);
			
				if(oComponentProperties.getEntityObject().isHasHistory()&& !YFCCommon.isVoid(historyEntity)){
				
					// The history block reuses the base entity's columns and result columns; only
					// the table name in LDATASOURCE and FROM is the history table's.
					sInputDataSource.append("\n").append
					(getInputDataSourceDefinition(baseEntity,sSchemaList.get(i), bInitialLoad, 
							bInitialLoadWithIntervals, iLoadInterval, iNumberOfLoadIntervals, oComponentProperties.getBuildStreamForDDL(),tableName)).append("\n");
				}
			}
		}
		
		return sInputDataSource.toString();
	}
	/**
	 * Builds the same block as the overload below, but for the given table name rather than the
	 * entity's own; here it serves history tables.
	 */
	public String getInputDataSourceDefinition(Entity entity,String sSchemaName, boolean bInitialLoad, 
			boolean bInitialLoadWithIntervals, int iLoadInterval, int iNumberOfLoadIntervals, boolean bForDDL,String sTableName) {
		StringBuffer sInputDataSourceDefinition = new StringBuffer();
		sInputDataSourceDefinition.append("LDATASOURCE '").append(sTableName)
		.append("' '").append(sTableName).append("' \n")
		.append("LAUTHORED \n")
		.append("LDATABASE '").append(sSchemaName).append("' \n");
		sInputDataSourceDefinition.append("LNATIVE SQL \n");

		sInputDataSourceDefinition.append("LISOLATION LEVEL ").append("'(").append("Default").append(")' \n");
		
		sInputDataSourceDefinition.append("LCOLUMNS ");
		sInputDataSourceDefinition.append(oStagingEntityRepository.getTableColumns(entity));

		sInputDataSourceDefinition.append("\nL<BEGINSQL> \n");
		sInputDataSourceDefinition.append("LSELECT \n");

		sInputDataSourceDefinition.append(getSQLQueryWithColumns(entity, sTableName,null));
		sInputDataSourceDefinition.append("\nLFROM ").append('"').append(sTableName).append('"');
		
		// WHERE 1=2 makes the query return no rows.
		if (bForDDL) {
			sInputDataSourceDefinition.append("\nL WHERE 1=2");
		}
		
		if(bInitialLoadWithIntervals) {
			sInputDataSourceDefinition.append(getCDCQueryForLoadInterval(iLoadInterval, iNumberOfLoadIntervals));
		}

		sInputDataSourceDefinition.append("\nL<ENDSQL> \n")
		.append("LPREPARED RESULTS \n");
		String sResultColTemplate = "LRESULT COLUMN ";
		String sNumber = "Number";
		sInputDataSourceDefinition.append(oStagingEntityRepository.getTableColumnsWithTemplate(entity, sResultColTemplate, sNumber));
		
		return sInputDataSourceDefinition.toString();
	}
	/**
	 * Builds one block for the entity's own table in sSchemaName: header lines, LCOLUMNS from the
	 * repository, the SELECT between the SQL markers, then result column lines from
	 * getTableColumnsWithTemplate.
	 */
	public String getInputDataSourceDefinition(Entity entity,String sSchemaName, boolean bInitialLoad, 
			boolean bInitialLoadWithIntervals, int iLoadInterval, int iNumberOfLoadIntervals, boolean bForDDL) {
		StringBuffer sInputDataSourceDefinition = new StringBuffer();
		String sTableName = entity.getTableName();
		sInputDataSourceDefinition.append("LDATASOURCE '").append(sTableName)
		.append("' '").append(sTableName).append("' \n")
		.append("LAUTHORED \n")
		.append("LDATABASE '").append(sSchemaName).append("' \n");
		sInputDataSourceDefinition.append("LNATIVE SQL \n");

		sInputDataSourceDefinition.append("LISOLATION LEVEL ").append("'(").append("Default").append(")' \n");
		
		sInputDataSourceDefinition.append("LCOLUMNS ");
		sInputDataSourceDefinition.append(oStagingEntityRepository.getTableColumns(entity));

		sInputDataSourceDefinition.append("\nL<BEGINSQL> \n");
		sInputDataSourceDefinition.append("LSELECT \n");

		sInputDataSourceDefinition.append(getSQLQueryWithColumns(entity, sTableName,null));
		sInputDataSourceDefinition.append("\nLFROM ").append('"').append(sTableName).append('"');
		
		if (bForDDL) {
			sInputDataSourceDefinition.append("\nL WHERE 1=2");
		}
		
		if(bInitialLoadWithIntervals) {
			sInputDataSourceDefinition.append(getCDCQueryForLoadInterval(iLoadInterval, iNumberOfLoadIntervals));
		}

		sInputDataSourceDefinition.append("\nL<ENDSQL> \n")
		.append("LPREPARED RESULTS \n");
		String sResultColTemplate = "LRESULT COLUMN ";
		String sNumber = "Number";
		sInputDataSourceDefinition.append(oStagingEntityRepository.getTableColumnsWithTemplate(entity, sResultColTemplate, sNumber));
		
		return sInputDataSourceDefinition.toString();
	}
	
	/**
	 * Lists each column as table.column, aliased to the bare column name unless sGroupBy is
	 * non-void, with a comma and line break between entries and none after the last. Example:
	 * table ORDERS with columns COL1, COL2 gives "L    ORDERS.COL1 as COL1," then "L
	 * ORDERS.COL2 as COL2". No columns give an empty string.
	 */
	public String getSQLQueryWithColumns(Entity entity, String sTableName, String sGroupBy) {
		StringBuffer sSQLQueryDefn = new StringBuffer();
		for(Iterator col = oStagingEntityRepository.getEntityColumns(entity); col.hasNext();) {
			Attribute aColumns = (Attribute) col.next();
			sSQLQueryDefn.append("L    ").append(sTableName).append(".").append(aColumns.getColumnName());
			if(YFCCommon.isVoid(sGroupBy)) {
				sSQLQueryDefn.append(" as ").append(aColumns.getColumnName());
			} 
			if(col.hasNext()){
				sSQLQueryDefn.append(",\n");
			}
		}
		return sSQLQueryDefn.toString();
	}
	
	/**
	 * Intervals run from 1 to iNumberOfLoadIntervals and split MODIFYTS at the MODIFYTS_CDC_k
	 * variables: interval k covers CDC_(k-1) to CDC_k, the first starts at INITIAL_LOAD_START_DATE
	 * and the last ends at INITIAL_LOAD_END_DATE. Example with 3 intervals: interval 2 gives
	 * MODIFYTS >= CDC_1 and < CDC_2; interval 3 gives >= CDC_2 and <= the end date.
	 */
	public String getCDCQueryForLoadInterval(int iLoadInterval, int iNumberOfLoadIntervals) {
		StringBuffer sCDCQueryForLoadInterval = new StringBuffer();
		sCDCQueryForLoadInterval.append("\nL  WHERE ").append("\nL  ");
		String sCDCFilterColumn = "MODIFYTS";
		String sCDCStartTime;
		String sCDCEndTime;
		
		if(iLoadInterval==1) {
			sCDCStartTime = "'{$INITIAL_LOAD_START_DATE}'";
			sCDCEndTime = "'{$MODIFYTS_CDC_1}'";
		} else if (iLoadInterval == iNumberOfLoadIntervals) {
			sCDCStartTime = "'{$MODIFYTS_CDC_" + (iNumberOfLoadIntervals - 1) + "}'";
			sCDCEndTime = "'{$INITIAL_LOAD_END_DATE}'";
		} else {
			sCDCStartTime = "'{$MODIFYTS_CDC_" + (iLoadInterval - 1) + "}'";
			sCDCEndTime = "'{$MODIFYTS_CDC_" + iLoadInterval + "}'";
		}
		sCDCQueryForLoadInterval.append(sCDCFilterColumn).append(" >=  ").append(SBIPackageFileComponentProperties.getDBSpecificDateFormat(sCDCStartTime))
			.append(" and ").append(sCDCFilterColumn);
		// Upper bounds are exclusive except in the last interval, so a row stamped exactly at a
		// boundary falls in one interval only. With a single interval the first branch above
		// applies, so the range ends inclusively at MODIFYTS_CDC_1.
		if(iLoadInterval == iNumberOfLoadIntervals) {
			sCDCQueryForLoadInterval.append(" <= ");
		} else {
			sCDCQueryForLoadInterval.append(" < ");
		}
		sCDCQueryForLoadInterval.append(SBIPackageFileComponentProperties.getDBSpecificDateFormat(sCDCEndTime)).append(" ").append("\n");
		return sCDCQueryForLoadInterval.toString();
	}
}
