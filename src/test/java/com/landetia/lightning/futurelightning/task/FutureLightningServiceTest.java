/*
 * Starts a FutureLightningService on a two-thread Scheduler with the shipped XML configs and stops
 * it at once. It then waits until just past the next 15 s boundary and checks that the scheduler's
 * completed meter is still 0, which shows that stop removed the pending run.
 */
package com.landetia.lightning.futurelightning.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.codahale.metrics.MetricRegistry;
import com.landetia.dropwizard.spring.Scheduler;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import org.junit.jupiter.api.Test;

class FutureLightningServiceTest {

  @Test
  void stopCancelsThePendingRun() throws Exception {
    MetricRegistry metrics = new MetricRegistry();
    Scheduler scheduler = new Scheduler(2, metrics, "fl-test");
    FutureLightningService svc = new FutureLightningService(true,
        ConfigUtils.readConfig("config/main-config.xml", FutureLightningMainConfig.class),
        ConfigUtils.readConfig("config/grid-config.xml", GridDefinitionConfig.class),
        ConfigUtils.readConfig("config/grav-config.xml", GravConfiguration.class), () -> 1, scheduler, null, null);
    svc.start();
    svc.stop();
    // the first run was due at the next 15 s boundary
    Thread.sleep(16000 - System.currentTimeMillis() % 15000);
    // The meter name takes its prefix from the name given to the Scheduler.
    assertEquals(0, metrics.meter("fl-test.completed").getCount());
    scheduler.stop();
  }
}
