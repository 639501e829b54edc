package com.landetia.dropwizard.spring;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;

import io.dropwizard.lifecycle.Managed;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a reusable component that manages the lifecycle of a single
 * ScheduledExecutorService. It should be integrated into a specific Service
 * using
 * {@link io.dropwizard.lifecycle.setup.LifecycleEnvironment#manage(Managed)
 * LifeCycleEnvironment.manage()}. <BR>
 * The scheduler also registers some pool metrics under the given name.
 * Clients may register additional metrics for their tasks as needed.
 */
public class Scheduler implements Managed {

    private static final Logger LOG = LoggerFactory.getLogger(Scheduler.class);

    // Convenient time intervals, expressed in millis
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60000;
    public static final long FIVE_MINUTES = 300000;

    private final int threadPoolSize;
    private final AtomicLong counter;
    private final ScheduledThreadPoolExecutor realThreadPool;
    private final InstrumentedScheduledExecutorService instrumentedPool;

    /**
     * @param threadPoolSize Core size of the thread pool.
     * @param metrics The MetricRegistry from the running service configuration.
     * @param name Base name used for the metrics of this scheduler.
     */
    public Scheduler(int threadPoolSize, final com.codahale.metrics.MetricRegistry metrics, final String name) {
        this.threadPoolSize = threadPoolSize;
        counter = new AtomicLong(0);
        // ScheduledThreadPoolExecutor never grows past its core size, so this stays the thread
        // limit.
        realThreadPool = new ScheduledThreadPoolExecutor(threadPoolSize);
        // Tasks go through the instrumented wrapper, while the gauges below read the underlying
        // pool directly.
        instrumentedPool = new InstrumentedScheduledExecutorService(LOG, realThreadPool, metrics, name);

        // MetricRegistry.register rejects a name already registered, so each Scheduler needs a
        // distinct name.
        metrics.register(MetricRegistry.name(name, "pool-pct-active"), new Gauge<Double>() {

            @Override
            public Double getValue() {
                return getThreadPoolPercentActive();
            }
        });
        metrics.register(MetricRegistry.name(name, "pool-active"), new Gauge<Integer>() {

            @Override
            public Integer getValue() {
                return getActiveCount();
            }
        });
        metrics.register(MetricRegistry.name(name, "pool-threads"), new Gauge<Integer>() {

            @Override
            public Integer getValue() {
                return getPoolThreads();
            }
        });
        metrics.register(MetricRegistry.name(name, "tasks-added"), new Gauge<Long>() {

            @Override
            public Long getValue() {
                return getTaskCount();
            }
        });
        metrics.register(MetricRegistry.name(name, "tasks-completed"), new Gauge<Long>() {

            @Override
            public Long getValue() {
                return getCompletedTaskCount();
            }
        });
        metrics.register(MetricRegistry.name(name, "queue-size"), new Gauge<Integer>() {

            @Override
            public Integer getValue() {
                return getQueueSize();
            }
        });
    }

    @Override
    public void start() {
        // Nothing to start: the pool accepts tasks from construction and creates threads as they
        // are needed.
        LOG.debug("Started.");
    }

    @Override
    public void stop() {
        // Running tasks are interrupted. Queued and periodic tasks that had not started are
        // returned and only logged, never run.
        List<Runnable> remaining = instrumentedPool.shutdownNow();
        if (!remaining.isEmpty()) {
            LOG.info("Stopped scheduler with remaining tasks: {}", remaining);
        } else {
            LOG.info("Stopped scheduler with no remaining tasks");
        }
    }

    // Callers: use this method to embed a consistent, unique taskID in task names 
    public long nextTaskId() {
        // Thread-safe; the first ID is 1.
        return counter.incrementAndGet();
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public double getThreadPoolPercentActive() {
        // Example: 2 active threads out of 4 gives 50.0. A pool size of 0 gives NaN or Infinity.
        return (100.0 * ((double) getActiveCount()) / ((double) (getThreadPoolSize())));
    }

    public int getActiveCount() {
        return realThreadPool.getActiveCount();
    }

    public long getCompletedTaskCount() {
        return realThreadPool.getCompletedTaskCount();
    }

    public int getPoolThreads() {
        return realThreadPool.getPoolSize();
    }

    public long getTaskCount() {
        // The executor reports this count only approximately.
        return realThreadPool.getTaskCount();
    }

    public int getQueueSize() {
        // Includes delayed tasks and periodic tasks waiting for their next run.
        return realThreadPool.getQueue().size();
    }

    public Future<?> schedule(final Runnable command, long delayMillis) {
        return instrumentedPool.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
    }

    public Future<?> scheduleAtFixedRate(Runnable command, long initialDelayMillis, long periodMillis) {
        return instrumentedPool.scheduleAtFixedRate(command, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    public Future<?> scheduleWithFixedDelay(Runnable command, long initialDelayMillis, long periodMillis) {
        // The delay counts from the end of one run to the start of the next. Fixed rate counts
        // from start to start.
        return instrumentedPool.scheduleWithFixedDelay(command, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }
}
