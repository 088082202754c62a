// Stand-in for the application server (not part of the plug-in): makes sessions for a manager.
package jeus.sessionmanager.servlet.session.factory;

import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public interface SessionFactory {
    WebSession createSession(ServletContextConfig servletContextConfig);
}
