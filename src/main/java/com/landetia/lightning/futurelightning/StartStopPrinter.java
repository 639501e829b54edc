package com.landetia.lightning.futurelightning;

import io.dropwizard.lifecycle.Managed;

import java.io.PrintStream;
import java.sql.Timestamp;

/**
 * Prints, via the given PrintStream, the package name together with a timestamp
 * when the server starts and when it is stopping.
 */
public final class StartStopPrinter implements Managed {

    private final PrintStream startOut;
    private final String packageName;

    public StartStopPrinter(PrintStream startOut, String packageName) {
        this.startOut = startOut;
        this.packageName = packageName;
    }

    @Override
    public void start() {
        // Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss.f, so start and stop lines
        // can be matched in logs.
        String ts = new Timestamp(System.currentTimeMillis()).toString();
        this.startOut.println("START [" + ts + "] " + this.packageName + " Managed beans ok.");
    }

    @Override
    public void stop() {
        String ts = new Timestamp(System.currentTimeMillis()).toString();
        this.startOut.println("STOPPING [" + ts + "] " + this.packageName + " Managed beans...");
    }
}
