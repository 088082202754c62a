// Stand-in for the application server (not part of the plug-in): an HTTP session as a session manager holds it.
package jeus.sessionmanager.servlet.spi.session;

import java.util.Enumeration;

public interface WebSession {
    String getInternalId();

    boolean isExpired();

    boolean isNeedUpdate();

    int getMaxInactiveInterval();

    void setMaxInactiveInterval(int maxInactiveInterval);

    long getLastAccessedTime();

    Object getAttribute(String name);

    Enumeration<String> getAttributeNames();

    void setAttribute(String name, Object value);

    void removeAttribute(String name);
}
