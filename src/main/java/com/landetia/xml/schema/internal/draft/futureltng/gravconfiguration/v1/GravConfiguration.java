package com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dwellTimeSecs", "maxDistanceKm", "vhFgridXMin", "vhFgridXMax", "vhFnX",
        "vhFgridYMin", "vhFgridYMax", "vhFnY", "nHistory", "velocityOnlyAfterNMinutes", "velocityAvgNGridBoxes" })
@XmlRootElement(name = "gravConfiguration")
public class GravConfiguration implements Serializable {

    // Fields are bound directly (XmlAccessType.FIELD), and propOrder names these fields. Renaming
    // a field without an @XmlElement name changes its XML element name and breaks propOrder.
    private int dwellTimeSecs;
    private double maxDistanceKm;

    // The explicit name keeps the upper-case "VHF" prefix in XML. Without it the element would
    // take the Java field spelling "vhFgridXMin".
    @XmlElement(name = "VHFgridXMin")
    private double vhFgridXMin;

    @XmlElement(name = "VHFgridXMax")
    private double vhFgridXMax;

    // Like VHFnY, this is an int count. The grid min/max bounds beside it are doubles.
    @XmlElement(name = "VHFnX")
    private int vhFnX;

    @XmlElement(name = "VHFgridYMin")
    private double vhFgridYMin;

    @XmlElement(name = "VHFgridYMax")
    private double vhFgridYMax;

    @XmlElement(name = "VHFnY")
    private int vhFnY;
    // With no @XmlElement, the element name is the field name "nHistory", even though the
    // accessors spell it NHistory.
    private int nHistory;
    private int velocityOnlyAfterNMinutes;
    private int velocityAvgNGridBoxes;

    /**
     * Gets the value of the dwellTimeSecs property.
     * 
     */
    public int getDwellTimeSecs() {
        return dwellTimeSecs;
    }

    /**
     * Sets the value of the dwellTimeSecs property.
     * 
     */
    public void setDwellTimeSecs(int value) {
        this.dwellTimeSecs = value;
    }

    /**
     * Gets the value of the maxDistanceKm property.
     * 
     */
    public double getMaxDistanceKm() {
        return maxDistanceKm;
    }

    /**
     * Sets the value of the maxDistanceKm property.
     * 
     */
    public void setMaxDistanceKm(double value) {
        this.maxDistanceKm = value;
    }

    /**
     * Gets the value of the vhFgridXMin property.
     * 
     */
    public double getVHFgridXMin() {
        return vhFgridXMin;
    }

    /**
     * Sets the value of the vhFgridXMin property.
     * 
     */
    public void setVHFgridXMin(double value) {
        this.vhFgridXMin = value;
    }

    /**
     * Gets the value of the vhFgridXMax property.
     * 
     */
    public double getVHFgridXMax() {
        return vhFgridXMax;
    }

    /**
     * Sets the value of the vhFgridXMax property.
     * 
     */
    public void setVHFgridXMax(double value) {
        this.vhFgridXMax = value;
    }

    /**
     * Gets the value of the vhFnX property.
     * 
     */
    public int getVHFnX() {
        return vhFnX;
    }

    /**
     * Sets the value of the vhFnX property.
     * 
     */
    public void setVHFnX(int value) {
        this.vhFnX = value;
    }

    /**
     * Gets the value of the vhFgridYMin property.
     * 
     */
    public double getVHFgridYMin() {
        return vhFgridYMin;
    }

    /**
     * Sets the value of the vhFgridYMin property.
     * 
     */
    public void setVHFgridYMin(double value) {
        this.vhFgridYMin = value;
    }

    /**
     * Gets the value of the vhFgridYMax property.
     * 
     */
    public double getVHFgridYMax() {
        return vhFgridYMax;
    }

    /**
     * Sets the value of the vhFgridYMax property.
     * 
     */
    public void setVHFgridYMax(double value) {
        this.vhFgridYMax = value;
    }

    /**
     * Gets the value of the vhFnY property.
     * 
     */
    public int getVHFnY() {
        return vhFnY;
    }

    /**
     * Sets the value of the vhFnY property.
     * 
     */
    public void setVHFnY(int value) {
        this.vhFnY = value;
    }

    /**
     * Gets the value of the nHistory property.
     * 
     */
    public int getNHistory() {
        return nHistory;
    }

    /**
     * Sets the value of the nHistory property.
     * 
     */
    public void setNHistory(int value) {
        this.nHistory = value;
    }

    /**
     * Gets the value of the velocityOnlyAfterNMinutes property.
     * 
     */
    public int getVelocityOnlyAfterNMinutes() {
        return velocityOnlyAfterNMinutes;
    }

    /**
     * Sets the value of the velocityOnlyAfterNMinutes property.
     * 
     */
    public void setVelocityOnlyAfterNMinutes(int value) {
        this.velocityOnlyAfterNMinutes = value;
    }

    /**
     * Gets the value of the velocityAvgNGridBoxes property.
     * 
     */
    public int getVelocityAvgNGridBoxes() {
        return velocityAvgNGridBoxes;
    }

    /**
     * Sets the value of the velocityAvgNGridBoxes property.
     * 
     */
    public void setVelocityAvgNGridBoxes(int value) {
        this.velocityAvgNGridBoxes = value;
    }

}
