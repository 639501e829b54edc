package com.landetia.dropwizard.spring;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Publishes an already refreshed Spring context as the web application's root context once the
 * servlet context starts, and hands that servlet context to the ServletContextAware beans.
 */
public class SpringContextLoaderListener extends ContextLoaderListener {

    private final AnnotationConfigWebApplicationContext ctx;

    public SpringContextLoaderListener(AnnotationConfigWebApplicationContext ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        ctx.setServletContext(event.getServletContext());
        super.contextInitialized(event);
        for (ServletContextAware bean : ctx.getBeansOfType(ServletContextAware.class).values()) {
            bean.setServletContext(event.getServletContext());
        }
    }
}
