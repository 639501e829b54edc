package com.landetia.dropwizard.spring;

import com.codahale.metrics.health.HealthCheck;

/**
 * Generic health check for how full the current scheduler queue is.
 */
public class SchedulerHealthQueue extends HealthCheck {

    private final Scheduler scheduler;
    private final int critCnt, warnCnt;

    // critCnt and warnCnt are sizes of queue to fail or warn at
    public SchedulerHealthQueue(Scheduler scheduler, int critCnt, int warnCnt) {
        this.scheduler = scheduler;
        this.critCnt = critCnt;
        this.warnCnt = warnCnt;
    }

    @Override
    protected HealthCheck.Result check() {
        // potential race conditions, but this is best effort health based on queue sizes
        int qsz = scheduler.getQueueSize();
        String msg = "sched thread pool pending/scheduled task queue size=%d";
        // The critical limit is checked first, so a warnCnt above critCnt never produces a
        // warning. With critCnt 100 and warnCnt 50, a queue of 60 warns.
        if (qsz >= critCnt) {
            return (HealthCheck.Result.unhealthy("ERROR " + msg, qsz));
        }
        if (qsz >= warnCnt) {
            // A warning still reports healthy; only the "WARN" prefix marks it.
            return (HealthCheck.Result.healthy("WARN " + msg, qsz));
        }
        return (HealthCheck.Result.healthy(msg, qsz));
    }
}
