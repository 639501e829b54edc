/*
 * Reads every LDdff record from one file into the minute cache, in read order, when the service
 * starts; a repeated start is skipped until stop clears the flag.
 */
package com.landetia.lightning.futurelightning.cache;

import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.futureLtng.util.IOUtils;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.ld.LDdff;

import io.dropwizard.lifecycle.Managed;

import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the cache
 *
 */
public class LDFileToCache implements Managed {
    private static final Logger LOGGER = LoggerFactory.getLogger(LDFileToCache.class);

    private final String filePath;
    private final MinuteBucketCache<LD> cache;
    private boolean started;

    public LDFileToCache(MinuteBucketCache<LD> cache, String filePath) {
        this.cache = cache;
        this.filePath = filePath;
    }

    @Override
    public synchronized void start() throws Exception {
        if (started) {
            LOGGER.info("Call to start after already started - skipping.");
            return;
        }
        LOGGER.info("Starting LDFileToCache service with path: {}", filePath);
        LDReader<LDdff> reader = null;
        try {
            reader = LDdff.openReader(new FileInputStream(filePath));
            LDdff ld;
            // read returning null ends the loop. Any exception from opening or reading propagates
            // after the finally closes the reader, and started stays false, so a later start reads
            // the file again.
            while ((ld = reader.read()) != null) {
                cache.onData(ld);
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // Set only after the whole file has been loaded; stop clears it without undoing anything
        // already placed in the cache.
        started = true;
        LOGGER.error("***** LDFileToCache completed *****");
    }

    public MinuteBucketCache<LD> getCache() {
        return cache;
    }

    @Override
    public synchronized void stop() throws Exception {
        // currently can't be killed
        started = false;
    }
}
