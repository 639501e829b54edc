package com.landetia.dropwizard.spring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheck;

import io.dropwizard.Configuration;
import io.dropwizard.lifecycle.JettyManaged;
import io.dropwizard.lifecycle.Managed;
import io.dropwizard.servlets.tasks.Task;
import io.dropwizard.servlets.tasks.TaskServlet;
import io.dropwizard.setup.AdminEnvironment;
import io.dropwizard.setup.Environment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.util.component.LifeCycle;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

class SpringContextAdapterTest {

    public static class AppConfig extends Configuration {
    }

    @Component
    @Path("/hello")
    public static class HelloResource {
        @GET
        public String hello() {
            return "hello";
        }
    }

    @Component("metrics-wired")
    public static class MetricsCheck extends HealthCheck {
        @Autowired
        MetricRegistry metrics;

        @Override
        protected Result check() {
            return metrics != null ? Result.healthy() : Result.unhealthy("no registry");
        }
    }

    @Component
    public static class Worker implements Managed {
        boolean started;

        @Override
        public void start() {
            started = true;
        }

        @Override
        public void stop() {
            started = false;
        }
    }

    @Component
    public static class EchoTask extends Task {
        public EchoTask() {
            super("echo");
        }

        @Override
        public void execute(Map<String, List<String>> parameters, PrintWriter output) {
            output.print(parameters);
        }
    }

    @Component
    @Provider
    public static class StateMapper implements ExceptionMapper<IllegalStateException> {
        @Override
        public Response toResponse(IllegalStateException e) {
            return Response.status(409).build();
        }
    }

    @Test
    void springBeansAreRegisteredWithDropwizard() throws Exception {
        Environment env = new Environment("test");
        SpringContextAdapter<AppConfig> adapter = new SpringContextAdapter<>();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        adapter.startOut = new PrintStream(printed, true);
        adapter.startContext(new AppConfig(), env);

        assertTrue(env.healthChecks().runHealthCheck("metrics-wired").isHealthy());
        // Dropwizard binds a resource instance and lists its class; providers stay instances.
        assertTrue(env.jersey().getResourceConfig().getClasses().contains(HelloResource.class));
        assertTrue(env.jersey().getResourceConfig().getSingletons().stream().anyMatch(o -> o instanceof StateMapper));

        Field f = AdminEnvironment.class.getDeclaredField("tasks");
        f.setAccessible(true);
        assertTrue(((TaskServlet) f.get(env.admin())).getTasks().stream().anyMatch(t -> t instanceof EchoTask));

        List<Managed> managed = new ArrayList<>();
        for (LifeCycle lc : env.lifecycle().getManagedObjects()) {
            managed.add(((JettyManaged) lc).getManaged());
        }
        Worker worker = (Worker) managed.stream().filter(m -> m instanceof Worker).findFirst().get();
        for (Managed m : managed) {
            m.start();
        }
        assertTrue(worker.started);
        assertTrue(printed.toString().contains("] com.landetia.dropwizard.spring Managed beans ok."), printed.toString());
        for (Managed m : managed) {
            m.stop();
        }
    }
}
