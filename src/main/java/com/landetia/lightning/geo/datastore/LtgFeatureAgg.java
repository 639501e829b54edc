/*
 * A lightning grid tile exposed as a GeoTools SimpleFeature that is also its own BoundingBox, with
 * every setter throwing UnsupportedOperationException. The location hash passed to the constructor
 * fixes the tile's id, polygon and depth. The reference time and duration are fixed too, and
 * update() then folds in each further flash's age by widening minAge/maxAge and raising count.
 * Attribute values are read live, so density and opacity are recomputed on each read. Index
 * lookups, name lookups and the Property wrappers (Attr, AttributeList) all route back through
 * getAttribute(int). The IDX_ constants, STR_ names, both switches, getAttributes order and the
 * schema string must therefore stay aligned.
 */
package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.util.Bbox;
import com.landetia.circularcache.util.DateLineRule;
import com.landetia.circularcache.util.LongBitHash;
import com.landetia.lightning.geo.datastore.utils.DSUtils;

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
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.util.Utilities;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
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

/*
 * Grid aggregation or summary feature
 *
 * FeatureId=tile ID (tile bounds + tile depth)
 * Geometry=polygon (tile bounds)
 * timestamp (reference time of tile)
 * minAge=min age for flashes in tile
 * maxAge=max age for flashes in tile
 * density=flash density (flash/sqkm/hr)
 * count=flash count in tile
 * depth (encoding length)
 * durationMin (minutes)
 * opacity
 * classification
 */
public final class LtgFeatureAgg implements SimpleFeature, BoundingBox {

    public static final String TYPE_NAME = "Cached Lightning Agg";
    /**
     * Built during class initialisation from the schema string in createLtgFeatureType. Attr looks
     * descriptors up by position in this type, so its field order must equal the IDX_ order below.
     */
    public static final SimpleFeatureType LTG_FEATURE_TYPE = createLtgFeatureType();
    /**
     * Positions match the schema string's field order: polygon is 0 and opacity is 10. Reordering
     * one of these without the schema, the switches and getAttributes breaks lookups.
     */
    public static final int IDX_POLYGON = 0;
    public static final int IDX_TIMESTAMP = IDX_POLYGON + 1;
    public static final int IDX_MIN_AGE = IDX_TIMESTAMP + 1;
    public static final int IDX_MAX_AGE = IDX_MIN_AGE + 1;
    public static final int IDX_DENSITY = IDX_MAX_AGE + 1;
    public static final int IDX_COUNT = IDX_DENSITY + 1;
    public static final int IDX_DEPTH = IDX_COUNT + 1;
    public static final int IDX_LOC_HASH = IDX_DEPTH + 1;
    public static final int IDX_DURATION_MIN = IDX_LOC_HASH + 1;
    public static final int IDX_CLASSIFICATION = IDX_DURATION_MIN + 1;
    public static final int IDX_OPACITY = IDX_CLASSIFICATION + 1;

    /**
     * One past the last index, so 11. It is used as the attribute count and as the size of
     * AttributeList.
     */
    public static final int ATTR_COUNT = IDX_OPACITY + 1;
    public static final String STR_POLYGON = "polygon";
    public static final String STR_TIMESTAMP = "timestamp";
    public static final String STR_MIN_AGE = "minAge";
    public static final String STR_MAX_AGE = "maxAge";
    public static final String STR_DENSITY = "density";
    public static final String STR_COUNT = "count";
    public static final String STR_DEPTH = "depth";
    public static final String STR_LOC_HASH = "locHash";
    public static final String STR_DURATION_MIN = "durationMin";
    public static final String STR_CLASSIFICATION = "classification";
    public static final String STR_OPACITY = "opacity";

    /**
     * Used by the source as the default tile duration when the query has no maxAge property.
     */
    public static final int AGE_FILTER_DEFAULT = 15; // minutes
    /**
     * Location hash depth used when the query gives no "depth" property.
     */
    public static final int DEPTH_DEFAULT = 13;

    /**
     * Constant value reported for every tile under the classification attribute.
     */
    public static final char AGG_CLASSIFICATION = 'A';

    private static final double MINUTES_PER_HOUR = 60.0;

    /**
     * Built from locationHash.toString(). It is the only input to hashCode and equals, so two
     * tiles with the same hash are equal whatever their counts.
     */
    private final FeatureId id;

    private final Polygon polygon;

    private final LongBitHash locationHash;

    private final Timestamp timestamp;

    private final int durationMinutes;
    /**
     * Both start at the first flash's age and are widened by update().
     */
    private int minAge, maxAge;

    /**
     * Starts at 1 for the flash that created the tile and grows by one per update() call.
     */
    private int count;

    /**
     * The first flash creates the tile, so firstAge seeds both age bounds and count starts at 1.
     */
    public LtgFeatureAgg(int firstAge, LongBitHash locationHash, Timestamp referenceTime, int durationMinutes) {
        this.locationHash = locationHash;
        this.id = new FeatureIdImpl(locationHash.toString());
        // Copies the mutable Timestamp so later changes to the caller's object do not reach this
        // tile.
        this.timestamp = new Timestamp(referenceTime.getTime());
        this.durationMinutes = durationMinutes;

        // The polygon is derived once from the hash; the bounding-box methods below all read its
        // envelope.
        this.polygon = locationHash.toPolygon();
        this.maxAge = this.minAge = firstAge;
        this.count = 1;
    }

    @Override
    public FeatureId getIdentifier() {
        return id;
    }

    @Override
    public String getID() {
        return id.getID();
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public Timestamp getReferenceTime() {
        // Returns a copy so callers cannot change the stored reference time.
        return new Timestamp(timestamp.getTime());
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public LongBitHash getLocationHash() {
        return locationHash;
    }

    public int getCount() {
        return count;
    }

    /**
     * Divides count by tile area and by duration in hours. Example: count 30, area 100 sq km and
     * 15 minutes (0.25 h) give 30 / 100 / 0.25 = 1.2 flashes per sq km per hour. A duration of 0
     * makes hrs 0.0, and the double division then yields Infinity.
     */
    public double getDensity() //flash/sqkm/hr
    {
        final double[] box = locationHash.toBbox();
        // Area comes from the hash's bounding box array rather than from the JTS polygon.
        final double area = Bbox.areaSqKm(box, DateLineRule.DISALLOW_CROSS);
        final double hrs = (durationMinutes / MINUTES_PER_HOUR);
        return count / area / hrs;
    }

    //Opacity is 0.4..1.0
    //Sorta like alpha in that higher values show more opaque pixels.
    private double getOpacity() {
        // The hash depth is shifted down by 6 to pick a zoom level; the default depth 13 gives
        // zoom 7.
        final int zoomLevel = (locationHash.getDepth() - 6);

        final double scale = GSZoomToScaleCache.getScaleForZoomLevel(zoomLevel);

        // Computes 1 + scale·ln(density) and clamps it to 0.4..1.0. A density of exactly 1 gives
        // ln 0, so 1.0. With scale 0.1 and density e⁻³ (about 0.05) it gives 0.7. Any result below
        // 0.4 is raised to 0.4.
        return Math.max(0.4, Math.min(1.0, (1.0 + scale * Math.log(getDensity()))));
    }

    /**
     * Records one more flash in this tile. An age below minAge or above maxAge widens the range,
     * and count always rises by one. The id, polygon and timestamp are untouched, so hashCode
     * stays stable while a tile sits in a map.
     */
    public void update(int age) {
        if (age < minAge) {
            minAge = age;
        }
        if (age > maxAge) {
            maxAge = age;
        }
        count++;
    }

    @Override
    public SimpleFeatureType getType() {
        return LTG_FEATURE_TYPE;
    }

    @Override
    public SimpleFeatureType getFeatureType() {
        return LTG_FEATURE_TYPE;
    }

    /**
     * Returns the live value for a schema position. Density and opacity are computed on each call,
     * and any index outside 0..10, including -1 from an unknown name, yields null instead of an
     * exception.
     */
    @Override
    public Object getAttribute(int index) throws IndexOutOfBoundsException {
        final Object val;
        switch (index) {
            case IDX_POLYGON:
                val = polygon;
                break;
            case IDX_TIMESTAMP:
                val = timestamp;
                break;
            case IDX_MIN_AGE:
                val = minAge;
                break;
            case IDX_MAX_AGE:
                val = maxAge;
                break;
            case IDX_DENSITY:
                val = getDensity();
                break;
            case IDX_COUNT:
                val = count;
                break;
            case IDX_DEPTH:
                val = locationHash.getDepth();
                break;
            case IDX_LOC_HASH:
                val = locationHash.getHash();
                break;
            case IDX_DURATION_MIN:
                val = durationMinutes;
                break;
            case IDX_CLASSIFICATION:
                // The char is autoboxed to Character, matching the schema's java.lang.Character
                // field.
                val = AGG_CLASSIFICATION;
                break;
            case IDX_OPACITY:
                val = getOpacity();
                break;
            default:
                val = null;
                break;
        }
        return val;
    }

    @Override
    public Object getAttribute(String name) {
        // An unknown name maps to -1, which getAttribute(int) turns into null.
        return getAttribute(getAttributeIndex(name));
    }

    /**
     * Maps a schema field name to its IDX_ position, or -1 when the name is unknown. A switch on a
     * null String throws NullPointerException, so callers must pass a non-null name.
     */
    public int getAttributeIndex(String name) {
        final int idx;
        switch (name) {
            case STR_POLYGON:
                idx = IDX_POLYGON;
                break;
            case STR_TIMESTAMP:
                idx = IDX_TIMESTAMP;
                break;
            case STR_MIN_AGE:
                idx = IDX_MIN_AGE;
                break;
            case STR_MAX_AGE:
                idx = IDX_MAX_AGE;
                break;
            case STR_DENSITY:
                idx = IDX_DENSITY;
                break;
            case STR_COUNT:
                idx = IDX_COUNT;
                break;
            case STR_DEPTH:
                idx = IDX_DEPTH;
                break;
            case STR_LOC_HASH:
                idx = IDX_LOC_HASH;
                break;
            case STR_DURATION_MIN:
                idx = IDX_DURATION_MIN;
                break;
            case STR_CLASSIFICATION:
                idx = IDX_CLASSIFICATION;
                break;
            case STR_OPACITY:
                idx = IDX_OPACITY;
                break;
            default:
                idx = -1;
                break;
        }
        return idx;
    }

    @Override
    public Object getAttribute(Name name) {
        // Only the local part is matched, so any namespace on the Name is ignored.
        return getAttribute(name.getLocalPart());
    }

    @Override
    public int getAttributeCount() {
        return ATTR_COUNT;
    }

    @Override
    public List<Object> getAttributes() {
        final List<Object> lst = new ArrayList<>(ATTR_COUNT);
        lst.add(polygon);
        lst.add(timestamp);
        lst.add(minAge);
        lst.add(maxAge);
        lst.add(getDensity());
        lst.add(count);
        lst.add(locationHash.getDepth());
        lst.add(locationHash.getHash());
        lst.add(durationMinutes);
        lst.add(AGG_CLASSIFICATION);
        lst.add(getOpacity());
        return lst;
    }

    private static SimpleFeatureType createLtgFeatureType() {
        final SimpleFeatureType featureType;
        try {
            // Field order here defines the descriptor positions that IDX_ and Attr rely on.
            // srid=4326 gives the polygon field the EPSG:4326 geographic CRS, which
            // getCoordinateReferenceSystem later returns.
            featureType = DataUtilities.createType(TYPE_NAME, "polygon:Polygon:srid=4326,"
                    + "timestamp:java.sql.Timestamp,"
                    + "minAge:Integer,"
                    + "maxAge:Integer,"
                    + "density:Double,"
                    + "count:Integer,"
                    + "depth:Integer,"
                    + "locHash:java.lang.Long,"
                    + "durationMin:Integer,"
                    + "classification:java.lang.Character,"
                    + "opacity:Double"
            );
        } catch (SchemaException ex) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError and
            // leaves the class unusable.
            throw new RuntimeException(ex);
        }
        return featureType;
    }

    @Override
    public Object getDefaultGeometry() {
        return polygon;
    }

    // Mutability Methods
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

    // End Of Mutability Methods
    // Property Methods
    /**
     * The feature serves as its own bounding box.
     */
    @Override
    public BoundingBox getBounds()
    {
        // Returning this means the bounds follow the polygon envelope through the BoundingBox
        // methods below.
        return this;
    }

    @Override
    public GeometryAttribute
            getDefaultGeometryProperty()
    {
        // A new wrapper is created on each call, with a null identifier.
        return new GeometryAttributeImpl(polygon, LTG_FEATURE_TYPE.getGeometryDescriptor(), null);
    }

    @Override
    public void setDefaultGeometryProperty(final GeometryAttribute geometryAttribute) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public Collection<Property> getProperties() {
        // A lazy list view whose elements are built through getProperty(int) on each get.
        return new AttributeList();
    }

    @Override
    public Collection<Property> getProperties(final Name name) {
        return getProperties(name.getLocalPart());
    }

    @Override
    public Collection<Property> getProperties(final String name) {
        // Returns an empty list for an unknown name and a one-element list otherwise.
        final Property prop = getProperty(name);
        if (prop == null) {
            return Collections.emptyList();
        }
        final List<Property> resl = new ArrayList<>(1);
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
     * Index -1 (unknown name) gives null. The polygon is wrapped as a GeometryAttribute so
     * geometry-aware callers see it as such. Every other index becomes an Attr that reads its
     * value live.
     */
    public Property getProperty(final int idx) {
        if (idx == -1) {
            return null;
        }
        if (idx == IDX_POLYGON) {
            return new GeometryAttributeImpl(polygon, LTG_FEATURE_TYPE.getGeometryDescriptor(), null);
        }
        return new Attr(idx);
    }

    @Override
    public Collection<? extends Property> getValue() {
        return getProperties();
    }

    @Override
    public void setValue(final Collection<Property> values) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public void setValue(final Object newValue) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public AttributeDescriptor getDescriptor() {
        // A new descriptor is built on each call, named after the feature type with occurrence
        // bounds 0..Integer.MAX_VALUE.
        return new AttributeDescriptorImpl(LTG_FEATURE_TYPE, getName(), 0, Integer.MAX_VALUE, true, null);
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
        // A new empty map is returned on each call, so anything stored in it is not kept.
        return new HashMap<>();
    }

    // End of Property Methods
    // Other Methods
    @Override
    public int hashCode() {
        // Derived from the id only, so update() never changes a tile's hash.
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Unequal hashes mean unequal ids, so this rejects cheaply before the type check and id
        // comparison.
        if (obj.hashCode() != hashCode()) {
            return false;
        }
        if (!(obj instanceof LtgFeatureAgg)) {
            return false;
        }
        final LtgFeatureAgg other = (LtgFeatureAgg) obj;
        return id.equals(other.id);
    }

    @Override
    public void validate() {// no-op
    }

    @Override
    public String toString() {
        // Prints the type's local name followed by the property list. Density and opacity are
        // computed for every call.
        return getType().getName().getLocalPart() + "=" + getValue();
    }

    // End of Other Methods
    // BoundingBox
    @Override
    public void setBounds(BoundingBox bb) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public double getMinX() {
        return polygon.getEnvelopeInternal().getMinX();
    }

    @Override
    public double getMaxX() {
        return polygon.getEnvelopeInternal().getMaxX();
    }

    @Override
    public double getMinY() {
        return polygon.getEnvelopeInternal().getMinY();
    }

    @Override
    public double getMaxY() {
        return polygon.getEnvelopeInternal().getMaxY();
    }

    @Override
    public double getWidth() {
        // The envelope is fetched twice; the width is its maxX minus minX in degrees.
        return polygon.getEnvelopeInternal().getMaxX() - polygon.getEnvelopeInternal().getMinX();
    }

    @Override
    public double getHeight() {
        return polygon.getEnvelopeInternal().getMaxY() - polygon.getEnvelopeInternal().getMinY();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void include(BoundingBox bb) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public void include(double d, double d1) {
        throw new UnsupportedOperationException("immutable");
    }

    /**
     * The box is turned into a geometry and tested against the real polygon; a null box gives
     * false.
     */
    @Override
    public boolean intersects(BoundingBox bb) {
        boolean res = false;
        if (bb != null) {
            final Geometry bbPoly = DSUtils.toGeoRect(bb);
            res = polygon.intersects(bbPoly);
        }
        return res;
    }

    @Override
    public boolean contains(BoundingBox bb) {
        boolean res = false;
        if (bb != null) {
            final Geometry bbPoly = DSUtils.toGeoRect(bb);
            // True only when the given box lies within this tile's polygon.
            res = polygon.contains(bbPoly);
        }
        return res;
    }

    @Override
    public boolean contains(DirectPosition dp) {
        boolean res = false;
        if (dp != null) {
            // Ordinate 0 is treated as x (longitude) and ordinate 1 as y (latitude).
            res = contains(dp.getOrdinate(0), dp.getOrdinate(1));
        }
        return res;
    }

    @Override
    public boolean contains(double x, double y) {
        // Tests against the polygon's envelope rather than the polygon itself.
        return polygon.getEnvelopeInternal().contains(x, y);
    }

    @Override
    public BoundingBox toBounds(CoordinateReferenceSystem crs) throws TransformException {
        // Reprojection is not offered: any call throws, whatever CRS is given.
        throw new TransformException("unsupported");
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return LTG_FEATURE_TYPE.getCoordinateReferenceSystem();
    }

    @Override
    public int getDimension() {
        return 2;
    }

    @Override
    public DirectPosition getLowerCorner() {
        // Both corners carry the schema's CRS and are taken from the polygon envelope.
        return new DirectPosition2D(LTG_FEATURE_TYPE.getCoordinateReferenceSystem(), getMinX(), getMinY());
    }

    @Override
    public DirectPosition getUpperCorner() {
        return new DirectPosition2D(LTG_FEATURE_TYPE.getCoordinateReferenceSystem(), getMaxX(), getMaxY());
    }

    /**
     * Only dimensions 0 (x) and 1 (y) exist; any other value throws with the dimension as the
     * message.
     */
    @Override
    public double getMinimum(int dimension) throws IndexOutOfBoundsException {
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
        switch (dimension) {
            case 0:
                return getMaxX();
            case 1:
                return getMaxY();
            default:
                throw new IndexOutOfBoundsException(String.valueOf(dimension));
        }
    }

    @Override
    public double getMedian(int dimension) throws IndexOutOfBoundsException {
        switch (dimension) {
            case 0:
                // Midpoint of the envelope; minX 10 with width 2 gives 11.
                return getMinX() + (getWidth() / 2.0);
            case 1:
                return getMinY() + (getHeight() / 2.0);
            default:
                throw new IndexOutOfBoundsException(String.valueOf(dimension));
        }
    }

    @Override
    public double getSpan(int dimension) throws IndexOutOfBoundsException {
        switch (dimension) {
            case 0:
                return getWidth();
            case 1:
                return getHeight();
            default:
                throw new IndexOutOfBoundsException(String.valueOf(dimension));
        }
    }

    // End of BoundingBox
    public static String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Property view of one attribute index in the enclosing feature. It holds only the index, and
     * getValue reads the feature's current value on each call.
     */
    private final class Attr implements Attribute {

        final int index;

        private Attr(final int index) {
            this.index = index;
        }

        @Override
        public Identifier getIdentifier() {
            return null;
        }

        @Override
        public AttributeDescriptor getDescriptor() {
            // The index is used directly as a position in the schema, which is why IDX_ order must
            // match the type string.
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
            return new HashMap<>();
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
        public void setValue(final Object newValue) {
            throw new UnsupportedOperationException("immutable");
        }

        @Override
        public int hashCode() {
            // Combines the descriptor hash and the live value's hash, each times 37; a null value
            // contributes 0.
            return (37 * getDescriptor().hashCode()) + (37 * (getValue() == null ? 0 : getValue().hashCode()));
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // Differing hashes cannot be equal, so the full comparison is skipped.
            if (hashCode() != obj.hashCode()) {
                return false;
            }
            if (!(obj instanceof Attr)) {
                return false;
            }
            final Attr other = (Attr) obj;
            // Compares descriptor, value (deeply) and identifier; getIdentifier is always null
            // here, so that last test always passes.
            return Utilities.equals(getDescriptor(), other.getDescriptor())
                    && Utilities.deepEquals(getValue(), other.getValue())
                    && Utilities.equals(getIdentifier(), other.getIdentifier());
        }

        @Override
        public void validate() {// no-op
        }

        @Override
        public String toString() {
            // Here id is the enclosing feature's FeatureId, not the Attr's null identifier. Both
            // branches append the same "<type id=…>" part, so it appears whenever the field name
            // differs from its type name or that id is non-null.
            final StringBuilder sb = new StringBuilder(60);
            sb.append("LtgFeatureAgg.Attribute: ");
            sb.append(getDescriptor().getName().getLocalPart());
            final String localPart = getDescriptor().getType().getName().getLocalPart();
            final boolean equals = getDescriptor().getName().getLocalPart().equals(localPart);
            if (!equals) {
                sb.append("<");
                sb.append(localPart);
                sb.append(" id=");
                sb.append(id);
                sb.append(">");
            } else if (id != null) {
                sb.append("<");
                sb.append(localPart);
                sb.append(" id=");
                sb.append(id);
                sb.append(">");
            }
            sb.append("=");
            sb.append(getValue());

            return sb.toString();
        }
    }

    /**
     * Fixed-size read-only view over the 11 attributes; set always throws and elements are created
     * on demand.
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
            return getAttributeCount();
        }
    }
}
