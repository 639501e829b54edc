/*
 * Holds the per-storm values the application needs: id, velocity components, severity, velocity
 * reliability and centroid, all fixed at construction. Origin and probability are the only mutable
 * fields; until their setters run, getDataOrigin returns null and getProbability returns 0.
 */
package com.landetia.lightning.futurelightning.data;

import com.landetia.futureLtng.util.GravUtils;

import org.locationtech.jts.geom.Coordinate;

/**
 * 
 * Container for ThunderSTORM information that is needed at application level only.
 */
public class TSinfoSubset {

  private final int id;
  private final float vx;
  private final float vy;
  private final boolean isSevere;
  private final GravUtils.VelocityReliability vr;
  private StormUtils.StormRiskOrigin origin;
  private float probability;
  private final Coordinate centroid;

  /**
   * The centroid reference is stored as given, so later changes to that Coordinate show through
   * getCentroid.
   */
  public TSinfoSubset(int ID, float Vx, float Vy, boolean severe, GravUtils.VelocityReliability VR, Coordinate c) {
    id = ID;
    vx = Vx;
    vy = Vy;
    isSevere = severe;
    vr = VR;
    this.centroid = c;
  }

  public int getID() {
    return id;
  }

  public float getVx() {
    return vx;
  }

  public float getVy() {
    return vy;
  }

  public boolean isStormSevere() {
    return isSevere;
  }

  public GravUtils.VelocityReliability getVR() {
    return vr;
  }

  public void setDataOrigin(StormUtils.StormRiskOrigin o) {
    origin = o;
  }

  public StormUtils.StormRiskOrigin getDataOrigin() {
    return origin;
  }

  public void setProbability(float p) {
    probability = p;
  }

  public float getProbability() {
    return probability;
  }


  public Coordinate getCentroid() {
    return centroid;
  }
}
