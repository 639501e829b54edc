package com.landetia.futureltng.futureltngdataingestion;

import com.landetia.formats.dff;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DataIngestionConfig;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads dff records one after another from a single file. The constructor opens the stream and the
 * read methods close it.
 */
public class readDffFromFile {
	private static final Logger LOGGER = LoggerFactory.getLogger(readDffFromFile.class);

	    // Timestamp helper
	    static final int BASE_YEAR = 1970;
	    /**
	     * 365*86400 = 31,536,000, which fits in an int.
	     */
	    static final int SEC_IN_REG_YEAR = (365*24*60*60);
	    static final int SEC_IN_LEAP_YEAR = (366*24*60*60);
	    static final int SEC_IN_DAY = (24*60*60);
	    static final int daysInMonth[][] = {{31,28,31,30,31,30,31,31,30,31,30,31},
	                                        {31,29,31,30,31,30,31,31,30,31,30,31}};
	    
	private BufferedInputStream bis;
	   
	private DataIngestionConfig cfg;
	
    public readDffFromFile(DataIngestionConfig dic, String path) throws FileNotFoundException {

    	cfg = dic;
    	bis = new BufferedInputStream(new FileInputStream(path));
    	
    }



    /**
     * Keeps reading until maxDffAtOnce records have passed QC or the file ends. Records that fail
     * isOK do not count toward the limit. The do-while always reads at least one record, and the
     * stream is closed before returning.
     */
    public List<dff> readLightningData(int maxDffAtOnce) throws IOException {
    	
        List<dff> dout = new ArrayList<>();
        long dffCnt = 0;
        dff dummy = new dff();
        boolean firstTime = true;
        do {
            dff d = dummy.reader(bis);
            if( d == null ) {
                break;
            }
            if( firstTime ) {
               firstTime = false;
            }
         // only return those that pass all QC tests
            if( d.isOK(cfg) ) {
               dout.add(d);
               dffCnt++;
            }
        } while( dffCnt < maxDffAtOnce );
        bis.close();

        return dout;
    }



public  List<dff> getDffsBeforeDateTime(DateTime endDateTime, int intervalSeconds) throws IOException {

    List <dff> ldff = new ArrayList<dff>();
    DateTime startDateTime = endDateTime.minusSeconds(intervalSeconds);
    LOGGER.info(String.format("readDffFromFile - start time %s"+"%n",startDateTime.toString()));
    
    dff dummy = new dff();

    DateTime dffDT;
    // Stops at the first record later than endDateTime. That record is pushed back so the next
    // call starts with it.
    do {
          // remember where this dff starts so it can be re-read if it is past the end time
      	 bis.mark(Integer.MAX_VALUE);

          dff d = dummy.reader(bis);
          if( d == null ) {
        	  LOGGER.info("warning! readDffFromFile received null dff\n");
        	  bis.close();
        	  return ldff;   //  end of file
          }

          long dffTimeMillis;
          // Multiplying by 1000L keeps the seconds-to-milliseconds product in long arithmetic.
          dffTimeMillis = d.getTimeStamp() * 1000L;
          dffDT = new DateTime(dffTimeMillis, DateTimeZone.UTC);
       // only return those that are in the interval
          if( dffDT.isBefore(startDateTime) ) {
              // Records before the window are dropped whatever their QC result. isBefore and
              // isAfter are strict, so records exactly at the start or end time are kept.
              continue;  //  dff is before start time
          }
          else if (dffDT.isAfter(endDateTime)) {
          	break;
          	}
          // only return those that pass all QC tests
          if( d.isOK(cfg) ) {
        	  ldff.add(d);
        	 }
      } while (true);

    LOGGER.debug(String.format("\tdff time %s is now past end time %s"+"%n",dffDT.toString(),endDateTime.toString()));
	// Rewinds to the mark so the record past the end time is read again. On this path the stream
	// stays open; it is closed only at end of file.
	bis.reset();
	return ldff;
      
  }

  /***************************************************************/

//Methods to decompose a timestamp

//Splits a timestamp (seconds since 1970) into year, month, day, hour, minute and second
public  int[] undoTimestamp(int tstamp)
{
   // The result holds year, month 1..12, day 1..31, hour, minute and second, in that order.
   int[] parsed = new int[6];

   // Infer the year
   int year = BASE_YEAR;
   boolean ily = isLeapYear(year);
   // Subtracts whole years starting at 1970. For example, 31,536,000 leaves 0 and year 1971,
   // because 1970 is not a leap year.
   while ( !ily && tstamp >= SEC_IN_REG_YEAR || (ily && tstamp >= SEC_IN_LEAP_YEAR ) ) {
      if( ily )
          tstamp -= SEC_IN_LEAP_YEAR;
      else
          tstamp -= SEC_IN_REG_YEAR;
      year++;

      ily = isLeapYear(year);
  }
   parsed[0] = year;

   // get the day of the year
   int jday = (tstamp / SEC_IN_DAY) + 1;
   int indx;
   ily = isLeapYear(year) ? true : false;
   indx = ily ? 1 : 0;
   int imo = 0;
   // Day of year is 1-based, so 86,400 s into the year gives jday 2. This loop walks months until
   // jday fits, e.g. jday 40 gives Feb 9.
   while( jday > daysInMonth[indx][imo] ) {
      jday -= daysInMonth[indx][imo];
      imo++;
   }
   imo++;  // adjust to make month in the range 1..12
   if( imo >= 13 ) {
	   LOGGER.error(" month overrun!!");
   }
   else {
      parsed[1] = imo;
      parsed[2] = jday;
   }

   // Worked example: 3,725 s into the day gives 1 h, 2 min, 5 s.
   int timeOfDay = tstamp % SEC_IN_DAY;
   parsed[3] = timeOfDay / 3600;    // hour of day
   timeOfDay -= parsed[3] * 3600;
   parsed[4] = timeOfDay / 60;      // min of hour
   parsed[5] = timeOfDay % 60;      // sec of min

   return parsed;
}

/**
 * Gregorian rule: 2000 is a leap year, 1900 is not.
 */
private boolean isLeapYear(int yr) {
   if( (yr % 4) == 0 && (yr % 100) != 0 || (yr % 400 == 0) )
      return true;
   else
      return false;
}




}
