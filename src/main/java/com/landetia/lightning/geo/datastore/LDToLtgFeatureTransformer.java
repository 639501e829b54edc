package com.landetia.lightning.geo.datastore;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDTransformer;

/**
 * Implements the transformer from {@link LD} to {@link LtgFeature}.
 */
public class LDToLtgFeatureTransformer implements LDTransformer<LtgFeature>
{
    @Override
    public LtgFeature transform(LD ld)
    {
        // This is passed to LDToCacheLoader in the lifecycle listener. All field mapping is done
        // by LtgUtils.createFeature.
        return LtgUtils.createFeature(ld);
    }
}
