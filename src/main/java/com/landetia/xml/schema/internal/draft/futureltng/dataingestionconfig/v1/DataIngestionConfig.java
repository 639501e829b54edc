package com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element name="dbType" type="databaseType"/>
 *         &lt;element name="IP" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="port" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="databaseName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="userName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="maxChiSqr" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="maxSMAkm" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="liveDataIP" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="liveDataPort" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="liveDataAgeSeconds" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="liveDataDffBuffer" type="{http://www.w3.org/2001/XMLSchema}int"/>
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
    "dbType",
    "ip",
    "port",
    "databaseName",
    "userName",
    "password",
    "maxChiSqr",
    "maxSMAkm",
    "liveDataIP",
    "liveDataPort",
    "liveDataAgeSeconds",
    "liveDataDffBuffer"
})
@XmlRootElement(name = "dataIngestionConfig")
public class DataIngestionConfig
    implements Serializable
{

    // Field access means JAXB reads and writes these fields directly and never calls the getters
    // or setters, so logic added to an accessor is bypassed when marshalling and unmarshalling.
    // propOrder lists these field names, so renaming a field means updating propOrder as well.
    // required = true only marks the element as mandatory in a schema; an unmarshaller with no
    // schema set leaves the field null when the element is absent.
    @XmlElement(required = true)
    private DatabaseType dbType;
    // The Java name is ip but the element is IP. propOrder uses the Java name "ip", while XML
    // documents must spell the element IP.
    @XmlElement(name = "IP", required = true)
    private String ip;
    // This is a primitive field, so when the port element is missing it stays 0 rather than null,
    // and a missing value cannot be told apart from an explicit 0.
    private int port;
    @XmlElement(required = true)
    private String databaseName;
    @XmlElement(required = true)
    private String userName;
    @XmlElement(required = true)
    private String password;
    // Both thresholds stay 0.0 when their elements are absent, which is the same as an explicit
    // 0.0 in the document.
    private double maxChiSqr;
    private double maxSMAkm;
    @XmlElement(required = true)
    private String liveDataIP;
    // Like port, these ints stay 0 when absent. Values are bound as written, so a port outside 0
    // to 65535 or a negative age passes through unchanged.
    private int liveDataPort;
    private int liveDataAgeSeconds;
    private int liveDataDffBuffer;

    /**
     * Gets the value of the dbType property.
     * 
     * @return
     *     possible object is
     *     {@link DatabaseType }
     *     
     */
    public DatabaseType getDbType() {
        return dbType;
    }

    /**
     * Sets the value of the dbType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatabaseType }
     *     
     */
    public void setDbType(DatabaseType value) {
        this.dbType = value;
    }

    /**
     * Gets the value of the ip property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIP() {
        return ip;
    }

    /**
     * Sets the value of the ip property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIP(String value) {
        // The string is stored unchecked. A null value makes the marshaller leave the IP element
        // out of the output.
        this.ip = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value) {
        this.port = value;
    }

    /**
     * Gets the value of the databaseName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Sets the value of the databaseName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatabaseName(String value) {
        this.databaseName = value;
    }

    /**
     * Gets the value of the userName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the value of the userName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the maxChiSqr property.
     * 
     */
    public double getMaxChiSqr() {
        return maxChiSqr;
    }

    /**
     * Sets the value of the maxChiSqr property.
     * 
     */
    public void setMaxChiSqr(double value) {
        this.maxChiSqr = value;
    }

    /**
     * Gets the value of the maxSMAkm property.
     * 
     */
    public double getMaxSMAkm() {
        return maxSMAkm;
    }

    /**
     * Sets the value of the maxSMAkm property.
     * 
     */
    public void setMaxSMAkm(double value) {
        this.maxSMAkm = value;
    }

    /**
     * Gets the value of the liveDataIP property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLiveDataIP() {
        return liveDataIP;
    }

    /**
     * Sets the value of the liveDataIP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLiveDataIP(String value) {
        this.liveDataIP = value;
    }

    /**
     * Gets the value of the liveDataPort property.
     * 
     */
    public int getLiveDataPort() {
        return liveDataPort;
    }

    /**
     * Sets the value of the liveDataPort property.
     * 
     */
    public void setLiveDataPort(int value) {
        this.liveDataPort = value;
    }

    /**
     * Gets the value of the liveDataAgeSeconds property.
     * 
     */
    public int getLiveDataAgeSeconds() {
        return liveDataAgeSeconds;
    }

    /**
     * Sets the value of the liveDataAgeSeconds property.
     * 
     */
    public void setLiveDataAgeSeconds(int value) {
        this.liveDataAgeSeconds = value;
    }

    /**
     * Gets the value of the liveDataDffBuffer property.
     * 
     */
    public int getLiveDataDffBuffer() {
        return liveDataDffBuffer;
    }

    /**
     * Sets the value of the liveDataDffBuffer property.
     * 
     */
    public void setLiveDataDffBuffer(int value) {
        this.liveDataDffBuffer = value;
    }

}
