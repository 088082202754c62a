// Stand-in for the application server (not part of the plug-in): a web application's session configuration.
package jeus.sessionmanager.servlet.session.config;

import java.util.EventListener;
import java.util.List;

import javax.servlet.ServletContext;

import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;

public class ServletContextConfigImpl implements ServletContextConfig {
    private final StickyRouter stickyRouter;

    public ServletContextConfigImpl(StickyRouter stickyRouter, ServletContext servletContext, List<EventListener> eventListeners) {
        this.stickyRouter = stickyRouter;
    }

    @Override
    public StickyRouter getStickyRouter() {
        return stickyRouter;
    }
}
