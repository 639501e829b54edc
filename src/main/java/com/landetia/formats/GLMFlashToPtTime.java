/*
 * Adapts a mutable GLM flash to the PtTime interface, handing back its longitude, latitude and
 * start time and deriving nanoseconds from that millisecond start time.
 */
package com.landetia.formats;

import com.landetia.circularcache.PtTime;
import com.landetia.glmutil.GLMFlashMutable;

public class GLMFlashToPtTime implements PtTime {
    
    private final GLMFlashMutable glmFlash;

    public GLMFlashToPtTime(GLMFlashMutable glmFlash) {
        this.glmFlash = glmFlash;
    }
    
    @Override
    public double getLonDeg() {
        return this.glmFlash.getLonDegrees();
    }

    @Override
    public double getLatDeg() {
        return this.glmFlash.getLatDegrees();
    }

    @Override
    public long getTimeNanos() {
        // Sub-millisecond digits are always zero here: a start time of 1500 ms gives 1,500,000,000
        // ns.
        return this.getTimeMillis() * 1000000; //convert to nanos
    }

    @Override
    public long getTimeMillis() {
        return this.glmFlash.getStartTime()
                            .getMillis();
    }
    
     public GLMFlashMutable getGLMflash(){
        return this.glmFlash;
    }
    
}
