package com.landetia.dropwizard.spring;

import com.codahale.metrics.health.HealthCheck;

import io.dropwizard.Configuration;
import io.dropwizard.lifecycle.Managed;
import io.dropwizard.servlets.tasks.Task;
import io.dropwizard.setup.Environment;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Map;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Integrates a Spring-managed service with DropWizard.  A parent Spring context
 * holds the DropWizard configuration, environment and metric registry, and a child
 * context scanned from the configuration's package holds the application beans,
 * which are then registered with DropWizard.
 *
 * <p>
 * Once instantiated, simply call {@link #startContext(Configuration, Environment)}.
 * </p>
 */
public class SpringContextAdapter<T extends Configuration> {

    private static final Logger log = LoggerFactory.getLogger(SpringContextAdapter.class);

    /**
     * Registered name of the DropWizard Configuration object.
     *
     * <p>
     * The Configuration object registered here is the one passed in, so its
     * concrete class (config.getClass()) and any subclassed attributes are kept
     * for auto-wiring.
     * </p>
     */
    public static final String CONFIGURATION_BEAN_NAME = "configuration";

    /**
     * Registered name of the DropWizard Environment object.
     */
    public static final String ENVIRONMENT_BEAN_NAME = "dropwizardEnvironment";

    /**
     * Registered name of the DropWizard MetricRegistry object.
     */
    public static final String METRIC_REGISTRY_BEAN_NAME = "metrics";

    // enable access for mocking
    PrintStream startOut = System.out;

    /**
     * Creates a WebApplicationContext that includes 2 instances:
     *
     * <ol>
     * <li>Parent Spring context - contains the Configuration, Environment and
     * MetricRegistry beans from DropWizard.</li>
     * <li>Child Spring context - the default chain to look for bean wiring.
     * It registers the configuration class and scans the configuration's package.</li>
     * </ol>
     *
     * <p>
     * The Managed beans, Health Checks, Resources, Tasks and Providers found in the
     * child context are then registered with DropWizard.
     * </p>
     *
     * <p>
     * Additionally, this automatically contains a Managed bean that will stop
     * this context upon shutdown.
     * </p>
     *
     * @param config DropWizard Config object from the parent.
     * @param environment DropWizard Environment from the parent.
     */
    public void startContext(T config, Environment environment) {
        // The concrete configuration class's package is the scan root, so beans outside that
        // package tree are not found.
        String packageName = config.getClass().getPackage().getName();

        // The parent is built and started first, because the child's refresh resolves autowiring
        // from the parent's singletons.
        AnnotationConfigWebApplicationContext parent = startParent(config, environment);
        AnnotationConfigWebApplicationContext ctx = startCtx(config, parent, packageName);

        // have DropWizard stop our parent context and children.
        environment.lifecycle().manage(new SpringStopper(parent, ctx));

        // Each register step reads only beans the child context has already created, so all of
        // them must come after startCtx.
        registerManagedBeans(ctx, environment, packageName);

        registerHealthChecks(ctx, environment);

        registerResources(ctx, environment);

        registerTasks(ctx, environment);

        registerProviders(ctx, environment);

        // trigger Spring WebApp ServletContextAware appropriately
        environment.servlets().addServletListeners(new SpringContextLoaderListener(ctx));
        log.info("Registered Spring beans ok.");
    }

    /**
     * Creates the parent context that integrates with DropWizard core objects.
     * @return parent.
     */
    private AnnotationConfigWebApplicationContext startParent(T config, Environment environment) {
        AnnotationConfigWebApplicationContext parent = new AnnotationConfigWebApplicationContext();
        // getBeanFactory on this context type throws until refresh has run. Singletons registered
        // after refresh are still visible to children.
        parent.refresh(); // ensures beanFactory is not null
        // register the objects for child autowiring.
        parent.getBeanFactory().registerSingleton(CONFIGURATION_BEAN_NAME, config);
        parent.getBeanFactory().registerSingleton(ENVIRONMENT_BEAN_NAME, environment);
        parent.getBeanFactory().registerSingleton(METRIC_REGISTRY_BEAN_NAME, environment.metrics());
        // The hook closes the context on JVM exit, even when the DropWizard lifecycle does not
        // stop it.
        parent.registerShutdownHook();
        parent.start();
        return parent;
    }

    /**
     * Creates the child context that has the actual Spring
     * 'instantiate + wire + DI' classes.
     * @param config the reported class of this object ensures any auto-wiring packages are included
     * @param parent parent with the DropWizard environment objects
     * @param packageName package to scan for beans
     * @return the started child context
     */
    private AnnotationConfigWebApplicationContext startCtx(T config, AnnotationConfigWebApplicationContext parent, String packageName) {
        // let child context pick up entities for auto-wiring.
        log.info("Instantiating Spring beans...");
        AnnotationConfigWebApplicationContext ctx = new AnnotationConfigWebApplicationContext();
        // The parent must be set before refresh, or the DropWizard objects are not available for
        // wiring.
        ctx.setParent(parent);
        ctx.register(config.getClass());
        // Scanning only adds bean definitions. Beans are created by the refresh that follows, so
        // the scan must come first.
        ctx.scan(packageName); // triggers component-scanning to instantiate beans
        ctx.refresh(); // activates registered beans
        // As with the parent, the hook closes this context on JVM exit.
        ctx.registerShutdownHook();
        ctx.start();
        return ctx;
    }

    /**
     * Registers Managed beans from the child context with DropWizard,
     * so that they can operate according to the DW lifecycle.
     */
    private void registerManagedBeans(AnnotationConfigWebApplicationContext ctx, Environment environment, String packageName) {
        // getBeansOfType searches only this context and not the parent, so the DropWizard objects
        // are never picked up here.
        Map<String, Managed> managedBeans = ctx.getBeansOfType(Managed.class);
        for (Map.Entry<String, Managed> entry : managedBeans.entrySet()) {
            environment.lifecycle().manage(entry.getValue());
        }
        // The printer is added after the scanned beans, so its start notice comes only once they
        // are registered.
        environment.lifecycle().manage(new StartStopPrinter(startOut, packageName));
    }

    /**
     * Registers HealthChecks from the child context with DropWizard,
     * under their bean names.
     */
    private void registerHealthChecks(AnnotationConfigWebApplicationContext ctx, Environment environment) {
        Map<String, HealthCheck> healthChecks = ctx.getBeansOfType(HealthCheck.class);
        for (Map.Entry<String, HealthCheck> entry : healthChecks.entrySet()) {
            // The bean name becomes the health check name. Names are unique within one context.
            environment.healthChecks().register(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Registers beans annotated with {@link Path} from the child context
     * as Jersey Resources.
     */
    private void registerResources(AnnotationConfigWebApplicationContext ctx, Environment environment) {
        // The Spring-wired instance is registered, not the class, so Jersey uses that object
        // instead of making its own.
        Map<String, Object> resources = ctx.getBeansWithAnnotation(Path.class);
        for (Map.Entry<String, Object> entry : resources.entrySet()) {
            environment.jersey().register(entry.getValue());
        }
    }

    /**
     * Registers DropWizard tasks.
     * @param ctx context holding the Task beans
     * @param environment DropWizard environment to register with
     */
    private void registerTasks(AnnotationConfigWebApplicationContext ctx, Environment environment) {
        Map<String, Task> tasks = ctx.getBeansOfType(Task.class);
        for (Map.Entry<String, Task> entry : tasks.entrySet()) {
            environment.admin().addTask(entry.getValue());
        }
    }

    /**
     * Registers beans annotated with {@link Provider} with Jersey.
     * @param ctx context holding the Provider beans
     * @param environment DropWizard environment to register with
     */
    private void registerProviders(AnnotationConfigWebApplicationContext ctx, Environment environment) {
        // A bean annotated with both Path and Provider is registered with Jersey twice, once here
        // and once as a resource.
        Map<String, Object> providers = ctx.getBeansWithAnnotation(Provider.class);
        for (Map.Entry<String, Object> entry : providers.entrySet()) {
            environment.jersey().register(entry.getValue());
        }
    }

    /**
     * Stops the Spring contexts within DropWizard lifecycle,
     * so that the jvm can shut down.
     */
    final static class SpringStopper implements Managed {

        final AnnotationConfigWebApplicationContext parent;
        final AnnotationConfigWebApplicationContext ctx;

        SpringStopper(AnnotationConfigWebApplicationContext parent,
                AnnotationConfigWebApplicationContext ctx) {
            this.parent = parent;
            this.ctx = ctx;
        }

        /**
         * Both contexts are already started by startContext.
         */
        @Override
        public void start() {}

        /**
         * Only stop is called here, not close. The child stops before the parent because its beans
         * may use the parent's singletons. Closing is left to the shutdown hooks.
         */
        @Override
        public void stop() {
            log.info("Stopping Spring context...");
            ctx.stop();
            parent.stop();
            log.info("Stopped Spring context.");
        }
    }

    /**
     * Prints start and stop notices to the given stream.
     */
    final static class StartStopPrinter implements Managed {
        private final PrintStream startOut;
        private final String packageName;

        StartStopPrinter(PrintStream startOut, String packageName) {
            this.startOut = startOut;
            this.packageName = packageName;
        }

        @Override
        public void start() {
            // Timestamp.toString renders in the JVM's default time zone, not UTC.
            String ts = new Timestamp(System.currentTimeMillis()).toString();
            startOut.println("START [" + ts + "] " + packageName + " Managed beans ok.");
        }

        @Override
        public void stop() {
            String ts = new Timestamp(System.currentTimeMillis()).toString();
            startOut.println("STOPPING [" + ts + "] " + packageName + " Managed beans...");
        }

    }

}
