// Stand-in for the application server (not part of the plug-in): makes and destroys a session manager per scope.
package jeus.sessionmanager.servlet.spi.factory;

import jeus.sessionmanager.servlet.spi.WebSessionManager;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public interface WebSessionManagerFactory {
    enum SessionManagerType { STAND_ALONE, DISTRIBUTED }

    WebSessionManager createWebSessionManager(String scope, ServletContextConfig sessionConfig, SessionManagerType type);

    boolean destroySessionManager(String scope);

    void destroyAllSessionManager();
}
