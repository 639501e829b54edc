package com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for logLevelOptions.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="logLevelOptions">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="SEVERE"/>
 *     &lt;enumeration value="DEBUG"/>
 *     &lt;enumeration value="INFO"/>
 *     &lt;enumeration value="ALL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "logLevelOptions")
@XmlEnum
public enum LogLevelOptions {

    /**
     * Declaration order sets ordinal() and compareTo, so in this enum DEBUG sorts before INFO.
     */
    NONE,
    SEVERE,
    DEBUG,
    INFO,
    ALL;

    public String value() {
        return name();
    }

    /**
     * The match is exact and case-sensitive. Unknown text throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static LogLevelOptions fromValue(String v) {
        return valueOf(v);
    }

}
