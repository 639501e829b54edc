/*
 * Mutable holder that describes one field selection: a parameter given by name, category and
 * number, a layer given by name, type and value, and an accepted version number. Callers fill it
 * through the setters, and toString joins the names and the layer value into one label.
 */
package com.landetia.grib2;

public class Grib2Config {
  /**
   * Starts at 2 unless a caller sets it; nothing in this class checks or uses the value.
   */
  private int acceptVersion = 2;
  private String parameterName;
  private int parameterCategory;
  private int parameterNumber;
  private String layerName;
  private int layerType;
  private float layerValue;

  public int getAcceptVersion() {
    return acceptVersion;
  }

  public void setAcceptVersion(int acceptVersion) {
    this.acceptVersion = acceptVersion;
  }

  public String getParameterName() {
    return parameterName;
  }

  public void setParameterName(String parameterName) {
    this.parameterName = parameterName;
  }

  public int getParameterCategory() {
    return parameterCategory;
  }

  public void setParameterCategory(int parameterCategory) {
    this.parameterCategory = parameterCategory;
  }

  public int getParameterNumber() {
    return parameterNumber;
  }

  public void setParameterNumber(int parameterNumber) {
    this.parameterNumber = parameterNumber;
  }

  public String getLayerName() {
    return layerName;
  }

  public void setLayerName(String layerName) {
    this.layerName = layerName;
  }

  public int getLayerType() {
    return layerType;
  }

  public void setLayerType(int layerType) {
    this.layerType = layerType;
  }

  public float getLayerValue() {
    return layerValue;
  }

  public void setLayerValue(float layerValue) {
    this.layerValue = layerValue;
  }

  @Override
  public String toString() {
    // The layer value is truncated toward zero, so parameter "TEMP", layer "ISOBARIC" and value
    // 85000.7f give "TEMP_ISOBARIC_85000". A null name prints as "null".
    return parameterName + '_' + layerName + '_' + ((Float)layerValue).intValue();
  }
}
