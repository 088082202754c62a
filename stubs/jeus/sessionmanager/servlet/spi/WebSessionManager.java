// Stand-in for the application server (not part of the plug-in): what the host calls on a session manager for a request.
package jeus.sessionmanager.servlet.spi;

import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public interface WebSessionManager {
    WebSession createSession(ServletContextConfig servletContextConfig);

    /** The session with this external id, marked accessed; null when there is none. */
    WebSession getSession(String externalId);

    /** Gives the session a new internal id and returns it. */
    String changeSessionId(WebSession session);

    /** Called at the end of each request that used the session. */
    void updateSession(WebSession session);

    void destroySession(WebSession session);

    String getName();
}
