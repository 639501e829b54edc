package com.landetia.lightning.geo.datastore.utils;

import java.util.HashMap;
import java.util.Map;

import org.geotools.filter.visitor.DefaultFilterVisitor;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.Intersects;

/**
 * Walks an OGC query filter (And, Or and Not are descended by the parent class) and collects
 * the query parameters: property name to value from equality and like filters, and the
 * geometries of BBOX and Intersects filters.
 */
public class LtgFilterVisitor extends DefaultFilterVisitor {

    private final Map<String, String> properties = new HashMap<>();

    /** Union of all collected bounding geometries; null until one is found. */
    private Geometry bboxes;

    /**
     * @return property name to value; a name given more than once keeps its last value
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * @return the union of the BBOX and Intersects geometries, or null if the filter had none
     */
    public Geometry getBboxesAsGeometry() {
        return bboxes;
    }

    @Override
    public Object visit(PropertyIsEqualTo filter, Object data) {
        final Expression e1 = filter.getExpression1();
        final Expression e2 = filter.getExpression2();
        // Either side may hold the property name, e.g. mask='...' or '...'=mask.
        if (e1 instanceof PropertyName && e2 instanceof Literal) {
            properties.put(((PropertyName) e1).getPropertyName(), e2.evaluate(null, String.class));
        } else if (e2 instanceof PropertyName && e1 instanceof Literal) {
            properties.put(((PropertyName) e2).getPropertyName(), e1.evaluate(null, String.class));
        }
        return data;
    }

    @Override
    public Object visit(PropertyIsLike filter, Object data) {
        if (filter.getExpression() instanceof PropertyName) {
            properties.put(((PropertyName) filter.getExpression()).getPropertyName(), filter.getLiteral());
        }
        return data;
    }

    @Override
    public Object visit(BBOX filter, Object data) {
        addBbox(DSUtils.toGeoRect(filter.getBounds()));
        return data;
    }

    @Override
    public Object visit(Intersects filter, Object data) {
        // The geometry is the literal side of the operator.
        final Expression lit = filter.getExpression2() instanceof Literal
                ? filter.getExpression2() : filter.getExpression1();
        addBbox(lit.evaluate(null, Geometry.class));
        return data;
    }

    private void addBbox(Geometry geom) {
        if (geom != null) {
            bboxes = (bboxes == null) ? geom : bboxes.union(geom);
        }
    }
}
