// Stand-in for the application server (not part of the plug-in): the service that a session-manager plug-in provides; found with java.util.ServiceLoader.
package jeus.sessionmanager.servlet.spi;

import java.util.EventListener;
import java.util.List;

import javax.servlet.ServletContext;

import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;

public interface WebSessionManagerServiceProvider {
    ServletContextConfig createServletContextConfig(StickyRouter router, ServletContext servletContext, List<EventListener> eventListeners);

    WebSessionManagerFactory createSessionManagerFactory();
}
