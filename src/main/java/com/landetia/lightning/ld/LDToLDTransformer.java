package com.landetia.lightning.ld;

/**
 * Identity transformer which returns the LD unchanged.
 */
public class LDToLDTransformer implements LDTransformer<LD> {
    @Override
    public LD transform(LD ld) {
        // Returns the same instance, so changes to the result also change the input.
        return ld;
    }
}
