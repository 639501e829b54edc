/*
 * Forwards each live LD record into the minute cache while enabled and counts it; the first
 * counted record is handed to the loader's onFirstRecord so history before it can be loaded. Both
 * pause and clear also disable that loader.
 */
package com.landetia.lightning.futurelightning.cache;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.service.LDToCacheLoader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Very simple receiver that allows us to know when lightning data has started
 * arriving, and then start loading the replay history
 * <p>
 * Thread-safe - yes.
 */

public class LDCacheDispatcher implements DataListener<LD> {
    private static final Logger LOGGER = LoggerFactory.getLogger(LDCacheDispatcher.class);
    private final MinuteBucketCache<LD> cache;
    private final LDToCacheLoader<LD> cacheHolder;
    private final AtomicLong counter;
    private final AtomicBoolean enabled;

    public LDCacheDispatcher(MinuteBucketCache<LD> cache, LDToCacheLoader<LD> cacheHolder) {
        this.cache = cache;
        this.cacheHolder = cacheHolder;
        this.counter = new AtomicLong(0);
        this.enabled = new AtomicBoolean(true);
    }

    public boolean isEnabled() {
        return this.enabled.get();
    }

    public void enable() {
        this.enabled.set(true);
    }

    public void pause() {
        this.enabled.set(false);
        this.cacheHolder.disable();
    }

    public void clear() {
        this.cache.clear();
        this.counter.set(0L);
        this.cacheHolder.disable();
    }

    public long getCount() {
        return this.counter.get();
    }

    @Override
    public void onData(LD ld) {
        if (!this.enabled.get())
            return;
        // The counter is incremented atomically before the check, so only the call that moves it
        // from 0 to 1 triggers onFirstRecord, even with concurrent callers; clear resets it to 0,
        // so the next enabled record triggers it again.
        long cnt = this.counter.incrementAndGet();
        this.cache.onData(ld);
        if (cnt == 1)
            this.cacheHolder.onFirstRecord(ld);
    }

    public MinuteBucketCache<LD> getCache() {
        return cache;
    }

    public LDToCacheLoader<LD> getCacheHolder() {
        return cacheHolder;
    }

}
