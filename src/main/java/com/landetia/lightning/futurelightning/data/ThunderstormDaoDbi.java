/*
 * Writes storm features to PostGIS tables through JDBI, runs an optional follow-up SQL statement,
 * and hands out storm ids from a database sequence. Each insert call builds one prepared batch
 * inside a read-committed transaction, choosing the insert template and the binder's column set by
 * table. Storm ids come from a local deque refilled 1000 at a time, and nextStormId is
 * synchronized so concurrent callers never take the same cached id.
 */
package com.landetia.lightning.futurelightning.data;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.opengis.feature.simple.SimpleFeature;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.TransactionCallback;
import org.skife.jdbi.v2.TransactionIsolationLevel;
import org.skife.jdbi.v2.TransactionStatus;
import org.skife.jdbi.v2.util.IntegerColumnMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThunderstormDaoDbi implements ThunderstormDao {

  private static final Logger LOG = LoggerFactory.getLogger(ThunderstormDaoDbi.class);

  public static final String STORM_CENTROID_INSERT_TEMPLATE = "INSERT INTO fl.@table_name@ ("+ FeatureColumn.stormCentroidList(",", "") +") VALUES ("+FeatureColumn.stormCentroidList(",", ":")+")";
  /**
   * Covers 20 columns and serves every table except storm_centroid and storm_risk.
   */
  public static final String INSERT_TEMPLATE = "INSERT INTO fl.@table_name@ ("+ FeatureColumn.nonStormCentroidList(",", "") +") VALUES ("+FeatureColumn.nonStormCentroidList(",", ":")+")";
  public static final String STORM_RISK_INSERT_TEMPLATE = "INSERT INTO fl.@table_name@ ("+ FeatureColumn.stormRiskList(",", "") +") VALUES ("+FeatureColumn.stormRiskList(",", ":")+")";
  public static final String Q_NEXT_STORM_ID = "select nextval('fl.storm_id_seq'::regclass)";
  public static final String SEL_MAX_TEMPLATE = "SELECT max(storm_id) FROM @table_name@";
  public static final int SEQ_CACHE_SIZE = 1000;

  private final DBI dbi;
  private final String sqlAfterFeatures;
  private final Deque<Integer> stormIdCache;

  public ThunderstormDaoDbi(DBI dbi, String sqlAfterFeatures) {
    this.dbi = dbi;
    this.sqlAfterFeatures = sqlAfterFeatures;
    stormIdCache = new LinkedList<Integer>();
  }

  @Override
  public Integer insertInTransaction(FeatureTable featName, List<SimpleFeature> stormFeatures) {
    TransactionCb cb = new TransactionCb(featName, stormFeatures);
    Integer cnt = dbi.inTransaction(TransactionIsolationLevel.READ_COMMITTED, cb);
    return cnt;
  }

  @Override
  public Integer executeAfterFeatures(DateTime eventTime) {
    // A null, empty or whitespace-only statement counts as not configured and returns -1 without
    // opening a transaction; this check also guarantees sqlAfterFeatures is non-null inside
    // formatTimeStr.
    if (StringUtils.trimToNull(sqlAfterFeatures) == null) {
      return -1;
    }
    final String timeStr = formatTimeStr(eventTime);
    TransactionCallback<Integer> cb = new TransactionCallback<Integer>() {
      @Override
      public Integer inTransaction(org.skife.jdbi.v2.Handle conn, TransactionStatus status) {
        int cnt = -1;
        final long t0 = System.currentTimeMillis();
        List<Map<String, Object>> rows;

        // Without a time parameter the SQL is run as a plain statement
        if (timeStr == null) {
          LOG.trace("SQLAFTER: {} begin", sqlAfterFeatures);
          rows = conn.select(sqlAfterFeatures);
        } else {
          LOG.trace("SQLAFTER: {} params:[{}] begin", sqlAfterFeatures, timeStr);
          rows = conn.select(sqlAfterFeatures, (Object) timeStr);
        }

        // cnt is overwritten for every row whose first column is numeric, so the result is the
        // last such value; with no rows, or only non-numeric results, it stays -1.
        for (Map<String, Object> row : rows) {
          Iterator<Map.Entry<String, Object>> it = row.entrySet().iterator();
          if (it.hasNext()) {
            // always show a result if it is there.
            Map.Entry<String, Object> first = it.next();
            Object val = first.getValue();
            long t1 = System.currentTimeMillis();
            if (val instanceof Number) {
              cnt = ((Number) val).intValue();
              LOG.debug("SQLAFTER ms={} run={} result={} inserts", (t1 - t0), String.valueOf(timeStr), cnt);
            } else {
              LOG.debug("SQLAFTER ms={} run={} {}={} NON-numeric result", (t1 - t0), String.valueOf(timeStr), first.getKey(), val);
            }
          } else {
            long t1 = System.currentTimeMillis();
            LOG.info("SQLAFTER ms={} run={} NO ROWS", (t1 - t0), String.valueOf(timeStr));
          }
        }
        return cnt;
      }
    };
    Integer cnt = dbi.inTransaction(TransactionIsolationLevel.READ_COMMITTED, cb);
    return cnt;
  }



  @Override
  public synchronized int nextStormId() {
    // Refills only when empty, taking SEQ_CACHE_SIZE values in one transaction; removeFirst then
    // hands them out in the order the sequence issued them.
    if (stormIdCache.isEmpty()) {
      StormIdCb cb = new StormIdCb(stormIdCache, SEQ_CACHE_SIZE);
      dbi.inTransaction(TransactionIsolationLevel.READ_COMMITTED, cb);
    }
    return stormIdCache.removeFirst();
  }

  private String formatTimeStr(DateTime eventTime) {
    // A time string is only produced when the SQL has a '?' placeholder
    String str = null;
    // The time string is printed in UTC with the pattern yyyy-MM-dd'T'HH:mm:ss, and it is bound to
    // the statement's single '?' placeholder.
    if (eventTime != null && sqlAfterFeatures.indexOf('?') > -1) {
      str = ISODateTimeFormat.dateHourMinuteSecond().withZoneUTC().print(eventTime);
    }
    return str;
  }

  class TransactionCb implements TransactionCallback<Integer> {

    private final FeatureTable featName;
    private final List<SimpleFeature> stormFeatures;
    private final BindStormFeature.SFBinder binder;

    TransactionCb(FeatureTable featName, List<SimpleFeature> stormFeatures) {
      this.featName = featName;
      this.stormFeatures = stormFeatures;
      this.binder = new BindStormFeature.SFBinder();

      // The binder's column list must match the chosen template: storm_risk binds its 23 selected
      // columns, while every other table binds all 29.
      if (featName == FeatureTable.STORM_RISK)
        binder.initializeFeatureArray(FeatureColumn.stormRiskSelectedColumns());
      else
        binder.initializeFeatureArray(FeatureColumn.values());
    }

    @Override
    public Integer inTransaction(Handle handle, TransactionStatus ts) throws Exception {
      String template;
      if (featName == FeatureTable.STORM_CENTROID)
        template =STORM_CENTROID_INSERT_TEMPLATE;
      else if (featName == FeatureTable.STORM_RISK)
        template =STORM_RISK_INSERT_TEMPLATE;
      else
        template =INSERT_TEMPLATE;
      
      // replaceAll reads its first argument as a regex, but @table_name@ holds no special
      // characters, and the FeatureTable names hold no '$' or backslash that would be misread in
      // the replacement.
      String sql = template.replaceAll("@table_name@", featName.getTableName());
      PreparedBatch batch = handle.prepareBatch(sql);


      for (final SimpleFeature sf : stormFeatures) {
        PreparedBatchPart p = batch.add();
        // The annotation argument is null because SFBinder.bind never reads it.
        binder.bind(p, null, sf);
      }
      int[] counts = batch.execute();
      int count = 0;
      // Returns the sum of the per-row update counts; for example, three features that each insert
      // one row give 3.
      for (int ci = 0; ci < counts.length; ci++) {
        count += counts[ci];
      }
      return count;
    }

  }

  /**
   * 
   * StormIdCb is a DBI callback that adds numbers to the cache sequence.
   */
  class StormIdCb implements TransactionCallback<Deque<Integer>> {

    private final Deque<Integer> cache;
    private int countDown;

    /**
     * inTransaction uses up countDown, so each StormIdCb fills the cache only once; nextStormId
     * creates a new one for every refill.
     */
    StormIdCb(Deque<Integer> cache, int size) {
      this.cache = cache;
      countDown = size;
    }

    @Override
    public Deque<Integer> inTransaction(Handle h, TransactionStatus ts) throws Exception {
      long t0 = System.currentTimeMillis();
      Query<Integer> q = h.createQuery(Q_NEXT_STORM_ID).map(IntegerColumnMapper.WRAPPER);
      // Each pass runs its own nextval query, so one refill costs SEQ_CACHE_SIZE round trips, and
      // every value is appended to the end of the shared deque.
      while (countDown > 0) {
        cache.addLast(q.first());
        --countDown;
      }
      long t1 = System.currentTimeMillis();
      LOG.trace("STORM_ID_SEQ ms={} cacheSize={} first={} last={}", (t1 - t0), cache.size(), cache.peekFirst(), cache.peekLast());
      return cache;
    }
  }
}
