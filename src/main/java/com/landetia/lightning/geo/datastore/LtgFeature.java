/*
 * Wraps one lightning record from an LD in a read-only GeoTools simple feature that is also its
 * own point-sized bounding box. The constructor copies position, times, signal and classification
 * from the LD once. The IDX_ constants tie getAttribute, getAttributes, getAttributeIndex and the
 * schema built by createLtgFeatureType together, so all four must list attributes in the same
 * order. Property views are built on demand and read values back through getAttribute instead of
 * holding copies. The only mutable state is age, which stays AGE_UNDEF until calcAge is called;
 * every setter throws UnsupportedOperationException.
 */
package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.PtTime;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.lightning.geo.datastore.utils.DSUtils;
import com.landetia.lightning.ld.LD;

import java.sql.Timestamp;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.DataUtilities;
import org.geotools.feature.GeometryAttributeImpl;
import org.geotools.feature.SchemaException;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.util.Utilities;
import org.locationtech.jts.geom.Point;
import org.opengis.feature.Attribute;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.Name;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.identity.Identifier;
import org.opengis.geometry.BoundingBox;
import org.opengis.geometry.DirectPosition;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * An immutable cached lightning feature that also serves as its own (point) bounding box. All
 * fields are final except age, which is updated by {@link #calcAge(long)}.
 */
@SuppressWarnings("deprecation")
public final class LtgFeature implements PtTime, SimpleFeature, BoundingBox {

  public final static String TYPE_NAME = "Cached Lightning";
  /**
   * Built during class initialization. The STR_ names used by createLtgFeatureType are
   * compile-time constants, so they can be used here even though they are declared below.
   */
  public final static SimpleFeatureType LTG_FEATURE_TYPE = createLtgFeatureType();

  public final static String CLASS_FILTER_DEFAULT = "";

  public final static int AGE_FILTER_DEFAULT = 15;

  public final static String CLOUD_CLASS = "C";
  public final static String GROUND_CLASS = "G";

  /**
   * Positions follow the schema order point, timeNanos, timestamp, age, signalKA, lat, lon,
   * classification. So signalKA is 4 even though it is declared last, and getAttributes and
   * LTG_FEATURE_TYPE.getDescriptor(index) rely on the same order.
   */
  public final static int IDX_POINT = 0;
  public final static int IDX_TIME_NANOS = 1;
  public final static int IDX_TIMESTAMP = 2;
  public final static int IDX_AGE = 3;
  public final static int IDX_LAT = 5;
  public final static int IDX_LON = 6;
  public final static int IDX_CLASSIFICATION = 7;
  public final static int IDX_SIGNAL_KA = 4;

  /**
   * Must equal the number of IDX_ constants, because AttributeList uses it as its size and turns
   * each index from 0 to 7 into a property.
   */
  public final static int ATTR_COUNT = 8;

  /* The attribute names for the feature type */
  public final static String STR_POINT = "point";
  public final static String STR_TIME_NANOS = "timeNanos";
  public final static String STR_TIMESTAMP = "timestamp";
  public final static String STR_AGE = "age";
  public final static String STR_SIGNAL_KA = "signalKA";
  public final static String STR_CLASSIFICATION = "classification";
  public final static String STR_LAT = "lat";
  public final static String STR_LON = "lon";

  public final static int AGE_UNDEF = -666; // Sentinel until calcAge is called.

  private final FeatureId id;
  private final Point point;
  private final long timeNanos;
  private final java.sql.Timestamp timestamp;
  private final float signalKA;
  private final double lat, lon;
  private final char classification;

  /**
   * Note: This is non-final; it is set by calcAge.
   */
  private int age;

  /**
   * Set age to sentinel value. Other fields are intialized from the given Ltg as necessary.
   */
  public LtgFeature(FeatureId id, LD ltg) {

    this.id = id;

    this.lat = ltg.getLatDeg();
    this.lon = ltg.getLonDeg();
    // The JTS point is built once from the same degrees kept in lat and lon. The bounding box
    // methods read X and Y from this point, not from the lat and lon fields.
    this.point = JtsGeo.newPoint(lat, lon);
    this.timeNanos = ltg.getTimeNanos();
    this.age = AGE_UNDEF;
    // Cast to float to match the Float binding of signalKA in the schema.
    this.signalKA = (float) ltg.getSignalKA();
    this.timestamp = ltg.getTimestamp();
    this.classification = LtgUtils.getClassification(ltg);
  }

  @Override
  public FeatureId getIdentifier() {
    return id;
  }

  @Override
  public String getID() {
    return id.getID();
  }

  @Override
  public double getLatDeg() {
    return lat;
  }

  @Override
  public double getLonDeg() {
    return lon;
  }

  public char getClassification() {
    return classification;
  }

  @Override
  public long getTimeMillis() {
    // Taken from the SQL timestamp, while getTimeNanos returns the separately stored value from
    // ltg.getTimeNanos.
    return timestamp.getTime();
  }

  @Override
  public long getTimeNanos() {
    return timeNanos;
  }


  @Override
  public SimpleFeatureType getType() {
    return LTG_FEATURE_TYPE;
  }

  @Override
  public SimpleFeatureType getFeatureType() {
    return LTG_FEATURE_TYPE;
  }

  @Override
  public Object getAttribute(int index) throws IndexOutOfBoundsException {
    Object val;
    // Primitive fields are autoboxed to Long, Integer, Double, Character and Float, matching the
    // schema bindings. An index outside 0 to 7, including the -1 from getAttributeIndex, yields
    // null instead of an exception.
    switch (index) {
      case IDX_POINT:
        val = point;
        break;
      case IDX_TIME_NANOS:
        val = timeNanos;
        break;
      case IDX_TIMESTAMP:
        val = timestamp;
        break;
      case IDX_AGE:
        val = age;
        break;
      case IDX_LAT:
        val = lat;
        break;
      case IDX_LON:
        val = lon;
        break;
      case IDX_CLASSIFICATION:
        val = classification;
        break;
      case IDX_SIGNAL_KA:
        val = signalKA;
        break;
      default:
        val = null;
    }
    return val;
  }

  @Override
  public Object getAttribute(String name) {
    return getAttribute(getAttributeIndex(name));
  }

  public int getAttributeIndex(String name) {
    int idx;
    // A null name makes the string switch throw NullPointerException. An unknown name gives -1,
    // which getAttribute and getProperty both turn into null.
    switch (name) {
      case STR_POINT:
        idx = IDX_POINT;
        break;
      case STR_TIME_NANOS:
        idx = IDX_TIME_NANOS;
        break;
      case STR_TIMESTAMP:
        idx = IDX_TIMESTAMP;
        break;
      case STR_AGE:
        idx = IDX_AGE;
        break;
      case STR_SIGNAL_KA:
        idx = IDX_SIGNAL_KA;
        break;
      case STR_CLASSIFICATION:
        idx = IDX_CLASSIFICATION;
        break;
      case STR_LAT:
        idx = IDX_LAT;
        break;
      case STR_LON:
        idx = IDX_LON;
        break;
      default:
        idx = -1;
    }
    return idx;
  }

  @Override
  public Object getAttribute(Name name) {
    // Only the local part is matched, so the Name's namespace is ignored.
    return getAttribute(name.getLocalPart());
  }

  @Override
  public int getAttributeCount() {
    return ATTR_COUNT;
  }

  @Override
  public List<Object> getAttributes() {
    // Returns a fresh list in index order, so changing the list leaves the feature untouched. The
    // age entry is whatever the last calcAge call stored.
    List<Object> lst = new ArrayList<Object>(ATTR_COUNT);
    lst.add(point);
    lst.add(timeNanos);
    lst.add(timestamp);
    lst.add(age);
    lst.add(signalKA);
    lst.add(lat);
    lst.add(lon);
    lst.add(classification);
    return lst;
  }

  @Override
  public Object getDefaultGeometry() {
    return point;
  }

  @Override
  public void setAttribute(int index, Object value) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void setAttribute(String name, Object value) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void setAttribute(Name name, Object value) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void setAttributes(List<Object> values) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void setAttributes(Object[] values) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void setDefaultGeometry(Object geometry) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public BoundingBox getBounds() {
    // The feature serves as its own BoundingBox, so callers get a degenerate box at the point
    // rather than a separate envelope.
    return this;
  }

  @Override
  public GeometryAttribute getDefaultGeometryProperty() {
    // Builds a new wrapper with no identifier on each call, using the schema's geometry descriptor
    // for the point.
    return new GeometryAttributeImpl(point, LTG_FEATURE_TYPE.getGeometryDescriptor(), null);
  }

  @Override
  public void setDefaultGeometryProperty(GeometryAttribute geometryAttribute) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public Collection<Property> getProperties() {
    // Returns a live view rather than a snapshot, so age values read through it reflect later
    // calcAge calls.
    return new AttributeList();
  }

  @Override
  public Collection<Property> getProperties(Name name) {
    return getProperties(name.getLocalPart());
  }

  @Override
  public Collection<Property> getProperties(String name) {
    Property prop = getProperty(name);

    if (prop == null) {
      // An unknown name gives an empty collection; a known name always yields exactly one
      // property.
      return Collections.emptyList();
    }

    List<Property> resl = new ArrayList<Property>(1);
    resl.add(prop);
    return resl;
  }

  @Override
  public Property getProperty(Name name) {
    return getProperty(name.getLocalPart());
  }

  @Override
  public Property getProperty(String name) {
    return getProperty(getAttributeIndex(name));
  }

  /**
   * Index 0 is the geometry and needs a GeometryAttributeImpl so GeoTools treats it as geometry.
   * Every other index becomes an Attr that reads its value lazily. No upper bound is checked here,
   * and AttributeList only passes 0 to 7.
   */
  private Property getProperty(int idx) {
    if (idx == -1) {
      return null;
    } else if (idx == IDX_POINT) {
      return new GeometryAttributeImpl(point, LTG_FEATURE_TYPE.getGeometryDescriptor(), null);
    } else {
      return new Attr(idx);
    }

  }

  @Override
  public Collection<? extends Property> getValue() {
    return getProperties();
  }

  @Override
  public void setValue(Collection<Property> values) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void setValue(Object newValue) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public AttributeDescriptor getDescriptor() {
    // Builds a new descriptor on each call, named after the feature type, with occurrence bounds 0
    // to Integer.MAX_VALUE and nillable set to true, while isNillable below returns false.
    return new AttributeDescriptorImpl(LTG_FEATURE_TYPE, getName(), 0, Integer.MAX_VALUE, true,
        null);
  }

  @Override
  public Name getName() {
    return LTG_FEATURE_TYPE.getName();
  }

  @Override
  public boolean isNillable() {
    return false;
  }

  @Override
  public Map<Object, Object> getUserData() {
    // Returns a new empty map on each call, so user data put into it is not kept.
    return new HashMap<Object, Object>();
  }

  @Override
  public int hashCode() {
    // Identity rests on the FeatureId alone: two features with the same id are equal and hash
    // alike even if their other values differ.
    return id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Rejects cheaply before the type check. This is consistent with the rest of equals because
    // hashCode is the id's hash.
    if (obj.hashCode() != this.hashCode()) {
      return false;
    }
    if (!(obj instanceof LtgFeature)) {
      return false;
    }
    LtgFeature other = (LtgFeature) obj;
    return id.equals(other.id);
  }

  @Override
  public void validate() {
  }

  @Override
  public String toString() {
    // getValue returns the AttributeList, so the output is the type's local name, "=", and then
    // each property's toString in index order.
    return new StringBuffer(128).append(getType().getName().getLocalPart()).append("=")
        .append(getValue()).toString();
  }


  /*----------------------------*/
  /* BoundingBox implementation */
  /*----------------------------*/

  @Override
  public void setBounds(BoundingBox bb) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public double getMinX() {
    // Every min and max getter returns the point's own coordinate, which makes a box of zero size;
    // width, height and span are therefore 0.
    return point.getX();
  }

  @Override
  public double getMaxX() {
    return point.getX();
  }

  @Override
  public double getMinY() {
    return point.getY();
  }

  @Override
  public double getMaxY() {
    return point.getY();
  }

  @Override
  public double getWidth() {
    return 0d;
  }

  @Override
  public double getHeight() {
    return 0d;
  }

  @Override
  public boolean isEmpty() {
    // Returns true for every feature, even though the box sits at the point's coordinates.
    return true;
  }

  @Override
  public void include(BoundingBox bb) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public void include(double x, double y) {
    throw new UnsupportedOperationException("immutable");
  }

  @Override
  public boolean intersects(BoundingBox bb) {
    // Delegates the test to the other box: the two intersect when that box contains the point's X
    // and Y.
    return bb.contains(point.getX(), point.getY());
  }

  @Override
  public boolean contains(BoundingBox bb) {
    // Always false, even when the other box is this same point.
    return false;
  }

  @Override
  public boolean contains(DirectPosition dp) {
    double[] coord = dp.getCoordinate();
    // Requires exactly two coordinates that equal the point's X and Y as doubles. A position (x,
    // y) equal to the point matches; a 3-D position with the same x and y does not.
    return coord.length == 2
        && (point.getX() == coord[0])
        && (point.getY() == coord[1]);
  }

  @Override
  public boolean contains(double x, double y) {
    return point.getX() == x && point.getY() == y;
  }

  @Override
  public BoundingBox toBounds(CoordinateReferenceSystem crs) throws TransformException {
    // Offers no reprojection: every call throws TransformException.
    throw new TransformException("unsupported");
  }

  @Override
  public CoordinateReferenceSystem getCoordinateReferenceSystem() {
    // Comes from srid=4326 in the schema spec, which is EPSG:4326, WGS 84 geographic coordinates.
    return LTG_FEATURE_TYPE.getCoordinateReferenceSystem();
  }

  @Override
  public int getDimension() {
    return 2;
  }

  @Override
  public DirectPosition getLowerCorner() {
    // Creates a new position with a null CRS on each call. The lower and upper corners are the
    // same point.
    return new DirectPosition2D(null, point.getX(), point.getY());
  }

  @Override
  public DirectPosition getUpperCorner() {
    return new DirectPosition2D(null, point.getX(), point.getY());
  }

  @Override
  public double getMinimum(int dimension) throws IndexOutOfBoundsException {
    // Dimension 0 maps to X and 1 to Y; any other value throws IndexOutOfBoundsException with the
    // dimension as its message. getMaximum and getMedian reuse this method because a point's
    // minimum, maximum and median coincide.
    switch (dimension) {
      case 0:
        return getMinX();
      case 1:
        return getMinY();
      default:
        throw new IndexOutOfBoundsException(String.valueOf(dimension));
    }
  }

  @Override
  public double getMaximum(int dimension) throws IndexOutOfBoundsException {
    return getMinimum(dimension);
  }

  @Override
  public double getMedian(int dimension) throws IndexOutOfBoundsException {
    return getMinimum(dimension);
  }

  @Override
  public double getSpan(int  dimension) throws IndexOutOfBoundsException {
    return 0;
  }

  private static SimpleFeatureType createLtgFeatureType() {
    try {
      // DataUtilities parses a comma-separated list of name:binding pairs. The order given here
      // sets the descriptor indexes that the IDX_ constants must match.
      return DataUtilities.createType(TYPE_NAME,
          STR_POINT + ":Point:srid=4326," +
              STR_TIME_NANOS + ":java.lang.Long," +
              STR_TIMESTAMP + ":java.sql.Timestamp," +
              STR_AGE + ":Integer," +
              STR_SIGNAL_KA + ":Float," +
              STR_LAT + ":Double," +
              STR_LON + ":Double," +
              STR_CLASSIFICATION + ":java.lang.Character");
    } catch (SchemaException e) {
      // Runs during static initialization, so a bad spec surfaces as ExceptionInInitializerError
      // when the class is first used.
      throw new RuntimeException(e);
    }
  }

  /**
   * Updates the one mutable field from timeNanos and the caller's now value. Until this is called,
   * the age attribute reads AGE_UNDEF.
   */
  public void calcAge(long now) {
    age = DSUtils.calcLtgAge(timeNanos, now);
  }

  /**
   * A lightweight view of one non-geometry attribute. It stores only the index and reads its
   * descriptor, type and value from LTG_FEATURE_TYPE and the enclosing feature on each call.
   */
  private class Attr implements Attribute {

    final int index;

    private Attr(int index) {
      this.index = index;
    }

    @Override
    public Identifier getIdentifier() {
      // Attr carries no identifier, so the final identifier comparison in equals always passes
      // between two Attr objects.
      return null;
    }

    @Override
    public AttributeDescriptor getDescriptor() {
      return LTG_FEATURE_TYPE.getDescriptor(index);
    }

    @Override
    public AttributeType getType() {
      return LTG_FEATURE_TYPE.getType(index);
    }

    @Override
    public Name getName() {
      return getDescriptor().getName();
    }

    @Override
    public Map<Object, Object> getUserData() {
      return new HashMap<Object, Object>();
    }

    @Override
    public Object getValue() {
      return getAttribute(index);
    }

    @Override
    public boolean isNillable() {
      return false;
    }

    @Override
    public void setValue(Object newValue) {
      throw new UnsupportedOperationException("immutable");
    }

    @Override
    public int hashCode() {
      // Combines the descriptor and value hashes, counting a null value as 0, so equal descriptors
      // and values give equal hashes, as equals requires.
      return 37 * getDescriptor().hashCode()
          + 37 * ((getValue() == null) ? 0 : getValue().hashCode());
    }

    @Override
    public boolean equals(Object obj) {
      // see if these are the same
      if (obj == null) {
        return false;
      }
      if (this == obj) {
        return true;
      }
      if (this.hashCode() != obj.hashCode()) {
        return false;
      }
      if (!(obj instanceof Attr)) {
        return false;
      }
      // From here on, two Attr objects from different features are equal when they have the same
      // descriptor and deep-equal values.
      Attr other = (Attr) obj;

      // compare descriptors
      if (!Utilities.equals(getDescriptor(), other.getDescriptor())) {
        return false;
      }

      // compare values
      if (!Utilities.deepEquals(getValue(), other.getValue())) {
        return false;
      }

      return Utilities.equals(getIdentifier(), other.getIdentifier());
    }

    @Override
    public void validate() {
    }

    public String toString() {
      StringBuilder sb = new StringBuilder(60);
      sb.append("LtgFeature.Attribute: ").append(getDescriptor().getName().getLocalPart());

      // Here id is the enclosing feature's identifier, since Attr has no id field of its own. So
      // whenever the feature has an id, the type name and id are appended in angle brackets.
      if (!(getDescriptor().getName().getLocalPart()
          .equals(getDescriptor().getType().getName().getLocalPart())) || id != null) {

        sb.append("<").append(getDescriptor().getType().getName().getLocalPart());

        if (id != null) {
          sb.append(" id=").append(id);
        }

        sb.append(">");
      }
      sb.append("=").append(getValue());
      return sb.toString();
    }

  }

  /**
   * A fixed-size, read-only list of the feature's properties. get delegates to getProperty, so
   * element 0 is the geometry attribute and the rest are Attr views; AbstractList's inherited add
   * and remove also throw UnsupportedOperationException.
   */
  private class AttributeList extends AbstractList<Property> {

    @Override
    public Property get(int index) {
      return getProperty(index);
    }

    @Override
    public Attr set(int index, Property element) {
      throw new UnsupportedOperationException("immutable");
    }

    @Override
    public int size() {
      // The size is ATTR_COUNT, so iteration covers indexes 0 to 7.
      return getAttributeCount();
    }

  }
}
