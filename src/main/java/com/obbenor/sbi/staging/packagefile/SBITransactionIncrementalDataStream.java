package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

/**
 * Used to create DataStream for transaction entities in Incremental Load. Individual
 * Information Map for the transaction entity is controlled from this class 
 */
public class SBITransactionIncrementalDataStream extends SBIIncrementalInputDataSourceDefinition{
			
	/**
	 * To get the Datafilter
	 */
	SBIDataFilterQuery oDataFilterQuery = new SBIDataFilterQuery();
		
	/**
	 * Get the Datastream for the Processing Table 
	 * 
	 * @param oComponentProperties - Input Data stream component properties 
	 * @return String - Datastream
	 */
	public String getDataStream(SBIPackageFileComponentProperties oComponentProperties) {
		// Builds one stream in a fixed order: items, the calculated ETL_TS, the filter, the input
		// sources, then LENDDATASTREAM.
		StringBuffer sDataStreamDetails = new StringBuffer();

		YFCElement tableElem = oComponentProperties.getEntityElement();
		
		String sTableName = tableElem.getAttribute("TableName");
		
		sDataStreamDetails.append("LDATASTREAM 'Untitled' \n");
		sDataStreamDetails.append("LROW LIMIT 0 \n"); 
		sDataStreamDetails.append("LSAMPLE RATE 1 \n");
	
		String sItemTemplate = "LITEM '";
		// A table that is its own driver entity lists only the driver column. Any other table
		// lists all its columns.
		if (YFCObject.equals(sTableName, tableElem.getAttribute("DriverEntity"))) {
			sDataStreamDetails.append(sItemTemplate).append(oComponentProperties.getDriverEntityColumn()).append("' \n");
		} else {
			sDataStreamDetails.append(oStagingEntityRepository.getTableColumnsWithTemplate(oComponentProperties.getEntityObject(), sItemTemplate));
		}
		
		// If this table is driven from other table, then connect that driver table with CDC table, and get that timestamp
		if (!YFCCommon.isVoid(tableElem.getAttribute("DriverEntity"))) {
			sDataStreamDetails.append("LITEM '").append("CDC_TS").append("'\n");
		}
		
		sDataStreamDetails.append("LITEM 'ETL_TS'\n"
				+ "LDATATYPE 'DATE' \n"
				+ "LCALCULATE 'currentTimestampWithOffset(  )' \n");
		
		String sFilter = oDataFilterQuery.getDataStreamFilter(tableElem);
		
		//If DDL build is calling this, then it will not available
		if (!oComponentProperties.getBuildStreamForDDL()
				// If the table is driving one, then no audit filter is there	
				&& !YFCObject.equals(sTableName, tableElem.getAttribute("DriverEntity"))) { 

			// A filter of A = 1 becomes A = 1 AND MODIFYTS >= ... . An empty filter becomes the
			// MODIFYTS clause alone.
			if (!YFCCommon.isVoid(sFilter)) {
				sFilter = sFilter + " AND ";
			}
			// The format's quotes are doubled because the whole filter is written inside single
			// quotes below.
			sFilter = sFilter + "MODIFYTS >= ToDate( $charStageAuditStartDateTime, ''YYYY-MM-DD HH24:MI:SS'' )";
		} 
		
		sDataStreamDetails.append("LFILTER '").append(sFilter);
		
		sDataStreamDetails.append("'\n");
		sDataStreamDetails.append(getInputDataSources(oComponentProperties));
		sDataStreamDetails.append("LENDDATASTREAM \n");
		
		return sDataStreamDetails.toString();
	}
}
