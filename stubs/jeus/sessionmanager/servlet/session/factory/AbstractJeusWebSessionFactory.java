// Stand-in for the application server (not part of the plug-in): a session factory that hands on to allocateSession.
package jeus.sessionmanager.servlet.session.factory;

import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public abstract class AbstractJeusWebSessionFactory implements SessionFactory {
    @Override
    public WebSession createSession(ServletContextConfig servletContextConfig) {
        return allocateSession(servletContextConfig);
    }

    protected abstract WebSession allocateSession(ServletContextConfig servletContextConfig);
}
