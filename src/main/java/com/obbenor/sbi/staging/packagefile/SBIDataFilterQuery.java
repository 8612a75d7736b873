/*
 * Turns the Attributes child of a table element into the text of a filter condition. The static
 * filterQueries map translates each AttributeQuery key into an operator. getDataStreamFilter
 * handles single-value operators itself and passes IN, NOT IN and BETWEEN to
 * getFilterDefinitionForQuery. The conditions are joined with AND, and an unknown key or a wrong
 * number of values throws a YFCException.
 */
package com.obbenor.sbi.staging.packagefile;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @see This Class generates Data Filter Query Condition
 * 
 */

public class SBIDataFilterQuery
{
	/* Logger object for this class. */
	private static YFCLogCategory cat = YFCLogCategory.instance( SBIDataFilterQuery.class );
	
	/**
	 * Maps each Attribute Query type to its filter operation
	 */
	
	public static final HashMap<String, String> filterQueries = new HashMap<String, String>();
	
	/**
	 * Fills filterQueries when SBIDataFilterQuery is loaded
	 */
	
	static
	{
		// Keys are the AttributeQuery values the filter accepts. FLIKE and ELIKE share LIKE, and
		// NFLIKE and NELIKE share NOT LIKE; each pair differs only in where getDataStreamFilter
		// places the % wildcard.
		filterQueries.put( "EQ", "=" );
		filterQueries.put( "NE", "<>" );
		filterQueries.put( "GT", ">" );
		filterQueries.put( "GE", ">=" );
		filterQueries.put( "LT", "<" );
		filterQueries.put( "LE", "<=" );
		filterQueries.put( "IS", "IS" );
		filterQueries.put( "ISNOT", "IS NOT" );
		filterQueries.put( "BETWEEN", "BETWEEN" );
		filterQueries.put( "FLIKE", "LIKE" );
		filterQueries.put( "ELIKE", "LIKE" );
		filterQueries.put( "NFLIKE", "NOT LIKE" );
		filterQueries.put( "NELIKE", "NOT LIKE" );
		filterQueries.put( "IN", "IN" );
		filterQueries.put( "NOTIN", "NOT IN" );
	}
	
	/**
	 * @param tableElem
	 * @return filtercondition for the table element
	 * @see This method builds the filter clause based on the operation and the Input Parameter
	 */
	
	public String getDataStreamFilter( YFCElement tableElem )
	{
		StringBuffer sDataFilter = new StringBuffer();
		String sQueryOperation;
		
		YFCElement filtersElem = tableElem.getChildElement( "Attributes" );
		
		// A missing Attributes element, or one with no children, yields an empty filter string.
		if (!YFCCommon.isVoid( filtersElem ) && !YFCObject.isVoid( filtersElem.getFirstChildElement() ))
		{
			for (Iterator filterIter = filtersElem.getChildren(); filterIter.hasNext();)
			{
				YFCElement filterElem = (YFCElement) filterIter.next();
							
				// An AttributeQuery that is not in filterQueries aborts the whole filter with
				// SCBI9002, after its value is logged at debug level.
				Object oQryOperation = filterQueries.get( filterElem.getAttribute( "AttributeQuery" ));
								
				// Checking if Filter Operation is valid
				if (!YFCCommon.isVoid( oQryOperation ))
				{
					 sQueryOperation =  oQryOperation.toString();
				}else{
					YFCException ex = new YFCException( "SCBI9002" );
					cat.debug( "Filter attribute Operation is :" + filterElem.getAttribute( "AttributeQuery" ) );
					throw ex;
				}
				
				// IN, NOT IN and BETWEEN take several values; their filter definition is built by getFilterDefinitionForQuery
				if ( YFCObject.equals( sQueryOperation, "IN" ) || YFCObject.equals( sQueryOperation, "NOT IN") || YFCObject.equals( sQueryOperation, "BETWEEN"))
				{
					sDataFilter.append( getFilterDefinitionForQuery(filterElem,sQueryOperation));
				}else{
					sDataFilter.append( filterElem.getAttribute( "ColumnName" ) ).append( " " ).append( sQueryOperation );
			
					if (!YFCObject.isVoid( filterElem.getFirstChildElement() ))
					{
						YFCElement attrElemList = filterElem.getChildElement( "AttributeValues" );
					
						// Single-value operators accept at most one AttributeValue; two or more
						// raise SCBI9007.
						int attrValueListLength = attrElemList.getElementsByTagName( "AttributeValue" ).getLength();
					
						if(attrValueListLength > 1){
							YFCException ex = new YFCException ("SCBI9007");
							cat.debug( "Filter attribute Operation is :" + filterElem.getAttribute( "AttributeQuery" ) );
							throw ex;
						}
					
						for (Iterator atrrValIter = attrElemList.getChildren(); atrrValIter.hasNext();)
						{
							YFCElement attrElem = (YFCElement) atrrValIter.next();
							// IS and IS NOT are the only mapped operators that contain IS, and
							// they take the value unquoted.
							if (sQueryOperation.toUpperCase().contains( "IS" ))
							{
								sDataFilter.append( " " ).append( attrElem.getAttribute( "Value" ) );
							}
							else
							{
								// Values are wrapped in doubled quotes because
								// SBIDataStreamDefinition places the whole filter inside a
								// single-quoted LFILTER value.
								sDataFilter.append( " ''") ;
							
								// These contains checks also match the negated keys, since NELIKE
								// contains ELIKE and NFLIKE contains FLIKE. For example,
								// ColumnName STATUS, AttributeQuery FLIKE and Value AB give STATUS
								// LIKE ''AB%''.
								if (filterElem.getAttribute( "AttributeQuery" ).toUpperCase().contains( "ELIKE" )){
									sDataFilter.append( "%" );
								}	
								sDataFilter.append( attrElem.getAttribute( "Value" ) );
							
								if (filterElem.getAttribute( "AttributeQuery" ).toUpperCase().contains( "FLIKE" )){
									sDataFilter.append( "%" );
								}	
								
								sDataFilter.append( "''" );
								
									if (atrrValIter.hasNext())
											sDataFilter.append( " AND " );
							}
						}
					}
				}
				// Conditions from consecutive filter elements are joined with AND.
				if(filterIter.hasNext())
					sDataFilter.append( " AND " );
			}
		}
		return sDataFilter.toString(); 
	}
	
	/**
	 * @param filterElem - Filter Element
	 * @param sQueryOperation - query Operation
	 * @return filter definition for an IN, NOT IN or BETWEEN operation
	 */
	
	public String getFilterDefinitionForQuery( YFCElement filterElem, String sQueryOperation ){
		
		StringBuffer sFilterDefn = new StringBuffer();
		
        // For IN or NOT IN with several values, the list is comma-separated inside parentheses;
        // values A and B give COL IN ( ''A'', ''B'' ). A single value gets no parentheses, giving
        // COL IN ''A''.
        sFilterDefn.append( filterElem.getAttribute( "ColumnName" ) ).append( " " ).append( sQueryOperation );
		
		if (!YFCObject.isVoid( filterElem.getFirstChildElement() ))
		{
			YFCElement attrElemList = filterElem.getChildElement( "AttributeValues" );
						
			boolean containsIN = false;
			
			if( YFCObject.equals( sQueryOperation, "IN") || YFCObject.equals( sQueryOperation, "NOT IN"))
				containsIN = true;
			
			int attrElemListLength = attrElemList.getElementsByTagName( "AttributeValue" ).getLength();
			
			if(attrElemListLength > 1 && containsIN)
				sFilterDefn.append( " ("); 
			
			for (Iterator atrrValIter = attrElemList.getChildren(); atrrValIter.hasNext();)
			{
				YFCElement attrElem = (YFCElement) atrrValIter.next();
				
				sFilterDefn.append( " ''" ).append( attrElem.getAttribute( "Value" ) ).append("''");
				
				// BETWEEN needs exactly two values, joined with AND, as in COL BETWEEN ''1'' AND
				// ''5''. Any other count throws SCBI9007 on the first value, while zero values
				// skip the loop and leave just COL BETWEEN.
				if (atrrValIter.hasNext() && containsIN ) 
					sFilterDefn.append( "," );
				else if( YFCObject.equals( sQueryOperation, "BETWEEN") && attrElemListLength == 2 && atrrValIter.hasNext()){
					sFilterDefn.append( " AND ");
				}else if( YFCObject.equals( sQueryOperation, "BETWEEN") && !( attrElemListLength == 2 )){
					YFCException ex = new YFCException ("SCBI9007");
					cat.debug( "Filter operation is :" + filterElem.getAttribute("AttributeQuery" ) );
					throw ex;	
					
				}

			}
			if(attrElemListLength > 1 && containsIN )
				sFilterDefn.append( " )"); 
			
			
		}
		
		return sFilterDefn.toString();
		
	}
}
