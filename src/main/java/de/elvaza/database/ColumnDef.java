package de.elvaza.database;

import java.io.Serializable;

/**
 * Plain holder for one table column; ColumnSpec instances are cast to this type when building
 * tables, so fields here are shared by both.
 */
public class ColumnDef implements Serializable {
	public String name;
	public ColumnType type;
	public String defaultValue;
	public String constraint;
	
	protected ColumnDef() {
		super();
	}
	
	public ColumnDef(String name, ColumnType type, String defaultValue, String constraint) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.constraint = constraint;
	}
}
