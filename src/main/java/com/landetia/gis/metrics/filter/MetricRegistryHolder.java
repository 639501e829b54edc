package com.landetia.gis.metrics.filter;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.servlets.MetricsServlet;

import javax.servlet.ServletContext;

/**
 * Keeps the web application's MetricRegistry in its servlet context, under the attribute that the
 * metrics servlet reads, so that the container's registry is shared when it has one.
 */
public final class MetricRegistryHolder {

    private MetricRegistryHolder() {
    }

    public static synchronized MetricRegistry get(ServletContext ctx) {
        MetricRegistry registry = (MetricRegistry) ctx.getAttribute(MetricsServlet.METRICS_REGISTRY);
        if (registry == null) {
            registry = new MetricRegistry();
            ctx.setAttribute(MetricsServlet.METRICS_REGISTRY, registry);
        }
        return registry;
    }
}
