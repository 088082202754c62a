/*
 * Allocates a JeusRedisWebSession for each session the manager framework requests, so every
 * session it produces records its changes in delta.
 */
package jeus.sessionmanager.servlet.impl.redis.session;

import jeus.sessionmanager.servlet.session.factory.AbstractJeusWebSessionFactory;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public class JeusRedisWebSessionFactory extends AbstractJeusWebSessionFactory {

    @Override
    public WebSession allocateSession(ServletContextConfig servletContextConfig) {
        return new JeusRedisWebSession(servletContextConfig);
    }

}
