package com.obbenor.sbi.staging.packagefile;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests how the repository sorts a staging entity list and writes column lists.
 */
public class SBIStagingEntityRepositoryTest {

	/**
	 * Reads the shipped list against the stand-in table definitions.
	 */
	@Before
	public void setUp() {
		readShippedList();
	}

	/**
	 * Reads the shipped list against the stand-in table definitions; the other tests start from it too.
	 */
	static void readShippedList() {
		System.setProperty("ENTITY_DEFINITIONS", "stubs/entities.xml");
		SBIStagingEntityRepository.initializeEntityRepository();
		SBIStagingEntityRepository.getInstance().getStagingEntityList();
	}

	/**
	 * Drops the list property that a test set.
	 */
	@After
	public void tearDown() {
		System.clearProperty("STAGING_ENTITY_LIST");
	}

	/**
	 * Each table goes to the map of its type; own drivers and interval tables stay out of the initial load.
	 */
	@Test
	public void sortsTablesIntoMaps() {
		assertEquals(new HashSet<String>(Arrays.asList("CODE_LIST")), SBIStagingEntityRepository.configEntityMap.keySet());
		assertEquals(new HashSet<String>(Arrays.asList("ITEM")), SBIStagingEntityRepository.masterEntityMap.keySet());
		assertEquals(new HashSet<String>(Arrays.asList("ORDER_HEADER", "ORDER_LINE", "SHIPMENT", "SHIPMENT_LINE")),
				SBIStagingEntityRepository.transactionEntityMap.keySet());
		assertEquals(new HashSet<String>(Arrays.asList("ORDER_HEADER", "SHIPMENT_LINE")),
				SBIStagingEntityRepository.initialLoadTransactionEntityMap.keySet());
	}

	/**
	 * STAGING_ENTITY_LIST names the list that is read instead of the shipped one.
	 */
	@Test
	public void readsListThatPropertyNames() throws Exception {
		File oList = File.createTempFile("entities", ".xml");
		oList.deleteOnExit();
		FileWriter oWriter = new FileWriter(oList);
		oWriter.write("<Entities><Entity TableName=\"ORDER_LINE\" BuildStreamName=\"OL\" TableType=\"TRANSACTION\" NumberOfLoadIntervals=\"1\"/></Entities>");
		oWriter.close();
		System.setProperty("STAGING_ENTITY_LIST", oList.getPath());
		SBIStagingEntityRepository.initializeEntityRepository();
		SBIStagingEntityRepository.getInstance().getStagingEntityList();
		assertEquals(0, SBIStagingEntityRepository.configEntityMap.size());
		assertEquals(new HashSet<String>(Arrays.asList("ORDER_LINE")), SBIStagingEntityRepository.initialLoadTransactionEntityMap.keySet());
	}

	/**
	 * The three column forms, in the order of the table definition.
	 */
	@Test
	public void writesColumnForms() {
		SBIStagingEntityRepository oRepository = SBIStagingEntityRepository.getInstance();
		com.yantra.tools.entityguru.generator.Entity oItem = SBIStagingEntityRepository.masterEntityMap.get("ITEM").getEntityObject();
		assertEquals("'\"ITEM_KEY\",\"ITEM_ID\",\"UOM\",\"MODIFYTS\"'", oRepository.getTableColumns(oItem));
		assertEquals("LITEM 'ITEM_KEY' \nLITEM 'ITEM_ID' \nLITEM 'UOM' \nLITEM 'MODIFYTS' \n",
				oRepository.getTableColumnsWithTemplate(oItem, "LITEM '"));
		assertEquals("LRESULT COLUMN 1 'ITEM_KEY' \nLRESULT COLUMN 2 'ITEM_ID' \nLRESULT COLUMN 3 'UOM' \nLRESULT COLUMN 4 'MODIFYTS' \n",
				oRepository.getTableColumnsWithTemplate(oItem, "LRESULT COLUMN ", "Number"));
	}
}
