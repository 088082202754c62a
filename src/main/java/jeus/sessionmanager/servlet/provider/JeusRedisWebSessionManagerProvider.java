/*
 * Connects the Redis session manager to the web session service. It builds each servlet context
 * configuration from the sticky router, servlet context and event listeners passed in, and returns
 * the session manager factory. The factory is one static instance created when the class loads, so
 * every provider instance and every call returns the same object.
 */
package jeus.sessionmanager.servlet.provider;

import java.util.EventListener;
import java.util.List;

import javax.servlet.ServletContext;

import jeus.sessionmanager.servlet.impl.JeusRedisSessionManagerFactory;
import jeus.sessionmanager.servlet.session.config.ServletContextConfigImpl;
import jeus.sessionmanager.servlet.spi.WebSessionManagerServiceProvider;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;

public class JeusRedisWebSessionManagerProvider implements WebSessionManagerServiceProvider {

    private static JeusRedisSessionManagerFactory managerFactorySingleTon = new JeusRedisSessionManagerFactory();

    @Override
    public ServletContextConfig createServletContextConfig(StickyRouter router, ServletContext servletContext, List<EventListener> eventListeners) {
        return new ServletContextConfigImpl(router, servletContext, eventListeners);
    }

    @Override
    public WebSessionManagerFactory createSessionManagerFactory() {
        return managerFactorySingleTon;
    }
}
