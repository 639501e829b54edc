package com.landetia.lightning.geo.datastore.example;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.codahale.metrics.servlets.HealthCheckServlet;
import com.codahale.metrics.servlets.MetricsServlet;
import com.landetia.lightning.geo.datastore.LDServiceLifecycleListener;
import com.landetia.lightning.geo.datastore.LtgCacheServlet;
import com.landetia.lightning.ld.servlet.HealthCheckLDStatusListener;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.annotation.WebServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.filter.text.ecql.ECQL;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Example host for the map-server web app and the lightning DataStore: plays the part of a
 * metrics-enabled servlet container (embedded Jetty with a HealthCheckRegistry and a
 * MetricRegistry in the context) running LDServiceLifecycleListener, HealthCheckLDStatusListener
 * and LtgCacheServlet, then of a map server that opens the DataStore through DataStoreFinder and
 * queries its three feature types. The web app's settings (ld-source-url, ld-cache-minutes, ...)
 * are system properties; so are the example's own: port (8085), wait-seconds (10), bbox
 * (minLon,minLat,maxLon,maxLat) and where (ECQL properties such as classification, age, mask).
 */
public final class MapServerExample {

    private MapServerExample() {
    }

    /** Starts the web app on 127.0.0.1:port, its servlet at the paths of its annotation. */
    public static Server startServer(int port) throws Exception {
        final Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        final ServletContextHandler ctx = new ServletContextHandler();
        ctx.setAttribute(HealthCheckServlet.HEALTH_CHECK_REGISTRY, new HealthCheckRegistry());
        ctx.setAttribute(MetricsServlet.METRICS_REGISTRY, new MetricRegistry());
        ctx.addEventListener(new LDServiceLifecycleListener());
        ctx.addEventListener(new HealthCheckLDStatusListener());
        final WebServlet ws = LtgCacheServlet.class.getAnnotation(WebServlet.class);
        final ServletHolder holder = new ServletHolder(ws.name(), LtgCacheServlet.class);
        for (String path : ws.urlPatterns()) {
            ctx.addServlet(holder, path);
        }
        ctx.addServlet(HealthCheckServlet.class, "/healthcheck");
        ctx.addServlet(MetricsServlet.class, "/metrics");
        server.setHandler(ctx);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        final int port = Integer.getInteger("port", 8085);
        final Server server = startServer(port);
        try {
            Thread.sleep(1000L * Integer.getInteger("wait-seconds", 10));
            query(port);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        System.out.println("Serving http://127.0.0.1:" + port + "/ltg-cache.json until stopped (Ctrl-C)");
        server.join();
    }

    private static void query(int port) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/ltg-cache.json").openStream()) {
            System.out.println("GET /ltg-cache.json: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        final DataStore store = DataStoreFinder.getDataStore(Collections.singletonMap("Cached Lightning", "true"));
        System.out.println("DataStoreFinder: " + store);
        final String bbox = System.getProperty("bbox", "-180,-90,180,90");
        final String where = System.getProperty("where", "");
        for (String type : store.getTypeNames()) {
            final String geom = store.getSchema(type).getGeometryDescriptor().getLocalName();
            final String cql = "BBOX(\"" + geom + "\"," + bbox + ")" + (where.isEmpty() ? "" : " AND " + where);
            final Query query = new Query(type, ECQL.toFilter(cql));
            System.out.println("== " + type + " [" + cql + "]: " + store.getFeatureSource(type).getCount(query));
            try (SimpleFeatureIterator it = store.getFeatureSource(type).getFeatures(query).features()) {
                for (int i = 0; it.hasNext() && i < 5; i++) {
                    final SimpleFeature f = it.next();
                    System.out.println("  " + f.getID() + " " + f.getAttributes());
                }
            }
        }
    }
}
