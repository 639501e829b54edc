/*
 * Runs the map-server web app in the example's embedded Jetty, fed a four-flash dff file. It
 * checks the GeoTools DataStore found by DataStoreFinder and the cache servlet's JSON status and
 * form controls. start writes the file, sets the source URL and cache length as system properties
 * before starting the server, and waits until all four flashes are dispatched; stop clears them.
 * The DataStore test runs first because the servlet test clears the cache and restarts the source.
 */
package com.landetia.lightning.geo.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.health.HealthCheckRegistry;
import com.codahale.metrics.servlets.HealthCheckServlet;
import com.landetia.lightning.geo.datastore.example.MapServerExample;
import com.landetia.lightning.ld.LDBasic;
import com.landetia.lightning.ld.LDWriter;
import com.landetia.lightning.ld.LDdff;
import com.landetia.lightning.service.LDSourceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.filter.text.ecql.ECQL;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;

/**
 * The map-server web app (listeners and LtgCacheServlet) in the example's embedded Jetty, fed a dff
 * file of four flashes 2 minutes old: ground -/+ at (35,-95) and (35.1,-95.1), cloud at
 * (35.2,-95.2), ground at (45,-80); then the DataStore through DataStoreFinder.
 */
@TestMethodOrder(OrderAnnotation.class)
class MapServerWebAppTest {

    @TempDir
    static Path dir;
    static Server server;
    static String base;
    static String url;
    static long secs;
    static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        final File dff = dir.resolve("ltg.dff").toFile();
        // secs is two minutes ago in whole seconds. t is the same instant in nanoseconds, so
        // flashes 1..3 ns apart fall in one second.
        secs = System.currentTimeMillis() / 1000 - 120;
        final long t = secs * 1_000_000_000L;
        try (OutputStream out = new FileOutputStream(dff)) {
            final LDWriter w = LDdff.openWriter(out, true);
            w.write(new LDdff(new LDBasic(t, 35f, -95f, -250, (byte) 1, (byte) 6, (byte) 3, false, true, true, true, false, true)));
            w.write(new LDdff(new LDBasic(t + 1, 35.1f, -95.1f, 150, (byte) 1, (byte) 6, (byte) 3, false, true, true, true, false, true)));
            w.write(new LDdff(new LDBasic(t + 2, 35.2f, -95.2f, -80, (byte) 1, (byte) 6, (byte) 3, true, true, true, true, false, true)));
            w.write(new LDdff(new LDBasic(t + 3, 45f, -80f, -300, (byte) 1, (byte) 6, (byte) 3, false, true, true, true, false, true)));
        }
        // The same url is posted again when the servlet test restarts the source.
        url = "dff:" + dff + " wait:600000";
        System.setProperty("ld-source-url", url);
        System.setProperty("ld-cache-minutes", "30");
        server = MapServerExample.startServer(0);
        // The server starts on port 0, so the connector's actual port builds the base URL.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ltg-cache";
        // Waiting until all four flashes are dispatched keeps the queries below from seeing a
        // partial cache.
        awaitStatus(s -> ((Number) s.get("dispatchCount")).intValue() == 4);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        System.clearProperty("ld-source-url");
        System.clearProperty("ld-cache-minutes");
    }

    @Test
    @Order(1)
    void dataStoreFinderQueriesFlashesTilesAndMask() throws Exception {
        final DataStore store = DataStoreFinder.getDataStore(Collections.singletonMap("Cached Lightning", "true"));
        assertInstanceOf(LtgDataStore.class, store);

        // The box 100..90 W, 30..40 N holds three flashes; the one at 45 N, 80 W is outside.
        final String box = "BBOX(\"point\",-100,30,-90,40)";
        final List<SimpleFeature> flashes = query(store, "Cached Lightning", box);
        assertEquals(3, flashes.size());
        for (SimpleFeature f : flashes) {
            assertEquals(2, f.getBounds().getDimension());
            // Each attribute must read the same by name, by index and from the attribute list.
            for (int i = 0; i < f.getAttributeCount(); i++) {
                final String name = f.getFeatureType().getDescriptor(i).getLocalName();
                assertEquals(f.getAttribute(name), f.getAttribute(i), name);
                assertEquals(f.getAttribute(i), f.getAttributes().get(i), name);
            }
            assertEquals(2, f.getAttribute("age"));
        }
        // A classification value removes that class instead of selecting it: 'G' leaves only the
        // cloud flash, and 'C' leaves the two ground flashes.
        final List<SimpleFeature> noGround = query(store, "Cached Lightning", box + " AND classification='G'");
        assertEquals(1, noGround.size());
        assertEquals('C', noGround.get(0).getAttribute("classification"));
        final List<SimpleFeature> noCloud = query(store, "Cached Lightning", box + " AND classification='C'");
        assertEquals(2, noCloud.size());
        assertTrue(noCloud.stream().noneMatch(f -> f.getAttribute("classification").equals('C')));
        // No flash is one minute old, since all were written two minutes ago.
        assertEquals(0, query(store, "Cached Lightning", box + " AND age='1'").size());
        // With a window of secs ± 60, age is measured from endTime: (secs + 60) - secs gives 1
        // minute.
        final List<SimpleFeature> window = query(store, "Cached Lightning", box + " AND startTime='"
                + Instant.ofEpochSecond(secs - 60) + "' AND endTime='" + Instant.ofEpochSecond(secs + 60) + "'");
        assertEquals(3, window.size());
        assertEquals(1, window.get(0).getAttribute("age"));
        // Of the flashes at 95, 95.1 and 95.2 W, only the one at 95 W lies inside the mask box
        // starting at 95.05 W.
        assertEquals(1, query(store, "Cached Lightning", box + " AND mask='-95.05,30,-90,40'").size());
        assertEquals(0, store.getFeatureSource("Cached Lightning").getCount(new Query("Cached Lightning", Filter.INCLUDE)));

        final String aggBox = "BBOX(\"polygon\",-100,30,-90,40)";
        assertEquals(3, query(store, "Cached Lightning Agg", aggBox).size());
        // depth 5 gathers all three flashes into one tile with a positive density.
        final List<SimpleFeature> tiles = query(store, "Cached Lightning Agg", aggBox + " AND depth='5'");
        assertEquals(1, tiles.size());
        assertEquals(3, tiles.get(0).getAttribute("count"));
        assertTrue((Double) tiles.get(0).getAttribute("density") > 0);

        final List<SimpleFeature> masks = query(store, "Ltg Area Mask", "BBOX(\"geom\",-100,30,-90,40) AND mask='-96,30,-90,40'");
        assertEquals(1, masks.size());
        // The mask geometry is the whole 360 x 180 degree world minus the 6 x 10 degree box, so
        // its area is 64740.
        assertEquals(360 * 180 - 60, ((Geometry) masks.get(0).getDefaultGeometry()).getArea(), 1e-6);
    }

    @Test
    @Order(2)
    void servletShowsAndControlsTheCache() throws Exception {
        final JSONObject status = get(HttpRequest.newBuilder(URI.create(base + ".json")).build());
        // capacityMins comes from the ld-cache-minutes property, and timeSpan covers those 30
        // minutes in milliseconds.
        assertEquals(30L, status.get("capacityMins"));
        assertInstanceOf(LDSourceService.class, ((ServletContextHandler) server.getHandler()).getServletContext()
                .getAttribute(LDSourceService.ATTR_NAME));
        final JSONArray span = (JSONArray) status.get("timeSpan");
        assertEquals(30 * 60_000L, (Long) span.get(1) - (Long) span.get(0));
        // The counts include the flash outside the query box, so they sum to four.
        assertEquals(4L, ((JSONArray) status.get("cacheCounts")).stream().mapToLong(c -> (Long) ((JSONObject) c).get("cnt")).sum());

        // Pause, then clear, then restart with the original url. Each reply reflects the new
        // state, and the restart must read all four flashes again.
        assertEquals(false, post("doPause=1").get("enabled"));
        final JSONObject cleared = post("doClear=1");
        assertEquals(0L, cleared.get("dispatchCount"));
        assertTrue(((JSONArray) cleared.get("cacheCounts")).isEmpty());
        assertEquals(true, post("doRestart=1&url=" + URLEncoder.encode(url, StandardCharsets.UTF_8)).get("enabled"));
        awaitStatus(s -> ((Number) s.get("dispatchCount")).intValue() == 4);
        // The reload settings are only echoed back here; the address is never fetched by this
        // test.
        final JSONObject reload = post("reloadBaseUrl=http://127.0.0.1:9/&reloadNameDateFormat=yyyyMMdd'T'HHmm'Z.dff'");
        assertEquals("http://127.0.0.1:9/", reload.get("reloadBaseUrl"));
        assertEquals("yyyyMMdd'T'HHmm'Z.dff'", reload.get("reloadNameDateFormat"));

        final HealthCheckRegistry registry = (HealthCheckRegistry) ((ServletContextHandler) server.getHandler())
                .getServletContext().getAttribute(HealthCheckServlet.HEALTH_CHECK_REGISTRY);
        // The health check is registered asynchronously, so this polls every 100 ms for up to
        // about 10 s.
        for (int i = 0; i < 100 && !registry.getNames().contains("hcLDStatus"); i++) {
            Thread.sleep(100);
        }
        assertTrue(registry.getNames().contains("hcLDStatus"));
    }

    private static List<SimpleFeature> query(DataStore store, String type, String cql) throws Exception {
        final List<SimpleFeature> res = new ArrayList<>();
        // try-with-resources closes the iterator even when a filter fails to parse or a read
        // throws.
        try (SimpleFeatureIterator it = store.getFeatureSource(type).getFeatures(new Query(type, ECQL.toFilter(cql))).features()) {
            while (it.hasNext()) {
                res.add(it.next());
            }
        }
        return res;
    }

    private static JSONObject post(String form) throws Exception {
        return get(HttpRequest.newBuilder(URI.create(base)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build());
    }

    private static JSONObject get(HttpRequest req) throws Exception {
        final HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
        // Any status but 200 fails with the body as the message; otherwise the body is parsed as a
        // JSON object.
        assertEquals(200, resp.statusCode(), resp.body());
        return (JSONObject) new JSONParser().parse(resp.body());
    }

    private static void awaitStatus(Predicate<JSONObject> done) throws Exception {
        JSONObject s = null;
        // Polls the JSON status every 100 ms for up to 100 tries. The final assertion shows the
        // last status seen when the condition never held.
        for (int i = 0; i < 100 && (s == null || !done.test(s)); i++) {
            Thread.sleep(100);
            s = get(HttpRequest.newBuilder(URI.create(base + ".json")).build());
        }
        assertTrue(done.test(s), String.valueOf(s));
    }
}
