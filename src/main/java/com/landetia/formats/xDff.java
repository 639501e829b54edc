/*
 * Extends the base record with fields filled after reading: an altitude float, local x/y/z, two
 * grid indices, a lightning type and a link to another record. setWgs84XYZ reads the altitude from
 * ptz, then passes lat, lon and altitude together with the caller's origin and rotation matrix to
 * GravUtils.wgs84cvrt and stores the three returned values. setLtngType derives the type from the
 * flags mask.
 */
package com.landetia.formats;

import com.landetia.futureLtng.util.GravUtils;

import java.util.List;

/**
 * xDff extends dff with local XYZ position, grid indices, lightning type and a link to a connected flash.
 */
public class xDff extends dff {

  public static final byte LTNGTYPE_CLOUD = 1;
  public static final byte LTNGTYPE_CG = 2;

  /**
   * Holds 0 until one of the setAltitude overloads runs.
   */
  private float altitude;
  private float x;
  private float y;
  private float z;
  private int indxX;              // slot number
  private int indxY;
  //post-processing codicil
  private byte ltngType; // 1=cloud, 2=gnd
  /**
   * Null until setConnectsTo is called.
   */
  private xDff connectsTo;


  // altitude in km from ptz.
  public float getAltitude() {
    return this.altitude;
  }

  /**
   * Copies the ptz-derived altitude, narrowing it to float.
   */
  public void setAltitude() {
    double dalt = this.getAltitudeKm();
    this.altitude = (float) dalt;
  }

  public void setAltitude(float alt) {
    this.altitude = alt;
  }

  public void setWgs84XYZ(Double originLat, Double originLon, Double[][] rotMtx) {
    Double lla[] = new Double[3];
    lla[0] = (double) this.getLat();
    lla[1] = (double) this.getLon();
    // This refreshes altitude from ptz, overwriting any value given to setAltitude(float).
    this.setAltitude();
    lla[2] = (double) this.altitude;
    List<Double> lxyz = GravUtils.wgs84cvrt(lla, originLat, originLon, rotMtx);
    this.x = lxyz.get(0)
        .floatValue();
    this.y = lxyz.get(1)
        .floatValue();
    this.z = lxyz.get(2)
        .floatValue();
  }

  /**
   * The float is boxed on return. Passing null to a setter throws NullPointerException on
   * unboxing.
   */
  public Float getX() {
    return this.x;
  }

  public Float getY() {
    return this.y;
  }

  public Float getZ() {
    return this.z;
  }

  public void setX(Float x) {
    this.x = x;
  }

  public void setY(Float y) {
    this.y = y;
  }

  public void setZ(Float z) {
    this.z = z;
  }

  public int getIndxX() {
    return this.indxX;
  }

  public void setIndxX(int ix) {
    this.indxX = ix;
  }

  public int getIndxY() {
    return this.indxY;
  }

  public void setIndxY(int iy) {
    this.indxY = iy;
  }

  /**
   * Any record whose cloud mask matches no bit is classed as CG. Before this call ltngType is 0.
   */
  public void setLtngType() {
    if (isCloud()) {
      this.ltngType = LTNGTYPE_CLOUD;
    } else {
      this.ltngType = LTNGTYPE_CG;
    }
  }

  public Byte getLtngType() {
    return this.ltngType;
  }

  public void setConnectsTo(xDff xdff) {
    this.connectsTo = xdff;
  }

  public xDff getConnectsTo() {
    return this.connectsTo;
  }

  /**
   * Clone constructor for cast.
   * @param in : DFF to turn into an XDFF
   */

  public xDff(dff in) {
    // Raw fields are copied from in, while the added fields start at zero and connectsTo starts as
    // null.
    super(in);
  }

  public long getLongTime() {
    // The cast makes the multiplication by 10^9 run in long, avoiding int overflow. A timestamp of
    // 2 with ns 500 gives 2,000,000,500.
    long lt = getNs() + ((long) getTimeStamp() * 1000 * 1000 * 1000);
    return lt;
  }


}
