package com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="databaseType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="POSTGRES"/>
 *     &lt;enumeration value="SYBASE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "databaseType")
@XmlEnum
public enum DatabaseType {


    /**
     * The PostgreSQL database management system
     * 
     */
    POSTGRES,

    /**
     * The Sybase database management system
     * 
     */
    SYBASE;

    /**
     * The XML text equals the constant name, so renaming a constant changes which XML value is
     * accepted.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive: "postgres" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static DatabaseType fromValue(String v) {
        return valueOf(v);
    }

}
