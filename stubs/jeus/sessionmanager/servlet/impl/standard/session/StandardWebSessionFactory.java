// Stand-in for the application server (not part of the plug-in): makes the plain sessions of the standard manager.
package jeus.sessionmanager.servlet.impl.standard.session;

import jeus.sessionmanager.servlet.session.JeusWebSession;
import jeus.sessionmanager.servlet.session.factory.AbstractJeusWebSessionFactory;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public class StandardWebSessionFactory extends AbstractJeusWebSessionFactory {
    @Override
    protected WebSession allocateSession(ServletContextConfig servletContextConfig) {
        return new JeusWebSession(servletContextConfig) {
        };
    }
}
