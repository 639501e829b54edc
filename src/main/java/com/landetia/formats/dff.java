/*
 * Holds one fixed-layout binary lightning record whose fields keep their raw scaled integer form,
 * with getters and setters that convert them to physical units. The reader method fills a fresh
 * instance from a stream in a fixed order, and the copy constructor lets a subclass take over
 * every raw field. The ptz field packs two independent 16-bit values, a 0.2 µs quantity in the low
 * half and an offset altitude in the high half, and each setter rewrites only its own half. The
 * timestamp helpers convert between seconds since 1970 and calendar fields with plain arithmetic
 * and no time zone.
 */
package com.landetia.formats;

import com.landetia.futureLtng.util.DateUtils;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DataIngestionConfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * DFF flash class with methods to process DFF data.
 */
public class dff {

  /**
   * The logger is created under DateUtils' class name, so messages from this class appear under
   * that logger.
   */
  private static final Logger LOGGER = Logger.getLogger(DateUtils.class.getName());

  /**
   * isCloud and isVHF test these masks against flags, and any single set bit of a mask counts as a
   * match.
   */
  public static final int DFF_CLOUD_FLAG = 0x01C0;
  public static final int DFF_VHF_FLAG = 0x0C00;

  public static final int STD_CLOUD_FLAG = 74236;

  private int timeStamp;     // seconds since 1970
  private int ns;         // nanoseconds after
  private float lat;         // WGS84 lat
  private float lon;         // WGS84 lon
  private int rnss;       // number of contributing GPS satellites
  private int flags;      // various indicators
  private short iChi;        // iChi/10. -> chi_squared
  private short iMaj;        // semi-major axis of error ellipse // km or
                             // magnitude, depending on successful VHF location
  private short iMin;        // semi-minor axis //degrees or angle // depending
                             // on succesful VHF location
  private short iAng;        // ellipse rotation angle from north //
  private byte dof;       // degrees of freedom -_+1 in solution
  private byte mult;      // number of waveforms
  private byte nDfr;      // hundredth millisecond since last sync
                          // algorithmically assigned
  private byte secIndx;   // waveform table index
  private short rise;        // iRise*0.05 is the elapsed rise time in usec
  private short maxRateOfRise;
  private int ptz;        // PtZ is the short (0.2usec), floor (0.001 km) pair


  /**
   * Every field stays zero until reader or the setters fill it.
   */
  public dff() {
  }
  
  /**
   * Clone constructor for cast to subclass.
   * @param o 
   */
  public dff(dff o) {
    // The primitive getters are used so scaled values pass across bit for bit, with none of the
    // truncation the double-valued setters apply.
    timeStamp = o.getTimeStamp();
    ns = o.getNs();
    lat = o.getLat();
    lon = o.getLon();
    rnss = o.getRnss();
    flags = o.getFlags();
    iChi = o.getPrimitiveChi();
    iMaj = o.getPrimitiveSMA();
    iMin = o.getPrimitiveSmi();
    iAng = o.getPrimitiveAngle();
    dof = o.getDof();
    mult = o.getMult();
    nDfr = o.getNDfr();
    secIndx = o.getSecIndx();
    rise = o.getPrimitiveRise();
    maxRateOfRise = o.getMaxRateOfRise();
    ptz = o.getPrimitivePtz();
  }

//Getters and setters for all the fields.

  public int getTimeStamp() {
    return this.timeStamp;
  }

  public void setTimeStamp(int ts) {
    this.timeStamp = ts;
  }

  public int getNs() {
    return this.ns;
  }

  public void setNs(int ns) {
    this.ns = ns;
  }

  public float getLat() {
    return this.lat;
  }

  public void setLat(float lat) {
    this.lat = lat;
  }

  public float getLon() {
    return this.lon;
  }

  public void setLon(float lon) {
    this.lon = lon;
  }

  public int getRnss() {
    return this.rnss;
  }

  public void setRnss(int rnss) {
    this.rnss = rnss;
  }

  public int getFlags() {
    return this.flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  /**
   * Stored in tenths: an iChi of 235 reads as 23.5.
   */
  public double getChiSqr() {
    return (double) 0.1 * iChi;
  }

  public void setChiSqr(double chi) {
    // Scales by 10 and truncates toward zero, so 23.57 is stored as 235. A product beyond the
    // short range wraps when narrowed: 4000.0 becomes 40000, which is stored as -25536.
    chi *= 10;
    iChi = (short) ((int) chi);
  }

  public short getPrimitiveChi() {
    return iChi;
  }

  public void setPrimitiveChi(short ichi) {
    iChi = ichi;
  }

  /**
   * Same tenths scaling as chi-squared: 125 reads as 12.5.
   */
  public double getSMA() {
    return (double) 0.1 * iMaj;
  }

  public void setSMA(double sma) {
    sma *= 10;
    iMaj = (short) ((int) sma);
  }

  public short getPrimitiveSMA() {
    return iMaj;
  }

  public void setPrimitiveSMA(short imaj) {
    iMaj = imaj;
  }

  public double getSmi() {
    return (double) 0.1 * iMin;
  }

  public void setSmi(double smi) {
    smi *= 10;
    iMin = (short) ((int) smi);
  }

  public short getPrimitiveSmi() {
    return iMin;
  }

  public void setPrimitiveSmi(short imin) {
    iMin = imin;
  }

  /**
   * Tenths scaling again: 455 reads as 45.5.
   */
  public double getEllAngle() {
    return 0.1 * iAng;
  }

  public void setEllAngle(double eang) {
    eang *= 10;
    iAng = (short) ((int) eang);
  }

  public short getPrimitiveAngle() {
    return iAng;
  }

  public void setPrimitiveAngle(short iang) {
    iAng = iang;
  }


  public byte getDof() {
    return this.dof;
  }

  public void setDof(byte dof) {
    this.dof = dof;
  }

  public byte getMult() {
    return this.mult;
  }

  public void setMult(byte ml) {
    this.mult = ml;
  }

  public byte getNDfr() {
    return this.nDfr;
  }

  public void setNDfr(byte ndf) {
    this.nDfr = ndf;
  }

  public byte getSecIndx() {
    return secIndx;
  }

  public void setSecIndx(byte si) {
    this.secIndx = si;
  }

  /**
   * Stored in 0.05 µs steps: 10 reads as 0.5 µs.
   */
  public double getRiseUsec() {
    return (double) 0.05 * rise;
  }

  public void setRiseUsec(double rise) {
    // Dividing by 0.05 and then truncating means a floating quotient that lands just below an
    // integer drops to the lower step.
    rise /= 0.05;
    this.rise = (short) ((int) rise);
  }

  public short getPrimitiveRise() {
    return rise;
  }

  public void setPrimitiveRise(short ir) {
    rise = ir;
  }

  public short getMaxRateOfRise() {
    return maxRateOfRise;
  }

  public void setMaxRateOfRise(short mrr) {
    this.maxRateOfRise = mrr;
  }


  /**
   * The low 16 bits are read unsigned (0..65535) in 0.2 µs units: a low half of 50 gives 10.0 µs.
   */
  public double getPtzUsec() {
    int ptzPart = (ptz & 0x0FFFF);
    return 0.2 * ptzPart;
  }

  public void setPtzUsec(double ptzu) {
    ptzu /= 0.2;
    int ptzPart = (int) ptzu;
    // Only the low half is replaced, so an altitude already stored in the high half survives. Step
    // counts above 65535 lose their high bits to the mask.
    ptz = (ptz & 0xFFFF0000) | (ptzPart & 0x0FFFF);
  }

  public int getPrimitivePtz() {
    return ptz;
  }

  public void setPrimitivePtz(int ip) {
    ptz = ip;
  }

  public double getAltitudeKm() {
    // The high half is read unsigned, reduced by the 5000 offset and scaled as metres. A value of
    // 7000 gives 2.0 km, so the range is -5.0 to 60.535 km.
    int ialt = (ptz >> 16) & 0x0FFFF;
    ialt -= 5000;
    return 0.001 * ialt;
  }

  public void setAltitudeKm(double altKm) {
    // This is the inverse of getAltitudeKm: 2.0 km becomes 2000 + 5000 = 7000 in the high half,
    // and the low 0.2 µs half is kept.
    altKm *= 1000.;
    altKm += 5000.;
    int ialt = (int) altKm;
    ptz = (ptz & 0x0FFFF) | ((ialt & 0x0FFFF) << 16);
  }

  public boolean isCloud() {
    return (flags & DFF_CLOUD_FLAG) != 0;
  }

  public boolean isVHF() {
    return (flags & DFF_VHF_FLAG) != 0;
  }

  /**
   * A record passes only when both the scaled chi-squared and the semi-major axis are at or below
   * the config limits, and a value equal to a limit passes.
   */
  public boolean isOK(DataIngestionConfig dic) {
    boolean ok = false;

    if (this.getChiSqr() <= dic.getMaxChiSqr()
        && this.getSMA() <= dic.getMaxSMAkm()) {
      ok = true;
    }
    return ok;
  }

  /**
   * Uses none of this object's fields and returns a new record. It reads 44 bytes, big-endian as
   * DataInputStream defines, in the field order below. Any IOException, including end of stream
   * partway through, returns null, and the bytes already consumed from that record are not put
   * back.
   */
  public dff reader(BufferedInputStream bis) {

    dff out = new dff();
    // The wrapper reads through bis and is not closed here, so the caller's stream stays open and
    // keeps its position for the next record.
    DataInputStream dis = new DataInputStream(bis);
    int iRead;

    try {
      iRead = dis.readInt();
      out.setTimeStamp(iRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      iRead = dis.readInt();
      out.setNs(iRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      float fRead;
      fRead = dis.readFloat();
      out.setLat(fRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      float fRead;
      fRead = dis.readFloat();
      out.setLon(fRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      iRead = dis.readInt();
      out.setRnss(iRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      iRead = dis.readInt();
      out.setFlags(iRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      short sRead;
      sRead = dis.readShort();
      out.setPrimitiveChi(sRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      short sRead;
      sRead = dis.readShort();
      out.setPrimitiveSMA(sRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      short sRead;
      sRead = dis.readShort();
      out.setPrimitiveSmi(sRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      short sRead;
      sRead = dis.readShort();
      out.setPrimitiveAngle(sRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      byte bRead;
      bRead = dis.readByte();
      out.setDof(bRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      byte bRead;
      bRead = dis.readByte();
      out.setMult(bRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      byte bRead;
      bRead = dis.readByte();
      out.setNDfr(bRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      byte bRead;
      bRead = dis.readByte();
      out.setSecIndx(bRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      short sRead;
      sRead = dis.readShort();
      out.setPrimitiveRise(sRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      short sRead;
      sRead = dis.readShort();
      out.setMaxRateOfRise(sRead);
    } catch (IOException ex) {
      return null;
    }

    try {
      iRead = dis.readInt();
      out.setPrimitivePtz(iRead);
    } catch (IOException ex) {
      return null;
    }

    return out;
  }

  @Override
  public String toString() {
    // Produces UTC date and time fields followed by lat and lon rounded to two decimals, for
    // example "1970-02-01,01:01:01,12.35,-45.68".
    int[] dtStamp = undoTimestamp();

    return String.format("%04d-%02d-%02d,%02d:%02d:%02d,%.2f,%.2f",
        dtStamp[0], dtStamp[1], dtStamp[2], dtStamp[3], dtStamp[4],
        dtStamp[5], this.lat, this.lon);
  }

  /**
   * static variables for bare-bones date retrieval
   */
  static final int BASE_YEAR = 1970;
  /**
   * These are 365 × 86400 and 366 × 86400 seconds.
   */
  static final int SEC_IN_REG_YEAR = 31536000;
  static final int SEC_IN_LEAP_YEAR = 31622400;
  static final int SEC_IN_DAY = 86400;


  /**
   * Days per month; row 0 for regular years, row 1 for leap years.
   */
  static final int daysInMonth[][] = {{31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
    30, 31},
    {31, 29, 31, 30, 31, 30, 31, 31, 30, 31,
    30, 31}};

  /**
   *
   * @return the year, month, day, hour, min, secs from this.timeStamp
   */
  public int[] undoTimestamp() {
    // Whole years are subtracted from 1970 onward until less than one year of seconds remains,
    // then days are peeled off month by month. Example: 2682061 s stays in 1970, and jday 32 minus
    // January's 31 leaves day 1 of February, with 3661 s giving 01:01:01.
    int[] parsed = new int[6];
    int tstamp = this.timeStamp;
    int year = BASE_YEAR;

    boolean ily = isLeapYear(year);

    while ((!ily && tstamp >= SEC_IN_REG_YEAR) || (ily
        && tstamp >= SEC_IN_LEAP_YEAR)) {
      if (ily) {
        tstamp -= SEC_IN_LEAP_YEAR;
      } else {
        tstamp -= SEC_IN_REG_YEAR;
      }
      ++year;
      ily = isLeapYear(year);
    }

    parsed[0] = year;
    // Get the month
    int jday = tstamp / 86400 + 1;
    ily = isLeapYear(year);
    int indx = ily ? 1 : 0;
    int imo = 0;
    while (jday > daysInMonth[indx][imo]) {
      jday -= daysInMonth[indx][imo];
      ++imo;
    }

    // imo turns from a 0-based index into a 1-based month. If it reaches 13, month and day are
    // left at 0.
    if (++imo >= 13) {
      LOGGER.severe("ERROR: month overrun!!");
    } else {
      parsed[1] = imo;
      parsed[2] = jday;
    }

    // Hours, minutes and seconds come from the seconds left within the current day.
    int timeOfDay = tstamp % 86400;
    parsed[3] = timeOfDay / 3600;
    timeOfDay -= parsed[3] * 3600;
    parsed[4] = timeOfDay / 60;
    parsed[5] = timeOfDay % 60;

    return parsed;
  }

  /**
   * Returns true if yr is a leap year.
   */
  private boolean isLeapYear(int yr) {
    // Gregorian rule: 1900 is not a leap year, while 2000 and 2004 are.
    return (yr % 4 == 0 && yr % 100 != 0) || yr % 400 == 0;
  }

  /**
   * Inverse of undoTimestamp, with mon and dom 1-based. It counts the days of whole years from
   * 1970, then the full months of yr, then dom - 1, and adds the time of day. For 1970, 2, 1, 1,
   * 1, 1 it returns 2682061. The int total wraps negative once it exceeds Integer.MAX_VALUE.
   */
  public int makeUnixTimestamp(int yr, int mon, int dom, int hr, int mn,
      int sec) {
    int ts = 0;

    for (int i = BASE_YEAR; i < yr; ++i) {
      ts += 365;
      if (isLeapYear(i)) {
        ts += 1;
      }
    }

    ts *= SEC_IN_DAY;
    boolean isly = isLeapYear(yr);
    int jday = 0;
    // Only months before mon are summed, and February's length follows the leap rule of yr itself.
    for (int imonth = 0; imonth < mon - 1; ++imonth) {
      jday += daysInMonth[isly ? 1 : 0][imonth];
    }

    jday += dom - 1;
    ts += SEC_IN_DAY * jday;
    int tod = sec + 60 * mn + 3600 * hr;
    ts += tod;

    return ts;
  }

}
