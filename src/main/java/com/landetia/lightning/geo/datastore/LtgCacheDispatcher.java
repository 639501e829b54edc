package com.landetia.lightning.geo.datastore;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.service.LDToCacheLoader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridge between a source stream of lightning data ({@link LD}s)
 * and target in-memory cache of geospatial data ({@link LtgFeature}s).
 */
public class LtgCacheDispatcher implements DataListener<LD> {
    private static final Logger logger = LoggerFactory.getLogger(LtgCacheDispatcher.class);

    static final String ATTR_NAME = "ld-to-cache";

    private final MinuteBucketCache<LtgFeature> cache;
    private final MetricRegistry metrics;
    private final LDToCacheLoader<LtgFeature> cacheLoader;

    private final Meter meter;
    private final Histogram durNanos;
    private final AtomicLong counter;
    private final AtomicBoolean enabled;

    /*
     * Fetches lightning records from stream and places in cache.
     *
     * onData() accepts data from stream.
     *
     * @param cache     in-memory cache with rolling window
     * @param metrics   LD to cache record rate, etc; may be null
     * @param cacheLoader  if null, a loader using LDToLtgFeatureTransformer is created
     */
    public LtgCacheDispatcher(
            MinuteBucketCache<LtgFeature> cache,
            MetricRegistry metrics,
            LDToCacheLoader<LtgFeature> cacheLoader) {

        logger.debug("Creates a LtgCacheDispatcher");

        this.cache = cache;

        // A private registry stands in for a null one, so the meter and histogram are never null.
        this.metrics = metrics == null ? new MetricRegistry() : metrics;
        String baseName = "LDToCache";
        // Metrics are registered as "LDToCache.meter" and "LDToCache.nanos". Dispatchers sharing
        // one registry get the same meter and histogram, because the registry returns an existing
        // metric of the same name.
        this.meter = this.metrics.meter(MetricRegistry.name(baseName, "meter"));
        this.durNanos = this.metrics.histogram(MetricRegistry.name(baseName, "nanos"));

        this.counter = new AtomicLong(0);
        this.enabled = new AtomicBoolean(true);

        if(cacheLoader!=null) {
            this.cacheLoader = cacheLoader;
        } else {
            // The default loader writes into the same cache this dispatcher feeds.
            this.cacheLoader = new LDToCacheLoader<>(
                  null,
                  null,
                  cache,
                  new LDToLtgFeatureTransformer(),
                  10L);
        }
    }

    /*
     * Safely pauses consumption.
     *
     * The cache retains its contents, and may be re-enabled.
     */
    public void pause() {
        // Stops onData() and disables the loader. enable() only restores the flag and leaves the
        // loader as it is.
        this.enabled.set(false);
        this.cacheLoader.disable();
    }

    /**
     * Re-enables consumption.
     */
    public void enable() {
        this.enabled.set(true);
    }

    /**
     * Clears cached data and the record count, and disables the cache loader.
     */
    public void clear() {
        // The enabled flag is not changed. Resetting the counter makes the next record count as 1,
        // so it is handed to onFirstRecord() again.
        this.cache.clear();
        this.counter.set(0L);
        this.cacheLoader.disable();
    }

    /**
     * Determines if consumption is enabled.
     *
     * @return  true if enabled
     */
    public boolean isEnabled() {
        return this.enabled.get();
    }

    /**
     * Counts records that passed through consumer and have entered cache.
     *
     * @return  total number of records cache has consumed, or zero
     */
    public long getCount() {
        return this.counter.get();
    }

    @Override
    public void onData(LD ld) {
        logger.trace("Received ld {}", ld);

        // A record that has already passed this check when pause() runs is still cached.
        if(!this.enabled.get()) {
            // might have "parked" the cache, by pause()
            return;
        }

        // The count rises before the feature is built, so a record that fails in createFeature()
        // or in the cache is still counted.
        long cnt = counter.incrementAndGet();

        // count and timing will span transform and cache time
        this.meter.mark();
        long n1 = System.nanoTime();

        LtgFeature ltgFeature = LtgUtils.createFeature(ld);

        this.cache.onData(ltgFeature);
        this.durNanos.update(System.nanoTime() - n1);

        // the first record is handed to the cache loader
        if(cnt==1) {
            this.cacheLoader.onFirstRecord(ld);
        }
    }

    public MetricRegistry getMetrics() {
       return this.metrics;
    }

    public Meter getMeter() {
       return this.meter;
    }

    public Histogram getDurNanos() {
       return this.durNanos;
    }

    public MinuteBucketCache<LtgFeature> getCache() {
       return this.cache;
    }

    public LDToCacheLoader<LtgFeature> getCacheLoader() {
       return this.cacheLoader;
    }
}
