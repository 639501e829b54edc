/*
 * Reads lightning dff records from a PostgreSQL database over JDBC and turns each row into a dff
 * object. The constructor builds the JDBC URL and table names from the ingestion config and opens
 * the connection. getRecentDffs queries the realtime table for a window ending now, and
 * getDffsBeforeDateTime queries the reprocessed table for a window ending at a given time. Both
 * build a SQL string and pass it to readDffs, which uses the one shared connection, reconnects
 * once if it cannot create a statement, and keeps only rows whose dff passes isOK against the
 * config. undoTimestamp splits epoch seconds into calendar fields for the literal time bounds.
 */
package com.landetia.futureltng.futureltngdataingestion;

import com.landetia.formats.dff;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DataIngestionConfig;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DatabaseType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routines to access dff's from lightning database.
 */
public class lightningDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(lightningDao.class);

    // constants for date conversion
    static final int BASE_YEAR = 1970, SEC_IN_REG_YEAR = 365 * 86400, SEC_IN_LEAP_YEAR = 366 * 86400, SEC_IN_DAY = 86400;
    /**
     * Days per month, with row 0 for regular years and row 1 for leap years; undoTimestamp picks
     * the row with isLeapYear and walks it to find the month and day.
     */
    static final int daysInMonth[][] = {{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
        {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};

    private DataIngestionConfig cfg;

    private String url;
    /**
     * Single shared connection; readDffs replaces it through establishConnection when creating a
     * statement fails.
     */
    private Connection con;
    /**
     * Set in the POSTGRES case; the realtime table serves getRecentDffs and the reprocessed table
     * serves getDffsBeforeDateTime.
     */
    private String realtimeTable;
    private String reprocessedTable;

    public lightningDao(DataIngestionConfig dic) throws SQLException {
        cfg = dic;

        String urlStart;
        // SYBASE is rejected with UnsupportedOperationException before any connection is
        // attempted.
        switch (dic.getDbType()) {
            case POSTGRES:
                urlStart = "jdbc:postgresql://";
                realtimeTable = "realtime.dffsyb";
                reprocessedTable = "reprocessed.dffsyb";
                break;
            case SYBASE:
                throw new UnsupportedOperationException("Sybase driver dependency removed");
            default:
                // default to postgres
                urlStart = "jdbc:postgresql://";
        }
        url = String.format("%s%s:%d/%s", urlStart, dic.getIP(), dic.getPort(),
                dic.getDatabaseName());
        // Connects at once, so an unreachable database makes construction fail with SQLException.
        establishConnection();
    }

    public lightningDao(String cfgFilePath) throws IOException, SQLException {
        // Reads the config file into a DataIngestionConfig and reuses the other constructor, so
        // both paths build the same URL and connection.
        this(ConfigUtils.readConfig(cfgFilePath, DataIngestionConfig.class));
    }

    public List<dff> getRecentDffs(int intervalSeconds) throws SQLException {
        List<dff> ldff = new ArrayList<>();

        String query = "select time, nano, latitude, longitude, signal, ";
        query = query.concat("flags, chi_square, ell_semimajor_axis, freedom, num_dfrs ");
        query = query.concat(String.format("from %s ", realtimeTable));
        // PostgreSQL computes the window itself: it takes rows newer than the current UTC time
        // minus intervalSeconds, so 300 gives interval '300 seconds'.
        if (cfg.getDbType() == DatabaseType.POSTGRES) {
            // latest clause
            query = query.concat("where time > (current_timestamp at time zone 'UTC' ");
            String intvlStrg = String.format("- interval '%d seconds')", intervalSeconds);
            query = query.concat(intvlStrg);
        } else {
            //between clause
            DateTime now = new DateTime(DateTimeZone.UTC);
            DateTime start = now.minusSeconds(intervalSeconds);
            // Epoch seconds are split into UTC calendar fields and formatted as yyyy-MM-dd
            // HH:mm:ss literals that bound the window with SQL between, which includes both ends.
            int nowParsed[] = undoTimestamp((int) (now.getMillis() / 1000));
            int startParsed[] = undoTimestamp((int) (start.getMillis() / 1000));
            String nowDTstr = String.format("%04d-%02d-%02d %02d:%02d:%02d", nowParsed[0], nowParsed[1],
                    nowParsed[2], nowParsed[3], nowParsed[4], nowParsed[5]);
            String startDTstr = String.format("%04d-%02d-%02d %02d:%02d:%02d", startParsed[0], startParsed[1],
                    startParsed[2], startParsed[3], startParsed[4], startParsed[5]);
            String intvlStrg = String.format("where time between '%s' and '%s'", startDTstr, nowDTstr);
            query = query.concat(intvlStrg);

        }

        String caller = "lightningDao.getRecentDffs";

        readDffs(ldff, query, caller);

        return ldff;
    }

    public List<dff> getDffsBeforeDateTime(DateTime endDateTime, int intervalSeconds) throws SQLException {
        List<dff> ldff = new ArrayList<>();

        // The window is endDateTime minus intervalSeconds up to endDateTime. Both ends are
        // formatted from epoch seconds by undoTimestamp, so the literals are UTC wall-clock times
        // whatever zone endDateTime carries.
        int epocSeconds = (int) (endDateTime.getMillis() / 1000);
        int endParsed[] = undoTimestamp(epocSeconds);
        DateTime startDateTime = endDateTime.minusSeconds(intervalSeconds);
        epocSeconds = (int) (startDateTime.getMillis() / 1000);
        int startParsed[] = undoTimestamp(epocSeconds);

        String endDTstr = String.format("%04d-%02d-%02d %02d:%02d:%02d", endParsed[0], endParsed[1],
                endParsed[2], endParsed[3], endParsed[4], endParsed[5]);
        String startDTstr = String.format("%04d-%02d-%02d %02d:%02d:%02d", startParsed[0], startParsed[1],
                startParsed[2], startParsed[3], startParsed[4], startParsed[5]);

        String query = "select time, nano, latitude, longitude, signal, ";
        query = query.concat("flags, chi_square, ell_semimajor_axis, freedom, num_dfrs ");
        query = query.concat(String.format("from %s ", reprocessedTable));
        String intvlStrg = String.format("where time between '%s' and '%s'", startDTstr, endDTstr);
        query = query.concat(intvlStrg);

        String caller = "lightningDao.getDffsBeforeDateTime";

        readDffs(ldff, query, caller);

        return ldff;
    }

    /**
     * Runs the query and appends each accepted row to ldff; caller only labels the exception
     * thrown when no statement exists.
     */
    private void readDffs(List<dff> ldff, String query, String caller) throws SQLException {
        Statement stmt;
        try {
            // If the connection has gone bad, it reconnects once and retries; a second failure
            // propagates to the caller.
            stmt = con.createStatement();
        } catch (SQLException sqle) {
            establishConnection();
            stmt = con.createStatement();
        }
        if (stmt != null) {
            try {
                ResultSet results = stmt.executeQuery(query);
                while (results.next()) {

                    dff d = new dff();

                    Timestamp ts = results.getTimestamp("time");
                    // add the system time zone offset
                    Calendar cal = new GregorianCalendar();
                    // The offset of the JVM default zone at the row's time in ms, including
                    // daylight saving. For example, UTC-6 gives -21600 s added to the epoch
                    // seconds.
                    int offset = cal.getTimeZone().getOffset(ts.getTime()) / 1000;
                    int epochTimeSec = (int) (ts.getTime() / 1000) + offset;
                    d.setTimeStamp(epochTimeSec);
                    d.setNs(results.getInt("nano"));
                    d.setRnss(results.getInt("signal"));
                    d.setFlags(results.getInt("flags"));
                    d.setLat(results.getFloat("latitude"));
                    d.setLon(results.getFloat("longitude"));
                    d.setPrimitiveChi(results.getShort("chi_square"));
                    d.setPrimitiveSMA(results.getShort("ell_semimajor_axis"));
                    d.setDof((byte) results.getShort("freedom"));
                    d.setNDfr((byte) results.getShort("num_dfrs"));
                    // Rows whose dff fails isOK against the config are dropped without logging.
                    if (d.isOK(cfg)) {
                        ldff.add(d);
                    } //end if d is ok
                } //while results.next

            } finally {
                // Closing the statement in finally also closes its result set, even when reading a
                // row throws.
                stmt.close();
            }
        } else {
            throw new SQLException(caller + " could not create or execute SQL statement");
        }

    }

    /**
     * Converts epoch seconds to year, month, day, hour, minute and second by subtracting whole
     * years from 1970, then whole months, then splitting the rest of the day. For example, 2682061
     * stays in 1970 and gives day of year 32, which becomes month 2 day 1; the remaining 3661
     * seconds give 01:01:01.
     */
    public int[] undoTimestamp(int tstamp) {
        int parsed[] = new int[6];
        int year, jday, imo, i;
        boolean ily;

        year = BASE_YEAR;

        ily = isLeapYear(year);

        while ((ily == false) && (tstamp >= SEC_IN_REG_YEAR) || (ily == true) && (tstamp >= SEC_IN_LEAP_YEAR)) {
            if (ily) {
                tstamp -= SEC_IN_LEAP_YEAR;
            } else {
                tstamp -= SEC_IN_REG_YEAR;
            }
            year++;
            ily = isLeapYear(year);
        }

        parsed[0] = year;

        // Day of year, counted from 1 after whole years are removed.
        jday = tstamp / SEC_IN_DAY + 1;
        imo = 0;

        ily = isLeapYear(year);
        if (ily) {
            i = 1;
        } else {
            i = 0;
        }
        while (jday > daysInMonth[i][imo]) {
            jday -= daysInMonth[i][imo];
            imo++;
        }
        imo++;
        // If the month walk passes December, month and day stay 0 and only an error is logged.
        if (imo >= 13) {
            LOGGER.error(" month overrun!!");
        } else {
            parsed[1] = imo;
            parsed[2] = jday;
        }
        int timeOfDay = tstamp % SEC_IN_DAY;

        parsed[3] = timeOfDay / 3600;
        timeOfDay -= (parsed[3] * 3600);
        parsed[4] = timeOfDay / 60;
        parsed[5] = timeOfDay % 60;

        return parsed;
    }

    /**
     * Returns the current shared connection, which may be a different object after readDffs
     * reconnects.
     */
    public Connection getDMConnection() {
        return con;
    }

    private void establishConnection() throws SQLException {
        con = DriverManager.getConnection(url, cfg.getUserName(), cfg.getPassword());
    }

    private boolean isLeapYear(int yr) {
        // Gregorian rule: 2000 is a leap year and 1900 is not.
        return (((yr % 4 == 0) && (yr % 100 != 0)) || (yr % 400 == 0));
    }
}
