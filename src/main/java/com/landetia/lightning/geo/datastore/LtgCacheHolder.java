package com.landetia.lightning.geo.datastore;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.landetia.circularcache.MinuteBucketCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton to store the lightning cache and dispatcher reference
 */
public final class LtgCacheHolder {
    private static final Logger log = LoggerFactory.getLogger(LtgCacheHolder.class);

    public static final String ATTR_NAME = "ltg-cache-holder";

    /**
     * Read and written only inside the synchronized static methods, under the class lock.
     */
    private static LtgCacheHolder INSTANCE = null;

    private final LtgCacheDispatcher dispatcher;
    private final MinuteBucketCache<LtgFeature> cache;
    private final Meter cacheMeter;
    private final Histogram cacheHistNs;

    /**
     * getMetrics() is never null, because the dispatcher substitutes its own registry. The
     * holder's metrics are named "LtgFeatureCache.meter" and "LtgFeatureCache.nanos".
     */
    private LtgCacheHolder(LtgCacheDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.cache = dispatcher.getCache();

        this.cacheMeter = dispatcher.getMetrics().meter(MetricRegistry.name("LtgFeatureCache", "meter"));
        this.cacheHistNs = dispatcher.getMetrics().histogram(MetricRegistry.name("LtgFeatureCache", "nanos"));
    }

    /**
     * Called on the onStart lifecycle event.
     *
     * @param dispatcher  dispatcher whose cache is held
     */
    static synchronized void onStart(LtgCacheDispatcher dispatcher) {
        // Any previous instance is replaced without its dispatcher being paused or cleared.
        LtgCacheHolder.INSTANCE = new LtgCacheHolder(dispatcher);
        log.info("CACHE_HOLDER_START dispatcher={}", dispatcher);
    }

    /**
     * Gets the existing object, if created.
     *
     * @return the instance, or null
     */
    static synchronized LtgCacheHolder getInstance() {
        return LtgCacheHolder.INSTANCE;
    }

    /**
     * Called during the onStop lifecycle event.
     */
    static synchronized void onStop() {
        if (LtgCacheHolder.INSTANCE != null) {
            // Pausing first stops new records from entering the cache while it is cleared.
            LtgCacheHolder.INSTANCE.dispatcher.pause();
            LtgCacheHolder.INSTANCE.dispatcher.clear();
        }
        // After this, every static getter returns null until the next onStart().
        LtgCacheHolder.INSTANCE = null;
    }

    /**
     * Gets cache, if created.
     *
     * @return the cache, or null
     */
    public static MinuteBucketCache<LtgFeature> getCache() {
        // The instance is read once under the lock and used outside it. A concurrent onStop() can
        // leave the returned cache already cleared.
        LtgCacheHolder holder = LtgCacheHolder.getInstance();
        return (holder == null) ? null : holder.cache;
    }

    /**
     * Gets dispatcher, if created.
     *
     * @return the dispatcher, or null
     */
    public static LtgCacheDispatcher getDispatcher() {
        LtgCacheHolder holder = LtgCacheHolder.getInstance();
        return (holder == null) ? null : holder.dispatcher;
    }

    /**
     * Update cache metrics
     *
     * @param durNanos  duration in nanoseconds
     */
    public static void updateMetrics(long durNanos) {
        // Samples are dropped when no holder exists.
        LtgCacheHolder holder = LtgCacheHolder.getInstance();
        if (holder != null) {
            holder.cacheMeter.mark();
            holder.cacheHistNs.update(durNanos);
        }
    }

    /**
     * Get cache metric meter
     *
     * @return can be null
     */
    public static Meter getMeter() {
        LtgCacheHolder holder = LtgCacheHolder.getInstance();
        return (holder == null) ? null : holder.cacheMeter;
    }

    /**
     * Get cache metric histogram
     *
     * @return can be null
     */
    public static Histogram getNanosHistogram() {
        LtgCacheHolder holder = LtgCacheHolder.getInstance();
        return (holder == null) ? null : holder.cacheHistNs;
    }
}
