package com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for projectionType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="projectionType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="POLAR_STEREOGRAPHIC"/>
 *     &lt;enumeration value="LAMBERT_CONFORMAL"/>
 *     &lt;enumeration value="CYLINDRICAL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "projectionType")
@XmlEnum
public enum ProjectionType {

	/**
	 * Constant names are the XML literals. Renaming a constant changes the text that is written
	 * and accepted.
	 */
	POLAR_STEREOGRAPHIC, LAMBERT_CONFORMAL, CYLINDRICAL;

	public String value() {
		return name();
	}

	/**
	 * Matching is case-sensitive. Unknown text throws IllegalArgumentException, and null throws
	 * NullPointerException.
	 */
	public static ProjectionType fromValue(String v) {
		return valueOf(v);
	}

}
