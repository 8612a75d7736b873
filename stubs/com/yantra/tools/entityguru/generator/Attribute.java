/*
 * Stand-in for the platform's entity Attribute, written for this project: one column of a table
 * definition.
 */
package com.yantra.tools.entityguru.generator;

/**
 * A column of an entity.
 */
public class Attribute {

	/**
	 * The column's name
	 */
	String sColumnName;

	/**
	 * @param sColumnName the column's name
	 */
	public Attribute(String sColumnName) {
		this.sColumnName = sColumnName;
	}

	/**
	 * @return the column's name
	 */
	public String getColumnName() {
		return sColumnName;
	}
}
