/*
 * Wraps one mask geometry and three string values as a read-only GeoTools SimpleFeature that also
 * acts as its own BoundingBox. Attributes are addressed by a fixed index from 0 to 3. The String
 * and Name accessors reduce a name to that index through getAttributeIndex and then read the
 * matching field. Property objects are built fresh on each request: index 0 as a geometry
 * attribute, the others as the inner Attr view, and AttributeList exposes them as a list without
 * holding copies. The extent getters recompute from the geometry's envelope on each call, and
 * every setter, include and setBounds throws UnsupportedOperationException.
 */
package com.landetia.lightning.geo.datastore;

import com.landetia.lightning.geo.datastore.utils.DSUtils;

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
import org.locationtech.jts.geom.Geometry;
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
 * Represents a lightning data mask hole.
 *
 */
public final class LtgAreaMask implements SimpleFeature, BoundingBox {

    /**
     * getName and toString report this value through MASK_FEATURE_TYPE, so changing it changes
     * both.
     */
    public static final String TYPE_NAME = "Ltg Area Mask";

    /**
     * Its attribute order (geom, geomType, viewCtx, mask) must match the IDX_ constants, because
     * Attr looks up descriptors and types by those indexes. The STR_ constants it reads are
     * declared further down; this works only because they are compile-time constants inlined into
     * the expression, and a non-constant initializer there would still be null when this runs.
     */
    public static final SimpleFeatureType MASK_FEATURE_TYPE = createMaskFeatureType();
    /**
     * Geometry must sit at index 0 because the schema lists it first, getProperty returns a
     * geometry attribute only for 0, and getAttributeIndex hard-codes the literal 0 for STR_GEOM.
     */
    public static final int IDX_GEOM = 0; // must be 0
    public static final int IDX_GEOM_TYPE = 1;
    public static final int IDX_VIEW_CTX = 2;
    public static final int IDX_MASK = 3;
    /**
     * Drives getAttributeCount, and through it the size of AttributeList, so it must equal the
     * number of schema attributes.
     */
    public static final int ATTR_COUNT = 4;

    /**
     * The schema spec writes the geometry name as the literal "geom", so this constant and that
     * literal must change together.
     */
    public static final String STR_GEOM = "geom";
    public static final String STR_GEOM_TYPE = "geomType";
    public static final String STR_VIEW_CTX = "viewCtx";
    public static final String STR_MASK = "mask";

    /**
     * The only field read by hashCode and equals, so two masks with the same id are equal whatever
     * their geometry.
     */
    private final FeatureId id;
    private final Geometry geom;
    private final String geomType;
    private final String viewCtx;
    private final String mask;

    public LtgAreaMask(
            FeatureId id,
            Geometry geom,
            String geomType,
            String viewCtx,
            String mask) {
        // Stores the arguments without checks; the extent methods dereference geom and hashCode
        // dereferences id, so those calls need them non-null.
        this.id = id;
        this.geom = geom;
        this.geomType = geomType;
        this.viewCtx = viewCtx;
        this.mask = mask;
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
    public SimpleFeatureType getType() {
        return MASK_FEATURE_TYPE;
    }

    @Override
    public SimpleFeatureType getFeatureType() {
        return MASK_FEATURE_TYPE;
    }

    @Override
    public Object getAttribute(int index) throws IndexOutOfBoundsException {
        Object val;
        switch (index) {
            case IDX_GEOM:
                val = geom;
                break;
            case IDX_GEOM_TYPE:
                val = geomType;
                break;
            case IDX_VIEW_CTX:
                val = viewCtx;
                break;
            case IDX_MASK:
                val = mask;
                break;
            default:
                val = null;
                break;  // could throw
        }
        return val;
    }

    @Override
    public Object getAttribute(String name) {
        return getAttribute(getAttributeIndex(name));
    }

    @SuppressWarnings({"unchecked", "fallthrough"})
    public int getAttributeIndex(String name) {
        int idx;
        // A Java string switch matches exactly, so names are case-sensitive ("Mask" gives -1) and
        // a null name throws NullPointerException; the literals here must stay in step with the
        // IDX_ constants.
        switch (name) {
            case STR_GEOM:
                idx = 0;
                break;
            case STR_GEOM_TYPE:
                idx = 1;
                break;
            case STR_VIEW_CTX:
                idx = 2;
                break;
            case STR_MASK:
                idx = 3;
                break;
            default:
                idx = -1;  // could throw
                break;
        }
        return idx;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAttribute(Name name) {
        // Only the local part is used, so a Name from any namespace with a matching local part
        // resolves to the same attribute.
        return getAttribute(name.getLocalPart());
    }

    @Override
    public int getAttributeCount() {
        return ATTR_COUNT;
    }

    @Override
    public List<Object> getAttributes() {
        // A new list in index order on each call, so callers may change it without affecting this
        // feature.
        List<Object> lst = new ArrayList<>(ATTR_COUNT);
        lst.add(geom);
        lst.add(geomType);
        lst.add(viewCtx);
        lst.add(mask);
        return lst;
    }

    private static SimpleFeatureType createMaskFeatureType() {
        try {
            // srid=4326 gives the schema the EPSG:4326 CRS that getCoordinateReferenceSystem and
            // the corner positions report.
            return DataUtilities.createType(TYPE_NAME,
                    "geom:Geometry:srid=4326,"
                    + STR_GEOM_TYPE + ":String,"
                    + STR_VIEW_CTX + ":String,"
                    + STR_MASK + ":String");
        } catch (SchemaException e) {
            // This runs from the static initializer, so a throw here would fail class
            // initialization and leave the class unusable.
            throw new RuntimeException(e); // should never happen
        }
    }

    @Override
    public Object getDefaultGeometry() {
        return geom;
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
        // Because the feature is the box, its bounds are live values computed from geom on each
        // getter call, not a snapshot.
        return this; // BoundingBox == Feature for our purposes
    }

    @Override
    public GeometryAttribute getDefaultGeometryProperty() {
        return new GeometryAttributeImpl(geom, MASK_FEATURE_TYPE.getGeometryDescriptor(), null);
    }

    @Override
    public void setDefaultGeometryProperty(GeometryAttribute geometryAttribute) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public Collection<Property> getProperties() {
        return new AttributeList();
    }

    @Override
    public Collection<Property> getProperties(Name name) {
        return getProperties(name.getLocalPart());
    }

    @Override
    public Collection<Property> getProperties(String name) {
        // An unknown name gives -1, getProperty returns null, and the caller gets an empty list;
        // otherwise a one-element list.
        Property prop = getProperty(name);
        if (prop == null) {
            return Collections.emptyList();
        }
        List<Property> resl = new ArrayList<>(1);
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

    public Property getProperty(int idx) {
        // -1 is the unknown-name marker produced by getAttributeIndex.
        if (idx == -1) {
            return null;
        }
        // The geometry is wrapped as a GeometryAttribute bound to the schema's geometry
        // descriptor; every other index gets an Attr that reads its value from this feature when
        // asked.
        if (idx == IDX_GEOM) {
            return new GeometryAttributeImpl(geom, MASK_FEATURE_TYPE.getGeometryDescriptor(), null);
        }
        return new Attr(idx);
    }

    @Override
    @SuppressWarnings("unchecked")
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
        return new AttributeDescriptorImpl(MASK_FEATURE_TYPE, getName(), 0, Integer.MAX_VALUE, true, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Name getName() {
        return MASK_FEATURE_TYPE.getName();
    }

    @Override
    public boolean isNillable() {
        return false;
    }

    @Override
    public Map<Object, Object> getUserData() {
        // A new empty map per call, so entries put into it are not kept.
        return new HashMap<>();
    }

    @Override
    public int hashCode() {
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
        // Equal ids give equal hashes, so a hash mismatch rules out equality before the cast.
        if (obj.hashCode() != hashCode()) {
            return false;
        }
        if (!(obj instanceof LtgAreaMask)) {
            return false;
        }
        LtgAreaMask other = (LtgAreaMask) obj;

        return id.equals(other.id);
    }

    @Override
    public void validate() {
    }

    @Override
    public String toString() {
        // Prints the type name, then "=", then the AttributeList, whose elements print through
        // their own toString.
        return getType().getName().getLocalPart() + "=" + getValue();
    }

    @Override
    public void setBounds(BoundingBox bb) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public double getMinX() {
        return geom.getEnvelopeInternal().getMinX();
    }

    @Override
    public double getMaxX() {
        return geom.getEnvelopeInternal().getMaxX();
    }

    @Override
    public double getMinY() {
        return geom.getEnvelopeInternal().getMinY();
    }

    @Override
    public double getMaxY() {
        return geom.getEnvelopeInternal().getMaxY();
    }

    @Override
    public double getWidth() {
        // Envelope from x -180 to 180 gives a width of 360.
        return geom.getEnvelopeInternal().getMaxX() - geom.getEnvelopeInternal().getMinX();
    }

    @Override
    public double getHeight() {
        return geom.getEnvelopeInternal().getMaxY() - geom.getEnvelopeInternal().getMinY();
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty regardless of the geometry's envelope.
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

    @Override
    public boolean intersects(BoundingBox bb) {
        boolean res = false;
        if (bb != null) {
            // Converts the box to a polygon with DSUtils and tests it against the exact geometry;
            // a null box gives false.
            Geometry bbPoly = DSUtils.toGeoRect(bb);
            res = geom.intersects(bbPoly);
        }
        return res;
    }

    @Override
    public boolean contains(BoundingBox bb) {
        boolean res = false;
        if (bb != null) {
            Geometry bbPoly = DSUtils.toGeoRect(bb);
            // True only when the box polygon lies within the geometry under JTS contains rules.
            res = geom.contains(bbPoly);
        }
        return res;
    }

    @Override
    public boolean contains(DirectPosition dp) {
        boolean res = false;
        if (dp != null) {
            // Ordinate 0 is read as x and 1 as y; the position's CRS is not consulted.
            res = contains(dp.getOrdinate(0), dp.getOrdinate(1));
        }
        return res;
    }

    @Override
    public boolean contains(double x, double y) {
        // Tests the envelope rather than the geometry, unlike contains(BoundingBox), so a point
        // inside a hole of the geometry but within its envelope returns true.
        return geom.getEnvelopeInternal().contains(x, y);
    }

    @Override
    public BoundingBox toBounds(CoordinateReferenceSystem crs) throws TransformException {
        // Every CRS request fails, including one equal to the feature's own CRS.
        throw new TransformException("unsupported");
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        // Taken from the schema, not from the geometry object.
        return MASK_FEATURE_TYPE.getCoordinateReferenceSystem();
    }

    @Override
    public int getDimension() {
        return 2;
    }

    @Override
    public DirectPosition getLowerCorner() {
        return new DirectPosition2D(
                MASK_FEATURE_TYPE.getCoordinateReferenceSystem(),
                getMinX(), getMinY());
    }

    @Override
    public DirectPosition getUpperCorner() {
        return new DirectPosition2D(
                MASK_FEATURE_TYPE.getCoordinateReferenceSystem(),
                getMaxX(), getMaxY());
    }

    @Override
    public double getMinimum(int dimension) throws IndexOutOfBoundsException {
        switch (dimension) {
            case 0:
                return getMinX();
            case 1:
                return getMinY();
            default:
                // Only dimensions 0 (x) and 1 (y) exist, matching getDimension.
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
                // Midpoint of the extent: minX -10 with width 20 gives 0.
                return getMinX() + getWidth() / 2.0;
            case 1:
                return getMinY() + getHeight() / 2.0;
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

    public static String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Non-static, so it reads its value and the id from the enclosing feature on each call and
     * holds only the index it was created with.
     */
    private final class Attr implements Attribute {

        final int index;

        private Attr(int index) {
            this.index = index;
        }

        @Override
        public Identifier getIdentifier() {
            // Always null, so the identifier comparison in equals always passes.
            return null;
        }

        @Override
        public AttributeDescriptor getDescriptor() {
            // Looked up by schema position, which is why the IDX_ constants must follow the schema
            // order.
            return MASK_FEATURE_TYPE.getDescriptor(index);
        }

        @Override
        @SuppressWarnings("unchecked")
        public AttributeType getType() {
            return MASK_FEATURE_TYPE.getType(index);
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
        public void setValue(Object newValue) {
            throw new UnsupportedOperationException("immutable");
        }

        @Override
        public int hashCode() {
            // A null value contributes 0, leaving 37 times the descriptor hash.
            return 37 * getDescriptor().hashCode() + 37 * (getValue() == null ? 0 : getValue().hashCode());
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (hashCode() != obj.hashCode()) {
                return false;
            }
            if (!(obj instanceof Attr)) {
                return false;
            }
            Attr other = (Attr) obj;
            // deepEquals compares array values by content rather than by reference.
            return Utilities.equals(getDescriptor(), other.getDescriptor())
                    && Utilities.deepEquals(getValue(), other.getValue())
                    && Utilities.equals(getIdentifier(), other.getIdentifier());
        }

        @Override
        public void validate() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(60);
            sb.append("LtgAreaMask.Attribute: ");
            sb.append(getDescriptor().getName().getLocalPart());
            String localPart = getDescriptor().getType().getName().getLocalPart();
            // When the attribute name differs from its type's name, the type name and the
            // enclosing feature's id go in angle brackets; when they match, the brackets appear
            // only if that id is non-null.
            boolean equals = getDescriptor().getName().getLocalPart().equals(localPart);
            if (!equals) {
                sb.append("<");
                sb.append(localPart);
                sb.append(" id=");
                // This id is the enclosing LtgAreaMask's field, since Attr has none of its own.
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
     * Lazy view of the feature's properties; each element is created only
     * when it is read.
     */
    private class AttributeList extends AbstractList<Property> {

        @Override
        public Property get(int index) {
            // Each read creates a new Property object, so two reads of one index return distinct
            // instances.
            return getProperty(index);
        }

        @Override
        public Attr set(int index, Property element) {
            throw new UnsupportedOperationException("immutable");
        }

        @Override
        public int size() {
            // Fixed at ATTR_COUNT, so iteration visits indexes 0 to 3 through get.
            return getAttributeCount();
        }
    }
}
