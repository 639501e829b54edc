package com.landetia.dropwizard.spring;

import com.codahale.metrics.health.HealthCheck;

/**
 * HealthCheck measure thread pool utilization.
 */
public class SchedulerHealthThreads extends HealthCheck {
    private final Scheduler scheduler;
    private final double critPct;
    private final double warnPct;

    /**
     * Checks the thread pool to see if it's over utilized.
     *
     * @param scheduler Scheduler bean to measure.
     * @param critPct critical threshold for thread pool usage %
     * @param warnPct warning threshold for thread pool usage %
     */
    public SchedulerHealthThreads(Scheduler scheduler, double critPct, double warnPct) {
        this.scheduler = scheduler;
        this.critPct = critPct;
        this.warnPct = warnPct;
    }

    @Override
    protected Result check() {
        double pct = scheduler.getThreadPoolPercentActive();
        int active = scheduler.getActiveCount();
        int max = scheduler.getThreadPoolSize();
        String msg = "sched thread pool pct used=%.2f (%d/%d)";
        // The critical check comes first, so a value at or over both thresholds reports unhealthy.
        // Both thresholds must use the same scale as getThreadPoolPercentActive.
        if (pct >= critPct) {
            return Result.unhealthy("ERROR " + msg, pct, active, max);
        }
        // A warning is still a healthy result; only the message prefix marks it.
        if (pct >= warnPct) {
            return Result.healthy("WARN " + msg, pct, active, max);
        }
        return Result.healthy(msg, pct, active, max);
    }

}
