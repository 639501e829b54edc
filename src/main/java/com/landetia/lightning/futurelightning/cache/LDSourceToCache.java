package com.landetia.lightning.futurelightning.cache;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.lightning.futurelightning.LDSourceConfig;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDTransformer;
import com.landetia.lightning.service.LDSourceService;
import com.landetia.lightning.service.LDToCacheLoader;

import io.dropwizard.lifecycle.Managed;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java service that reads lightning data from a LD source, and stores into a
 * circular cache. Also implements Managed, so that it can be managed by
 * Dropwizard.
 *
 * Thread-safe - yes.
 *
 */
public class LDSourceToCache implements Managed {
    private static final Logger LOGGER = LoggerFactory.getLogger(LDSourceToCache.class);

    private final LDSourceConfig ldConfig;
    private final MinuteBucketCache<LD> cache;
    private boolean started;
    private LDCacheDispatcher ldDispatcher; // optionally null

    /**
     * Create a Managed service instance to load data from an LD source into the
     * cache. Related: {@link LDSourceService}.
     *
     * @param cache A {@link MinuteBucketCache} to load with {@link LD} data.
     * @param ldConfig Defines the source and history url [maybe null], along
     * with other constants that rarely change.
     */
    public LDSourceToCache(MinuteBucketCache<LD> cache, LDSourceConfig ldConfig) {
        this.cache = cache;
        this.ldConfig = ldConfig;
    }

    @Override
    public synchronized void start() {
        if (started) {
            LOGGER.info("Call to start after already started - skipping.");
            return;
        }
        // By default records go straight into the cache. When history is configured, the
        // dispatcher below replaces this route.
        DataListener<LD> transfer = cache::onData;
        String reloadBaseUrl = ldConfig.getReloadBaseUrl();
        // A null value, an empty value, or any value starting with "null" means no history is
        // loaded.
        if (reloadBaseUrl == null || reloadBaseUrl.length() == 0 || reloadBaseUrl.startsWith("null")) {
            LOGGER.info("Starting LDSourceService with real-time url: {}", ldConfig.getSourceUrl());
            ldDispatcher = null;
        } else {
            // history exists
            LOGGER.info("Starting LDToCacheLoader/LDCacheDispatcher services with url: {} and name-pattern: {}", ldConfig.getReloadBaseUrl(),
                ldConfig.getReloadNamePattern());
            // dispatch on first data and total count
            // The loader checks <base>/hello/world/ and reads <base>/v1/cache/minute/<pattern>; with
            // no live record in 60 s it loads up to then. Reloaded records are also counted in the
            // source service's day counter, so /ld-status shows the backfilled minutes.
            LDTransformer<LD> countForStatus = ld -> {
                LDSourceService svc = LDSourceService.getInstance();
                if (svc != null)
                    svc.getCounter().incrForTimestampAndGetTotal(ld.getTimeMillis());
                return ld;
            };
            LDToCacheLoader<LD> ldCacheHolder = new LDToCacheLoader<>(ldConfig.getReloadBaseUrl(), ldConfig.getReloadNamePattern(), cache,
                countForStatus, 60_000L);
            // A new dispatcher and holder are built on every successful start path. After a
            // restart, the first record therefore triggers a fresh history load.
            ldDispatcher = new LDCacheDispatcher(cache, ldCacheHolder);
            transfer = ldDispatcher;
            LOGGER.info("Starting LDSourceService with history url: {} and real-time url: {}", ldConfig.getReloadBaseUrl(), ldConfig.getSourceUrl());
        }
        // Only the real-time URL goes to the service. History files are fetched separately by the
        // holder.
        LDSourceService srv = LDSourceService.startInstance(ldConfig.getSourceUrl(), Collections.singletonList(transfer));
        // A null instance leaves started false, so a later start() tries again and builds a new
        // dispatcher.
        started = (srv != null);
        if (!started)
            LOGGER.error("***** Failed to start LDSourceService *****");
    }

    @Override
    public synchronized void stop() throws Exception {
        if (started) {
            LOGGER.info("Stopping LDSourceService");
            LDSourceService.stopInstance();
            started = false;
        }
        // This runs even if the service never started. clear() empties the same cache this class
        // fills, so stopping with history configured discards cached data, while stopping without
        // history keeps it.
        if (ldDispatcher != null) {
            LOGGER.info("Stopping LDCacheDispatcher service");
            ldDispatcher.pause();
            ldDispatcher.clear();
        }
    }

}
