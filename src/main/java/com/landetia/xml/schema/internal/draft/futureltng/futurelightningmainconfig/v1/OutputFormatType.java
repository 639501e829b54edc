package com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for outputFormatType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="outputFormatType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NETCDF"/>
 *     &lt;enumeration value="NETCDF_STREAM"/>
 *     &lt;enumeration value="CSV"/>
 *     &lt;enumeration value="CF_NETCDF"/>
 *     &lt;enumeration value="REALTIME_GENERIC"/>
 *     &lt;enumeration value="REALTIME_CSV"/>
 *     &lt;enumeration value="NONE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "outputFormatType")
@XmlEnum
public enum OutputFormatType {


    /**
     * Create the output data in a NETCDF format to a path.
     * 
     */
    NETCDF,

    /**
     * Stream the output data such that an external program can extract the data.
     * 
     */
    NETCDF_STREAM,

    /**
     * Create the output data in a CSV format to a path.
     * 
     */
    CSV,

    /**
     * Create the output data in a CF NETCDF format to a path.
     * 
     */
    CF_NETCDF,

    /**
     * 
     * 		Output real time data in a generic real time fashion (as data is ready).
     * 		
     * 
     */
    REALTIME_GENERIC,

    /**
     * 
     * 		Output real time data in CSV format in a real time fashion (as data is ready).
     * 		
     * 
     */
    REALTIME_CSV,

    /**
     * Do not output the data.
     * 
     */
    NONE;

    /**
     * The XML text is the constant name, underscores included, for example CF_NETCDF. Renaming a
     * constant changes which XML value is accepted.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf needs an exact, case-sensitive match: "netcdf" or "CF-NETCDF" throw
     * IllegalArgumentException, and null throws NullPointerException. NONE here is a separate
     * constant from LogLevelOptions.NONE even though the text is the same.
     */
    public static OutputFormatType fromValue(String v) {
        return valueOf(v);
    }

}
