// Stand-in for the application server (not part of the plug-in): the base of the host's sessions, kept in memory.
package jeus.sessionmanager.servlet.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public abstract class JeusWebSession implements WebSession {
    protected final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private volatile String internalId;
    private volatile long creationTime;
    private volatile long lastAccessedTime;
    private volatile long thisAccessedTime;
    private volatile int maxInactiveInterval;
    private volatile boolean isNew;
    private volatile boolean needUpdate;
    private volatile boolean invalidated;

    /** Calls no overridable method: a subclass's fields are not set while it runs. */
    protected JeusWebSession(ServletContextConfig servletContextConfig) {
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(new ArrayList<>(attributes.keySet()));
    }

    /** A null value removes the attribute, as in the servlet API. */
    @Override
    public void setAttribute(String name, Object value) {
        if (value == null) {
            removeAttribute(name);
        } else {
            doSetAttribute(name, value);
        }
    }

    @Override
    public void removeAttribute(String name) {
        doRemoveAttribute(name);
    }

    protected Object doSetAttribute(String name, Object value) {
        return attributes.put(name, value);
    }

    protected Object doRemoveAttribute(String name) {
        return attributes.remove(name);
    }

    public void setSessionId(String sessionId) {
        this.internalId = sessionId;
    }

    @Override
    public String getInternalId() {
        return internalId;
    }

    @Override
    public void setMaxInactiveInterval(int maxInactiveInterval) {
        this.maxInactiveInterval = maxInactiveInterval;
    }

    @Override
    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    public void initializeTimes(long creationTime, long lastAccessedTime, long thisAccessedTime, int maxInactiveInterval) {
        this.creationTime = creationTime;
        this.lastAccessedTime = lastAccessedTime;
        this.thisAccessedTime = thisAccessedTime;
        this.maxInactiveInterval = maxInactiveInterval;
    }

    /** A request uses the session now. */
    public void access() {
        long now = System.currentTimeMillis();
        thisAccessedTime = now;
        lastAccessedTime = now;
        isNew = false;
    }

    public void setNewStatus(boolean isNew) {
        this.isNew = isNew;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /** Invalidated, or idle past its max inactive interval (none when that is not positive). */
    @Override
    public boolean isExpired() {
        return invalidated || (maxInactiveInterval > 0
                && System.currentTimeMillis() - thisAccessedTime >= maxInactiveInterval * 1000L);
    }

    public void invalidateInternal() {
        invalidated = true;
    }
}
