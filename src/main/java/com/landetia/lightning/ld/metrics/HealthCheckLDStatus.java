/*
 * Reports whether the stream behind LDSourceService is still delivering strokes, as a Codahale
 * health check. check() fails first on a missing service, a lost connection or an error condition.
 * Only then does it pass the gap since the last stroke to getResult, which compares it with the
 * warn and crit limits fixed at construction. Every delay message is built by fmtDelayInfo, which
 * appends timestamps and up to 20 recent per-minute counts from the service's TimedCounter. getNow
 * is the only clock read, so a subclass can pin the time.
 */
package com.landetia.lightning.ld.metrics;

import com.codahale.metrics.health.HealthCheck;
import com.landetia.circularcache.TimedCounter;
import com.landetia.lightning.service.LDSourceService;
import com.landetia.lightning.source.SourceStatus;

import io.dropwizard.util.Duration;

import java.sql.Timestamp;
import java.util.List;

/**
 * 
 * Check if we are getting strokes or not from the configured
 * LD data stream 
 * 
 *
 * If we're not getting strokes the stream is probably
 * disconnected or hit some kind of unknown error.
 */
public class HealthCheckLDStatus extends HealthCheck {

  /**
   * Caps how many per-minute counts go into one message; entries at the front of the list are
   * dropped first.
   */
  private static final int MAX_COUNTS=20;
  static final String CRIT="CRIT: ";
  static final String WARN="WARN: ";

  /**
   * Limits in milliseconds; a delay must be strictly greater than a limit to trigger it.
   */
  protected final int warnMillis;
  protected final int critMillis;
  protected final String ldSourceUrl;

  /**
   * An empty URL and null durations mean both limits come from LD_DELAY_WARN and LD_DELAY_CRIT, or
   * from the 2 and 4 minute defaults.
   */
  public HealthCheckLDStatus() {
    this("",null,null);
    
  }

  public HealthCheckLDStatus(String ldSourceUrl,Duration warnDur, Duration critDur) {
    this.ldSourceUrl = ldSourceUrl;
    if (warnDur != null)
      warnMillis=(int) warnDur.toMilliseconds();
    else 
      warnMillis = getFromEnv("LD_DELAY_WARN", "2 minutes");

    if (critDur != null)
      critMillis=(int) critDur.toMilliseconds();
    else 
      critMillis = getFromEnv("LD_DELAY_CRIT", "4 minutes");
  }

  /**
   * Parses the variable's value, or the default, with Dropwizard Duration syntax, so "2 minutes"
   * gives 120000; a malformed value makes Duration.parse throw from the constructor.
   */
  private int getFromEnv(String envVar,String defaultVal) {
    String val = System.getenv(envVar);
    if (val == null) val = defaultVal;
    Duration dur = Duration.parse(val);
    return (int)dur.toMilliseconds();
  }

  @Override
  public Result check() {
    LDSourceService svc = LDSourceService.getInstance();

    String prefix = "LD Source "+ldSourceUrl;
    if (svc == null)
      return Result.unhealthy(prefix + " no Service was ever started");

    long now = getNow();

    SourceStatus stat = svc.getStatus();
    // Computed before the connection checks but used only once they pass.
    long delay = now - stat.getLastTimeMillis();

    if(! stat.isConnected())
      return Result.unhealthy(CRIT + prefix + "NOT CONNECTED");

    if(stat.isErrorCondition()) {
      // String.valueOf turns a missing exception into the text null.
      String exMessage = String.valueOf(stat.getErrorException());
      return Result.unhealthy(CRIT + prefix + " Error Condition, message=" + stat.getErrorMessage() + ""
                              + ", ex=" + exMessage);
    }
      
    TimedCounter counter = svc.getCounter();
    return getResult(now,stat,delay,counter);
  }

  /** Returns the current time in millis; protected so it can be overridden.
  */
  protected long getNow() {
    return System.currentTimeMillis();
  }

  protected Result getResult(long now,
                             SourceStatus stat,
                             long delay,
                             TimedCounter counter) {
    // With warn 120000 and crit 240000, a delay of 150000 is still healthy but prefixed WARN, a
    // delay of exactly 240000 is also WARN, and 240001 is unhealthy with CRIT.
    if (delay > critMillis) 
      return Result.unhealthy(CRIT + "LD Delay above CRITITCAL threshold" 
          + fmtDelayInfo(stat,counter,now,critMillis));
    else if (delay > warnMillis) 
      return Result.healthy(WARN + "LD Delay above WARNING threshold"
        + fmtDelayInfo(stat,counter,now,warnMillis));
    else
      return Result.healthy( "delay: OK"
          + fmtDelayInfo(stat,counter,now,null));
  }


  private String fmtDelayInfo(SourceStatus stat,
                              TimedCounter counter,
                              long now,
                              Integer threshold) {
    StringBuilder sb = new StringBuilder();
    long delay = now - stat.getLastTimeMillis();
    sb.append(" delay=").append(delay).append("ms");
    // Only warn and crit messages name the threshold; the OK message passes null.
    if (threshold != null) {
      sb.append(" exceeds=").append(threshold).append("=ms");
    }
    sb.append( " asOfTime=" ).append(tsMillis(now)); 
    sb.append( " lastLD=" ).append(tsMillis(stat.getLastTimeMillis()));
    printTimedCounts(sb,now,counter);
    return sb.toString();
  }

  protected static StringBuilder printTimedCounts(StringBuilder sb,
                                                  long now,
                                                  TimedCounter counter) {
    List<TimedCounter.Minute> counts = 
      counter == null? null : counter.getCountsAsOfTime(now);
    // sep is '[' for the first count and ',' after it, so the bracket opens exactly once.
    char sep='[';

    // A null counter or an empty list leaves sb unchanged, with no count section.
    if (counts == null || counts.isEmpty())
      return sb;

    // Keeps the tail of the list, so 25 entries become subList(5,25), printed as "
    // last20min=[a,b,...]".
    if (counts.size() > MAX_COUNTS)
      counts = counts.subList(counts.size()-MAX_COUNTS,counts.size());

    sb.append(" last").append(counts.size()).append("min=");
    for(TimedCounter.Minute minuteCount: counts) {
      sb.append(sep).append(minuteCount.getCount());
      sep=',';
    }
    sb.append(']');
    return sb;
  }

  protected static String tsMillis(long ts) {
    // Timestamp.toString gives local date and time separated by a space; the space becomes 'T' and
    // the fractional seconds are kept.
    String text = new Timestamp(ts).toString();
    int idx = text.indexOf(' ');
    text = text.substring(0,idx)+'T'+text.substring(idx+1);
    return text;
  }
}
