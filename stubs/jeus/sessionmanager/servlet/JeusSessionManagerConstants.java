// Stand-in for the application server (not part of the plug-in): the session managers' loggers.
package jeus.sessionmanager.servlet;

import jeus.util.logging.JeusLogger;

public class JeusSessionManagerConstants {
    public static final JeusLogger SESSION_LOGGER = JeusLogger.getJeusLogger("jeus.session");
    public static final JeusLogger REDIS_SESSION_LOGGER = JeusLogger.getJeusLogger("jeus.session.redis");
}
