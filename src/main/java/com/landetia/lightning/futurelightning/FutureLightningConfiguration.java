/*
 * Holds the service settings that Dropwizard binds from its configuration file through Jackson.
 * Each hyphenated key maps to a getter/setter pair through @JsonProperty. The bean-validation
 * annotations on the fields are checked after binding, and @Valid carries those checks into the
 * nested ld-source and database objects. Fields with initializers keep those values when their key
 * is absent. Three path settings are not parsed at bind time; @JsonIgnore getters read them into
 * schema-bound config objects on demand, and the main one is also told whether the compute mode is
 * historical.
 */
package com.landetia.lightning.futurelightning;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import io.dropwizard.Configuration;
import io.dropwizard.db.DataSourceFactory;

import java.io.FileNotFoundException;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.joda.time.DateTime;

public class FutureLightningConfiguration extends Configuration {
    public enum ComputeMode { CONCURRENT, HISTORICAL }
    public enum VelocityCorrectionMode { NEVER, ALWAYS, CONDITIONAL }

    public static final int DEFAULT_WARN_SCHED_QUEUE_SIZE = 20;
    public static final int DEFAULT_CRIT_SCHED_QUEUE_SIZE = 30;
    public static final double DEFAULT_WARN_SCHED_PCT_THREADS = 88;
    public static final double DEFAULT_CRIT_SCHED_PCT_THREADS = 99;

    /**
     * Defaults to CONCURRENT. The value also decides the historical flag that getMainConfig pushes
     * into the main config, and only HISTORICAL sets that flag true.
     */
    @NotNull
    private ComputeMode mode = ComputeMode.CONCURRENT;
    /**
     * Start and end dates have no default and no validation here, so they stay null when their
     * keys are absent.
     */
    private DateTime startDate;
    private DateTime endDate;
    private String archivedFilePath;
    /**
     * Paths to external config files, stored as given; the files are opened only when
     * getMainConfig, getGravConfig or getGridConfig runs.
     */
    private String mainConfigPath;
    private String gravConfigPath;
    private String gridConfigPath;

    /**
     * No default; stays null unless sql-after-persist is set.
     */
    private String sqlAfterPersist;

    @Valid @NotNull
    private LDSourceConfig ldSource = new LDSourceConfig();

    @Valid @NotNull
    private DataSourceFactory database = new DataSourceFactory();

    /**
     * The JSON key is compute-mode although the field is named mode; annotating both accessors
     * keeps reading and writing on the same key.
     */
    @JsonProperty("compute-mode")
    public ComputeMode getComputeMode() {
        return mode;
    }

    @JsonProperty("compute-mode")
    public void setComputeMode(ComputeMode mode) {
        this.mode = mode;
    }

    @JsonProperty("start-date")
    public DateTime getStartDate() {
        return this.startDate;
    }

    @JsonProperty("start-date")
    public void setStartDate(DateTime startDate){
        this.startDate = startDate;
    }

    @JsonProperty("end-date")
    public DateTime getEndDate() {
        return this.endDate;
    }

    @JsonProperty("end-date")
    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    @JsonProperty("file-path")
    public String getArchivedFilePath() {
        return this.archivedFilePath;
    }

    @JsonProperty("file-path")
    public void setArchivedFilePath(String filePath){
        this.archivedFilePath = filePath;
    }

    @JsonProperty("main-config")
    public String getMainConfigPath() {
        return mainConfigPath;
    }

    @JsonProperty("main-config")
    public void setMainConfigPath(String mainConfigPath) {
        this.mainConfigPath = mainConfigPath;
    }

    @JsonProperty("grav-config")
    public String getGravConfigPath() {
        return gravConfigPath;
    }

    @JsonProperty("grav-config")
    public void setGravConfigPath(String gravConfigPath) {
        this.gravConfigPath = gravConfigPath;
    }

    @JsonProperty("grid-config")
    public String getGridConfigPath() {
        return gridConfigPath;
    }

    @JsonProperty("grid-config")
    public void setGridConfigPath(String gridConfigPath) {
        this.gridConfigPath = gridConfigPath;
    }

    @JsonProperty("sql-after-persist")
    public String getSqlAfterPersist() {
        return sqlAfterPersist;
    }

    @JsonProperty("sql-after-persist")
    public void setSqlAfterPersist(String sqlAfterPersist) {
        this.sqlAfterPersist = sqlAfterPersist;
    }

    @JsonProperty("ld-source")
    public LDSourceConfig getLdSourceConfig() {
        return ldSource;
    }
    
    @JsonProperty("ld-source")
    public void setLdSource(LDSourceConfig ldSource) {
        this.ldSource = ldSource;
    }
    
    @JsonProperty("database")
    public DataSourceFactory getDataSourceFactory() {
        return database;
    }
    
    @JsonProperty("database")
    public void setDataSourceFactory(DataSourceFactory database) {
        this.database = database;
    }

    @Min(2)
    private int schedThreadPoolSize;

    @JsonProperty("thread-pool-size")
    public int getSchedThreadPoolSize() {
        return schedThreadPoolSize;
    }

    @JsonProperty("thread-pool-size")
    public void setSchedThreadPoolSize(int schedThreadPoolSize) {
        this.schedThreadPoolSize = schedThreadPoolSize;
    }

    /**
     * Warn and crit queue sizes default to 20 and 30, and each is checked only against its own
     * minimum: 1 for warn, 2 for crit.
     */
    @Min(1)
    private int schedQueueSizeWarn = DEFAULT_WARN_SCHED_QUEUE_SIZE;

    @JsonProperty("sched-queue-size-warn")
    public int getSchedQueueSizeWarn() {
        return schedQueueSizeWarn;
    }

    @JsonProperty("sched-queue-size-warn")
    public void setSchedQueueSizeWarn(int schedQueueSizeWarn) {
        this.schedQueueSizeWarn = schedQueueSizeWarn;
    }

    @Min(2)
    private int schedQueueSizeCrit = DEFAULT_CRIT_SCHED_QUEUE_SIZE;

    @JsonProperty("sched-queue-size-crit")
    public int getSchedQueueSizeCrit() {
        return schedQueueSizeCrit;
    }

    @JsonProperty("sched-queue-size-crit")
    public void setSchedQueueSizeCrit(int schedQueueSizeCrit) {
        this.schedQueueSizeCrit = schedQueueSizeCrit;
    }

    /**
     * The accepted range is 10 to 100 inclusive, and the default of 88 comes from
     * DEFAULT_WARN_SCHED_PCT_THREADS.
     */
    @Min(10)
    @Max(100)
    private double schedPctThreadsWarn = DEFAULT_WARN_SCHED_PCT_THREADS;

    @JsonProperty("sched-pct-threads-warn")
    public double getSchedPctThreadsWarn() {
        return schedPctThreadsWarn;
    }

    @JsonProperty("sched-pct-threads-warn")
    public void setSchedPctThreadsWarn(double schedPctThreadsWarn) {
        this.schedPctThreadsWarn = schedPctThreadsWarn;
    }

    /**
     * The accepted range is 20 to 100 inclusive, and the default of 99 comes from
     * DEFAULT_CRIT_SCHED_PCT_THREADS.
     */
    @Min(20)
    @Max(100)
    private double schedPctThreadsCrit = DEFAULT_CRIT_SCHED_PCT_THREADS;

    @JsonProperty("sched-pct-threads-crit")
    public double getSchedPctThreadsCrit() {
        return schedPctThreadsCrit;
    }

    @JsonProperty("sched-pct-threads-crit")
    public void setSchedPctThreadsCrit(double schedPctThreadsCrit) {
        this.schedPctThreadsCrit = schedPctThreadsCrit;
    }

    @JsonIgnore
    public FutureLightningMainConfig getMainConfig() {
        try{
            FutureLightningMainConfig conf = ConfigUtils.readConfig(mainConfigPath, FutureLightningMainConfig.class);
            conf.setHistoricalMode( ComputeMode.HISTORICAL == this.getComputeMode() );
            return conf;
        } catch(FileNotFoundException fe) {
            throw new RuntimeException("File " + mainConfigPath + " not found", fe);
        }
    }

    /**
     * Uses the same read-and-wrap pattern as getMainConfig, with no post-processing; each call
     * reads gravConfigPath again.
     */
    @JsonIgnore
    public GravConfiguration getGravConfig() {
        try{
            return ConfigUtils.readConfig(gravConfigPath, GravConfiguration.class);
        } catch(FileNotFoundException fe) {
            throw new RuntimeException("File " + gravConfigPath + " not found", fe);
        }
    }

    /**
     * Reads gridConfigPath on each call, and a missing file is rethrown unchecked with the path in
     * the message.
     */
    @JsonIgnore
    public GridDefinitionConfig getGridConfig() {
        try{
            return ConfigUtils.readConfig(gridConfigPath, GridDefinitionConfig.class);
        } catch(FileNotFoundException fe) {
            throw new RuntimeException("File " + gridConfigPath + " not found", fe);
        }
    }


    /**
     * No default; stays null unless netcdf-file-path is set.
     */
    private String netcdfFilePath;
    /**
     * The two conditional difference limits default to 0 and have no range annotations, so any
     * double, negative ones included, is stored as given.
     */
    private double conditionalCorrMagnitudeDiffMperS = 0;
    private double conditionalCorrDirectionDiffDeg = 0;
    /**
     * Default used when netcdf-file-regex is absent; the value is kept as a plain string and is
     * not compiled here.
     */
    private String netcdfFileRegEx = "*YYMMDDHHmm*.cdf";


    /**
     * Defaults to NEVER. Jackson maps the configured text to NEVER, ALWAYS or CONDITIONAL and
     * rejects any other name.
     */
    @NotNull
    private VelocityCorrectionMode velCorMode = VelocityCorrectionMode.NEVER;

    @JsonProperty("netcdf-file-path")
    public String getNetCdfFilePath() {
        return this.netcdfFilePath;
    }

    @JsonProperty("netcdf-file-path")
    public void setNetCdfFilePath(String ncFilePath){
        this.netcdfFilePath = ncFilePath;
    }

    @JsonProperty("velocity-correction-mode")
    public VelocityCorrectionMode getVelocityCorrectionMode() {
        return this.velCorMode;
    }

    @JsonProperty("velocity-correction-mode")
    public void setVelocityCorrectionMode(VelocityCorrectionMode vcmode) {
        this.velCorMode = vcmode;
    }

    @JsonProperty("conditional-magnitude-diff-mps")
    public double getConditionalVelocityDiffMperS() {
        return this.conditionalCorrMagnitudeDiffMperS;
    }

    @JsonProperty("conditional-magnitude-diff-mps")
    public void setConditionalVelocityDiffMperS(double mps) {
        this.conditionalCorrMagnitudeDiffMperS = mps;
    }

    @JsonProperty("conditional-direction-diff-deg")
    public double getConditionalDirectionDiffDeg() {
        return this.conditionalCorrDirectionDiffDeg;
    }

    @JsonProperty("conditional-direction-diff-deg")
    public void setConditionalDirectionDiffDeg(double deg) {
        this.conditionalCorrDirectionDiffDeg = deg;
    }

    @JsonProperty("netcdf-file-regex")
    public String getNetCdfFileRegEx() {
        return this.netcdfFileRegEx;
    }
    @JsonProperty("netcdf-file-regex")
    public void setNetCdfFileRegEx(String regex) {
        this.netcdfFileRegEx = regex;
    }

    @NotNull
    private boolean useVII = false;

    @JsonProperty("use-vii")
    public boolean isVIIused() {
        return this.useVII;
    }

    @JsonProperty("use-vii")
    public void setVIIused(boolean tf) {
        this.useVII = tf;
    }

    /**
     * There is no initializer, so the default is 0, the bottom of the allowed 0 to 30 range.
     */
    @Min(0)
    @Max(30)
    private int maxVIIhorizonMinutes;
    @JsonProperty("max-vii-horizon")
    public int getMaxVIIhorizonMinutes() {
        return this.maxVIIhorizonMinutes;
    }
    @JsonProperty("max-vii-horizon")
    public void setMaxVIIhorizonMinutes(int viih) {
        this.maxVIIhorizonMinutes = viih;
    }

    /**
     * The default of 5 equals the lower bound of the 5 to 30 range, so any smaller value fails
     * validation.
     */
    @Min(5)
    @Max(30)
    private int VIIvalidationTimeMinutes = 5;
    @JsonProperty("vii-validation-minutes")
    public int getVIIvalidationTimeMinutes() {
        return this.VIIvalidationTimeMinutes;
    }
    @JsonProperty("vii-validation-minutes")
    public void setVIIvalidationTimeMinutes(int vvt) {
        this.VIIvalidationTimeMinutes = vvt;
    }

    /**
     * These settings have no defaults or validation: the strings stay null and the numbers stay 0
     * unless their keys are present.
     */
    private String MRMSIP;
    private String MRMSuser;
    private String MRMSpvtKeyPath;
    private String MRMSbaseDir;
    private String TRECIP;
    private String curlExePath;
    private int TRECtimeoutSec;
    private double VIIthreshold;
    private double minVIIobjAreaSqKm;
    
    @JsonProperty("mrms-ip")
    public String getMRMSIP() { return this.MRMSIP; }
    @JsonProperty("mrms-ip")
    public void setMRMSIP(String ip) { this.MRMSIP = ip; }

    @JsonProperty("mrms-user")
    public String getMRMSuser() { return this.MRMSuser; }
    @JsonProperty("mrms-user")
    public void setMRMSuser(String u) { this.MRMSuser = u; }

    /**
     * The value under mrms-pvt-key is stored and returned unchanged; no file is read here.
     */
    @JsonProperty("mrms-pvt-key")
    public String getMRMSprivateKey() { return this.MRMSpvtKeyPath; }
    @JsonProperty("mrms-pvt-key")
    public void setMRMSprivateKey(String k) { this.MRMSpvtKeyPath = k; }

    @JsonProperty("mrms-base-dir")
    public String getMRMSbaseDir() { return this.MRMSbaseDir; }
    @JsonProperty("mrms-base-dir")
    public void setMRMSbaseDir(String d) { this.MRMSbaseDir = d; }

    @JsonProperty("trec-ip")
    public String getTRECIP() { return this.TRECIP; }
    @JsonProperty("trec-ip")
    public void setTRECIP(String ip) { this.TRECIP = ip; }

    @JsonProperty("curl-exe")
    public String getCurlExecutable() {
        return this.curlExePath; 
    }
    @JsonProperty("curl-exe")
    public void setCurlExecutable(String ce) {
        this.curlExePath = ce; 
    }

    /**
     * Held as a whole number of seconds; an absent key leaves 0.
     */
    @JsonProperty("trec-timeout")
    public int getTRECtimeoutSeconds() { return this.TRECtimeoutSec; }
    @JsonProperty("trec-timeout")
    public void setTRECtimeoutSeconds(int s) { this.TRECtimeoutSec = s; }

    @JsonProperty("vii-threshold")
    public double getVIIthreshold() { return this.VIIthreshold; }
    @JsonProperty("vii-threshold")
    public void setVIIthreshold(double t) { this.VIIthreshold = t; }

    @JsonProperty("min-vii-area")
    public double getVIIminArea() { return this.minVIIobjAreaSqKm; }
    @JsonProperty("min-vii-area")
    public void setVIIminArea(double a) { this.minVIIobjAreaSqKm = a; }

    /**
     * Defaults to false when use-glm is absent.
     */
    @NotNull
    private boolean useGLM = false;

    @JsonProperty("use-glm")
    public boolean isGLMused() {
        return this.useGLM;
    }
    @JsonProperty("use-glm")
    public void setGLMused(boolean tf) {
        this.useGLM = tf;
    }

    /**
     * No default; stays null unless glm-directory is set.
     */
    private String GLMdirectory;
    
    @JsonProperty("glm-directory")
    public String getGLMdirectory() {
        return this.GLMdirectory;
    }
    @JsonProperty("glm-directory")
    public void setGLMdirectory(String ncFilePath) {
        this.GLMdirectory = ncFilePath;
    }
    
}
