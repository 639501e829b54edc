/*
 * Polls a remote server over SSH for the newest VII radar grid, either listing today's real-time
 * folder or, in historical mode, copying the stored file nearest a chosen time from s3. It then
 * fetches the file over SFTP, removes the remote copy, gunzips it and decodes it as GRIB-2 or
 * netCDF into latitude, longitude and value grids with their bounds and steps. run() drives this
 * whole path. setPrior shifts earlier grids back before each new grid is stored, and
 * makeTRECinputNetCDFfile pairs the oldest kept grid with the newest in a downsampled netCDF file
 * that curl posts to the TREC service. One SSH client is shared by every remote step and is
 * rebuilt whenever it is found unconnected or unauthenticated.
 */
package com.landetia.grib.radar;

import com.landetia.grib2.Grib2Reader;
import com.landetia.grib2.Grib2Reader.GridInfo;
import com.landetia.grib2.Parameter;
import com.landetia.netcdf.MRMSVIINetCdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.SFTPClient;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.math3.linear.RealMatrix;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFileWriter;

/**
 * Each call to run() handles at most one new file. Grids, prior grids and times persist in fields
 * between calls, so consecutive calls build up the pair of grids that TREC needs.
 */
public class MRMSVII implements Runnable {

    public static final Logger LOGGER = LoggerFactory.getLogger(MRMSVII.class.getName());
    // step (in both directions) used when sub-sampling values for the TREC input
    public static final int DOWNSAMPLE_BY = 4;

    /**
     * Host key fingerprint, added as a verifier alongside the known-hosts file every time the SSH
     * client is set up.
     */
    private static final String MRMS_FINGER_PRINT = "81:5a:cb:60:73:02:17:60:cc:3e:14:77:d3:28:19:d1";
    private static final Pattern SPLIT_AT_FWD_SLASH = Pattern.compile("/");
    /**
     * Splits at any single space, tab or newline, so a run of separators yields empty tokens
     * between them.
     */
    private static final Pattern SPLIT_AT_SPACES = Pattern.compile("[ \t\n]");
    /**
     * Connect timeout for the SSH client, in milliseconds.
     */
    private static final int ONE_SECOND_TIMEOUT_IN_MSEC = 1000;
    private final MRMSVIIConfig cfg;
    /**
     * Grids from the latest decoded file, all sized like the latitude matrix. They stay null until
     * the first file is decoded or a setter fills them.
     */
    private double[][] latitudes;
    private double[][] longitudes;
    private double[][] values;
    /**
     * Grid corner and step values in degrees. They are NaN from construction until a file is
     * decoded, and after a GRIB-2 decode the longitudes above 180 are shifted down by 360.
     */
    private double lat1deg;
    private double lon1deg;
    private double lat2deg;
    private double lon2deg;
    private double dLatDeg;
    private double dLonDeg;
    private DateTime currentTime;
    /**
     * Is 0 until setPrior first stores a grid and 1 from then on. It picks which branch of
     * setPrior runs.
     */
    private int nPrior = 0;
    /**
     * priorValues0 and priorTime0 hold the previous file's grid and time, and priorValues1 and
     * priorTime1 the one before that. priorValues1 is what TREC receives as the earlier step.
     */
    private double[][] priorValues0;
    private DateTime priorTime0;
    /**
     * Remote path of the last file taken as new. The next listing counts as new only if it does
     * not start with this string.
     */
    private String priorFileName0;
    private double[][] priorValues1;
    private DateTime priorTime1;
    private final TRECserviceManager trecManager;
    /**
     * Local path that curl's output is written to, set on each run that reaches the TREC step.
     */
    private String motionVectorPathLocal;
    private boolean hasUpdate;
    private boolean historicalMode;
    /**
     * Target time for the historical search, and the time of the file that search picked; for
     * netCDF files the latter becomes currentTime.
     */
    private DateTime historicalDataTime;
    private DateTime refTimeHistoricalFile;
    private BouncyCastleProvider bcProv;
    /**
     * A single SSH client shared by the listing, SFTP, rm and historical search. reconnectSSH
     * replaces it with a new instance.
     */
    private SSHClient mrmsQuery;

    public MRMSVII(MRMSVIIConfig c, TRECserviceManager trecMgr) {
        this.cfg = c;
        hasUpdate = false;
        historicalMode = false;
        trecManager = trecMgr;
        bcProv = new BouncyCastleProvider();
        // The provider is added to the JVM and registered with sshj before any key is loaded or
        // any connection is made.
        Security.addProvider(bcProv);
        SecurityUtils.registerSecurityProvider("org.bouncycastle.jce.provider.BouncyCastleProvider");

        String IPmrms = this.cfg.getMRMSIP();

        mrmsQuery = new SSHClient();
        // Set-up failures are only logged. The client is then left unconnected, and run()
        // reconnects on its next call.
        try {
            mrmsQuery.loadKnownHosts();
            // The host must match the fingerprint verifier or a known-hosts entry; otherwise
            // connect throws.
            mrmsQuery.addHostKeyVerifier(MRMS_FINGER_PRINT);
            mrmsQuery.setConnectTimeout(ONE_SECOND_TIMEOUT_IN_MSEC);
            mrmsQuery.connect(InetAddress.getByName(IPmrms));

            mrmsQuery.authPublickey(this.cfg.getMRMSuserName(), mrmsQuery.loadKeys(this.cfg.getMRMSprivateKeyPath()));

        } catch (IOException ioe) {
            LOGGER.error(String.format("error in set-up of mrmsQuery: %s",ioe.getMessage()));
        }

        // initialize
        lat1deg = Double.NaN;
        lon1deg = Double.NaN;
        lat2deg = Double.NaN;
        lon2deg = Double.NaN;
        dLatDeg = Double.NaN;
        dLonDeg = Double.NaN;
    }

    public void disconnectSSH() throws IOException {

        // Disconnect is skipped when the client is not connected, so on a client whose set-up
        // failed this does nothing.
        if (mrmsQuery.isConnected()) {
            mrmsQuery.disconnect();
        }

    }

    /**
     * Repeats the constructor's set-up on a new client (sshj clients cannot connect again after a
     * disconnect) but lets IOException reach the caller, who decides whether to give up.
     */
    private void reconnectSSH() throws IOException {

        // The old client is disconnected first, so its socket is released before the replacement
        // connects.
        disconnectSSH();
        mrmsQuery = new SSHClient();
        mrmsQuery.loadKnownHosts();
        mrmsQuery.addHostKeyVerifier(MRMS_FINGER_PRINT);
        mrmsQuery.setConnectTimeout(ONE_SECOND_TIMEOUT_IN_MSEC);
        mrmsQuery.connect(InetAddress.getByName(cfg.getMRMSIP()));
        mrmsQuery.authPublickey(cfg.getMRMSuserName(), mrmsQuery.loadKeys(cfg.getMRMSprivateKeyPath()));

    }

    public double[][] getLatitudes() {
        return latitudes;
    }

    public double[][] getLongitudes() {

        return longitudes;
    }

    public double[][] getVIIvalues() {

        return values;
    }

    public double getLat1Deg() {

        return lat1deg;
    }

    public double getLat2Deg() {

        return lat2deg;
    }

    public double getLon1Deg() {

        return lon1deg;
    }

    public double getLon2Deg() {

        return lon2deg;
    }

    public double getLatStepDeg() {

        return dLatDeg;
    }

    public double getLonStepDeg() {

        return dLonDeg;
    }

    public MRMSVIIConfig getConfig() {
        return cfg;
    }

    public DateTime getLatestMRMSTime() {
        return this.currentTime;
    }

    public String getMotionVectorFilePathAndName() {
        return this.motionVectorPathLocal;
    }


    /**
     * Whole seconds between currentTime and priorTime1, the times of the two grids paired in the
     * TREC input. Integer division drops any fraction, so 299,999 ms gives 299.
     */
    public int getTimeDifferenceSec() {

        if ((currentTime != null) && (priorTime1 != null)) {
            long currentMs = currentTime.getMillis();
            long priorMs = priorTime1.getMillis();
            return (int) ((currentMs - priorMs) / 1000);
        } else {
            // marker value when no time difference is available
            final int BROKEN_VALUE = Integer.MIN_VALUE + 2;
            // Returned until priorTime1 is set, which first happens while the third file is being
            // stored; callers need to test for it before using the result.
            return BROKEN_VALUE;
        }
    }

    /**
     * The TREC manager object itself is handed out as the lock object.
     */
    public Object getTrecFileLock() {
        return trecManager;
    }

    /**
     * Together with updateReceived this forms a handshake: run() sets the flag after a TREC call
     * returns, and the reader clears it once it has used the result.
     */
    public boolean updateReady() {
        return hasUpdate;
    }

    public void updateReceived() {
        hasUpdate = false;
    }

    /**
     * From now on, run() fetches the stored file nearest historicalDataTime instead of listing the
     * real-time folder. updateHistoricalTime moves that target.
     */
    public void enableHistoricalMode(DateTime start) {

        historicalDataTime = start;
        historicalMode = true;
    }

    public void updateHistoricalTime(DateTime dt) {
        historicalDataTime = dt;
    }

    // make netCDF (rather than grib-2) input to TREC service
    public void makeTRECinputNetCDFfile(String filePath)
            throws IOException, InvalidRangeException {

        // Needs both the current grid and priorValues1, of equal size. priorValues1 exists only
        // from the third decoded file on, so for the first two files this throws and run() logs a
        // warning.
        if ((priorValues1 == null) || (values == null)) {
            throw new IllegalArgumentException("either prior or current value array is undefined");
        } else if ((priorValues1.length != values.length)
                || (priorValues1[0].length != values[0].length)) {

            throw new IllegalArgumentException(String.format("prior and current value arrays are different sizes:"
                    + " %d,%d vs. %d,%d",
                    priorValues1.length, priorValues1[0].length, values.length, values[0].length));
        }

        // Integer division drops leftover rows and columns. A 3500 x 7000 grid gives 875 x 1750,
        // sampled at rows 0, 4, ..., 3496 and columns 0, 4, ..., 6996.
        final int height = (values.length / DOWNSAMPLE_BY);
        final int width = (values[0].length / DOWNSAMPLE_BY);
        final int nTimePoints = 2;

        try {
            NetcdfFileWriter writer = NetcdfFileWriter.createNew(
                    NetcdfFileWriter.Version.netcdf4, filePath);

            // The variable's shape is Steps x y x x, with step 0 holding the earlier grid and step
            // 1 the current one.
            ucar.nc2.Dimension stepsDim = writer.addDimension(null, "Steps", nTimePoints);

            ucar.nc2.Dimension yDim = writer.addDimension(null, "y", height);
            ucar.nc2.Dimension xDim = writer.addDimension(null, "x", width);

            List<ucar.nc2.Dimension> dims = new ArrayList<>();
            dims.add(stepsDim);
            dims.add(yDim);
            dims.add(xDim);

            ucar.nc2.Variable compositeReflectivity
                    = writer.addVariable(null, "CompositeReflectivity", DataType.INT, dims);

            ArrayInt data = new ArrayInt.D3(nTimePoints, height, width);
            Index index = data.getIndex();

            // ih and jw step through the full grid by DOWNSAMPLE_BY, while i and j count output
            // cells. For example, ih = 8 writes output row 2.
            for (int ih = 0; ih < height * DOWNSAMPLE_BY; ih += DOWNSAMPLE_BY) {
                int i = ih / DOWNSAMPLE_BY;
                for (int jw = 0; jw < width * DOWNSAMPLE_BY; jw += DOWNSAMPLE_BY) {
                    int j = jw / DOWNSAMPLE_BY;

                    // Casting to int truncates toward zero, so 3.9 becomes 3. run() clamps
                    // negatives to 0 before grids are stored, so results are never negative.
                    data.set(index.set(0, i, j), (int) priorValues1[ih][jw]);
                    data.set(index.set(1, i, j), (int) values[ih][jw]);

                }
            }

            int[] origin = new int[3];
            LOGGER.trace(String.format("\n\"define\" mode of netCDF file?  %s",
                    writer.isDefineMode()));
            // create() ends define mode and writes the header; data can be written only after it.
            writer.create();
            writer.write(compositeReflectivity, origin, data);
            writer.close();

        } catch (Exception e) {
            // Any failure, including writer errors, is rethrown as an IOException carrying only
            // the message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Copies the current grid into the prior slots before a new file replaces it. Trace: run 1
     * stores F1 with no prior. Run 2 copies F1 to priorValues0. Run 3 moves F1 to priorValues1 and
     * F2 to priorValues0 while F3 becomes current, so TREC then pairs F1 with F3.
     */
    protected void setPrior() {

        if (null == values) {
            // asking for set-prior before the first set of values is received
            return;
        } else if (null == currentTime) {
            // asking for set-prior before the current (first) time is identified
            return;
        } else if (0 == nPrior) {
            priorTime0 = currentTime;

            // A deep copy, so the stored prior grid stays independent of the values array.
            priorValues0 = new double[values.length][values[0].length];

            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < values[i].length; j++) {
                    priorValues0[i][j] = values[i][j];
                }
            }
            nPrior++;

        } else {

            priorTime1 = priorTime0;
            priorTime0 = currentTime;

            // priorValues1 is rebuilt each time, while priorValues0 is overwritten in place after
            // its old contents move to priorValues1. The loops use the bounds of values, so the
            // grids must match in size.
            priorValues1 = new double[priorValues0.length][priorValues0[0].length];
            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < values[i].length; j++) {
                    priorValues1[i][j] = priorValues0[i][j];
                    priorValues0[i][j] = values[i][j];
                }
            }
        }

    }

    @Override
    public void run() {

        String mrmsIp = cfg.getMRMSIP();

        // mrmsQuery may not be connected (e.g., set-up failed at start-up); try to reconnect
        if (!mrmsQuery.isConnected() || !mrmsQuery.isAuthenticated()) {
            try {
                this.reconnectSSH();
            } catch (IOException ioe) {
                LOGGER.error(String.format("failed to reconnect to %s", mrmsIp));
                return;
            }
        }

        String mrmsFileQuery;
        boolean haveNewFile = false;
        String mrmsFullPathName = "";
        String directoryName = "";
        String mrmsFileName = "";
        try {
            Session session = mrmsQuery.startSession();

            try {
                Session.Command cmd;

                // Historical mode: the search picks a file name, then one remote command copies
                // that file from s3 into the remote working directory and lists it by name.
                if (historicalMode) {
                    String histFileName = findHistoricalFileName(historicalDataTime);
                    // Any name not containing MRMS_VII ends this run, including the empty name
                    // returned when the day's listing has fewer than two lines. The finally block
                    // still closes the session.
                    if (!histFileName.contains("MRMS_VII")) {
                        LOGGER.error(String.format("failed search - historical file closest to %s returned \"%s\"",
                                historicalDataTime, histFileName));
                        return;
                    }
                    final String commands = String.format(
                            "aws s3 cp s3://bucket.example/MRMS_VII/%04d%02d%02d/%s . ; ls -ht %s | head -n 1",
                            historicalDataTime.getYear(),
                            historicalDataTime.getMonthOfYear(),
                            historicalDataTime.getDayOfMonth(),
                            histFileName,
                            histFileName);
                    LOGGER.debug(String.format("historical MRMS VII file near time %s : command = \"%s\"",
                            historicalDataTime, commands));
                    cmd = session.exec(commands);
                } else {
                    // Real-time mode picks the folder by today's UTC date. ls -t piped to head
                    // keeps only the most recently modified .grib2.gz file.
                    DateTime now = new DateTime(DateTimeZone.UTC);

                    directoryName = String.format("%s/%04d%02d%02d",
                            cfg.getMRMSbaseDir(), now.getYear(),
                            now.getMonthOfYear(), now.getDayOfMonth());
                    mrmsFileQuery = String.format("%s/*.grib2.gz", directoryName);

                    LOGGER.debug(String.format("real-time MRMS VII file : command = \"%s\"",
                            mrmsFileQuery));
                    cmd = session.exec(String.format("ls -ht %s | head -n 1",
                            mrmsFileQuery));
                }
                // join waits for the remote command to finish, so the whole output is read below.
                cmd.join(); //wait for the command to finish

                mrmsFullPathName = IOUtils.readFully(cmd.getInputStream()).toString();
                mrmsFullPathName = mrmsFullPathName.trim();
                String[] parts;
                if (historicalMode) {
                    // The second-to-last whitespace token becomes the remote path used for
                    // download and removal, and the last token becomes the local file name.
                    parts = SPLIT_AT_SPACES.split(mrmsFullPathName);
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace(String.format("split of \"%s\"%n\tyielded %d parts",
                                mrmsFullPathName, parts.length));
                        for (int ip = 0; ip < parts.length; ip++) {
                            LOGGER.trace(String.format("\tpart %2d : %s%n", ip, parts[ip]));
                        }
                    }
                    mrmsFullPathName = parts[(parts.length - 2)];
                } else {
                    // In real-time mode the listing is a full path, and its last segment after '/'
                    // becomes the local file name. An empty listing leaves both strings empty.
                    parts = SPLIT_AT_FWD_SLASH.split(mrmsFullPathName);
                }
                mrmsFileName = parts[(parts.length - 1)];

                // A file counts as new when its path does not start with the previously handled
                // path. The first listed file always counts as new. An empty listing (no file yet,
                // as in a new day's folder) is none, and must not become a prefix of every path.
                if (mrmsFullPathName.isEmpty()) {
                    LOGGER.debug("no MRMS VII file listed");
                } else if (null == priorFileName0) {
                    haveNewFile = true;
                    priorFileName0 = mrmsFullPathName;

                } else if (!mrmsFullPathName.startsWith(priorFileName0)) {
                    // For example, if the prior path is /d/a.grib2.gz, listing /d/a.grib2.gz again
                    // is not new, while /d/b.grib2.gz is.
                    haveNewFile = true;
                    priorFileName0 = mrmsFullPathName;
                }

            } finally {
                LOGGER.debug(String.format("SESSION CLOSE from %s", mrmsIp));
                session.close();
            }

        } catch (Exception e) {
            // Failures while listing are logged, and the client is rebuilt only if it lost its
            // connection or authentication. The run then reaches the check below, which ends it
            // unless a new file was already recorded.
            LOGGER.error(String.format("exception : %s", e.getMessage()));

            if (!mrmsQuery.isConnected() || !mrmsQuery.isAuthenticated()) {
                try {
                    this.reconnectSSH();
                } catch (IOException ioe) {
                    LOGGER.error(String.format("failed to recover and reconnect to %s", mrmsIp));
                    return;
                }
            }
        }

        if (!haveNewFile) {
            return;
        }
        // The download target is the JVM working directory, under the listed file name.
        String src = String.format("%s", mrmsFullPathName);
        String des = String.format("%s/%s", System.getProperty("user.dir"), mrmsFileName);

        try {

            LOGGER.debug(String.format("attempt to copy %s to %s", src, des));

            // Downloads through the shared SSH client, and a failure ends the run. priorFileName0
            // already names this file, so a later identical listing does not count as new.
            this.putOrGetFile(mrmsIp,
                    MRMS_FINGER_PRINT,
                    cfg.getMRMSuserName(),
                    cfg.getMRMSprivateKeyPath(),
                    src,
                    des,
                    false);   // putOrGetFile -- false = getFile

        } catch (Exception e) {

            LOGGER.error(String.format("exception (download from MRMS): %s", e.getMessage()));

            return;
        }

        // The remote file is removed once it has been downloaded. If removal fails, the run stops
        // here even though the local copy exists.
        try {

            Session rmSes = mrmsQuery.startSession();
            Session.Command rmCmd;

            try {
                rmCmd = rmSes.exec(String.format("rm %s", src));
                rmCmd.join();

            } finally {
                LOGGER.debug(String.format("close rm session to %s", mrmsIp));

                rmSes.close();
            }

        } catch (Exception e) {

            LOGGER.error(String.format("FAILED to delete copy of %s from home dir on MRMS server", src));

            return;
        }

        if (des.isEmpty()) {
            LOGGER.error("SFTP - empty destination file path");
            return;
        }

        File mrmsFileGz = new File(des);

        // Only an existing, readable regular file goes on to decompression.
        if (mrmsFileGz.exists() && mrmsFileGz.isFile() && mrmsFileGz.canRead()) {
        } else {
            LOGGER.error(String.format("%s appears not to be a valid file", mrmsFileGz.getAbsolutePath()));
            return;
        }

        byte[] contents;
        try {
            // The whole decompressed file is held in memory as a byte array.
            contents = Unzipper.decompressFile(mrmsFileGz);

        } catch (Exception e) {
            LOGGER.error(String.format("exception (gunzip file): %s", e.getMessage()));
            return;
        }

        RealMatrix latMtx;
        RealMatrix lonMtx;
        RealMatrix valMtx;
        DateTime fileTime;

        // Any name not ending in grib2.gz is decoded as netCDF. The real-time listing matches only
        // .grib2.gz names, so this branch expects historical mode.
        if (!mrmsFileName.endsWith("grib2.gz")) {

            LOGGER.debug(String.format("decode netCDF (historical) file : %s", mrmsFileName));

            // The decompressed bytes go to a fixed tmp.nc in the working directory because the
            // parser reads from a path; each such run overwrites it.
            String ncPathTmp = String.format("%s/tmp.nc", System.getProperty("user.dir"));

            File f = new File(ncPathTmp);

            try {
                final FileOutputStream fos = new FileOutputStream(f);
                fos.write(contents);
                fos.flush();
                fos.close();

                MRMSVIINetCdf NCparser = new MRMSVIINetCdf();

                NCparser.parseFromFile(f.getAbsolutePath());

                latMtx = NCparser.getLatitudeMatrix();
                lonMtx = NCparser.getLongitudeMatrix();
                valMtx = NCparser.getVIImatrix();

                this.lat1deg = NCparser.getMinLatDeg();
                this.lon1deg = NCparser.getMinLonDeg();
                this.lat2deg = NCparser.getMaxLatDeg();
                this.lon2deg = NCparser.getMaxLonDeg();
                this.dLatDeg = NCparser.getLatStepDeg();
                this.dLonDeg = NCparser.getLonStepDeg();

                if (!historicalMode) {
                    LOGGER.error("netCDF file but *not* from historical mode - ???");
                    return;
                } else {
                    // A netCDF file's time comes from the file chosen by findHistoricalFileName,
                    // not from the file's contents.
                    fileTime = refTimeHistoricalFile;
                }

                f.delete();

            } catch (Exception e) {
                LOGGER.error(String.format("error parsing MRMS VII netCDF file %s: %s",
                        mrmsFileName, e.getMessage()));
                return;
            }

        } else {

            LOGGER.debug(String.format("decode GRIB-2 file : %s", mrmsFileName));

            Grib2Reader g2r = new Grib2Reader();

            g2r.setContent(contents);

            Map<Integer, Map<String, RealMatrix>> giantMap;
            try {
                giantMap = g2r.decodeTheHardWay();

            } catch (Exception e) {
                LOGGER.error(String.format("exception (decode grib2): %s", e.getMessage()));
                return;
            }

            // Only the matrices under key 0 are used; any other keys in the decoded map are
            // ignored.
            Map<String, RealMatrix> mtxMap = null;
            for (Integer k : giantMap.keySet()) {
                if (0 == k) {
                    mtxMap = giantMap.get(k);
                    break;
                }
            }

            if (null == mtxMap) {
                LOGGER.error(String.format("no matrix map found at key 0 from file %s", des));
                return;
            } else {
                latMtx = mtxMap.get("GRID_LAT_VALUES");
                lonMtx = mtxMap.get("GRID_LON_VALUES");
                valMtx = mtxMap.get(Parameter.VII.toString());
            }

            Map<GridInfo, Number> gridInfoMap = g2r.getGridInfoMap();

            if (null == gridInfoMap) {
                LOGGER.error(String.format("no gridInfo map was provided from file %s", des));
                return;
            }
            // All six bounds and steps must be present. The casts below also require them to be
            // Double values, or a ClassCastException escapes run().
            if (!gridInfoMap.containsKey(GridInfo.LAT_1)
                    || !gridInfoMap.containsKey(GridInfo.LAT_2)
                    || !gridInfoMap.containsKey(GridInfo.LON_1)
                    || !gridInfoMap.containsKey(GridInfo.LON_2)
                    || !gridInfoMap.containsKey(GridInfo.INCR_LAT)
                    || !gridInfoMap.containsKey(GridInfo.INCR_LON)) {

                LOGGER.error(String.format("gridInfo map from file %s is missing key(s)", des));
                return;
            }

            this.lat1deg = (Double) gridInfoMap.get(GridInfo.LAT_1);
            this.lon1deg = (Double) gridInfoMap.get(GridInfo.LON_1);
            this.lat2deg = (Double) gridInfoMap.get(GridInfo.LAT_2);
            this.lon2deg = (Double) gridInfoMap.get(GridInfo.LON_2);
            this.dLatDeg = (Double) gridInfoMap.get(GridInfo.INCR_LAT);
            this.dLonDeg = (Double) gridInfoMap.get(GridInfo.INCR_LON);
            // GRIB longitudes are 0-360, while the grids below are mapped to [-180, 180].
            if (lon1deg > 180.) lon1deg -= 360.;
            // Same shift for the east edge, so 299.99 becomes -60.01.
            if (lon2deg > 180.) lon2deg -= 360.;

            // In GRIB-2 mode the file's time is the reference time read from the file itself.
            fileTime = g2r.getReferenceTime();
        }

        // The downloaded .gz is removed only after a successful decode; earlier returns leave it
        // in the working directory.
        mrmsFileGz.delete();

        // update: the prior grids and times move on before this file's time replaces currentTime
        setPrior();
        currentTime = fileTime;
        // The grid size comes from the latitude matrix. The longitude and value matrices must be
        // at least this large, or getEntry throws.
        int nLat = latMtx.getRowDimension();
        int nLon = latMtx.getColumnDimension();

        this.latitudes = new double[nLat][nLon];
        this.longitudes = new double[nLat][nLon];
        this.values = new double[nLat][nLon];

        for (int i = 0; i < nLat; i++) {
            for (int j = 0; j < nLon; j++) {
                this.latitudes[i][j] = latMtx.getEntry(i, j);
                double lon = lonMtx.getEntry(i, j);
                // Wraps into [-180, 180] with at most one shift each way, so 250 becomes -110 and
                // -200 becomes 160.
                if (lon > 180.) {
                    lon -= 360;
                }
                if (lon < -180.) {
                    lon += 360;
                }
                this.longitudes[i][j] = lon;
                this.values[i][j] = valMtx.getEntry(i, j);
                // Negative readings are clamped to 0, so they never enter the TREC input as
                // negative integers.
                if (values[i][j] < 0) {
                    values[i][j] = 0;
                }
            }
        }

        // Fixed names in the working directory, so each run overwrites both the TREC input and the
        // motion-vector output.
        String ncName = "fromGrib2.nc";
        String mvName = "motion-vector.nc";

        String ncPathLocal = String.format("%s/%s", System.getProperty("user.dir"), ncName);
        motionVectorPathLocal = String.format("%s/%s", System.getProperty("user.dir"), mvName);

        boolean complete = false;
        try {
            LOGGER.debug(String.format("generate input to TREC service in file: %s", ncPathLocal));
            // Any exception, including the one raised while too few prior grids exist, ends the
            // run with a warning before TREC is called.
            this.makeTRECinputNetCDFfile(ncPathLocal);

        } catch (Exception e) {
            LOGGER.warn(String.format("unable to create netCDF file required by TREC : %s", e.getMessage()));
            return;
        }

        String trecIp = cfg.getTRECIP();
        String curlExe = cfg.getCurlExecutable();

        try {
            CommandLine cmd = new CommandLine(curlExe);
            cmd.addArgument("-s");
            cmd.addArgument("-S");
            cmd.addArgument("--data-binary");
            // curl posts the netCDF file as the raw request body and writes the reply to standard
            // output.
            cmd.addArgument(String.format("\"@%s\"", ncPathLocal));
            cmd.addArgument(String.format("%s:34480/api/v1/mvf", trecIp));
            /*
                         * example:
                         * curl -s -S --data-binary "@test.nc" "$TREC_IP":34480/api/v1/mvf > motion-vector.nc
             */

            DefaultExecutor exe = new DefaultExecutor();
            // Standard output goes to the motion-vector file, which is truncated when opened.
            // Standard error goes to an in-memory buffer that is never read.
            exe.setStreamHandler(new PumpStreamHandler(new FileOutputStream(new File(motionVectorPathLocal)),
                    new ByteArrayOutputStream()));

            // The watchdog kills curl after the configured trec-timeout.
            exe.setWatchdog(new ExecuteWatchdog(cfg.getTRECtimeoutMsec()));

            // Exit codes 0 and 6 both count as normal. Any other code makes the executor throw,
            // and the catch below logs it.
            int[] exitVals = {0, 6};
            exe.setExitValues(exitVals);

            LOGGER.debug("*** start synchronized execution of TREC service ***");
            // The manager runs the command, and completion is read back from it afterwards through
            // isComplete.
            trecManager.generate(exe, cmd, LOGGER);
            complete = trecManager.isComplete();
            LOGGER.debug("*** end synchronized execution of TREC service ***");
            // Set whenever generate returns without throwing, even if isComplete reported false.
            hasUpdate = true;

        } catch (Exception pbe) {
            LOGGER.error("failure in execution of TREC:\n");
            LOGGER.error(pbe.getMessage());

        }

        // complete is also still false when an exception was caught above, so that case is logged
        // as a time-out too.
        if (!complete) {
            LOGGER.error("execution of TREC TIMED OUT");
        }

    }

    /**
     * Transfers one file over SFTP on the shared SSH client: it uploads from src to des when
     * putOrGet is true and downloads when it is false. Any failure, including a failed reconnect,
     * reaches the caller as an IOException.
     */
    protected void putOrGetFile(String IP,
            String fingerPrint,
            String userName,
            String privKeyPath,
            String src, String des,
            boolean putOrGet)
            throws IOException {

        if (!mrmsQuery.isConnected() || !mrmsQuery.isAuthenticated()) {
            try {
                this.reconnectSSH();
            } catch (IOException ioe) {
                throw new IOException(String.format("putOrGetFile failed to reconnect to %s", cfg.getMRMSIP()));
            }
        }

        SFTPClient sftp;
        try {

            LOGGER.debug(String.format("%nputOrGetFile source = \"%s\"  dest = \"%s\"%n", src, des));

            sftp = mrmsQuery.newSFTPClient();

            try {
                if (putOrGet) {
                    sftp.put(src, des);
                } else {
                    sftp.get(src, des);
                }

            } finally {
                LOGGER.debug(String.format("CLOSE SFTP SESSION from %s", IP));
                // Closing in finally releases the SFTP client even when the transfer throws.
                sftp.close();
            }

        } catch (Exception e) {
            throw new IOException(String.format("exception (putOrGetFile): %s", e.getMessage()));
        }
    }

    /**
     * The setters copy the given arrays element by element, so later changes to the caller's
     * arrays do not reach this object. Every row is sized by row 0, so no row may be longer than
     * row 0.
     */
    protected void setLatitudes(double[][] la) {

        this.latitudes = new double[la.length][la[0].length];

        for (int i = 0; i < la.length; i++) {
            for (int j = 0; j < la[i].length; j++) {
                this.latitudes[i][j] = la[i][j];
            }
        }
    }

    /**
     * Applies the same single-shift wrap into [-180, 180] as run() does.
     */
    protected void setLongitudes(double[][] lo) {

        this.longitudes = new double[lo.length][lo[0].length];

        for (int i = 0; i < lo.length; i++) {
            for (int j = 0; j < lo[i].length; j++) {
                double lon = lo[i][j];
                if (lon > 180.) {
                    lon -= 360;
                }
                if (lon < -180.) {
                    lon += 360;
                }
                this.longitudes[i][j] = lon;
            }
        }
    }

    protected void setValues(double[][] va) {

        this.values = new double[va.length][va[0].length];

        for (int i = 0; i < va.length; i++) {
            for (int j = 0; j < va[i].length; j++) {
                this.values[i][j] = va[i][j];
            }
        }
    }

    protected void setLat1Deg(double x) {

        lat1deg = x;
    }

    protected void setLat2Deg(double x) {

        lat2deg = x;
    }

    protected void setLon1Deg(double x) {

        lon1deg = x;
    }

    protected void setLon2Deg(double x) {

        lon2deg = x;
    }

    protected void setLatStepDeg(double x) {

        dLatDeg = x;
    }

    protected void setLonStepDeg(double x) {

        dLonDeg = x;
    }

    /**
     * setPrior needs currentTime to be non-null before it stores any grid.
     */
    protected void setCurrentTime(DateTime dt) {
        currentTime = dt;
    }

    /**
     * Lists the s3 folder for dt's calendar day on the remote host and returns the name of the
     * file whose time span contains dt. It also stores that file's time in refTimeHistoricalFile.
     */
    protected String findHistoricalFileName(DateTime dt) throws IOException {
        if (!mrmsQuery.isConnected() || !mrmsQuery.isAuthenticated()) {
            try {
                this.reconnectSSH();
            } catch (IOException ioe) {
                throw new IOException(String.format("findHistoricalFileName failed to reconnect to %s", cfg.getMRMSIP()));
            }
        }

        String targetFN;

        Session session = mrmsQuery.startSession();

        final String commands = String.format(
                "aws s3 ls s3://bucket.example/MRMS_VII/%04d%02d%02d/",
                dt.getYear(),
                dt.getMonthOfYear(),
                dt.getDayOfMonth());

        Session.Command cmd = session.exec(commands);

        // readFully reads until the remote output ends, so the whole listing is available before
        // parsing.
        final String out = IOUtils.readFully(cmd.getInputStream()).toString();

        final long targetMs = dt.getMillis();
        String fileName0;
        String fileName1;
        long time0;
        long time1;
        String[] parts0, parts1, arr;
        int y0, mo0, d0, h0, mi0, s0;
        int y1, mo1, d1, h1, mi1, s1;

        targetFN = "";

        // Each line's last space-separated token is a file name. Its characters 15-18, 19-20 and
        // 21-22 give year, month and day, and 24-25, 26-27 and 28-29 give hour, minute and second
        // in UTC. A name that is too short or not numeric there throws out of this method.
        arr = out.split("\n");

        // Walks consecutive pairs and returns the first name whose time t0 satisfies t0 <= target
        // < t1, where t1 is the next line's time. For example, files at 16:14:00 and 16:16:00 with
        // target 16:15:00 give the first. If no pair matches, the last line's name and time are
        // kept; with fewer than two lines, an empty name is returned.
        for (int i = 1; i < arr.length; i++) {
            parts0 = arr[(i - 1)].split(" ");
            fileName0 = parts0[(parts0.length - 1)];
            y0 = Integer.parseInt(fileName0.substring(15, 19));
            mo0 = Integer.parseInt(fileName0.substring(19, 21));
            d0 = Integer.parseInt(fileName0.substring(21, 23));
            h0 = Integer.parseInt(fileName0.substring(24, 26));
            mi0 = Integer.parseInt(fileName0.substring(26, 28));
            s0 = Integer.parseInt(fileName0.substring(28, 30));
            time0 = new DateTime(y0, mo0, d0, h0, mi0, s0, 0, DateTimeZone.UTC).getMillis();

            parts1 = arr[i].split(" ");
            fileName1 = parts1[(parts1.length - 1)];
            y1 = Integer.parseInt(fileName1.substring(15, 19));
            mo1 = Integer.parseInt(fileName1.substring(19, 21));
            d1 = Integer.parseInt(fileName1.substring(21, 23));
            h1 = Integer.parseInt(fileName1.substring(24, 26));
            mi1 = Integer.parseInt(fileName1.substring(26, 28));
            s1 = Integer.parseInt(fileName1.substring(28, 30));
            time1 = new DateTime(y1, mo1, d1, h1, mi1, s1, 0, DateTimeZone.UTC).getMillis();

            // if last iteration
            targetFN = fileName1;
            refTimeHistoricalFile = new DateTime(time1, DateTimeZone.UTC);

            if ((targetMs < time0) || (targetMs >= time1)) {

                continue;
            }

            targetFN = fileName0;
            refTimeHistoricalFile = new DateTime(time0, DateTimeZone.UTC);

            break;
        }

        LOGGER.debug(String.format("findHistoricalFileName: file = %s  date/time = %s",
                targetFN, refTimeHistoricalFile));

        session.close();
        LOGGER.debug(String.format("findHistoricalFileName: disconnect session from %s", cfg.getMRMSIP()));

        return targetFN;
    }

    /**
     * Runs only the historical file search against a configured server and prints the chosen name.
     * Arguments: MRMS address, user, base directory, private key path, TREC address, curl path,
     * TREC timeout in seconds.
     */
    public static void main(String[] args) {

        System.out.print("\n\n********* MRMSVII integration test: START ***********\n");

        // Seven positional arguments, the last parsed as an int. Fewer arguments, or a non-number
        // in the last one, throws before any connection is made.
        MRMSVIIConfig cfg = new MRMSVIIConfig(
                args[0],
                args[1],
                args[2],
                args[3],
                args[4],
                args[5],
                Integer.parseInt(args[6]));

        MRMSVII mv = new MRMSVII(cfg, new TRECserviceManager());

        // Historical mode is enabled at this fixed target time, but only the file search runs.
        DateTime historyStart = new DateTime(2017, 4, 29, 16, 15, 0, 0, DateTimeZone.UTC);

        mv.enableHistoricalMode(historyStart);

        String targetFileName;
        try {
            targetFileName = mv.findHistoricalFileName(historyStart);

            System.out.print(String.format("targeted file name: %s", targetFileName));

        } catch (IOException ioe) {
            System.out.print(ioe.getMessage());
            ioe.printStackTrace();
        }

        System.out.print("\n********* MRMSVII integration test: END ***********\n\n");

    }

}
