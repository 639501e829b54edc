/*
 * Holds a variable's name, level or type, and value as three strings, matches them field by field
 * ignoring case, and joins them with underscores to name a CSV header column.
 */
package com.landetia.bilinear;

public class VariableIdentifier {
	
	private String varName, levelOrType, value;
	
	public VariableIdentifier(String name, String level, String val) {
		varName = name;
		levelOrType = level;
		value = val;
	}
	
	public String getVarName() {
		return varName;
	}
	
	public String getLevelOrType() {
		return levelOrType;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * All three fields must match, ignoring case, so "Temp" and "TEMP" count as the same variable.
	 */
	public boolean equals(VariableIdentifier o) {
		return varName.equalsIgnoreCase(o.getVarName()) && levelOrType.equalsIgnoreCase(o.getLevelOrType()) &&
			   value.equalsIgnoreCase(o.getValue());
	}
	
	public String toString() {
		return String.format("VI varName = %s  levelOrType = %s  value = %s", varName, levelOrType, value);
	}
	
	/**
	 * For example, name T, level 2m and value max give T_2m_max.
	 */
	public String csvHeaderString() {
		return String.format("%s_%s_%s", varName, levelOrType, value);
	}
	
}
