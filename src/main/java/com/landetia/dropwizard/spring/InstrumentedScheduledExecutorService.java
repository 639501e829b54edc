package com.landetia.dropwizard.spring;

import com.codahale.metrics.MetricRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * The metrics-core instrumented scheduler, which also logs what a task throws: the executor keeps
 * such an exception in the task's future, where nobody looks for a periodic task.
 */
public class InstrumentedScheduledExecutorService extends com.codahale.metrics.InstrumentedScheduledExecutorService {

    private final Logger log;

    public InstrumentedScheduledExecutorService(Logger log, ScheduledExecutorService delegate, MetricRegistry registry, String name) {
        super(delegate, registry, name);
        this.log = log;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return super.schedule(logging(command), delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return super.scheduleAtFixedRate(logging(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return super.scheduleWithFixedDelay(logging(command), initialDelay, delay, unit);
    }

    private Runnable logging(Runnable command) {
        return () -> {
            try {
                command.run();
            } catch (RuntimeException | Error e) {
                log.error("Task {} failed: {}", command, e.toString(), e);
                throw e;
            }
        };
    }
}
