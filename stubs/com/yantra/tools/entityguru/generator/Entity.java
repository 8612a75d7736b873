/*
 * Stand-in for the platform's Entity, written for this project: a table definition read from an
 * entity XML file such as stubs/entities.xml.
 */
package com.yantra.tools.entityguru.generator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

/**
 * A table with its columns and, where it keeps history, its history table.
 */
public class Entity {

	/**
	 * The table's name
	 */
	String sTableName;

	/**
	 * Whether the table keeps history
	 */
	boolean bHasHistory;

	/**
	 * The history table, TableName_H with the same columns, or null
	 */
	Entity oHistoryEntity;

	/**
	 * The columns, in order
	 */
	ArrayList<Attribute> attributeList = new ArrayList<Attribute>();

	/**
	 * Reads the definitions of a file of the form
	 * <code>&lt;Entities&gt;&lt;Entity TableName="T" HasHistory="Y"&gt;&lt;Attributes&gt;&lt;Attribute ColumnName="C"/&gt;</code>.
	 *
	 * @return the entities by TableName
	 */
	public static HashMap<String, Entity> readEntities(File oFile) {
		HashMap<String, Entity> entityMap = new HashMap<String, Entity>();
		for (Iterator<YFCElement> entityElems = YFCDocument.getDocumentFor(oFile).getDocumentElement().getChildren(); entityElems.hasNext();) {
			YFCElement entityElem = entityElems.next();
			Entity oEntity = new Entity();
			oEntity.sTableName = entityElem.getAttribute("TableName");
			oEntity.bHasHistory = entityElem.getBooleanAttribute("HasHistory");
			YFCElement attributesElem = entityElem.getChildElement("Attributes");
			for (Iterator<YFCElement> attributeElems = attributesElem.getChildren(); attributeElems.hasNext();) {
				oEntity.attributeList.add(new Attribute(attributeElems.next().getAttribute("ColumnName")));
			}
			if (oEntity.bHasHistory) {
				oEntity.oHistoryEntity = new Entity();
				oEntity.oHistoryEntity.sTableName = oEntity.sTableName + "_H";
				oEntity.oHistoryEntity.attributeList = oEntity.attributeList;
			}
			entityMap.put(oEntity.sTableName, oEntity);
		}
		return entityMap;
	}

	/**
	 * @return the table's name
	 */
	public String getTableName() {
		return sTableName;
	}

	/**
	 * @return whether the table keeps history
	 */
	public boolean isHasHistory() {
		return bHasHistory;
	}

	/**
	 * @return the history table, or null
	 */
	public Entity getHistoryEntity() {
		return oHistoryEntity;
	}

	/**
	 * @return the columns, in order
	 */
	public ArrayList<Attribute> getAttributes() {
		return attributeList;
	}
}
