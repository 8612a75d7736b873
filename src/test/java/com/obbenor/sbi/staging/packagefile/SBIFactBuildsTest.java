package com.obbenor.sbi.staging.packagefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCException;

/**
 * Tests the filters, the incremental SQL, the load intervals and the date forms of the builds.
 */
public class SBIFactBuildsTest {

	/**
	 * Reads the shipped list.
	 */
	@Before
	public void setUp() {
		SBIStagingEntityRepositoryTest.readShippedList();
	}

	/**
	 * Goes back to the default database.
	 */
	@After
	public void tearDown() {
		System.clearProperty("DATABASE_TYPE");
	}

	/**
	 * @return the filter of a table whose Attributes element is sAttributes
	 */
	static String filter(String sAttributes) {
		YFCElement tableElem = YFCDocument.getDocumentFor(new ByteArrayInputStream(
				("<Entity><Attributes>" + sAttributes + "</Attributes></Entity>").getBytes())).getDocumentElement();
		return new SBIDataFilterQuery().getDataStreamFilter(tableElem);
	}

	/**
	 * @return an Attribute element with the operation and the values
	 */
	static String attribute(String sQuery, String... sValues) {
		StringBuffer sAttribute = new StringBuffer("<Attribute ColumnName=\"C\" AttributeQuery=\"" + sQuery + "\"><AttributeValues>");
		for (String sValue : sValues) {
			sAttribute.append("<AttributeValue Value=\"").append(sValue).append("\"/>");
		}
		return sAttribute.append("</AttributeValues></Attribute>").toString();
	}

	/**
	 * @return the block of the package text from the header of sBuild to the next build
	 */
	static String build(String sBuilds, String sBuild) {
		int iStart = sBuilds.indexOf("CBUILD '" + sBuild + "_B'");
		int iEnd = sBuilds.indexOf("CBUILD", iStart + 1);
		return sBuilds.substring(iStart, iEnd < 0 ? sBuilds.length() : iEnd);
	}

	/**
	 * The filter operations: values quoted, IS unquoted, the LIKE forms, IN and BETWEEN, joined with AND.
	 */
	@Test
	public void writesFilterRules() {
		assertEquals("C = ''1'' AND C IS NULL", filter(attribute("EQ", "1") + attribute("IS", "NULL")));
		assertEquals("C LIKE ''A%'' AND C LIKE ''%A'' AND C NOT LIKE ''A%'' AND C NOT LIKE ''%A''",
				filter(attribute("FLIKE", "A") + attribute("ELIKE", "A") + attribute("NFLIKE", "A") + attribute("NELIKE", "A")));
		assertEquals("C IN ''A''", filter(attribute("IN", "A")));
		assertEquals("C NOT IN ( ''A'', ''B'' )", filter(attribute("NOTIN", "A", "B")));
		assertEquals("C BETWEEN ''1'' AND  ''9''", filter(attribute("BETWEEN", "1", "9")));
		assertEquals("", filter(""));
	}

	/**
	 * An unknown operation gives SCBI9002; several values for one, or BETWEEN without two, give SCBI9007.
	 */
	@Test
	public void refusesBadFilters() {
		String[] sAttributes = { attribute("LIKE", "A"), attribute("EQ", "1", "2"), attribute("BETWEEN", "1") };
		String[] sCodes = { "SCBI9002", "SCBI9007", "SCBI9007" };
		for (int i = 0; i < sAttributes.length; i++) {
			try {
				filter(sAttributes[i]);
				fail(sAttributes[i]);
			} catch (YFCException e) {
				assertEquals(sCodes[i], e.getMessage());
			}
		}
	}

	/**
	 * The three incremental cases: the table's MODIFYTS window, the grouped driver table, and the IN subquery
	 * on the driver's ETL_TS, with the joins of a relationship chain joined by AND.
	 */
	@Test
	public void writesIncrementalSQL() {
		String sBuilds = new SBITransactionIncrementalFactBuilds().getTransactionBuildStrems();
		String sOrderHeader = build(sBuilds, "Order_Header");
		assertTrue(sOrderHeader.contains("LFILTER 'DOCUMENT_TYPE = ''0001'' AND MODIFYTS >= ToDate( $charStageAuditStartDateTime, ''YYYY-MM-DD HH24:MI:SS'' )'"));
		assertTrue(sOrderHeader.contains("LFROM \"ORDER_HEADER\"\nL WHERE \nL  MODIFYTS >=  TO_DATE('{$charStageAuditStartDateTime}','YYYY-MM-DD HH24:MI:SS')"
				+ " and MODIFYTS <= TO_DATE('{$charStageAuditEndDateTime}','YYYY-MM-DD HH24:MI:SS') \n"));
		String sShipment = build(sBuilds, "Shipment");
		assertTrue(sShipment.contains("LCOLUMNS '\"SHIPMENT_KEY\",\"CDC_TS\"'\n"));
		assertTrue(sShipment.contains("L SHIPMENT.SHIPMENT_KEY,max(SHIPMENT.ETL_TS) as CDC_TS\n"));
		assertTrue(sShipment.contains("LGroup By SHIPMENT.SHIPMENT_KEY\n"));
		assertTrue(sShipment.contains("LRESULT COLUMN 2  'CDC_TS'\nLENDDATASTREAM"));
		assertTrue(sShipment.contains("LFILTER ''\n"));
		String sShipmentLine = build(sBuilds, "Shipment_Line");
		assertTrue(sShipmentLine.contains("LWHERE \nL SHIPMENT_LINE.SHIPMENT_KEY IN ( SELECT SHIPMENT.SHIPMENT_KEY FROM SHIPMENT SHIPMENT\nL WHERE \n"
				+ "L SHIPMENT.ETL_TS >=  TO_DATE('{$charStageAuditStartDateTimeTmp}','YYYY-MM-DD HH24:MI:SS')"));
		assertTrue(sShipmentLine.contains("LRESULT COLUMN 5  'CDC_TS'\n"));
		YFCElement relationShipsElem = YFCDocument.getDocumentFor(new ByteArrayInputStream(("<RelationShips>"
				+ "<RelationShip ForeignEntity=\"A\"><Attribute Name=\"A_KEY\" ParentName=\"A_KEY\"/></RelationShip>"
				+ "<RelationShip ForeignEntity=\"B\"><Attribute Name=\"B_KEY\" ParentName=\"B_KEY\"/></RelationShip>"
				+ "<RelationShip ForeignEntity=\"D\"><Attribute Name=\"D_KEY\" ParentName=\"D_KEY\"/></RelationShip>"
				+ "</RelationShips>").getBytes())).getDocumentElement();
		assertTrue(new SBIIncrementalInputDataSourceDefinition().getWhereConditionQuery(relationShipsElem, "D", "T")
				.startsWith(" A A, B B, T T\nLWHERE \nL  A.A_KEY = T.A_KEY\nL AND\nL  B.B_KEY = A.B_KEY\nL  AND \nL B.D_KEY IN ("));
	}

	/**
	 * The DDL builds read no rows and have no audit filter.
	 */
	@Test
	public void writesTableDefinitionBuilds() {
		String sBuilds = new SBITableDefinitionFactBuilds().getTableDefinitionBuildDefinition();
		String sDDL = build(sBuilds, "Order_Header_D");
		assertTrue(sDDL.contains("LFILTER 'DOCUMENT_TYPE = ''0001'''\n"));
		assertTrue(sDDL.contains("LFROM ORDER_HEADER\nL  WHERE 1=2\n"));
		assertTrue(sBuilds.contains("CJOBSTREAM 'DDL_Transaction_J'") && sBuilds.contains("LOBJECT 'Order_Header_D'\n"));
	}

	/**
	 * The intervals meet at MODIFYTS_CDC_k; only the last one includes its upper bound.
	 */
	@Test
	public void writesLoadIntervalWindows() {
		String sBuilds = new SBIInitiaLoadFactBuildsWithLoadInterval().getnitiaLoadFactBuildsWithLoadInterval();
		assertTrue(build(sBuilds, "Order_Line_1").contains("MODIFYTS >=  TO_DATE('{$INITIAL_LOAD_START_DATE}','YYYY-MM-DD HH24:MI:SS')"
				+ " and MODIFYTS < TO_DATE('{$MODIFYTS_CDC_1}','YYYY-MM-DD HH24:MI:SS')"));
		assertTrue(build(sBuilds, "Order_Line_2").contains("MODIFYTS >=  TO_DATE('{$MODIFYTS_CDC_1}','YYYY-MM-DD HH24:MI:SS')"
				+ " and MODIFYTS < TO_DATE('{$MODIFYTS_CDC_2}','YYYY-MM-DD HH24:MI:SS')"));
		assertTrue(build(sBuilds, "Order_Line_3").contains("MODIFYTS >=  TO_DATE('{$MODIFYTS_CDC_2}','YYYY-MM-DD HH24:MI:SS')"
				+ " and MODIFYTS <= TO_DATE('{$INITIAL_LOAD_END_DATE}','YYYY-MM-DD HH24:MI:SS')"));
		assertFalse(sBuilds.contains("Order_Line_4") || sBuilds.contains("Order_Header"));
	}

	/**
	 * SQL Server converts with style 120; DB2 takes TO_DATE as Oracle does.
	 */
	@Test
	public void writesDateFormPerDatabase() {
		System.setProperty("DATABASE_TYPE", "2");
		SBIStagingEntityRepository.initializeEntityRepository();
		SBIStagingEntityRepository.getInstance().getStagingEntityList();
		assertTrue(new SBIInitiaLoadFactBuildsWithLoadInterval().getnitiaLoadFactBuildsWithLoadInterval()
				.contains("MODIFYTS < convert(datetime,'{$MODIFYTS_CDC_1}',120)"));
		System.setProperty("DATABASE_TYPE", "3");
		SBIStagingEntityRepository.initializeEntityRepository();
		assertEquals("TO_DATE('{$X}','YYYY-MM-DD HH24:MI:SS')", SBIPackageFileComponentProperties.getDBSpecificDateFormat("'{$X}'"));
	}
}
