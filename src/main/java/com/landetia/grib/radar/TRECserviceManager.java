package com.landetia.grib.radar;

import java.io.IOException;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.slf4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Runs an external TREC process with generate() and reads its netCDF output with retrieve(). The
 * retrieved flag makes the two calls take turns on this object's monitor.
 */
public class TRECserviceManager {

    // synchronization notes:

    // retrieve() exclusive with generate(). each waits on this object's monitor.
    // if the service did not run to completion, U and V are not updated by retrieve().
    // Check complete field to find out whether the service ran properly.


    private static final double DTOR = 0.01745329252;
    /**
     * 5 minutes in milliseconds. Both wait loops re-check their flag, so an expired wait simply
     * waits again.
     */
    private static final long MAX_WAIT_MSEC = 5 * 60 * 1000;

    private double[][] U;
    private double[][] V;

    // true once the last service execution finished without being killed by the watchdog
    private boolean complete;

    // results of the last execution have been consumed; service is ready to run!
    private boolean retrieved;

    public TRECserviceManager () {
        // Starts as retrieved so that the first generate() does not block.
        retrieved = true;
    }

    /**
     * Blocks until a generate() has run. If that run was not complete, U and V keep their previous
     * arrays.
     */
    public synchronized void retrieve (String netCDFpath, double metersPerLatBox, double latMinDeg, double latStepDeg, 
            int timeDifSeconds, Logger L) {
        while (retrieved == true) {
            try { wait(MAX_WAIT_MSEC); } catch (InterruptedException ignore) { }
        }
        NetcdfFile ncf = null;
        try {
            if (complete) {
                ncf = NetcdfFile.open(netCDFpath);
                List<Dimension> dimList = ncf.getDimensions();
                List<Variable> varList = ncf.getVariables();
                int nLon = dimList.get(1).getLength();
                int nLat = dimList.get(0).getLength();
                U = new double[nLat][nLon];
                V = new double[nLat][nLon];
                List<Array> arrList = ncf.readArrays(varList);
                Array AU = arrList.get(1);  // note reverse order!
                Array AV = arrList.get(0);
                Index IU = AU.getIndex();
                Index IV = AV.getIndex();
                // The latitude box has a fixed size, so its speed factor is set once. For example,
                // 1000 m over 600 s gives about 1.667 m/s per box.
                final double metersPerSecLat = metersPerLatBox / timeDifSeconds;
                for (int i=0; i<nLon; i++) {
                    for (int j=0; j<nLat; j++) {
                        // A longitude box narrows with cos(latitude); at 60 degrees it is half the
                        // latitude box. DTOR converts degrees to radians.
                        // Row j of the TREC grid is DOWNSAMPLE_BY rows of the full grid.
                        final double metersPerLonBox = metersPerLatBox * Math.cos(DTOR * (latMinDeg + j * latStepDeg * MRMSVII.DOWNSAMPLE_BY));
                        final double metersPerSecLon = metersPerLonBox / timeDifSeconds;
                        U[j][i]  = AU.getDouble(IU.set(j,i)) * metersPerSecLon;
                        V[j][i]  = AV.getDouble(IV.set(j,i)) * metersPerSecLat;
                    }
                }
            } else {
                L.error("retrieve: evidently, TREC did not run to completion!");
            }
        } catch (IOException ioe) {
            L.error(String.format("retrieve: %s", ioe.getMessage()));
        } finally {
            // This runs in finally so a waiting generate() is released even after an I/O error or
            // an incomplete run.
            retrieved = true;
            notifyAll();
            try {
                if (ncf != null) ncf.close();
                else L.warn(String.format("retrieve: netCDF path %s not valid, or something??", netCDFpath));
            } catch (IOException ignore) { }
        }
    }

    /**
     * This does not call notifyAll, so a generate() already waiting sees the change only when its
     * timed wait expires.
     */
    public synchronized void retrieveNothing () { retrieved = true; }

    public synchronized void generate (DefaultExecutor exe, CommandLine cmd, Logger L) {
        // N.B.: wait until previous retrieval is done.
        while (retrieved == false) {
            try { wait(MAX_WAIT_MSEC); } catch (InterruptedException ignore) { }
        }
        // passed this point, safe to set complete false
        complete = false;
        L.debug(String.format("*** attempt synch exe of : %s", cmd.toString()));
        try {
            int exitVal = exe.execute(cmd);
            // A non-zero exit value makes execute throw, so complete is set only on a normal exit
            // that the watchdog did not kill.
            if (!exe.getWatchdog().killedProcess()) {
                complete = true;
            } else {
                L.warn("!!! watchdog: TREC service execution TIMED OUT !!!");
            }
            L.info(String.format("exit value from process = %d", exitVal));
        } catch (Exception e) {
            L.error(String.format("generate: %s", e.getMessage()));
        }
        // This is set even after a failure so that retrieve() can finish and report it.
        retrieved = false;
        notifyAll();
    }

    public double[][] getU() { return U; }
    public double[][] getV() { return V; }

    public boolean isComplete() { return complete; }

    protected void setRetrieved (boolean tf) { retrieved = tf; }
    protected void setCompleted (boolean tf) { complete = tf; }
}
