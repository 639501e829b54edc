package com.landetia.lightning.futurelightning.data;

import java.util.Calendar;
import java.util.Date;

import lombok.Data;

@Data
public class StormTimes {
  final Date runTime; // The run time supplied by the caller
  final Date fineTime; // The current time, taken at construction
  final Date coarseTime; // The run time truncated to the minute
  final Date cutOffTime; // The lightning cut off time (epoch in historical mode)

  public StormTimes(Date runTime, int cutOffPeriod, boolean isHistoricalMode) {
    this.runTime = runTime;
    this.fineTime = new Date();
    this.coarseTime = StormTimes.buildCoarseTime(this.runTime);
    if (!isHistoricalMode)
      this.cutOffTime = new Date(fineTime.getTime() - cutOffPeriod * 1000L);
    else
      this.cutOffTime = new Date(0);
  }

  /**
   * Uses the default time zone. Example: 12:34:56.789 becomes 12:34:00.000.
   */
  public static Date buildCoarseTime(Date fineTime) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(fineTime);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }
}
