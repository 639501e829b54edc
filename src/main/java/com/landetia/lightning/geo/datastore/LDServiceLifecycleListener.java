package com.landetia.lightning.geo.datastore;

import com.codahale.metrics.MetricRegistry;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.circularcache.MinuteBucketCacheImpl;
import com.landetia.circularcache.MinuteBucketCachePartitioned;
import com.landetia.circularcache.util.Utc;
import com.landetia.gis.metrics.filter.MetricRegistryHolder;
import com.landetia.lightning.service.LDSourceService;
import com.landetia.lightning.service.LDToCacheLoader;

import java.util.Collections;
import java.util.TimeZone;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet context listener that implements startup and shutdown steps.
 *
 */
@WebListener
public class LDServiceLifecycleListener implements ServletContextListener
{
    // Config environment resource/entry names
    public static final String ENV_ENTRY_NAME_URL = "ld-source-url";
    public static final String ENV_ENTRY_MINUTES = "ld-cache-minutes";
    public static final String ENV_ENTRY_PARTITION = "ld-cache-partition";
    public static final String ENV_ENTRY_RELOAD_BASE = "ld-reload-base-url";
    public static final String ENV_ENTRY_RELOAD_NAME_PATTERN = "ld-reload-name-pattern";

    // Default values for entries
    public static final String DEF_SOURCE_URL = "simulate:";

    /** SLF4J logger instance. */
    private static final Logger LOG = LoggerFactory.getLogger(LDServiceLifecycleListener.class);

    /** Canonical UTC time zone instance. */
    private static final TimeZone UTC = Utc.TZ;

    /** Injected (config) source url resource. */
    @Resource(name = ENV_ENTRY_NAME_URL)
    private String url;

    /** Injected (config) minutes count resource. */
    @Resource(name = ENV_ENTRY_MINUTES)
    String minutes;

    /** Injected (config) partition flag resource. */
    @Resource(name = ENV_ENTRY_PARTITION)
    String partition;

    /** Injected (config) reload base url resource. */
    @Resource(name = ENV_ENTRY_RELOAD_BASE)
    String reloadBase;

    /** Injected (config) reload name pattern resource. */
    @Resource(name = ENV_ENTRY_RELOAD_NAME_PATTERN)
    String reloadNamePattern;

    /**
     * Initializes the service by creating and starting appropriate singleton instances that
     * hold the per-application cache, load to cache service, and hook up to the source of data.
     *
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        final ServletContext ctx = event.getServletContext();
        Context initialCtx;
        try
        {
            // Without a naming context, startup is aborted by the unchecked rethrow below.
            initialCtx = new InitialContext();
        }
        catch (NamingException e)
        {
            LOG.error("**** Failed to initialize LDSourceService and LDCache ****: {}", e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }

        final MetricRegistry metrics = MetricRegistryHolder.get(ctx);

        // INFO cache-related configuration can be specified by (in order of precedence):
        // 1. java system property (e.g. -Dld-source-url="...")
        // 2. injected context resource
        // 3. JNDI entry under java:comp/env/
        // 4. if still unspecified, the default built into this class.
        final String feedUrl = lookupStringOrDefault(initialCtx, ENV_ENTRY_NAME_URL, url, DEF_SOURCE_URL);
        // If no source gives a value, the cache holds 1440 minutes. A non-numeric value throws
        // NumberFormatException and aborts startup.
        final int cacheMins = lookupIntOrDefault(initialCtx, ENV_ENTRY_MINUTES, minutes, 1440);
        // Partitioning is on by default. Any value other than "true" (case-insensitive) turns it
        // off.
        final boolean doPartition = lookupBoolOrDefault(initialCtx, ENV_ENTRY_PARTITION, partition, true);

        LOG.info("Creating cache with #minutes={}, partitioned={}", cacheMins, doPartition);
        final MinuteBucketCache<LtgFeature> cache = doPartition
            ? new MinuteBucketCachePartitioned<LtgFeature>(cacheMins)
            : new MinuteBucketCacheImpl<LtgFeature>(cacheMins);

        // Loader used to reload data into the cache.
        final String rlBase = lookupStringOrDefault(initialCtx, ENV_ENTRY_RELOAD_BASE, reloadBase, null);
        // Both reload settings may stay null, because their default is null.
        final String rlNamePat = lookupStringOrDefault(initialCtx, ENV_ENTRY_RELOAD_NAME_PATTERN, reloadNamePattern, null);

        final LDToCacheLoader<LtgFeature> cacheLoader =
           new LDToCacheLoader<>(rlBase, rlNamePat, cache, new LDToLtgFeatureTransformer(), 60_000L);
        // The same dispatcher is fed by the source service and registered with LtgCacheHolder, so
        // both see the one cache.
        final LtgCacheDispatcher dispatcher = new LtgCacheDispatcher(cache, metrics, cacheLoader);
        LDSourceService.startInstance(feedUrl, Collections.singletonList(dispatcher));
        LtgCacheHolder.onStart(dispatcher);
        ctx.setAttribute("ltg-cache-holder", cache);
        ctx.setAttribute("ld-service", LDSourceService.getInstance());
        LOG.info("Created cache/service app attributes ok: {} {}",
                "ltg-cache-holder",
                "ld-service");
    }

    /**
     * Tears down the service by destroying and stopping appropriate singleton instances that
     * hold the per-application cache, load to cache service, and hook up to the source of data.
     *
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        LOG.debug("Attempting to de-register & stop cache/service {} {}",
            "ltg-cache-holder",
            "ld-service");
        final ServletContext ctx = event.getServletContext();
        // The attributes are removed before the service stops, so lookups during shutdown no
        // longer find the cache.
        ctx.removeAttribute("ltg-cache-holder");
        ctx.removeAttribute("ld-service");
        LDSourceService.stopInstance();
        LtgCacheHolder.onStop();
        LOG.debug("Stopped cache/service {} {} ok",
            "ltg-cache-holder",
            "ld-service");
    }

    /**
     * Attempts to derive the given property from (in order):
     * (1) system property
     * (2) <code>resourceVal</code>, the injected resource value
     * (3) naming context lookup under <code>java:comp/env/</code>
     * (4) defaults to <code>defaultVal</code>
     *
     * @param initialCtx the naming context source
     * @param propertyName the name of the underlying system property
     * @param resourceVal the value of a <code>@Resource</code> injected field
     * @param defaultVal the default value if none are specified
     * @return the trimmed value, or <code>null</code> if none is found
     */
    private String lookupStringOrDefault(Context initialCtx, String propertyName,
                                         String resourceVal,
                                         String defaultVal)
    {
        // #1: allow overrides from the command-line
        String trimmed = tn(System.getProperty(propertyName, null));
        // #2: then try the injected resource
        if (trimmed == null) trimmed = tn(resourceVal);
        // #3: then try from JNDI context
        if (trimmed == null)
        {
            try
            {
                // A value that is not a String throws ClassCastException here. The cast is not
                // guarded by the NamingException catch.
                trimmed = tn((String)initialCtx.lookup("java:comp/env/" + propertyName));
            }
            catch (NamingException e)
            {
                // Any lookup failure, including an absent entry, is logged and falls through to
                // the default.
                LOG.error("Failed reading {}: {}", propertyName, e.getMessage(), e);
            }
        }
        // #4 default
        if (trimmed == null) trimmed = tn(defaultVal);
        return trimmed;
    }

    /**
     * Derives the int-based <code>propertyName</code> values using the rules of
     * {@link #lookupStringOrDefault(Context, String, String, String)}.
     *
     * @param initialCtx the naming context source
     * @param propertyName the name of the underlying system property
     * @param resourceVal the value of a <code>@Resource</code> injected field
     * @param defaultVal the default value if none are specified
     *
     * @return the int value, or <code>defaultVal</code> if not specified in the given locations
     */
    private int lookupIntOrDefault(Context initialCtx, String propertyName, String resourceVal, int defaultVal)
    {
        int val = defaultVal;
        final String trimmed = lookupStringOrDefault(initialCtx, propertyName, resourceVal, null);
        // A blank or missing string keeps defaultVal.
        if (trimmed != null) val = Integer.parseInt(trimmed);
        return val;
    }

    /**
     * Derives the bool-based <code>propertyName</code> values using the rules of
     * {@link #lookupStringOrDefault(Context, String, String, String)}.
     *
     * @param initialCtx the naming context source
     * @param propertyName the name of the underlying system property
     * @param resourceVal the value of a <code>@Resource</code> injected field
     * @param defVal the default value if none are specified
     *
     * @return true or false; defaults to <code>defVal</code> if not specified in the given locations
     */
    private boolean lookupBoolOrDefault(Context initialCtx, String propertyName, String resourceVal, boolean defVal)
    {
        boolean val = defVal;
        final String trimmed = lookupStringOrDefault(initialCtx, propertyName, resourceVal, null);
        // Boolean.valueOf is true only for "true" in any case. Every other non-blank text gives
        // false, not defVal.
        if (trimmed != null) val = Boolean.valueOf(trimmed);
        return val;
    }

    /**
     * Trims and normalizes to <code>null</code> when empty strings.
     *
     * @param val the value to trim
     * @return the null-normalized trimmed value
     */
    private String tn(String val)
    {
        if (val != null)
        {
            val = val.trim();
            // Blank or whitespace-only values become null, so an empty system property falls
            // through to the next source instead of overriding it.
            if (val.length() == 0) val = null;
        }
        return val;
    }
}
