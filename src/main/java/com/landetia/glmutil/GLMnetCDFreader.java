package com.landetia.glmutil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Static methods for reading and parsing contents of GLM netCDF files.
 *
 */
public class GLMnetCDFreader {
    private static final Logger LOGGER = LoggerFactory.getLogger(GLMnetCDFreader.class);

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Time Related Constants
    /** reference time <b>2000-01-01, 12:00:00</b> UTC that the product time is counted from */
    private static final DateTime STANDARD_OFFSET_FROM_EPOCH =
            new DateTime(2000, 1, 1, 12, 0, 0, 0, DateTimeZone.UTC);

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                      variable names
    /** dimension name for number of Events in dataset */
    private static final String NUM_EVENTS_NAME = "number_of_events";
    /** variable name for Event parent Group ID array */
    private static final String EVENT_PARENT_GROUP_ID_NAME = "event_parent_group_id";

    /** dimension name for number of Groups in dataset */
    private static final String NUM_GROUPS_NAME = "number_of_groups";
    /** variable name for Group latitude array */
    private static final String GROUP_LAT_NAME = "group_lat";
    /** variable name for Group longitude array */
    private static final String GROUP_LON_NAME = "group_lon";
    /** variable name for Group area array */
    private static final String GROUP_AREA_NAME = "group_area";
    /** variable name for Group Energy array */
    private static final String GROUP_ENERGY_NAME = "group_energy";
    /** variable name for Group parent Flash ID array */
    private static final String GROUP_PARENT_FL_ID_NAME = "group_parent_flash_id";
    /** variable name for Group Quality Flag array */
    private static final String GROUP_QUALITY_NAME = "group_quality_flag";
    /** variable name for Group Time offset array */
    private static final String GROUP_TIME_OFFSET_NAME = "group_time_offset";
    /** variable name for Group ID array */
    private static final String GROUP_ID_NAME = "group_id";

    /** base time for both GROUP and FLASH variables */
    private static final String BASE_TIME_NAME = "product_time";

    /** dimension name for number of Flashes in dataset */
    private static final String NUM_FLASHES_NAME = "number_of_flashes";
    /** variable name for Flash latitude array */
    private static final String FLASH_LAT_NAME = "flash_lat";
    /** variable name for Flash longitude array */
    private static final String FLASH_LON_NAME = "flash_lon";
    /** variable name for Flash area array */
    private static final String FLASH_AREA_NAME = "flash_area";
    /** variable name for Flash Energy array */
    private static final String FLASH_ENERGY_NAME = "flash_energy";
    /** variable name for Flash ID array */
    private static final String FLASH_ID_NAME = "flash_id";
    /** variable name for Flash Quality Flag array */
    private static final String FLASH_QUALITY_NAME = "flash_quality_flag";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  CONSTANTS for geometric correction of position
    /** Equatorial Semi-major axis of earth's ellipsoidal shape, in Km - from WGS84 */
    private static final double WGS84_MAJOR = 6378.137d;
    /** Polar Semi-minor axis of earth's ellipsoidal shape, in Km - from WGS84 */
    private static final double WGS84_MINOR = 6356.752d;
    /** converstion factor from decimal degrees to radians */
    private static final double DTOR = 0.01745329252;
    /** speed of light in a vacuum, in km per millisecond */
    private static final double C_KM_PER_MSEC = 299.792458d;
    /** Ke factor (ratio of the two radii of earth) used in geocentric latitude calculations */
    private static final double KE = 0.99664714d;
    /** Ke factor computed as {@link #KE}<sup>2</sup> */
    private static final double KESQRD = 0.993305522d;
    /** in the NGS definition of the ellipsoid, this is considered <i>the first</i> eccentricity parameter */
    private static final double CA_E1 = 0.006694478d;
    /** in the NGS definition of the ellipsoid, this is considered <i>the second</i> eccentricity parameter */
    private static final double CA_E2 = 0.006689228d;
    /** short for "Curvature constant" used to compute the local radius of the earth (on the ellipsoid) at a point */
    private static final double CA_CC = 6399.594d;

    /** a conveniently truncated approximation for radians in a quarter circle */
    private static final double PIover2 = 1.570796327d;
    /** a conveniently truncated approximation for radians in an eighth of a circle */
    private static final double PIover4 = 0.7853981634d;
    /** a conveniently truncated approximation for radians in a circle */
    private static final double TWOPI = 6.283185307d;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Altitude of cloud tops above the ellipsoid, at the poles and at the equator
    /** assumed altitude of polar cloud tops, in km */
    private static final double EXP_CLOUD_TOP_ALT_POLE = 6.0d;
    /** assumed altitude of equatorial cloud tops, in km */
    private static final double EXP_CLOUD_TOP_ALT_EQUATOR = 16.0d;

    /** milliseconds represented by epoch (e.g. 0.0 seconds since 1970, 0 milliseconds since 1970, etc) */
    private static final long EPOCH_START_MILLIS = 0L;

    /**
     * Generate a Joda DateTime formatter that reads AND writes Unidata-style "units" labels of the form:<br>
     *  "milliseconds since yyyy-mm-dd hh:mm:ss.mmm", where "mmm"=millis of second.  The resulting formatter 
     *  can be used to both read and write the units of the group time offset variable, e.g.:<br><br>
     *  
     *  DateTimeFormatter offUnitFormatter = getTimeOffsetUnitFormatter();<br>
     *  DateTime offsetBase = DateTime.parse("units label with format described above", offUnitFormatter); 
     *  
     * @return a Joda DateTimeFormatter that both reads and writes Unidata-style time units
     */
    private static DateTimeFormatter getTimeOffsetUnitFormatter() {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        // Parsing needs the literal "milliseconds since " prefix, a four-digit year, and the "."
        // with milliseconds after the seconds. A label without them does not parse, and
        // DateTime.parse throws IllegalArgumentException.
        builder = builder.appendLiteral("milliseconds since ")
                            .appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2)
                            .appendLiteral("-").appendDayOfMonth(2)
                            .appendLiteral(" ")
                            .appendHourOfDay(2).appendLiteral(":").appendMinuteOfHour(2)
                            .appendLiteral(":").appendSecondOfMinute(2)
                            .appendLiteral(".").appendMillisOfSecond(3);
        return builder.toFormatter();
    }

    /**
     * Generate a Joda DateTime formatter that reads AND writes Unidata-style "units" labels of the form:<br>
     *  "seconds since yyyy-mm-dd hh:mm:ss" (note:  NO fractional seconds).  The resulting formatter 
     *  can be used to read the units of the product time variable:<br><br>
     *  
     *  DateTimeFormatter prodUnitFormatter = getProductTimeUnitFormatter();<br>
     *  DateTime offsetBase = DateTime.parse("units label with format described above", prodUnitFormatter); 
     *  
     * @return a Joda DateTimeFormatter that both reads and writes Unidata-style time units
     */
    private static DateTimeFormatter getProductTimeUnitFormatter() {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        // No fractional seconds. A label carrying ".mmm" leaves text unparsed, and DateTime.parse
        // throws IllegalArgumentException.
        builder = builder.appendLiteral("seconds since ")
                            .appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2)
                            .appendLiteral("-").appendDayOfMonth(2)
                            .appendLiteral(" ")
                            .appendHourOfDay(2).appendLiteral(":").appendMinuteOfHour(2)
                            .appendLiteral(":").appendSecondOfMinute(2);
        return builder.toFormatter();
    }

    //////////////////////////////////////////////////
    //
    // "Parser" style methods for reading flash and group information from GLM netCDF files
    //
    //////////////////////////////////////////////////

    /**
     * Utility method to read all of the groups contained in an L3 GLM file.
     *  
     * @param filePath  full path to GLM netCDF L3 dataset of interest
     * @param includeEventCount true to compute the number of events per group
     * @return list of GLMgroupMutable objects
     * @throws IOException if file cannot be read or GLM algorithm variables / etc are not in the file
     */
    public static List<GLMgroupMutable> parseGroupListFromFile(String filePath, boolean includeEventCount) throws IOException {
        // Reused for both opens; each try block closes the file it opened.
        NetcdfFile ncf = null;

        /* start with NO groups */
        List<GLMgroupMutable> groupList = new ArrayList<>();
        Map<Integer, Integer> eventsPerGroupMap = new HashMap<>();

        //compute Events per Group if desired
        if (includeEventCount) {
            // When counts are wanted, the file is opened and closed once just for the event pass,
            // then opened again below for the groups.
            try {
                ncf = NetcdfFile.open(filePath);
                List<Variable> varList = ncf.getVariables();

                // Get dimension for number of Events, then count how many events are associated with each Group
                //  (that way, when getting Group information we just need to lookup the matching Group number)
                Dimension neDim = ncf.findDimension(NUM_EVENTS_NAME);
                int nEvents = neDim.getLength();

                // first, we need to get the event parent group 
                int eventParentGroupIDIndex = -1;
                for (int i = 0; i < varList.size(); i++) {
                    Variable v = varList.get(i);
                    String nad = v.getNameAndDimensions();

                    if (nad.startsWith(EVENT_PARENT_GROUP_ID_NAME)) {
                        eventParentGroupIDIndex = i;
                        break;
                    }
                }
                if (eventParentGroupIDIndex == -1)
                    throw new IOException(String.format("file \"%s\" does not appear to contain all of the necessary EVENT variable", filePath));

                // read all variable arrays, then pick out the one needed
                List<Array> arrList = ncf.readArrays(varList);

                // first, get all event parent group IDs (yes, DO get them all into an array & then process them)
                Array AparGrID       = arrList.get(eventParentGroupIDIndex);
                Index IparGrID       = AparGrID.getIndex();
                // Counts events per parent group id. Parent ids 5, 5, 7 give {5=2, 7=1}. Each
                // lookup scans every key seen so far, so the cost grows with events times distinct
                // groups.
                for (int i = 0; i < nEvents; i++) {
                    int parentGroupId = AparGrID.getInt(IparGrID.set(i));
                    // see if there is already an entry for this group id
                    Integer matchKey = -1;                                                  
                    for (Integer k : eventsPerGroupMap.keySet())      
                        if (k == parentGroupId) {
                            matchKey = k;
                            break;
                        }          
                    // NOW...if the group number is NOT in the map, add it with a ONE (i.e. "the first event), otherwise increment count
                    if (matchKey == -1) {
                        eventsPerGroupMap.put(parentGroupId, 1);
                    } else {
                        int epg = eventsPerGroupMap.get(matchKey);
                        eventsPerGroupMap.replace(matchKey, epg+1);
                    }
                }
            } finally {
                if (ncf != null)
                    ncf.close();
            }
        }

        // Declared once for all groups. It stays zero when satAltKm is not positive and is
        // otherwise overwritten for each group before use.
        long timeCorMillis = 0l;

        try {
            ncf = NetcdfFile.open(filePath);
            List<Variable> varList = ncf.getVariables();

            // find semi-major (equatorial radius) variable
            double radiusEqKm = 0.001d * ncf.findVariable("goes_lat_lon_projection").findAttribute("semi_major_axis").getNumericValue().doubleValue();

            // find sub satellite point location of Earth center - for use in correcting time offset for propagation time
            double satAltKm = ncf.findVariable("nominal_satellite_height").readScalarDouble();
            double satLonRad = DTOR*ncf.findVariable("nominal_satellite_subpoint_lon").readScalarDouble();

            // find out how many potential Groups are in this dataset (since length of ALL variable arrays 
            // [lat, lon, etc] are the number of Groups
            Dimension ngDim = ncf.findDimension(NUM_GROUPS_NAME);
            int nGroups = ngDim.getLength();

            // "base" time stamp for all offset time stamps for each Group
            // - base time per minute, offset for groups
            // - Base offset = "seconds since 2000-01-01, 12:00:00" 
            // - logic below:  figure base time offset from epoch; base time from the units label; "standard" converted base time
            Variable btVar = ncf.findVariable(BASE_TIME_NAME);
            // Fallback base built from the fixed reference, 946728000000 ms after 1970. A
            // product_time of 3600 gives 946731600000. It is used only when the offset variable's
            // unit base does not match, and it ignores the units label entirely.
            long secondsSince2000 = btVar.readScalarLong();
            // time in ms since start of 1970
            long standardBaseMsec = STANDARD_OFFSET_FROM_EPOCH.getMillis()+secondsSince2000*1000l;
            // base time read from the units label of the product time variable
            String baseTimeUnitStr = btVar.findAttribute("units").getStringValue();
            DateTimeFormatter prodUnitFormatter = getProductTimeUnitFormatter();
            // The unit formatter has no zone, so parsing uses the JVM default zone.
            // withZoneRetainFields keeps the same wall-clock fields and relabels them as UTC, so
            // the result does not depend on the host zone.
            DateTime baseProductTime = DateTime.parse(baseTimeUnitStr, prodUnitFormatter).withZoneRetainFields(DateTimeZone.UTC);
            // add the seconds that are actually encoded in the data
            baseProductTime = baseProductTime.plusSeconds((int) secondsSince2000); 
            long baseMsec = baseProductTime.getMillis();

            // find the indices of the group variables - the index is probably variable, so search for it
            int grpLatIndex = -1;
            int grpLonIndex = -1;
            int grpAreaIndex = -1;
            double areaScaleFct = 1.0d;
            double areaIntercept = 0.0d;
            int grpEnergyIndex = -1;
            double energyScaleFct = 1.0d;
            int grpParentFlashIDIndex = -1;
            int grpIdIndex = -1;
            int grpQualityFlagIndex = -1;
            int grpTimeOffsetIndex = -1;
            int timeOffsScaleFct = 1;

            boolean baseTimesOK = false;
            // Matching is a startsWith test on the name followed by its dimensions, so it is a
            // prefix match. The else-if order decides which constant claims a name, and a later
            // variable with the same prefix overwrites the index until the early break. The early
            // break does not wait for group_id, but the check below still requires it.
            for (int i = 0; i < varList.size(); i++) {
                Variable v = varList.get(i);
                String nad = v.getNameAndDimensions();

                if (nad.startsWith(GROUP_LAT_NAME)) {
                    grpLatIndex = i;
                } else if (nad.startsWith(GROUP_LON_NAME)) {
                    grpLonIndex = i;
                } else if (nad.startsWith(GROUP_AREA_NAME)) {
                    grpAreaIndex = i;
                    areaScaleFct = v.findAttribute("scale_factor").getNumericValue().doubleValue();
                    areaIntercept = v.findAttribute("add_offset").getNumericValue().doubleValue();
                } else if (nad.startsWith(GROUP_ENERGY_NAME)) {
                    grpEnergyIndex = i;
                    energyScaleFct = v.findAttribute("scale_factor").getNumericValue().doubleValue();
                } else if (nad.startsWith(GROUP_PARENT_FL_ID_NAME)) {
                    grpParentFlashIDIndex = i;
                } else if (nad.startsWith(GROUP_ID_NAME)) {
                    grpIdIndex = i;
                } else if (nad.startsWith(GROUP_QUALITY_NAME)) {
                    grpQualityFlagIndex = i;
                } else if (nad.startsWith(GROUP_TIME_OFFSET_NAME)) {
                    grpTimeOffsetIndex = i;
                    // scale_factor is taken with intValue, so it is truncated to a whole number
                    // and the scaled offset stays an integer count of milliseconds.
                    timeOffsScaleFct = v.findAttribute("scale_factor").getNumericValue().intValue();                            

                    // use the time offset units to check base reference time base time offset
                    DateTimeFormatter offUnitFormatter = getTimeOffsetUnitFormatter();

                    String offsUnitStr = v.findAttribute("units").getStringValue();
                    DateTime baseFromOffsetVar = DateTime.parse(offsUnitStr, offUnitFormatter).withZoneRetainFields(DateTimeZone.UTC);
                    // The offset variable's base must equal the label base plus product_time to
                    // the millisecond; only then are offsets added to baseMsec. On a mismatch the
                    // error is logged and every group falls back to standardBaseMsec.
                    if (baseFromOffsetVar.getMillis() == baseProductTime.getMillis())
                        baseTimesOK = true;
                    else
                        LOGGER.error("BASE TIME MISMATCH: product_time = {} ; {} = {}", baseProductTime, GROUP_TIME_OFFSET_NAME,
                                                                      baseFromOffsetVar);
                }

                // end the loop if ALL variables are matched
                if (grpLatIndex > -1 && grpLonIndex > -1 && grpAreaIndex > -1 && grpEnergyIndex > -1 && 
                        grpParentFlashIDIndex > -1 && grpQualityFlagIndex > -1 && grpTimeOffsetIndex > -1)
                    break;
            }
            if (grpLatIndex == -1 || grpLonIndex == -1 || grpAreaIndex == -1 || grpEnergyIndex == -1 || 
                    grpParentFlashIDIndex == -1 || grpQualityFlagIndex == -1 || grpTimeOffsetIndex == -1 || grpIdIndex == -1)
                throw new IOException(String.format("file \"%s\" does not appear to contain all of the necessary variables", filePath));

            // read all variable arrays, then pick out the ones needed
            List<Array> arrList = ncf.readArrays(varList);
            Array Alat           = arrList.get(grpLatIndex);
            Index Ilat           = Alat.getIndex();
            Array Alon           = arrList.get(grpLonIndex);
            Index Ilon           = Alon.getIndex();
            Array Aarea          = arrList.get(grpAreaIndex);
            Index Iarea          = Aarea.getIndex();
            Array Aenergy        = arrList.get(grpEnergyIndex);
            Index Ienergy        = Aenergy.getIndex();
            Array AparFlID       = arrList.get(grpParentFlashIDIndex);
            Index IparFlID       = AparFlID.getIndex();
            Array AGrpID         = arrList.get(grpIdIndex);
            Index IGrpID         = AGrpID.getIndex();
            Array Aqual          = arrList.get(grpQualityFlagIndex);
            Index Iqual          = Aqual.getIndex();
            Array AgrpTime       = arrList.get(grpTimeOffsetIndex);
            Index IgrpTime       = AgrpTime.getIndex();                    

            // go through and create a new Group "slot" in the List
            for (int i = 0; i < nGroups; i++) {                        
                // Every group array is indexed up to nGroups, so each must hold at least the
                // number_of_groups dimension length.
                double lat = Alat.getDouble(Ilat.set(i));
                double lon = Alon.getDouble(Ilon.set(i));
                double area = Aarea.getDouble(Iarea.set(i));
                // Unpacked area is raw*scale+offset. For example, raw 200, scale 0.5 and offset 10
                // give 110 km². Energy below gets only its scale factor; no add_offset is read for
                // it.
                area *= areaScaleFct;
                area += areaIntercept;
                double energy = Aenergy.getDouble(Ienergy.set(i));
                energy *= energyScaleFct;
                int parentFlashId = AparFlID.getInt(IparFlID.set(i));
                int groupId = AGrpID.getInt(IGrpID.set(i));
                double qf = Aqual.getDouble(Iqual.set(i));
                int tOffMsec = AgrpTime.getInt(IgrpTime.set(i));
                tOffMsec *= timeOffsScaleFct;

                // correct the time for the propagation delay from the group location to the satellite
                if (satAltKm > 0) {
                    // sin(90-lat) equals cos(lat), so this is cos(lat)*cos(dLon), the cosine of
                    // the central angle to a point on the equator at the satellite longitude. lon
                    // is converted to radians before satLonRad is subtracted.
                    double cosTheta = Math.sin(DTOR*(90-lat))*Math.cos(DTOR*lon-satLonRad);
                    double radLtng = localRadius(lat);                  
                    // Law of cosines. The satellite sits radiusEqKm+satAltKm from the Earth
                    // centre, the group sits radLtng from it, and cosTheta is the cosine of the
                    // angle between them at the centre.
                    double dkm = ( (radiusEqKm+satAltKm)*(radiusEqKm+satAltKm) ) + (radLtng*radLtng) - (2.0d*(radiusEqKm+satAltKm)* radLtng * cosTheta);
                    dkm = Math.sqrt(dkm);
                    // Light-travel time from the group to the satellite, negated so the stored
                    // time moves earlier. For example, with the group under the subpoint, a height
                    // of 35786 km and the equatorial radius of 6378.137 km, dkm is about 35786.
                    // Then 35786/299.792458 is 119.37, the long cast truncates it to 119, and 119
                    // ms are subtracted.
                    timeCorMillis = -1*(long)(dkm/C_KM_PER_MSEC);
                }

                GLMgroupMutable grp = new GLMgroupMutable();
                if (baseTimesOK) {
                    // Group time is base + scaled offset + negative delay. For example, base
                    // 946728000000, offset 250 and correction -119 give 946728000131.
                    grp.setTime(new DateTime(baseMsec+tOffMsec+timeCorMillis, DateTimeZone.UTC));
                } else {
                    grp.setTime(new DateTime(standardBaseMsec+tOffMsec+timeCorMillis, DateTimeZone.UTC));
                }

                grp.setPosition(lat,lon);
                grp.setAreaSqKm(area);
                grp.setLog10EnergyJoules(energy);
                grp.setParentFlashID(parentFlashId);
                //event stuff
                if (includeEventCount) {
                    // see if there is an entry for this group id
                    Integer matchKey = -1;                                                  
                    for (Integer k : eventsPerGroupMap.keySet())      
                        if (k == groupId) {
                            matchKey = k;
                            break;
                        }          
                    // if the group number is in the map, use its event count
                    if (matchKey > -1) {
                        // A group missing from the map keeps whatever event count GLMgroupMutable
                        // starts with; only the branch below sets zero.
                        grp.setNumberEvents(eventsPerGroupMap.get(matchKey));
                    }
                } else {
                    // NOT needed, but just in case...make it ZERO
                    grp.setNumberEvents(0);
                }

                grp.setQualityFlag(qf);
                groupList.add(grp);
            }
        } finally {
            if (ncf != null)
                ncf.close();
        }
        return groupList;
    }

    /**
     * Utility method to read all of the groups/events and flashes contained in an L3 GLM file.
     *  
     * @param filePath  full path to GLM netCDF L3 dataset of interest
     * @param existingList list of existing flashes prior to read OR NULL to start a list - the flashes read 
     *                   from the file are added after the existing ones
     * @param includeEventCount true to compute the number of events per group
     * @return list of GLMFlashMutable objects
     * @throws IOException if file cannot be read or GLM algorithm variables / etc are not in the file
     */
    public static LinkedList<GLMFlashMutable> parseFlashListFromFile(String filePath, 
            LinkedList<GLMFlashMutable> existingList, boolean includeEventCount) throws IOException {

        /* start with NO flashes */
        LinkedList<GLMFlashMutable> flashList = new LinkedList<>();
        // The returned list is new. existingList is copied in first and left unmodified, and the
        // flashes from the file follow it.
        if (existingList != null) {
            flashList.addAll(existingList);
        }
        NetcdfFile ncf = null;

        try {
            ncf = NetcdfFile.open(filePath);
            // The file is closed in finally even when parsing throws.
            flashList.addAll(parseFlashListFromFile(ncf, includeEventCount));
        } finally {
            if (ncf != null)
                ncf.close();
        }

        return flashList;
    }

    /**
     * Utility method to read all of the groups/events and flashes contained in an already opened 
     *   GLM L3 netCDF file.
     *  
     * @param ncf an opened GLM L3 netCDF file
     * @param includeEventCount true to compute the number of events per group
     * @return list of GLMFlashMutable objects
     * @throws IOException if file cannot be read or GLM algorithm variables / etc are not in the file
     */
    public static LinkedList<GLMFlashMutable> parseFlashListFromFile(NetcdfFile ncf, boolean includeEventCount) throws IOException {
        // Builds the flashes first, then attaches groups. Event counts are gathered only on
        // request.
        LinkedList<GLMFlashMutable> flashList;       
        Map<Integer, Integer> eventsPerGroupMap = new HashMap<>();

        // get ALL flashes from the file
        flashList = getFlashes(ncf);

        //compute Events per Group if desired
        if (includeEventCount) {
            // Stays an empty map when counts are not wanted; extractGroups then does not read it.
            eventsPerGroupMap = getEventsPerGroup(ncf);
        }

        // NOW, deal with groups!  (extract them from the file, then add each group to the flash data in the 
        // LinkedList of Flashes
        extractGroups(ncf, flashList, includeEventCount, eventsPerGroupMap);

        return flashList;
    }

    /** 
     * Extract / initialize all of the Flashes of a GLM L3 netCDF flash record - should be done once, then 
     *  all of the "groups" that make up each flash are assigned accordingly
     *  
     * @param ncf already open netCDF reader
     * @return list of records (only containing FLASH data at this point) for every flash in the 
     *       record - includes spatial, energy data
     * @throws IOException if file cannot be read or GLM algorithm variables / etc are not in the file
     */
    private static LinkedList<GLMFlashMutable> getFlashes(NetcdfFile ncf) throws IOException {

        // Flashes are created with IDs, location, area, energy and quality only. Start, end and
        // groups are filled in by extractGroups.
        LinkedList<GLMFlashMutable> flashList = new LinkedList<>();

        DateTimeFormatter prodUnitFormatter = getProductTimeUnitFormatter();
        List<Variable> varListFlash = ncf.getVariables();

        // "base" time stamp
        // - Base offset = "seconds since 2000-01-01, 12:00:00" 
        Variable btVar = ncf.findVariable(BASE_TIME_NAME);
        long secondsSince2000 = btVar.readScalarLong();
        // time in ms since start of 1970
        long standardBaseMsec = STANDARD_OFFSET_FROM_EPOCH.getMillis()+secondsSince2000*1000l;
        // base time read from the units label of the product time variable
        String baseTimeUnitStr = btVar.findAttribute("units").getStringValue();
        DateTime baseProductTime = DateTime.parse(baseTimeUnitStr, prodUnitFormatter).withZoneRetainFields(DateTimeZone.UTC);
        // add the seconds that are actually encoded in the data
        baseProductTime = baseProductTime.plusSeconds((int) secondsSince2000); 
        long baseMsec = baseProductTime.getMillis();

        // get VARIABLES that have flash information & the requisite correction factors (lat/lon are always direct => value)
        Dimension nfDim = ncf.findDimension(NUM_FLASHES_NAME);
        int nFlashes = nfDim.getLength();

        int flLatIndex = -1;
        int flLonIndex = -1;
        int flAreaIndex = -1;
        double flAreaScaleFct = 1.0d;
        double flAreaIntercept = 0.0d;
        int flEnergyIndex = -1;
        double flEnergyScaleFct = 1.0d;
        int flashIDIndex = -1;
        int flQualityFlagIndex = -1;

        // Prefix match on name and dimensions. A later variable with the same prefix replaces the
        // index until all six are found.
        for (int i = 0; i < varListFlash.size(); i++) {
            Variable v = varListFlash.get(i);
            String nad = v.getNameAndDimensions();

            if (nad.startsWith(FLASH_LAT_NAME)) {
                flLatIndex = i;
            } else if (nad.startsWith(FLASH_LON_NAME)) {
                flLonIndex = i;
            } else if (nad.startsWith(FLASH_AREA_NAME)) {
                flAreaIndex = i;
                flAreaScaleFct = v.findAttribute("scale_factor").getNumericValue().doubleValue();
                flAreaIntercept = v.findAttribute("add_offset").getNumericValue().doubleValue();
            } else if (nad.startsWith(FLASH_ENERGY_NAME)) {
                flEnergyIndex = i;
                flEnergyScaleFct = v.findAttribute("scale_factor").getNumericValue().doubleValue();
            } else if (nad.startsWith(FLASH_ID_NAME)) {
                flashIDIndex = i;
            } else if (nad.startsWith(FLASH_QUALITY_NAME)) {
                flQualityFlagIndex = i;
            }

            // end the loop if ALL variables are matched
            if (flLatIndex > -1 && flLonIndex > -1 && flAreaIndex > -1 && flEnergyIndex > -1 && 
                    flashIDIndex > -1 && flQualityFlagIndex > -1)
                break;
        }
        // Fails if any flash variable is absent. The message uses getDetailInfo because no path is
        // available here.
        if (flLatIndex == -1 || flLonIndex == -1 || flAreaIndex == -1 || flEnergyIndex == -1 || 
                flashIDIndex == -1 || flQualityFlagIndex == -1)
            throw new IOException(String.format("file \"%s\" does not appear to contain all of the necessary FLASH variables", ncf.getDetailInfo()));

        // read all variable arrays, then pick out the ones needed
        List<Array> flArrList = ncf.readArrays(varListFlash);
        Array Alat = flArrList.get(flLatIndex);
        Index Ilat = Alat.getIndex();
        Array Alon = flArrList.get(flLonIndex);
        Index Ilon = Alon.getIndex();
        Array Aarea = flArrList.get(flAreaIndex);
        Index Iarea = Aarea.getIndex();
        Array Aenergy = flArrList.get(flEnergyIndex);
        Index Ienergy = Aenergy.getIndex();
        Array AparFlID = flArrList.get(flashIDIndex);
        Index IparFlID = AparFlID.getIndex();
        Array Aqual = flArrList.get(flQualityFlagIndex);
        Index Iqual = Aqual.getIndex();                    

        for (int i = 0; i < nFlashes; i++) {
            double lat = Alat.getDouble(Ilat.set(i));
            double lon = Alon.getDouble(Ilon.set(i));
            double area = Aarea.getDouble(Iarea.set(i));
            // Same unpacking as for groups: raw*scale+offset for area, scale only for energy.
            area *= flAreaScaleFct;
            area += flAreaIntercept;
            double energy = Aenergy.getDouble(Ienergy.set(i));
            energy *= flEnergyScaleFct;
            int flashId = AparFlID.getInt(IparFlID.set(i));
            double qf = Aqual.getDouble(Iqual.set(i));

            GLMFlashMutable fl = new GLMFlashMutable();         
            fl.setFlashID(flashId);
            fl.setLocation(lat, lon);
            fl.setAreaKm2(area);
            fl.setLog10EnergyJ(energy);
            fl.setQualityFlag(qf);

            // Keeps file order, which extractGroups searches front to back.
            flashList.addLast(fl);            
        }

        return flashList;
    }

    /**
     * Assemble counts of events per group for use later in filling in an ordered LinkedList 
     *   of GLMFlash and the GLMGroups included in each - quite expensive, so it is best to 
     *   avoid this if it isn't needed.
     * 
     * @param ncf already open netCDF reader
     * @return Map keyed on group ID with value of number of events in that group - 
     *       the actual event data is NOT captured
     * @throws IOException if file cannot be read or the EVENT variable is not in the file
     */
    private static Map<Integer, Integer> getEventsPerGroup(NetcdfFile ncf) throws IOException {
        // Keys are group ids and values are event counts. Groups with no events never appear.
        Map<Integer, Integer> eventsPerGroupMap = new HashMap<>();

        List<Variable> varList = ncf.getVariables();

        // Get dimension for number of Events, then count how many events are associated with each Group
        //  (that way, when getting Group information we just need to lookup the matching Group number)
        Dimension neDim = ncf.findDimension(NUM_EVENTS_NAME);
        int nEvents = neDim.getLength();

        // first, we need to get the event parent group 
        int eventParentGroupIDIndex = -1;
        for (int i = 0; i < varList.size(); i++) {
            Variable v = varList.get(i);
            String nad = v.getNameAndDimensions();

            if (nad.startsWith(EVENT_PARENT_GROUP_ID_NAME)) {
                eventParentGroupIDIndex = i;
                break;
            }
        }
        if (eventParentGroupIDIndex == -1)
            throw new IOException(String.format("file \"%s\" does not appear to contain all of the necessary EVENT variable", ncf.getDetailInfo()));

        // read all variable arrays, then pick out the one needed
        List<Array> arrList = ncf.readArrays(varList);

        // first, get all event parent group IDs (yes, DO get them all into an array & then process them)
        Array AparGrID       = arrList.get(eventParentGroupIDIndex);
        Index IparGrID       = AparGrID.getIndex();
        // Same counting as in parseGroupListFromFile. Each event adds one to its parent group's
        // count.
        for (int i = 0; i < nEvents; i++) {
            int parentGroupId = AparGrID.getInt(IparGrID.set(i));
            // see if there is already an entry for this group id
            Integer matchKey = -1;                                                  
            for (Integer k : eventsPerGroupMap.keySet())      
                if (k == parentGroupId) {
                    matchKey = k;
                    break;
                }          
            // NOW...if the group number is NOT in the map, add it with a ONE (i.e. "the first event), otherwise increment count
            if (matchKey == -1) {
                eventsPerGroupMap.put(parentGroupId, 1);
            } else {
                int epg = eventsPerGroupMap.get(matchKey);
                eventsPerGroupMap.replace(matchKey, epg+1);
            }
        }

        return eventsPerGroupMap;
    }

    /**
     * Method to link Group information to the Flashes in the given list.
     * 
     * @param ncf already open netCDF reader
     * @param flashList list of flashes that the groups are added to, matched by parent flash ID
     * @param includeEventCount true to set the number of events per group from grpCount
     * @param grpCount Map keyed on group ID....results of pre-computation of number of events per group;
     *                 only used if includeEventCount is true
     * @throws IOException if file cannot be read or GLM algorithm variables / etc are not in the file
     */
    private static void extractGroups(NetcdfFile ncf, List<GLMFlashMutable> flashList, boolean includeEventCount, 
            Map<Integer, Integer> grpCount) throws IOException {

        // Reads the same time variables as parseGroupListFromFile and applies the same fallback
        // rules.
        DateTimeFormatter prodUnitFormatter = getProductTimeUnitFormatter();

        // "base" time stamp for all offset time stamps for each Group
        // - base time per minute, offset for groups
        // - Base offset = "seconds since 2000-01-01, 12:00:00" 
        // - logic below:  figure base time offset from epoch; base time from the units label; "standard" converted base time
        Variable btVar = ncf.findVariable(BASE_TIME_NAME);
        long secondsSince2000 = btVar.readScalarLong();
        // time in ms since start of 1970
        long standardBaseMsec = STANDARD_OFFSET_FROM_EPOCH.getMillis()+secondsSince2000*1000l;
        // base time read from the units label of the product time variable
        String baseTimeUnitStr = btVar.findAttribute("units").getStringValue();
        DateTime baseProductTime = DateTime.parse(baseTimeUnitStr, prodUnitFormatter).withZoneRetainFields(DateTimeZone.UTC);
        // add the seconds that are actually encoded in the data
        baseProductTime = baseProductTime.plusSeconds((int) secondsSince2000); 
        long baseMsec = baseProductTime.getMillis();

        // time stamp offset variable has its own base of "milliseconds since ..."
        DateTimeFormatter offUnitFormatter = getTimeOffsetUnitFormatter();
        boolean baseTimesOK = false;

        List<Variable> varList = ncf.getVariables();

        long timeCorMillis = 0l;

        // find semi-major (equatorial radius) variable
        double radiusEqKm = 0.001d * ncf.findVariable("goes_lat_lon_projection").findAttribute("semi_major_axis").getNumericValue().doubleValue();

        // find sub satellite point location of Earth center - for use in correcting time offset for propagation time
        double satAltKm = ncf.findVariable("nominal_satellite_height").readScalarDouble();
        double satLonRad = DTOR*ncf.findVariable("nominal_satellite_subpoint_lon").readScalarDouble();

        // find out how many potential Groups are in this dataset (since length of ALL variable arrays 
        // [lat, lon, etc] are the number of Groups
        Dimension ngDim = ncf.findDimension(NUM_GROUPS_NAME);
        int nGroups = ngDim.getLength();

        // find the indices of the group variables - the index is probably variable, so search for it
        int grpLatIndex = -1;
        int grpLonIndex = -1;
        int grpAreaIndex = -1;
        double areaScaleFct = 1.0d;
        double areaIntercept = 0.0d;
        int grpEnergyIndex = -1;
        double energyScaleFct = 1.0d;
        int grpParentFlashIDIndex = -1;
        int grpQualityFlagIndex = -1;
        int grpTimeOffsetIndex = -1;
        int grpIdIndex = -1;
        int timeOffsScaleFct = 1;

        // Prefix match on name and dimensions; here group_id is tested before the parent flash id.
        // The early break does not wait for group_id, and the check below still requires it.
        for (int i = 0; i < varList.size(); i++) {
            Variable v = varList.get(i);
            String nad = v.getNameAndDimensions();

            if (nad.startsWith(GROUP_LAT_NAME)) {
                grpLatIndex = i;
            } else if (nad.startsWith(GROUP_LON_NAME)) {
                grpLonIndex = i;
            } else if (nad.startsWith(GROUP_AREA_NAME)) {
                grpAreaIndex = i;
                areaScaleFct = v.findAttribute("scale_factor").getNumericValue().doubleValue();
                areaIntercept = v.findAttribute("add_offset").getNumericValue().doubleValue();
            } else if (nad.startsWith(GROUP_ENERGY_NAME)) {
                grpEnergyIndex = i;
                energyScaleFct = v.findAttribute("scale_factor").getNumericValue().doubleValue();
            } else if (nad.startsWith(GROUP_ID_NAME)) {
                grpIdIndex = i;
            } else if (nad.startsWith(GROUP_PARENT_FL_ID_NAME)) {
                grpParentFlashIDIndex = i;
            } else if (nad.startsWith(GROUP_QUALITY_NAME)) {
                grpQualityFlagIndex = i;
            } else if (nad.startsWith(GROUP_TIME_OFFSET_NAME)) {
                grpTimeOffsetIndex = i;
                // Truncated to an int as in parseGroupListFromFile; offsets are whole
                // milliseconds.
                timeOffsScaleFct = v.findAttribute("scale_factor").getNumericValue().intValue();                            

                String offsUnitStr = v.findAttribute("units").getStringValue();
                DateTime baseFromOffsetVar = DateTime.parse(offsUnitStr, offUnitFormatter).withZoneRetainFields(DateTimeZone.UTC);

                // Only an exact millisecond match lets groups use baseMsec; otherwise they use
                // standardBaseMsec.
                if (baseFromOffsetVar.getMillis() == baseProductTime.getMillis()) {
                    baseTimesOK = true;
                } else {
                    LOGGER.error("BASE TIME MISMATCH: product_time = {} ; {} = {}", baseProductTime, GROUP_TIME_OFFSET_NAME,
                                                                  baseFromOffsetVar);
                }
            }

            // end the loop if ALL variables are matched
            if (grpLatIndex > -1 && grpLonIndex > -1 && grpAreaIndex > -1 && grpEnergyIndex > -1 && 
                    grpParentFlashIDIndex > -1 && grpQualityFlagIndex > -1  && grpTimeOffsetIndex > -1)
                break;
        }
        if (grpLatIndex == -1 || grpLonIndex == -1 || grpAreaIndex == -1 || grpEnergyIndex == -1 || 
                grpParentFlashIDIndex == -1 || grpQualityFlagIndex == -1 || grpTimeOffsetIndex == -1 || grpIdIndex == -1)
            throw new IOException(String.format("file \"%s\" does not appear to contain all of the necessary GROUP variables", ncf.getDetailInfo()));

        // read all variable arrays, then pick out the ones needed
        List<Array> arrList = ncf.readArrays(varList);
        Array Alat           = arrList.get(grpLatIndex);
        Index Ilat           = Alat.getIndex();
        Array Alon           = arrList.get(grpLonIndex);
        Index Ilon           = Alon.getIndex();
        Array Aarea          = arrList.get(grpAreaIndex);
        Index Iarea          = Aarea.getIndex();
        Array Aenergy        = arrList.get(grpEnergyIndex);
        Index Ienergy        = Aenergy.getIndex();
        Array AparFlID       = arrList.get(grpParentFlashIDIndex);
        Index IparFlID       = AparFlID.getIndex();
        Array AGrpID         = arrList.get(grpIdIndex);
        Index IGrpID         = AGrpID.getIndex();
        Array Aqual          = arrList.get(grpQualityFlagIndex);
        Index Iqual          = Aqual.getIndex();
        Array AgrpTime       = arrList.get(grpTimeOffsetIndex);
        Index IgrpTime       = AgrpTime.getIndex();                        

        // Go through ALL Groups and: 1 create; 2 add to Flash
        for (int i = 0; i < nGroups; i++) {                        
            double lat = Alat.getDouble(Ilat.set(i));
            double lon = Alon.getDouble(Ilon.set(i));
            double area = Aarea.getDouble(Iarea.set(i));
            area *= areaScaleFct;
            area += areaIntercept;
            double energy = Aenergy.getDouble(Ienergy.set(i));
            energy *= energyScaleFct;
            int parentFlashId = AparFlID.getInt(IparFlID.set(i));
            int groupId = AGrpID.getInt(IGrpID.set(i));
            double qf = Aqual.getDouble(Iqual.set(i));
            int tOffMsec = AgrpTime.getInt(IgrpTime.set(i));
            tOffMsec *= timeOffsScaleFct;

            // Reset for every group, so the value added is always the one computed for this group,
            // or zero when the height is not positive.
            timeCorMillis = 0l;

            // correct the time for the propagation delay from the group location to the satellite
            if (satAltKm > 0) {
                // Cosine of the central angle between the group and the equator point under the
                // satellite longitude, as in parseGroupListFromFile.
                double cosTheta = Math.sin(DTOR*(90-lat))*Math.cos(DTOR*lon-satLonRad);
                double radLtng = localRadius(lat);
                double dkm = ( (radiusEqKm+satAltKm)*(radiusEqKm+satAltKm) ) + (radLtng*radLtng) - (2.0d*(radiusEqKm+satAltKm)* radLtng * cosTheta);
                dkm = Math.sqrt(dkm);
                // Same delay as in parseGroupListFromFile: the distance in km divided by km per
                // ms, truncated toward zero and negated.
                timeCorMillis = -1*(long)(dkm/C_KM_PER_MSEC);
            }

            GLMgroupMutable grp = new GLMgroupMutable();
            if (baseTimesOK) {
                grp.setTime(new DateTime(baseMsec+tOffMsec+timeCorMillis, DateTimeZone.UTC));
            } else {
                grp.setTime(new DateTime(standardBaseMsec+tOffMsec+timeCorMillis, DateTimeZone.UTC));
            }

            grp.setPosition(lat,lon);
            grp.setAreaSqKm(area);
            grp.setLog10EnergyJoules(energy);
            grp.setParentFlashID(parentFlashId);
            grp.setQualityFlag(qf);

            //event stuff
            if (includeEventCount) {
                // see if there is an entry for this group id
                Integer matchKey = -1;                                                  
                for (int k : grpCount.keySet())      
                    if (k == groupId) {
                        matchKey = k;
                        break;
                    }          
                // if the group number is in the map, use its event count
                if (matchKey != -1) {
                    // A group with no counted events keeps the initial count of GLMgroupMutable.
                    grp.setNumberEvents(grpCount.get(matchKey));
                }
            } else {
                // NOT needed, but just in case...make it ZERO
                grp.setNumberEvents(0);
            }

            // now add it to the correct flash
            boolean foundFlash = false;
            // Linear search. The group goes to the first flash with a matching ID; a group with no
            // matching flash is logged and dropped.
            for (GLMFlashMutable f : flashList) {
                if (f.getFlashID() == parentFlashId) {
                    foundFlash = true;

                    // set the start time the FIRST time the flash is encountered - times are sequential
                    if (f.getStartTime().getMillis() == 0) {
                        f.setStartTime(grp.getTime());
                    }   
                    // this will keep changing as groups are added, but eventually gets the last group 
                    // time of any group attached to the flash
                    f.setEndTime(grp.getTime());

                    f.addGroup(grp);
                    break;
                }
            }
            // this should NOT happen!!!
            if (!foundFlash)
                LOGGER.warn("no flash corresponding to group with parent flash ID of {}", parentFlashId);
        }
    }

    /**
     * Compute the radius to the ellipsoid model of earth at the specified geodetic latitude<br><br>
     * 
     * NOTE:  radius to surface at selected location measured from Earth center!!!
     * 
     * @param latDeg GEODETIC latitude in degrees
     * @return Ground radius in Km from center of the earth
     */
    private static double localRadius(double latDeg) {
        // r = b/sqrt(1 - e²·cos²(geocentric lat)), where CA_E1 equals 1 - KESQRD. At the equator
        // this is 6356.752/sqrt(0.993305522), about 6378.14 km; at a pole the cosine is 0 and r is
        // 6356.752.
        double latGeocen = geocentricLatRad(latDeg);
        double dnm = -CA_E1 * Math.cos(latGeocen)*Math.cos(latGeocen);
        double lRad = WGS84_MINOR/Math.sqrt(1d+dnm);
        return lRad;
    }

    /**
     * Compute the corresponding geocentric latitude of a geodetic latitude on the WGS84 (or similar)
     * coordinate system ellipsoid
     * 
     * @param latDeg the input latitude - in decimal degrees of Earth's geodetic latitude and in units of degrees.
     * @return geocentric latitude in radians
     */
    private static double geocentricLatRad(double latDeg) {
        double lgc = DTOR*latDeg;
        // Poles return directly, keeping them exact instead of passing tan of a right angle
        // through atan.
        if (latDeg == 90d || latDeg == -90d)
            return lgc;
        // tan(geocentric) equals KESQRD times tan(geodetic). For example, 45 degrees gives
        // atan(0.993305522), about 0.78205 rad or 44.81 degrees.
        lgc = Math.atan(KESQRD*Math.tan(lgc));
        return lgc;
    }


    /**
     * Calculate the expected average altitude of cloud tops above the ellipsoid as a function of 
     *   LATITUDE (lon not used), assuming cloud tops at about 6km above the ellipsoid at the poles
     *   and 16km at the equator.
     * 
     * @param latGDdeg geodetic latitude in decimal degrees
     * @return an estimated altitude of the cloud top above the ellipsoid, in km
     */
    public static double expectedAvgCloudTopAltitude(double latGDdeg) {
        // Takes the latitude in degrees; only latitude affects the result.
        double lat = DTOR*latGDdeg;
        double cLat = Math.cos(lat);
        double sLat = Math.sin(lat);

        // radius of the WGS84 ellipsoid at this latitude
        double Rden = 4.0408295989504E07d*cLat*cLat + 4.068063159076899E07d*sLat*sLat;
        double R = 4.0544235131024E07d/Math.sqrt(Rden);

        // radius of an ellipsoid raised by the cloud top altitudes at the pole and at the equator
        double Bpole = 6362.752d;
        double Aeq = 6394.137d;
        double RCden = Bpole*Bpole*cLat*cLat + Aeq*Aeq*sLat*sLat;
        double RC = Bpole*Aeq/Math.sqrt(RCden);

        // Difference of the two radii. It is 16 km at latitude 0 (6394.137-6378.137) and 6 km at
        // ±90 (6362.752-6356.752).
        double cloudTopAlt = RC-R;
        return cloudTopAlt;
    }
}
