/*
 * Answers a query with at most one mask feature. It reads a "mask" box string out of the query
 * filter and parses it. Unless parsing gives null or LtgUtils.isWorld accepts the box, it builds
 * an LtgAreaMask whose geometry is the whole world with that box cut out. The feature id comes
 * from the mask string alone, so the same string always yields the same id and, through
 * LtgAreaMask.equals, equal features.
 */
package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.util.Bbox;
import com.landetia.circularcache.util.DateLineRule;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.lightning.geo.datastore.utils.LtgFilterVisitor;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.geotools.data.Query;
import org.geotools.data.store.ContentEntry;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.util.Base64;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LinearRing;
import org.opengis.filter.identity.FeatureId;

/**
 * Data access source for lightning mask area holes.
 *
 */
public class LtgAreaMaskSource extends AbstractLtgSource<LtgAreaMask> {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    static final LinearRing WORLD_RING = JtsGeo.GEOM_FACT.createLinearRing(
            new Coordinate[]{
                new Coordinate(-180,-90),
                new Coordinate(-180,90),
                new Coordinate(180,90),
                new Coordinate(180,-90),
                new Coordinate(-180,-90)});

    public LtgAreaMaskSource(ContentEntry entry, Query query) {
        super(LtgAreaMask.MASK_FEATURE_TYPE, entry, query);
    }

    @Override
    protected ListFeatureReader<LtgAreaMask> getReaderInternal(Query query) {
        LtgFilterVisitor filter = new LtgFilterVisitor();
        query.getFilter().accept(filter, null);
        String maskStr = filter.getProperties().get("mask");
        double[] maskBox = Bbox.fromString(maskStr, DateLineRule.ALLOW_CROSS);
        List<LtgAreaMask> featureList;
        // With no box, or a box covering the world, nothing is cut out, so the reader returns no
        // features.
        if (maskBox==null || LtgUtils.isWorld(maskBox)) {
            featureList = Collections.emptyList();
        } else {
            featureList = new ArrayList<>(1);
            featureList.add(buildFeature(maskBox, maskStr, filter.getProperties()));
        }
        return new ListFeatureReader<>(LtgAreaMask.MASK_FEATURE_TYPE, featureList);
    }

    static LtgAreaMask buildFeature(double[] maskBox, String maskStr, Map<String,String> props) {
        Geometry sliced = subtractMaskFromWorld(maskBox);
        FeatureId fid = hashToFeatureId(maskStr);
        String viewCtx = viewContextName(props);
        return new LtgAreaMask(fid, sliced, "BOX", viewCtx, maskStr);
    }

    static Geometry subtractMaskFromWorld(double[] maskBox) {
        Geometry maskGeom = JtsGeo.newGeoRectAllowCross(maskBox);
        // The result is the world polygon minus the mask rectangle, so the feature covers
        // everything outside the box.
        return JtsGeo.WHOLE_WORLD.difference(maskGeom);
    }

    static FeatureId hashToFeatureId(String str) {
        MessageDigest dig;
        try {
            dig = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("should never happen", e);
        }
        byte[] result = dig.digest(str.getBytes(ASCII));

        // A 20-byte SHA-1 digest encodes to 28 Base64 characters; only the first 9 form the id, so
        // distinct strings can share one.
        String substr = Base64.encodeBytes(result).substring(0, 9);
        return new FeatureIdImpl(substr);
    }

    static String viewContextName(Map<String,String> props) {
        // The keys are passed in this order to LtgUtils.tnFirstMatch to pick the view context
        // value.
        return LtgUtils.tnFirstMatch(props, "view", "customerId", "viewCtx", "cust", "customer");
    }
}
