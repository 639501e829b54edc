package com.landetia.lightning.futurelightning;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.landetia.dropwizard.spring.Scheduler;
import com.landetia.dropwizard.spring.SchedulerHealthQueue;
import com.landetia.dropwizard.spring.SchedulerHealthThreads;
import com.landetia.grib.radar.MRMSVII;
import com.landetia.grib.radar.MRMSVIIConfig;
import com.landetia.grib.radar.MRMSVIIresultsTask;
import com.landetia.grib.radar.TRECserviceManager;
import com.landetia.lightning.futurelightning.cache.GLMFilesToCache;
import com.landetia.lightning.futurelightning.cache.LDFileToCache;
import com.landetia.lightning.futurelightning.cache.LDSourceToCache;
import com.landetia.lightning.futurelightning.data.ThunderstormDaoDbi;
import com.landetia.lightning.futurelightning.data.ThunderstormPersistentListener;
import com.landetia.lightning.futurelightning.resources.PingResources;
import com.landetia.lightning.futurelightning.task.FutureLightningService;
import com.landetia.lightning.ld.servlet.LDSourceServlet;
import com.landetia.lightning.ld.servlet.LDStatusServlet;

import io.dropwizard.Application;
import io.dropwizard.assets.AssetsBundle;
import io.dropwizard.configuration.EnvironmentVariableSubstitutor;
import io.dropwizard.configuration.SubstitutingSourceProvider;
import io.dropwizard.jdbi.DBIFactory;
import io.dropwizard.lifecycle.Managed;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.skife.jdbi.v2.DBI;
import org.slf4j.LoggerFactory;

public class FutureLightningApplication extends Application<FutureLightningConfiguration> {

  public static final String SERVICE_NAME = "future-lightning-engine";
  private static final String SCHEDULER_NAME = "fl-sched";
  /**
   * Status output stream handed to StartStopPrinter.
   */
  PrintStream out = System.out;

  // VII processing, only set up when VII is used
  private MRMSVII mrmsVii = null;
  /**
   * Both VII fields stay null unless VII is enabled, and they are passed to FutureLightningService
   * in either case.
   */
  private MRMSVIIresultsTask viiTask = null;

  /*
   * (non-Javadoc)
   *
   * @see io.dropwizard.Application#initialize(io.dropwizard. setup.Bootstrap)
   */
  @Override
  public void initialize(Bootstrap<FutureLightningConfiguration> bs) {

    // Configure using environment variables
    bs.setConfigurationSourceProvider(new SubstitutingSourceProvider(bs.getConfigurationSourceProvider(),
        new EnvironmentVariableSubstitutor(false)));

    // Leave null fields out of the JSON output.
    bs.getObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    // Allow serving static resources
    bs.addBundle(new AssetsBundle("/assets", "/", "index.html", "assets"));
  }

  /*
   * (non-Javadoc)
   *
   * @see io.dropwizard.Application#run(io.dropwizard. Configuration,
   * io.dropwizard.setup.Environment)
   */
  @Override
  public void run(FutureLightningConfiguration conf, Environment env) throws Exception {
    // Initialize the main {@link ThunderstormDao} backed by a database source.
    DBIFactory factory = new DBIFactory();
    // The datasource is named "PGSQL_FutureLightning" within Dropwizard's database setup.
    final DBI dbi = factory.build(env, conf.getDataSourceFactory(), "PGSQL_FutureLightning");
    final ThunderstormDaoDbi dao = new ThunderstormDaoDbi(dbi, conf.getSqlAfterPersist());

    // Prepare the TREC service manager, the MRMS VII task, and the MRMS VII results task
    // for use in the remainder of the application.
    if (conf.isVIIused()) {
      final MRMSVIIConfig MRMSCfg = new MRMSVIIConfig(conf.getMRMSIP(),conf.getMRMSuser(),
          conf.getMRMSbaseDir(), conf.getMRMSprivateKey(), conf.getTRECIP(), conf.getCurlExecutable(),
          conf.getTRECtimeoutSeconds());

      final TRECserviceManager TRECmgr = new TRECserviceManager();
      mrmsVii = new MRMSVII(MRMSCfg, TRECmgr);
      viiTask = new MRMSVIIresultsTask(TRECmgr);
      // Minutes of the forecast horizons whose VII results are processed, built below.
      List<Integer> MRMShorizons = new ArrayList<>();
      int maxVIIhrz = conf.getMaxVIIhorizonMinutes();
      List<Integer> fcstHorizons = conf.getMainConfig().getFcstHorizonsMinutes();
      // Get the product's time step size, which we define
      // as the smallest non-zero time step size
      int horizonStepSize = Integer.MAX_VALUE;
      // Example: horizons {0, 15, 30, 60} give a step of 15. With no positive horizon the step
      // stays Integer.MAX_VALUE, so the list stays empty for any smaller maximum.
      for (Integer h: fcstHorizons) { // Horizon in minutes
        if ((h > 0 ) && (h < horizonStepSize)) {
          horizonStepSize = h;
        }
      }
      // Now that we know the interval, build list of horizons to be processed.
      for (int h=horizonStepSize; h<=maxVIIhrz; h += horizonStepSize) {
        MRMShorizons.add(h);
      }

      viiTask.initializeFromFLCfg(4, MRMShorizons,
          maxVIIhrz, conf.getVIIthreshold(), conf.getVIIminArea());
    }

    final ThunderstormPersistentListener jdbiListener = new ThunderstormPersistentListener(dao, conf.getMainConfig(), conf.getGridConfig(),
        conf.isVIIused(),new File(conf.getNetCdfFilePath()),conf.getNetCdfFileRegEx(),conf.getMaxVIIhorizonMinutes(),
        conf.getVIIvalidationTimeMinutes() );

    // Prepare the custom threaded scheduler and
    // set up some basic monitoring of its thread pool.
    final Scheduler scheduler = new Scheduler(conf.getSchedThreadPoolSize(), env.metrics(), SCHEDULER_NAME);
    // Health checks are registered as "fl-sched-qsize" and "fl-sched-qpct", with separate warning
    // and critical limits.
    env.healthChecks().register(SCHEDULER_NAME + "-qsize",
        new SchedulerHealthQueue(scheduler, conf.getSchedQueueSizeCrit(), conf.getSchedQueueSizeWarn()));
    env.healthChecks().register(SCHEDULER_NAME + "-qpct",
        new SchedulerHealthThreads(scheduler, conf.getSchedPctThreadsCrit(), conf.getSchedPctThreadsWarn()));
    // Dropwizard starts managed objects in registration order and stops them in reverse. The
    // scheduler therefore starts before the cache task and the service, and stops after them.
    env.lifecycle().manage(scheduler);

    // Prepare L/D cache task which takes files as they arrive and maintains
    // a cache of L/D activity.
    // There are four data sources:
    //   Live L/D data, historical L/D data, live GLM data, and historical GLM data.
    // The following booleans simplify identification of the correct data source.
    final boolean historical = conf.getMainConfig().isHistoricalMode();
    final boolean isGLM = conf.isGLMused();
    // The first constructor argument selects L/D input. GLM and L/D are mutually exclusive.
    final boolean isLd = !isGLM;
    final FutureLightningService flService = new FutureLightningService(isLd, conf.getMainConfig(), conf.getGridConfig(),
        conf.getGravConfig(), dao, scheduler, mrmsVii, viiTask);

    Managed ldCacheTask;
    // GLM uses the same directory-based cache task in both modes. Only L/D switches between
    // archived files (historical) and a live source.
    if (historical) {
      if (isGLM) {
        ldCacheTask = new GLMFilesToCache(flService.getGLMcache(), conf.getGLMdirectory(), conf.getMainConfig());
      } else {
        ldCacheTask = new LDFileToCache(flService.getLdCache(), conf.getArchivedFilePath());
      }
    } else {
      if (isGLM) {
        final GLMFilesToCache glmTask = new GLMFilesToCache(flService.getGLMcache(), conf.getGLMdirectory(), conf.getMainConfig());
        ldCacheTask = glmTask;
        // Live GLM: read the directory again every 5 s, so that files arriving later are loaded.
        scheduler.scheduleWithFixedDelay(() -> {
          try {
            glmTask.stop();
            glmTask.start();
          } catch (Exception e) {
            LoggerFactory.getLogger(GLMFilesToCache.class).error("GLM reload failed: {}", e.toString(), e);
          }
        }, 5 * Scheduler.ONE_SECOND, 5 * Scheduler.ONE_SECOND);
      } else {
        ldCacheTask = new LDSourceToCache(flService.getLdCache(), conf.getLdSourceConfig());
      }
    }
    // Registered before flService, so the cache feeder is started before the service that reads
    // the cache.
    env.lifecycle().manage(ldCacheTask);

    // Configure the future lightning service.
    // It requires the L/D cache, config, scheduler, and data persistence.
    // Once configured, the environment lifecycle manages the service.

    flService.addThunderstormListener(jdbiListener);
    flService.setVelocityCorrectionMode(conf.getVelocityCorrectionMode());
    flService.setNetCdfFilePath(conf.getNetCdfFilePath());
    flService.setVelocityCorrectionMagnDiffMperS(conf.getConditionalVelocityDiffMperS());
    flService.setVelocityCorrectionDirDiffDeg(conf.getConditionalDirectionDiffDeg());
    flService.setNetCdfFileRegEx(conf.getNetCdfFileRegEx());
    env.lifecycle().manage(flService);

    // Register the resources and servlets
    env.jersey().register(new PingResources());
    // Each servlet answers on both the plain path and the .json path.
    env.servlets().addServlet("ld-status", LDStatusServlet.class).addMapping("/ld-status", "/ld-status.json");
    env.servlets().addServlet("ld-source", LDSourceServlet.class).addMapping("/ld-source", "/ld-source.json");

    // Print a simple status when starting up and shutting down.
    env.lifecycle().manage(new StartStopPrinter(out, SERVICE_NAME));
  }

  /**
   * Entry-point for running Future Lightning as a service.
   *
   * @param args
   *          The command-line arguments
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    // Dropwizard parses the command line, for example a server command with a config file path.
    new FutureLightningApplication().run(args);
  }
}
