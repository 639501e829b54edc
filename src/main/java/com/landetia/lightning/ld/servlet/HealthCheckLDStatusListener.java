/*
 * Registers a HealthCheckLDStatus as hcLDStatus in the HealthCheckRegistry stored in the servlet
 * context, and unregisters it when the context is destroyed. The registry attribute may not exist
 * yet when this listener runs, so registration happens on a separate thread that polls for it.
 * contextInitialized starts that thread; contextDestroyed only looks the registry up again and
 * removes the name.
 */
package com.landetia.lightning.ld.servlet;

import com.codahale.metrics.health.HealthCheckRegistry;
import com.codahale.metrics.servlets.HealthCheckServlet;
import com.landetia.lightning.ld.metrics.HealthCheckLDStatus;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class HealthCheckLDStatusListener implements ServletContextListener {

  final static String METRIC_NAME="hcLDStatus";
  static long defaultSleep=5000L ; // 5 seconds
  private static final Logger log = LoggerFactory.getLogger(HealthCheckLDStatusListener.class);

  Thread registerThread;

  static class RegisterTask implements Runnable {
    private final ServletContext servletContext;
    private RegisterTask(ServletContext servletContext) {
      this.servletContext = servletContext;
    }
    @Override
    public void run() {
      HealthCheckRegistry registry = null;
      try {
        int retries = 5;
        // Sleeps before each lookup, so there are at most 5 tries over about 25 seconds with
        // defaultSleep at 5000 ms, and the first lookup comes only after the first sleep.
        while(registry == null && retries > 0) {
          Thread.sleep(defaultSleep);
          registry = getHealthCheckRegistry(servletContext);
          retries--;
        }
        if (registry != null) {
          log.info("register " + METRIC_NAME);
          // Uses the no-argument constructor, so the thresholds come from LD_DELAY_WARN and
          // LD_DELAY_CRIT or their defaults.
          HealthCheckLDStatus ldStatus = new HealthCheckLDStatus();
          registry.register(METRIC_NAME,ldStatus);
        } else {
          log.info("Unable to register " + METRIC_NAME +
              ". HealthCheckRegistry not found in the context");
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag and ends the task without registering.
        Thread.currentThread().interrupt();
      }
    }
  }


  static HealthCheckRegistry getHealthCheckRegistry(ServletContext servletContext) {
    return (HealthCheckRegistry) servletContext.getAttribute(HealthCheckServlet.HEALTH_CHECK_REGISTRY);
  }

  @Override
  public void contextInitialized(ServletContextEvent event) {
    log.info("Start HealthCheckLDStatus registration...");
    final ServletContext context = event.getServletContext();
    Runnable r = new RegisterTask(context);
    registerThread = new Thread(r);
    registerThread.start();
  }

  @Override
  public void contextDestroyed(ServletContextEvent event) {
    ServletContext context = event.getServletContext();
    HealthCheckRegistry registry = getHealthCheckRegistry(context);
    // Removes the check by name; nothing happens when the registry attribute is absent.
    if (registry != null) {
      log.info("Unregister HealthCheckLDStatus...");
      registry.unregister(METRIC_NAME);
    }
  }
}
