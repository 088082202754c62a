// Stand-in for the application server (not part of the plug-in): the standard manager, which keeps sessions in memory; the base of the Redis managers.
package jeus.sessionmanager.servlet.impl.standard;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.servlet.config.SessionManagerConfig;
import jeus.sessionmanager.servlet.session.JeusWebSession;
import jeus.sessionmanager.servlet.session.factory.SessionFactory;
import jeus.sessionmanager.servlet.spi.LifeCycle;
import jeus.sessionmanager.servlet.spi.WebSessionManager;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public class JeusStandardWebSessionManager implements WebSessionManager, LifeCycle {
    /** Seconds, the servlet containers' usual default. */
    public static final int DEFAULT_MAX_INACTIVE_INTERVAL = 1800;
    private static final SecureRandom random = new SecureRandom();

    protected String managerName;
    protected final SessionFactory sessionFactory;
    protected final ServletContextConfig sessionConfig;
    private final Map<String, WebSession> sessions = new ConcurrentHashMap<>();

    public JeusStandardWebSessionManager(String managerName, SessionFactory sessionFactory,
                                         ServletContextConfig sessionConfig, SessionManagerConfig managerConfig) {
        this.sessionFactory = sessionFactory;
        this.sessionConfig = sessionConfig;
        setName(managerName);
    }

    @Override
    public void start() {
        try {
            doStart(null);
        } catch (Throwable t) {
            throw new IllegalStateException(getInfo() + ": start failed", t);
        }
    }

    @Override
    public void stop() {
        try {
            doStop(null);
        } catch (Throwable t) {
            throw new IllegalStateException(getInfo() + ": stop failed", t);
        }
    }

    @Override
    public WebSession createSession(ServletContextConfig servletContextConfig) {
        return doCreateSession(servletContextConfig, newSessionId());
    }

    @Override
    public WebSession getSession(String externalId) {
        WebSession session = doGetSession(externalId);
        if (session == null) {
            return null;
        }
        if (session.isExpired()) {
            destroySession(session);
            return null;
        }
        ((JeusWebSession) session).access();
        return session;
    }

    @Override
    public String changeSessionId(WebSession session) {
        String newId = newSessionId();
        removeSession(session.getInternalId());
        ((JeusWebSession) session).setSessionId(newId);
        addSession(newId, session);
        return newId;
    }

    @Override
    public void updateSession(WebSession session) {
        doUpdateSession(session, false);
    }

    @Override
    public void destroySession(WebSession session) {
        doDestroySession(session);
    }

    /** Destroys the sessions that have expired; the host calls it from time to time. */
    public void scavenge() {
        doScavenge();
    }

    @Override
    public String getName() {
        return managerName;
    }

    public void setName(String name) {
        this.managerName = name;
    }

    public WebSession removeSession(String internalId) {
        return sessions.remove(internalId);
    }

    protected void doStart(Object[] param) throws Throwable {
    }

    protected void doStop(Object[] param) throws Throwable {
    }

    protected WebSession doCreateSession(ServletContextConfig servletContextConfig, String internalId) {
        JeusWebSession session = (JeusWebSession) sessionFactory.createSession(servletContextConfig);
        long now = System.currentTimeMillis();
        session.setSessionId(internalId);
        session.initializeTimes(now, now, now, getMaxInactiveInterval());
        session.setNewStatus(true);
        addSession(internalId, session);
        return session;
    }

    protected WebSession doGetSession(String externalId) {
        return getLocalSession(sessionConfig.getStickyRouter().strip(externalId));
    }

    /** Sessions live in memory here, so there is nothing to write. */
    protected void doUpdateSession(WebSession session, boolean synchronousSending) {
    }

    protected void doDestroySession(WebSession session) {
        removeSession(session.getInternalId());
        ((JeusWebSession) session).invalidateInternal();
    }

    protected void doScavenge() {
        for (WebSession session : sessions.values()) {
            if (session.isExpired()) {
                doDestroySession(session);
            }
        }
    }

    protected void addSession(String internalId, WebSession session) {
        sessions.put(internalId, session);
    }

    protected WebSession getLocalSession(String internalId) {
        return sessions.get(internalId);
    }

    protected boolean validate(WebSession session) {
        return !session.isExpired();
    }

    protected int getMaxInactiveInterval() {
        return DEFAULT_MAX_INACTIVE_INTERVAL;
    }

    protected String getInfo() {
        return managerName;
    }

    private static String newSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }
}
