package com.landetia.grib2;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Regular lat/lon grid anchored at its south-west corner. The grid matrix and the Grib2Config stay
 * null until their setters are called.
 */
public class LatLonRegion {
  private double latSWdeg;
  private double lonSWdeg;
  private double latStepDeg;
  private double lonStepDeg;
  private int nLat;
  private int nLon;
  private RealMatrix grid;
  private Grib2Config info;

  /**
   * Sets only the geometry. Call setMatrix and setLayerValueInfo before using getMatrix or
   * getLayerValueInfo.
   */
  public LatLonRegion(double latSW, double lonSW, double dLat, double dLon, int nLat, int nLon) {
    super();
    this.latSWdeg = latSW;
    this.lonSWdeg = lonSW;
    this.latStepDeg = dLat;
    this.lonStepDeg = dLon;
    this.nLat = nLat;
    this.nLon = nLon;
  }

  /**
   * Sets the south-west latitude of the LatLonRegion.
   * @param nLat latitude in degrees.
   */
  public void setLatitudeSWdeg(double nLat) {
    this.latSWdeg = nLat;
  }

  /**
   * Sets the south-west longitude of the LatLonRegion.
   * @param nLon longitude in degrees.
   */
  public void setLongitudeSWdeg(double nLon) {
    this.lonSWdeg = nLon;
  }

  public double getLatitudeSWdeg() {
    return this.latSWdeg;
  }

  public double getLongitudeSWdeg() {
    return this.lonSWdeg;
  }

  /**
   * Sets the latitude increment of the LatLonRegion.
   * @param dlat latitude increment in degrees.
   */
  public void setLatitudeStepDeg(double dlat) {
    this.latStepDeg = dlat;
  }

  /**
   * Sets the longitude increment of the LatLonRegion.
   * @param dlon longitude increment in degrees.
   */
  public void setLongitudeStepDeg(double dlon) {
    this.lonStepDeg = dlon;
  }

  public double getLatitudeStepDeg() {
    return this.latStepDeg;
  }

  public double getLongitudeStepDeg() {
    return this.lonStepDeg;
  }

  /**
   * Sets the number of latitude points in the LatLonRegion.
   * @param nLat number of latitude points.
   */
  public void setNLat(int nLat) {
    this.nLat = nLat;
  }

  /**
   * Sets the number of longitude points in the LatLonRegion.
   * @param nLon number of longitude points.
   */
  public void setNLon(int nLon) {
    this.nLon = nLon;
  }

  public int getNLat() {
    return this.nLat;
  }

  public int getNLon() {
    return this.nLon;
  }

  /**
   * Sets the related Grib2Config which defines the parameter, level, category, number, etc.
   * @param info Grib2Config.
   */
  public void setLayerValueInfo(Grib2Config info) {
    this.info = info;
  }

  public Grib2Config getLayerValueInfo() {
    return this.info;
  }

  /**
   * Stores a copy of the given matrix as the grid values.
   *
   * @param matrix grid values to copy.
   */
  public void setMatrix(RealMatrix matrix) {
    // The matrix is copied, so later changes to the caller's matrix do not reach this region. A
    // null matrix throws NullPointerException here.
    this.grid = matrix.copy();
  }

  public RealMatrix getMatrix() {
    // Returns the stored matrix itself, not a copy, so changes made through it alter this region's
    // grid.
    return this.grid;
  }

}
