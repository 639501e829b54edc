/*
 * Reports the lightning cache dispatcher's status as JSON and, on POST, applies pause, clear,
 * reload-setting and restart operations before returning that same status. Both handlers fetch the
 * shared dispatcher from LtgCacheHolder and do nothing to it when none exists. doPost runs its
 * steps in a fixed order (pause, clear, loader settings, restart) and then hands off to doGet,
 * unless a restart failure has already written an error response. Input values are trimmed and
 * blanks treated as absent, so any non-blank value switches an operation on.
 */
package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.TimeSpan;
import com.landetia.circularcache.util.Calc;
import com.landetia.circularcache.util.Utc;
import com.landetia.lightning.service.AbstractHttpServlet;
import com.landetia.lightning.service.LDSourceService;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Service for controlling and monitoring the lightning cache dispatcher.
 *
 */
@SuppressWarnings({"restriction", "unchecked"})
@WebServlet(
        name = "ltg-cache",
        urlPatterns = {
                "/ltg-cache",
                "/ltg-cache.json",
        })
public class LtgCacheServlet extends AbstractHttpServlet {

    /**
     * Returns the cache status as JSON.
     *
     * @param req The incoming request.
     * @param resp The response with the results.
     */
    @Override
    public void doGet(final HttpServletRequest req, final HttpServletResponse resp) {
        final LtgCacheDispatcher dispatcher = LtgCacheHolder.getDispatcher();

        final JSONObject obj = new JSONObject();
        // Without a dispatcher the body is just {"cacheAvailable":false}, and no other keys are
        // written.
        if (dispatcher == null) {
            obj.put("cacheAvailable", false);
        } else {
            obj.put("cacheAvailable", true);
            obj.put("enabled", dispatcher.isEnabled());
            obj.put("dispatchCount", dispatcher.getCount());
            obj.put("capacityMins", dispatcher.getCache().getCapacityMins());

            /* Time span of cache. */
            final TimeSpan span = dispatcher.getCache().getTimeSpan();
            // The key is still written when the cache has no span, so clients see "timeSpan":null
            // rather than a missing key.
            JSONArray arr = null;
            if (span != null) {
                arr = new JSONArray();
                arr.add(span.getStartMillis());
                arr.add(span.getEndMillis());
            }
            obj.put("timeSpan", arr);

            obj.put("reloadBaseUrl",        dispatcher.getCacheLoader().getBaseUrl());
            obj.put("reloadNameDateFormat", dispatcher.getCacheLoader().getNameDateFormat());

            /* Cache item counts. */
            arr = new JSONArray();
            // If the cache returns no minute counts the array stays empty, giving
            // "cacheCounts":[].
            populateCacheCounts(arr, dispatcher.getCache().getMinuteCounts());
            obj.put("cacheCounts", arr);
        }

        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("application/json; charset=UTF-8");

        try {
            final PrintWriter out = resp.getWriter();
            obj.writeJSONString(out);
            out.flush();
        } catch (IOException e) {
            // The error path handles failures in obtaining the writer or serialising the object
            // after headers were set.
            sendError(resp, 500, "Failed to write JSON output", e);
        }
    }

    /**
     * Handles post by processing operations then falling back to doGet to return status.
     *
     * @param req The incoming request.
     * @param resp The response with the results.
     */
    @Override
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp) {
        final LtgCacheDispatcher dispatcher = LtgCacheHolder.getDispatcher();
        if (dispatcher != null) {

            /* Parse client inputs. */
            Map<String, String> inputs;
            try {
                // The flag passed to parseInputs is taken as given; a parse failure ends the
                // request with a 500 and no status body.
                inputs = parseInputs(req, true);
            } catch (IOException e) {
                sendError(resp, 500, "Failed to parse the inputs", e);
                return;
            }

            /* Get relevant inputs. */
            final boolean doRestart = hasNonEmptyParam(inputs, "doRestart");
            // A restart implies both pause and clear, so doRestart=1 alone runs the full stop,
            // clear and start cycle.
            final boolean doPause   = doRestart || hasNonEmptyParam(inputs, "doPause");
            final boolean doClear   = doRestart || hasNonEmptyParam(inputs, "doClear");

            // Blank values come back as null, which blocks the reload-setting update below.
            final String rlBase = getFromInputs(inputs, "reloadBaseUrl");
            final String rlFmt  = getFromInputs(inputs, "reloadNameDateFormat");

            // Worked out before any pause, so a missing url falls back to whatever the source
            // service currently reports.
            final String newSourceUrl = computeSourceUrl(getFromInputs(inputs, "url"));

            /* Pause. */
            if (doPause) {
                // Pausing comes before clearing so dispatching is stopped while the cache is
                // emptied.
                pauseInstance(dispatcher, doClear);
            }

            /* Clear */
            if (doClear) {
                dispatcher.clear();
            }

            /* Reload base URL and name date format. */
            if (rlBase != null && rlFmt != null) {
                // Both settings are applied together only when both were given; sending just one
                // changes neither.
                dispatcher.getCacheLoader().setBaseUrl(rlBase);
                dispatcher.getCacheLoader().setNameDateFormat(rlFmt);
            }

            /* Restart. */
            if (doRestart && !restartInstance(dispatcher, newSourceUrl, resp)) {
                // Returning here skips doGet, because restartInstance has already written a 500
                // error to the response.
                return;
            }
        }

        doGet(req, resp);
    }

    /**
     * Pauses the dispatcher and the source service.
     *
     * @param dispatcher
     * @param doClear Whether the cache is being cleared as well.
     */
    private void pauseInstance(final LtgCacheDispatcher dispatcher, final boolean doClear) {
        dispatcher.pause();

        LDSourceService.pauseInstance(doClear);
    }

    // If no url was supplied and a source service exists, its current url is used; otherwise the
    // given value, possibly null, is returned unchanged.
    String computeSourceUrl(String newSourceUrl) {
        /* Attempt to use either the previously used source URL or the given one. */
        String sourceUrl = newSourceUrl;
        final LDSourceService sourceSvc = LDSourceService.getInstance();
        if (sourceSvc != null) {
            final String lastSourceUrl = sourceSvc.getCurrentUrl();
            if (sourceUrl == null) {
                sourceUrl = lastSourceUrl;
            }
        }
        return sourceUrl;
    }

    private boolean restartInstance(final LtgCacheDispatcher dispatcher, final String newSourceUrl,
            final HttpServletResponse resp) {
        /* Re-start. */
        dispatcher.getCacheLoader().enable();
        // The loader and dispatcher are enabled before the source restarts, so data arriving from
        // the new source is handled.
        dispatcher.enable();


        /* Try to do the re-start. */
        if (newSourceUrl != null) {
            // When no url could be found the source service is left alone, and the method still
            // reports success.
            try {
                LDSourceService.restartInstance(newSourceUrl);
            } catch (IllegalStateException e) {
                sendError(resp, 500, "Failed restarting the instance", e);
                return false;
            }
        }

        return true;
    }

    String getFromInputs(final Map<String, String> inputs, final String key) {
        // Trims the value and maps an empty result to null, e.g. "  " gives null and " abc " gives
        // "abc".
        String value = inputs.get(key);
        if (value != null) {
            value = value.trim();
            if (value.length() == 0) {
                value = null;
            }
        }
        return value;
    }

    boolean hasNonEmptyParam(final Map<String, String> inputs, final String key) {
        // Any non-blank text counts, so doPause=false still turns pausing on.
        return getFromInputs(inputs, key) != null;
    }

    /**
     * Generates the cache counts JSON array.
     *
     * @param arr
     * @param minuteCounts
     */
    private void populateCacheCounts(final JSONArray arr, final SortedMap<Integer, Integer> minuteCounts) {
        if (minuteCounts == null) {
            return;
        }

        // The output is limited to one entry per cached minute, as many as the map holds.
        arr.ensureCapacity(minuteCounts.size());

        // Created per call, since SimpleDateFormat instances are not safe to share across threads;
        // the pattern gives minute precision in UTC.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ROOT);
        df.setTimeZone(Utc.TZ);

        for (Map.Entry<Integer, Integer> ent : minuteCounts.entrySet()) {
            final JSONObject obj = new JSONObject();

            obj.put("min", ent.getKey());
            obj.put("ts", df.format(Calc.startTimestampForMinute(ent.getKey())));
            obj.put("cnt", ent.getValue());

            // Inserting at index 0 reverses the ascending map order, so keys 10, 11, 12 come out
            // as 12, 11, 10, latest minute first.
            arr.add(0, obj);
        }
    }
}
