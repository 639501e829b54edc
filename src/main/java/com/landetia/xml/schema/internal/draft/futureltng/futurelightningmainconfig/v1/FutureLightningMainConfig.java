package com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1;

import com.landetia.futurelightning.xml.XmlDateTimeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="gridDefCfgPathAndName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dataIngestionCfgPathAndName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="gravCfgPathAndName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="gravUpdateIntervalSeconds" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="fcstUpdateIntervalMultiplier" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="gravInitLtngMinutes" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="fcstHorizonsMinutes" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded"/>
 *         &lt;element name="fcstStreamPorts" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded"/>
 *         &lt;element name="outputPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="outputStreamIP" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="logFilePath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="outputFormat" type="outputFormatType"/>
 *         &lt;element name="logLevel" type="logLevelOptions"/>
 *         &lt;element name="historicalMode" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="historyStartDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="historyEndDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="updateOnlyMode" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "gridDefCfgPathAndName",
    "dataIngestionCfgPathAndName",
    "gravCfgPathAndName",
    "gravUpdateIntervalSeconds",
    "fcstUpdateIntervalMultiplier",
    "gravInitLtngMinutes",
    "fcstHorizonsMinutes",
    "fcstStreamPorts",
    "outputPath",
    "outputStreamIP",
    "logFilePath",
    "outputFormat",
    "logLevel",
    "historicalMode",
    "historyStartDateTime",
    "historyEndDateTime",
    "updateOnlyMode"
})
@XmlRootElement(name = "futureLightningMainConfig")
public class FutureLightningMainConfig
    implements Serializable
{

    // Field access means JAXB binds these fields directly and skips the accessors, and propOrder
    // names the fields. required = true only marks the element in a schema; without a schema on
    // the unmarshaller, an absent element leaves the field null.
    @XmlElement(required = true)
    private String gridDefCfgPathAndName;
    @XmlElement(required = true)
    private String dataIngestionCfgPathAndName;
    @XmlElement(required = true)
    private String gravCfgPathAndName;
    // Primitive ints stay 0 when absent, the same as an explicit 0. Nothing here keeps these three
    // values positive or checks them against each other.
    private int gravUpdateIntervalSeconds;
    private int fcstUpdateIntervalMultiplier;
    private int gravInitLtngMinutes;
    // Each repeated fcstHorizonsMinutes element becomes one list item, in document order, and
    // duplicates are kept. type = Integer.class gives JAXB the item type, which the generic List
    // type alone does not supply at runtime.
    @XmlElement(type = Integer.class)
    private List<Integer> fcstHorizonsMinutes;
    // This list is bound the same way as fcstHorizonsMinutes. Nothing ties its length to that
    // list, so a caller pairing ports with horizons by index has to compare the sizes itself.
    @XmlElement(type = Integer.class)
    private List<Integer> fcstStreamPorts;
    @XmlElement(required = true)
    private String outputPath;
    @XmlElement(required = true)
    private String outputStreamIP;
    @XmlElement(required = true)
    private String logFilePath;
    @XmlElement(required = true)
    private OutputFormatType outputFormat;
    @XmlElement(required = true)
    private LogLevelOptions logLevel;
    // This is false when the element is absent, and the getter is named isHistoricalMode.
    private boolean historicalMode;
    // type = String.class sets String as the XML-side type, which XmlDateTimeAdapter converts to
    // and from DateTime. Parsing and formatting, including time zone handling, happen in the
    // adapter. @XmlSchemaType declares the element as xs:dateTime.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(XmlDateTimeAdapter.class)
    @XmlSchemaType(name = "dateTime")
    private DateTime historyStartDateTime;
    // The start and end are bound independently. Nothing here checks that the end comes after the
    // start, or ties either one to historicalMode.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(XmlDateTimeAdapter.class)
    @XmlSchemaType(name = "dateTime")
    private DateTime historyEndDateTime;
    // This is false when the element is absent, like historicalMode.
    private boolean updateOnlyMode;

    /**
     * Gets the value of the gridDefCfgPathAndName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGridDefCfgPathAndName() {
        return gridDefCfgPathAndName;
    }

    /**
     * Sets the value of the gridDefCfgPathAndName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGridDefCfgPathAndName(String value) {
        this.gridDefCfgPathAndName = value;
    }

    /**
     * Gets the value of the dataIngestionCfgPathAndName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataIngestionCfgPathAndName() {
        return dataIngestionCfgPathAndName;
    }

    /**
     * Sets the value of the dataIngestionCfgPathAndName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataIngestionCfgPathAndName(String value) {
        this.dataIngestionCfgPathAndName = value;
    }

    /**
     * Gets the value of the gravCfgPathAndName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGravCfgPathAndName() {
        return gravCfgPathAndName;
    }

    /**
     * Sets the value of the gravCfgPathAndName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGravCfgPathAndName(String value) {
        this.gravCfgPathAndName = value;
    }

    /**
     * Gets the value of the gravUpdateIntervalSeconds property.
     * 
     */
    public int getGravUpdateIntervalSeconds() {
        return gravUpdateIntervalSeconds;
    }

    /**
     * Sets the value of the gravUpdateIntervalSeconds property.
     * 
     */
    public void setGravUpdateIntervalSeconds(int value) {
        this.gravUpdateIntervalSeconds = value;
    }

    /**
     * Gets the value of the fcstUpdateIntervalMultiplier property.
     * 
     */
    public int getFcstUpdateIntervalMultiplier() {
        return fcstUpdateIntervalMultiplier;
    }

    /**
     * Sets the value of the fcstUpdateIntervalMultiplier property.
     * 
     */
    public void setFcstUpdateIntervalMultiplier(int value) {
        this.fcstUpdateIntervalMultiplier = value;
    }

    /**
     * Gets the value of the gravInitLtngMinutes property.
     * 
     */
    public int getGravInitLtngMinutes() {
        return gravInitLtngMinutes;
    }

    /**
     * Sets the value of the gravInitLtngMinutes property.
     * 
     */
    public void setGravInitLtngMinutes(int value) {
        this.gravInitLtngMinutes = value;
    }

    /**
     * Gets the value of the fcstHorizonsMinutes property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fcstHorizonsMinutes property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFcstHorizonsMinutes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     * 
     * 
     */
    public List<Integer> getFcstHorizonsMinutes() {
        // The list is created on first call, so this getter never returns null. An absent element
        // or a new object gives an empty list.
        if (fcstHorizonsMinutes == null) {
            fcstHorizonsMinutes = new ArrayList<Integer>();
        }
        // This returns the live list, not a copy. Adding, removing or clearing items changes what
        // gets marshalled, and an ArrayList shared between threads needs outside locking.
        return this.fcstHorizonsMinutes;
    }

    /**
     * Gets the value of the fcstStreamPorts property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fcstStreamPorts property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFcstStreamPorts().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     * 
     * 
     */
    public List<Integer> getFcstStreamPorts() {
        // The list is created lazily, as in getFcstHorizonsMinutes, so this getter never returns
        // null.
        if (fcstStreamPorts == null) {
            fcstStreamPorts = new ArrayList<Integer>();
        }
        // This returns the live list; changes made through it are what gets marshalled.
        return this.fcstStreamPorts;
    }

    /**
     * Gets the value of the outputPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Sets the value of the outputPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputPath(String value) {
        this.outputPath = value;
    }

    /**
     * Gets the value of the outputStreamIP property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputStreamIP() {
        return outputStreamIP;
    }

    /**
     * Sets the value of the outputStreamIP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputStreamIP(String value) {
        this.outputStreamIP = value;
    }

    /**
     * Gets the value of the logFilePath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogFilePath() {
        return logFilePath;
    }

    /**
     * Sets the value of the logFilePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogFilePath(String value) {
        this.logFilePath = value;
    }

    /**
     * Gets the value of the outputFormat property.
     * 
     * @return
     *     possible object is
     *     {@link OutputFormatType }
     *     
     */
    public OutputFormatType getOutputFormat() {
        return outputFormat;
    }

    /**
     * Sets the value of the outputFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link OutputFormatType }
     *     
     */
    public void setOutputFormat(OutputFormatType value) {
        this.outputFormat = value;
    }

    /**
     * Gets the value of the logLevel property.
     * 
     * @return
     *     possible object is
     *     {@link LogLevelOptions }
     *     
     */
    public LogLevelOptions getLogLevel() {
        return logLevel;
    }

    /**
     * Sets the value of the logLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogLevelOptions }
     *     
     */
    public void setLogLevel(LogLevelOptions value) {
        this.logLevel = value;
    }

    /**
     * Gets the value of the historicalMode property.
     * 
     */
    public boolean isHistoricalMode() {
        return historicalMode;
    }

    /**
     * Sets the value of the historicalMode property.
     * 
     */
    public void setHistoricalMode(boolean value) {
        this.historicalMode = value;
    }

    /**
     * Gets the value of the historyStartDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getHistoryStartDateTime() {
        // Joda DateTime is immutable, so returning the field shares no mutable state.
        return historyStartDateTime;
    }

    /**
     * Sets the value of the historyStartDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setHistoryStartDateTime(DateTime value) {
        // The value is stored as given, with no check against historyEndDateTime.
        this.historyStartDateTime = value;
    }

    /**
     * Gets the value of the historyEndDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getHistoryEndDateTime() {
        return historyEndDateTime;
    }

    /**
     * Sets the value of the historyEndDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setHistoryEndDateTime(DateTime value) {
        this.historyEndDateTime = value;
    }

    /**
     * Gets the value of the updateOnlyMode property.
     * 
     */
    public boolean isUpdateOnlyMode() {
        return updateOnlyMode;
    }

    /**
     * Sets the value of the updateOnlyMode property.
     * 
     */
    public void setUpdateOnlyMode(boolean value) {
        this.updateOnlyMode = value;
    }

}
