/*
 * Lists physical fields, each keyed by a category and a number within that category and carrying a
 * unit string. Lookups scan all constants in declaration order, either by exact constant name or
 * by the category and number pair.
 */
package com.landetia.grib2;

public enum Parameter {
  // Temperature fields
  TEMP(0, 0, "K"),
  TEMP_VIRTUAL(0, 1, "K"),
  THETA(0, 2, "K"),
  THETA_E(0, 3, "K"),
  DEW_POINT(0, 6, "K"),
  DPT_DEPRESSION(0, 7, "K"),
  // Moisture fields
  Q(1, 0, "kg/kg"),
  RH(1, 1, "percent"),
  MIXING_RATIO(1, 2, "kg/kg"),
  PP_H2O(1, 3, "Pa"),
  PRECIP_RATE(1,	 7, "kg/(m**2s)"),
  CAT_RAIN(1, 33, ""),
  CAT_SNOW(1, 36, ""),
  TOTAL_PRC_RATE(1, 52, "kg/(m**2s)"),
  RAIN_RATE(1, 65, "kg/(m**2s)"),
  SNOW_RATE(1, 66, "kg/(m**2s)"),
  ZR_RATE(1, 67, "kg/(m**2s)"),
  IP_RATE(1, 68 , "kg/(m**2s)"),
  // Momentum fields
  DIR(2, 0, "deg"),
  SPD(2, 1, "m/s"),
  U(2, 2, "m/s"),
  V(2, 3, "m/s"),
  OMEGA(2, 8, "Pa/s"),
  W(2, 9, "m/s"),
  ABS_VORT(2, 10, "s**-1"),
  BDRY_LYR(2, 20, "W/m**2"),
  GUST(2, 22, "m/s"),
  VSHR(2, 25, "s**-1"),
  FRICTION_VEL(2, 30, "m/s"),
  // Mass fields
  PRES(3, 0, "Pa"),
  PMSL(3, 1, "Pa"),
  PCHG(3, 2, "Pa/s"),
  HGEO(3, 5, "gpm"),
  ALTITUDE(3, 6, "m"),
  HGEO_ANOM(3, 9, "gpm"),
  DENSITY(3, 10, "kg/m**3"),
  VII(3, 43, "kg/m**2"),
  GPH_5_WAVE(3, 193, "gpm"),
  GPH_5_WAVE_ANOM(3, 197, "gpm"),
  // Short wave radiation fields
  DOWN_SHORTWAVE_FLUX(4, 7, "W/m**2"),
  UP_SHORTWAVE_FLUX(4, 8, "W/m**2"),
  NET_SHORTWAVE_FLUX(4, 9, "W/m**2"),
  DOWN_SHORTWAVE_192(4, 192, "W/m**2"),
  UP_SHORTWAVE_193(4, 193, "W/m**2"),
  // Long wave radiation fields
  DOWN_LONGWAVE_FLUX(5, 3, "W/m**2"),
  UP_LONGWAVE_FLUX(5, 4, "W/m**2"),
  NET_LONGWAVE_FLUX(5, 5, "W/m**2"),
  DOWN_LONGWAVE_192(5, 192, "W/m**2"),
  UP_LONGWAVE_193(5, 193, "W/m**2"),
  // Cloud fields
  TCC(6, 1, "%"),       // Total cloud cover
  LCC(6, 3, "%"),       // Low cloud cover
  MCC(6, 4, "%"),       // Medium cloud cover
  HCC(6, 5, "%"),       // High cloud cover
  CLD_AMT(6, 7, "%"),   // Cloud amount
  // Richardson Number
  Ri(7, 12, ""),
  O3_MIXING_RTO(14, 192, "kg/kg")
  ;
  private final int category;
  private final int number;
  /**
   * A plain label that nothing here parses. The cloud fields use "%" while RH uses "percent", so
   * comparing units by string equality treats them as different.
   */
  private final String unit;

  Parameter(int category, int number, String unit) {
    this.category = category;
    this.number = number;
    this.unit = unit;
  }

  /**
   * Case-sensitive, so "Ri" is found but "RI" returns null.
   */
  public static Parameter getByName(String name) {
    for (Parameter parameter : values()) {
      if (parameter.name().equals(name)) {
        return parameter;
      }
    }
    return null;
  }
  /**
   * Both fields are needed because numbers repeat across categories: 193 appears under categories
   * 3, 4 and 5, giving GPH_5_WAVE, UP_SHORTWAVE_193 and UP_LONGWAVE_193. No pair is listed twice,
   * so a match is unique; an unlisted pair returns null.
   */
  public static Parameter getByCatAndNumber(int cat,int num) {
    for (Parameter P: Parameter.values()) {
      if  ( (P.getCategory() == cat) && (P.getNumber() == num )) {
        return P;
      }
    }
    return null;
  }

  public int getCategory() {
    return category;
  }

  public int getNumber() {
    return number;
  }

  public String getUnit() {
    return unit;
  }
}
