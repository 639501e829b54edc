/*
 * Starts the whole Dropwizard service against a local PostgreSQL and checks it in a fixed order.
 * It stores storms from a dff file and a simulator, reports and controls its lightning source over
 * HTTP, validates config with the check command, and binds features through the annotation binder
 * factory. The static block writes the dff file, opens a listening connection and records the
 * storm id sequence before APP is built, since APP's overrides read DIR. Order matters because the
 * second test pauses and replaces the source the first one depends on.
 */
package com.landetia.lightning.futurelightning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.circularcache.util.JtsGeo;
import com.landetia.lightning.futurelightning.data.BindStormFeature;
import com.landetia.lightning.futurelightning.data.FeatureTable;
import com.landetia.lightning.futurelightning.data.ThunderstormDaoDbi;
import com.landetia.lightning.ld.LDSimulator;
import com.landetia.lightning.ld.LDWriter;
import com.landetia.lightning.ld.LDWriterFactory;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.junit5.DropwizardAppExtension;
import io.dropwizard.testing.junit5.DropwizardExtensionsSupport;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.locationtech.jts.io.WKTReader;
import org.postgresql.PGConnection;
import org.postgresql.PGNotification;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Update;

/**
 * The service as README starts it, with the shipped config (15 s updates) against the local
 * PostgreSQL: a dff file of a storm moving east over Nebraska, then the simulator over Oklahoma.
 */
@ExtendWith(DropwizardExtensionsSupport.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FutureLightningApplicationTest {

  /**
   * The simulator's box 35..35.3 N, 97.5..97.2 W lies inside the Oklahoma envelope checked in the
   * first test.
   */
  static final String SIM_URL = "simulate:?burstCount=5&sleepMillis=100&fillCount=3000&fillMinutes=5"
      + "&minLatDeg=35.0&maxLatDeg=35.3&minLonDeg=-97.5&maxLonDeg=-97.2";
  static final String[] TABLES = {"storm_centroid", "storm_perimeter", "storm_risk", "storm_vector"};

  /**
   * START is taken at class load, before the service writes anything, so fine_time >= START leaves
   * out rows of earlier runs.
   */
  static final Timestamp START = new Timestamp(System.currentTimeMillis());
  static final Path DIR;
  static final Connection DB;
  static final long SEQ_BEFORE;

  static {
    try {
      DIR = Files.createTempDirectory("fl-app");
      writeMovingStormDff(DIR.resolve("storm.dff"));
      DB = StormTestData.db();
      try (Statement st = DB.createStatement()) {
        // LISTEN must be issued on this connection before the service persists anything. Otherwise
        // getNotifications later cannot receive what sql-after-persist sends.
        st.execute("LISTEN fl_test_run");
      }
      SEQ_BEFORE = StormTestData.lastStormId();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The source URL joins the dff file and the simulator with a space, so both feed the service.
   * sql-after-persist notifies this test's channel with the bound parameter as payload.
   */
  static final DropwizardAppExtension<FutureLightningConfiguration> APP = new DropwizardAppExtension<>(
      FutureLightningApplication.class, "config/future-lightning.yml",
      ConfigOverride.randomPorts(),
      ConfigOverride.config("ld-source.ld-source-url", "dff:" + DIR.resolve("storm.dff") + " " + SIM_URL),
      ConfigOverride.config("sql-after-persist", "SELECT pg_notify('fl_test_run', ?)"));

  /** A storm moving east at about 40 km/h near 41N 100W, 10 strikes a second, from 6 min ago to in 4 min. */
  static void writeMovingStormDff(Path file) throws Exception {
    // The longitude moves 0.0079 degree per minute. The storm starts at s = -360 at lon -100.0474
    // and ends at s = 239 near -99.9685, each box ±0.05 around it, all inside the Nebraska
    // envelope. Ten strikes per second, 100 ms apart, are written with times in nanoseconds.
    long now = System.currentTimeMillis();
    try (OutputStream out = Files.newOutputStream(file); LDWriter w = LDWriterFactory.openWriter("dff", out, false)) {
      for (int s = -360; s < 240; s++) {
        double lon = -100.0 + 0.0079 * (s / 60.0);
        Properties p = new Properties();
        p.setProperty("minLatDeg", "41.0");
        p.setProperty("maxLatDeg", "41.1");
        p.setProperty("minLonDeg", String.valueOf(lon - 0.05));
        p.setProperty("maxLonDeg", String.valueOf(lon + 0.05));
        LDSimulator sim = new LDSimulator();
        sim.setProperties(p);
        for (int i = 0; i < 10; i++) {
          w.write(sim.createLightning((now + s * 1000L + i * 100L) * 1000000L));
        }
      }
    }
  }

  @AfterAll
  static void closeDb() throws Exception {
    DB.close();
  }

  String get(String path) {
    return APP.client().target("http://127.0.0.1:" + APP.getLocalPort() + path).request().get(String.class);
  }

  /** Rows of this run (storm ids from fl.storm_id_seq past its value at the start) in a lon/lat box. */
  long rowsIn(String table, String envelope) throws Exception {
    // The second column checks that the largest storm_id is at most the sequence's last_value. It
    // is null when no row matches, so a zero count is accepted before it is read. The envelope is
    // min lon, min lat, max lon, max lat.
    try (PreparedStatement ps = DB.prepareStatement("SELECT count(*), max(storm_id) <= (SELECT last_value FROM"
        + " fl.storm_id_seq) FROM fl." + table + " WHERE fine_time >= ? AND storm_id > ?"
        + " AND ST_Intersects(the_geom, ST_MakeEnvelope(" + envelope + ", 4326))")) {
      ps.setTimestamp(1, START);
      ps.setLong(2, SEQ_BEFORE);
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertTrue(rs.getLong(1) == 0 || rs.getBoolean(2), table + ": storm_id not from fl.storm_id_seq");
      return rs.getLong(1);
    }
  }

  @Test
  @Order(1)
  void startsServesAndStoresStormsOfBothSources() throws Exception {
    assertEquals("ping", get("/api/ping"));
    assertTrue(get("/").contains("Future Lightning"));
    String health = APP.client().target("http://127.0.0.1:" + APP.getAdminPort() + "/healthcheck").request()
        .get(String.class);
    for (String name : new String[] {"fl-sched-qsize", "fl-sched-qpct", "PGSQL_FutureLightning"}) {
      assertTrue(health.contains("\"" + name + "\":{\"healthy\":true"), health);
    }

    // storms in all four tables from the dff file (Nebraska) and the simulator (Oklahoma)
    String[] envelopes = {"-100.3, 40.8, -99.6, 41.3", "-97.6, 34.9, -97.1, 35.4"};
    // Polls every 5 s for up to 240 s until all four tables have a row in both envelopes. missing
    // keeps the last failures for the message.
    long deadline = System.currentTimeMillis() + 240000L;
    List<String> missing = new ArrayList<>();
    do {
      Thread.sleep(5000);
      missing.clear();
      for (String env : envelopes) {
        for (String t : TABLES) {
          if (rowsIn(t, env) == 0) {
            missing.add(t + " in " + env);
          }
        }
      }
    } while (!missing.isEmpty() && System.currentTimeMillis() < deadline);
    assertTrue(missing.isEmpty(), "no rows: " + missing);

    // each storm's risk polygons count its own strikes, as its vector of the same run does
    try (PreparedStatement ps = DB.prepareStatement("SELECT count(*), count(*) FILTER (WHERE r.strike_count <>"
        + " v.strike_count) FROM fl.storm_risk r JOIN fl.storm_vector v ON v.storm_id = r.storm_id AND"
        + " abs(extract(epoch FROM v.fine_time - r.fine_time)) < 5 WHERE r.fine_time >= ? AND r.storm_id > ?")) {
      ps.setTimestamp(1, START);
      ps.setLong(2, SEQ_BEFORE);
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertTrue(rs.getLong(1) > 0);
      assertEquals(0, rs.getLong(2), "storm_risk rows whose strike_count is not their storm's");
    }

    // sql-after-persist ran with the run time bound
    PGNotification[] notes = DB.unwrap(PGConnection.class).getNotifications(20000);
    assertNotNull(notes);
    assertTrue(notes[0].getParameter().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:(00|15|30|45)"),
        notes[0].getParameter());
  }

  @Test
  @Order(2)
  void ldStatusAndSourceShowPauseAndRestartTheSource() throws Exception {
    assertTrue(get("/ld-status").contains("url="), get("/ld-status"));
    assertTrue(get("/ld-status.json").contains("\"connected\":true"));
    assertTrue(get("/ld-source").contains("<form"));

    // Pausing with doClear set must leave the source disconnected in the JSON reply.
    String page = APP.client().target("http://127.0.0.1:" + APP.getLocalPort() + "/ld-source.json").request()
        .post(Entity.form(new Form().param("doPause", "1").param("doClear", "1")), String.class);
    assertTrue(page.contains("\"connected\":false"), page);

    // a url with '$' (an unexpanded ${ENV}) is shown as given
    String url = "simulate:?burstCount=1&sleepMillis=500&note=${NONE}";
    // Restarting with a URL that holds ${NONE} must show it verbatim on both the JSON and text
    // status pages.
    Response resp = APP.client().target("http://127.0.0.1:" + APP.getLocalPort() + "/ld-source").request()
        .post(Entity.form(new Form().param("doRestart", "1").param("url", url)));
    assertEquals(200, resp.getStatus());
    assertTrue(get("/ld-source.json").contains("\"url\":\"" + url + "\""));
    assertTrue(get("/ld-status").contains("url=" + url));
  }

  @Test
  @Order(3)
  void checkAcceptsTheShippedConfigAndRefusesAThreadPoolOfOne() throws Exception {
    Path bad = DIR.resolve("bad.yml");
    // Copies the shipped config with the pool size lowered to 1. Overriding onFatalError records
    // the failure instead of letting it end the run, so both checks can be compared.
    Files.writeString(bad, Files.readString(Paths.get("config/future-lightning.yml"))
        .replace("thread-pool-size: 4", "thread-pool-size: 1"));
    AtomicReference<Throwable> fatal = new AtomicReference<>();
    FutureLightningApplication app = new FutureLightningApplication() {
      @Override
      protected void onFatalError(Throwable t) {
        fatal.set(t);
      }
    };
    app.run("check", "config/future-lightning.yml");
    assertEquals(null, fatal.get());
    app.run("check", bad.toString());
    assertNotNull(fatal.get());
    // The shipped file passes, while the copy fails with a message naming schedThreadPoolSize.
    assertTrue(String.valueOf(fatal.get().getMessage()).contains("schedThreadPoolSize"), String.valueOf(fatal.get()));
  }

  /** The binder that the @BindStormFeature factory gives an annotated parameter binds every column. */
  @Test
  @Order(4)
  void annotationBinderInsertsAPerimeter() throws Exception {
    // Only the geometry and storm_id are set. The ring has 4 coordinates including the closing
    // one, which is what st_npoints reports below.
    SimpleFeatureBuilder b = new SimpleFeatureBuilder(FeatureTable.STORM_PERIMETER.getFeatureType());
    b.set("the_geom", new WKTReader(JtsGeo.GEOM_FACT).read("MULTIPOLYGON(((-90 40,-89 40,-89 41,-90 40)))"));
    b.set("storm_id", -7);
    try (Handle h = new DBI("jdbc:postgresql://127.0.0.1:5432/futurelightning", "fl", "fl").open()) {
      // The insert runs in a transaction that is rolled back, so the row with storm_id -7 never
      // stays in the table.
      h.begin();
      Update u = h.createStatement(ThunderstormDaoDbi.INSERT_TEMPLATE.replace("@table_name@", "storm_perimeter"));
      // The factory and bind get null for annotation and argument name; only the feature is
      // supplied.
      new BindStormFeature.SFBinderFactory().build(null).bind(u, null, b.buildFeature(null));
      assertEquals(1, u.execute());
      assertEquals(4, h.createQuery("SELECT st_npoints(the_geom) FROM fl.storm_perimeter WHERE storm_id = -7")
          .mapTo(Integer.class).first());
      h.rollback();
    }
  }
}
