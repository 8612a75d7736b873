/*
 * Produces the LDATASTREAM block of an entity component. It writes a fixed header, then one LITEM
 * per table column from the staging repository, then the LFILTER clause from SBIDataFilterQuery,
 * then the sources from the inherited getInputDataSources, and closes with LENDDATASTREAM.
 */
package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.dom.YFCElement;

/**
 * @see This Class generates Data Stream portion of the DS Catalog Entity Component Definition
 * 
 */

public class SBIDataStreamDefinition extends SBIInputDataSourceDefinition
{
	SBIDataFilterQuery oDataFilterQuery = new SBIDataFilterQuery();
	SBIStagingEntityRepository oStagingEntityRepository = SBIStagingEntityRepository.getInstance();
	
	/**
	 * @param oComponentProperties
	 *            - {@link SBIPackageFileComponentProperties}
	 * @return Data Stream Definition in string
	 */
	
	public String getDataStream( SBIPackageFileComponentProperties oComponentProperties,
			boolean bInitialLoad, boolean bInitialLoadWithIntervals, int iLoadInterval )
	{
		StringBuffer sDataStreamDetails = new StringBuffer();
		YFCElement tableElem = oComponentProperties.getEntityElement();
		
		sDataStreamDetails.append( "LDATASTREAM 'Untitled' \n" ).append( "LROW LIMIT 0 \n" ).append(
				"LSAMPLE RATE 1 \n" );
		
		String sItemTemplate = "LITEM '";
		sDataStreamDetails.append( oStagingEntityRepository.getTableColumnsWithTemplate(
				oComponentProperties.getEntityObject(), sItemTemplate ) );
		
		//Added ETL_TS column for initial load
		if ( bInitialLoad )
		{	
			// Only an initial load gets the extra ETL_TS item, computed by
			// currentTimestampWithOffset.
			sDataStreamDetails.append( "LITEM 'ETL_TS'\nLDATATYPE 'DATE' \nLCALCULATE 'currentTimestampWithOffset(  )' \n" );
		}
		
		// An entity with no filter attributes produces LFILTER followed by empty quotes, because
		// getDataStreamFilter returns an empty string.
		sDataStreamDetails.append( "LFILTER '" ).append(
				oDataFilterQuery.getDataStreamFilter( tableElem ) ).append( "' \n" );
		
		// The load flags and the interval are passed straight through; this method does not read
		// bInitialLoadWithIntervals or iLoadInterval itself.
		sDataStreamDetails.append( getInputDataSources( oComponentProperties, bInitialLoad, bInitialLoadWithIntervals, iLoadInterval ) );
		
		sDataStreamDetails.append( "LENDDATASTREAM \n" );
		
		return sDataStreamDetails.toString();
	}
	
}
