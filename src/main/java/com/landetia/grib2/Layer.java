/*
 * Maps named vertical layer kinds to an integer type code and a unit string, with lookups by exact
 * constant name that can also be checked against an expected unit.
 */
package com.landetia.grib2;

public enum Layer {
  GROUND(1, ""),
  FREEZING_LEVEL(4, ""),
  ENTIRE_ATMOS(10, ""),
  ISOTHERMAL(20, "K"),
  ISOBARIC(100, "Pa"),
  MEAN_SEA_LEVEL(101, ""),
  CONST_MSL_ALT(102, "m"),
  CONST_AGL_ALT(103, "m"),
  SIGMA_LEVEL(104, ""),
  HYBRID(105, ""),
  HYBRID_HEIGHT(118, ""),
  HYBRID_PRESSURE(119, ""),
  INTERPOLATED_PRS(-1, "Pa"),
  INTERPOLATED_AGL(-2, "m");

  private final int type;
  private final String unit;

  Layer(int layerType, String unit) {
    this.type = layerType;
    this.unit = unit;
  }

  /**
   * Case-sensitive match on the constant name; an unknown or null name returns null.
   */
  public static Layer getByName(String name) {
    for (Layer layer : values()) {
      if (layer.name().equals(name)) {
        return layer;
      }
    }
    return null;
  }

  public static Layer getByNameAndUnit(String name, String unit) {
    Layer layer = Layer.getByName(name);
    // Unit strings must match exactly, so ("ISOBARIC", "hPa") returns null because the stored unit
    // is "Pa".
    if ((layer == null) || (!layer.getUnit().equals(unit))) {
      return null;
    }
    return layer;
  }

  public int getType() {
    return type;
  }

  public String getUnit() {
    return unit;
  }
}
