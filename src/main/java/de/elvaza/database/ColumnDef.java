/*
 * Holds one column's definition, its name, value type, constraint text and default value, as
 * public mutable fields in a Serializable object.
 */
package de.elvaza.database;

import java.io.Serializable;

public class ColumnDef implements Serializable {
	public String name;
	public ColumnType type;
	public String constraint;
	public String defaultValue;
	
	protected ColumnDef() {
		super();
	}
	
	public ColumnDef(String name, ColumnType type, String constraint, String defaultValue) {
		this.name = name;
		this.type = type;
		this.constraint = constraint;
		this.defaultValue = defaultValue;
	}
}
