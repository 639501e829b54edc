package com.landetia.lightning.ld;

import com.landetia.circularcache.PtTime;

/**
 * A simple interface to define the transform method supporting
 * transformation of an LD record.
 */
public interface LDTransformer<T extends PtTime> {
    /**
     * Input is always an LD; T only sets the PtTime output type.
     */
    public T transform(LD ld);
}
