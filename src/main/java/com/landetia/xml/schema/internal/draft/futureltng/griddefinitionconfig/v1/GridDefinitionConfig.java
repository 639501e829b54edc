package com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="projection" type="projectionType"/>
 *         &lt;element name="gridBoxSizeKm" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="overallMinLatDeg" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="overallMinLonDeg" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="overallMaxLatDeg" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="overallMaxLonDeg" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="centralLonDeg" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="standardParallels" type="{http://www.w3.org/2001/XMLSchema}float" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="adaptiveMAfilterConst" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="adaptiveMAfilterExponent" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "projection", "gridBoxSizeKm", "overallMinLatDeg", "overallMinLonDeg",
        "overallMaxLatDeg", "overallMaxLonDeg", "centralLonDeg", "standardParallels", "adaptiveMAfilterConst",
        "adaptiveMAfilterExponent" })
@XmlRootElement(name = "gridDefinitionConfig")
public class GridDefinitionConfig implements Serializable {

    // This is the only object-valued single field. It stays null when the element is absent,
    // because required is not checked on unmarshal unless a schema is set.
    @XmlElement(required = true)
    private ProjectionType projection;
    // Primitive fields default to 0 or 0.0 when their element is absent.
    private double gridBoxSizeKm;
    // Lat/lon values are floats, following the schema's xs:float. Near 100 degrees, adjacent float
    // values are about 7.6e-6 degrees apart, so finer input is rounded.
    private float overallMinLatDeg;
    private float overallMinLonDeg;
    private float overallMaxLatDeg;
    private float overallMaxLonDeg;
    private float centralLonDeg;

    // Elements bind as boxed Float and keep document order. Zero elements is allowed, and there is
    // no setter, so all changes go through the live list.
    @XmlElement(type = Float.class)
    private List<Float> standardParallels;
    // The filter constants are doubles, unlike the float coordinates above.
    private double adaptiveMAfilterConst;
    private double adaptiveMAfilterExponent;

    /**
     * Gets the value of the projection property.
     * 
     * @return possible object is {@link ProjectionType }
     * 
     */
    public ProjectionType getProjection() {
        return projection;
    }

    /**
     * Sets the value of the projection property.
     * 
     * @param value
     *            allowed object is {@link ProjectionType }
     * 
     */
    public void setProjection(ProjectionType value) {
        this.projection = value;
    }

    /**
     * Gets the value of the gridBoxSizeKm property.
     * 
     */
    public double getGridBoxSizeKm() {
        return gridBoxSizeKm;
    }

    /**
     * Sets the value of the gridBoxSizeKm property.
     * 
     */
    public void setGridBoxSizeKm(double value) {
        this.gridBoxSizeKm = value;
    }

    /**
     * Gets the value of the overallMinLatDeg property.
     * 
     */
    public float getOverallMinLatDeg() {
        return overallMinLatDeg;
    }

    /**
     * Sets the value of the overallMinLatDeg property.
     * 
     */
    public void setOverallMinLatDeg(float value) {
        this.overallMinLatDeg = value;
    }

    /**
     * Gets the value of the overallMinLonDeg property.
     * 
     */
    public float getOverallMinLonDeg() {
        return overallMinLonDeg;
    }

    /**
     * Sets the value of the overallMinLonDeg property.
     * 
     */
    public void setOverallMinLonDeg(float value) {
        this.overallMinLonDeg = value;
    }

    /**
     * Gets the value of the overallMaxLatDeg property.
     * 
     */
    public float getOverallMaxLatDeg() {
        return overallMaxLatDeg;
    }

    /**
     * Sets the value of the overallMaxLatDeg property.
     * 
     */
    public void setOverallMaxLatDeg(float value) {
        this.overallMaxLatDeg = value;
    }

    /**
     * Gets the value of the overallMaxLonDeg property.
     * 
     */
    public float getOverallMaxLonDeg() {
        return overallMaxLonDeg;
    }

    /**
     * Sets the value of the overallMaxLonDeg property.
     * 
     */
    public void setOverallMaxLonDeg(float value) {
        this.overallMaxLonDeg = value;
    }

    /**
     * Gets the value of the centralLonDeg property.
     * 
     */
    public float getCentralLonDeg() {
        return centralLonDeg;
    }

    /**
     * Sets the value of the centralLonDeg property.
     * 
     */
    public void setCentralLonDeg(float value) {
        this.centralLonDeg = value;
    }

    /**
     * Gets the value of the standardParallels property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the standardParallels property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getStandardParallels().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Float }
     * 
     * 
     */
    public List<Float> getStandardParallels() {
        // The list is created lazily, so this getter never returns null. An absent element and an
        // empty list look the same to callers, and marshalling an empty list writes no elements.
        if (standardParallels == null) {
            standardParallels = new ArrayList<Float>();
        }
        return this.standardParallels;
    }

    /**
     * Gets the value of the adaptiveMAfilterConst property.
     * 
     */
    public double getAdaptiveMAfilterConst() {
        return adaptiveMAfilterConst;
    }

    /**
     * Sets the value of the adaptiveMAfilterConst property.
     * 
     */
    public void setAdaptiveMAfilterConst(double value) {
        this.adaptiveMAfilterConst = value;
    }

    /**
     * Gets the value of the adaptiveMAfilterExponent property.
     * 
     */
    public double getAdaptiveMAfilterExponent() {
        return adaptiveMAfilterExponent;
    }

    /**
     * Sets the value of the adaptiveMAfilterExponent property.
     * 
     */
    public void setAdaptiveMAfilterExponent(double value) {
        this.adaptiveMAfilterExponent = value;
    }

}
