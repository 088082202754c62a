/*
 * Builds session managers per scope: createWebSessionManager picks a configuration from the
 * manager type, packs scope, type, servlet config and manager config into an array and passes it
 * to the inherited createObject, while allocateObject unpacks the same array and chooses the
 * manager class. Distributed managers get a Redis configuration whose scope label comes from the
 * domain and server descriptors, and they are built as cluster or standalone Redis managers
 * according to the configured architecture. destroySessionManager passes the scope to the
 * inherited destroyObject, and the object-level destroyObject stops a manager through LifeCycle,
 * ignoring any failure.
 */
package jeus.sessionmanager.servlet.impl;

import java.util.logging.Level;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.sessioncluster.SessionClusterDescriptor;
import jeus.sessionmanager.servlet.JeusSessionManagerConstants;
import jeus.sessionmanager.servlet.config.SessionManagerConfig;
import jeus.sessionmanager.servlet.impl.redis.JeusRedisClusterWebSessionManager;
import jeus.sessionmanager.servlet.impl.redis.JeusRedisWebSessionManager;
import jeus.sessionmanager.servlet.impl.redis.config.JeusRedisWebSessionManagerConfigImpl;
import jeus.sessionmanager.servlet.impl.redis.session.JeusRedisWebSessionFactory;
import jeus.sessionmanager.servlet.impl.standard.JeusStandardWebSessionManager;
import jeus.sessionmanager.servlet.impl.standard.config.StandardSessionManagerConfigImpl;
import jeus.sessionmanager.servlet.impl.standard.session.StandardWebSessionFactory;
import jeus.sessionmanager.servlet.spi.LifeCycle;
import jeus.sessionmanager.servlet.spi.WebSessionManager;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.servlet.util.factory.AbstractGlobalObjectFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.SessionClusterType;

public class JeusRedisSessionManagerFactory extends AbstractGlobalObjectFactory implements WebSessionManagerFactory
{
    private final JeusLogger logger = JeusSessionManagerConstants.SESSION_LOGGER;

    public JeusRedisSessionManagerFactory()
    {
    }

    @Override
    public WebSessionManager createWebSessionManager(String scope, ServletContextConfig sessionConfig, SessionManagerType type) {
        SessionManagerConfig managerConfig;
        // A type other than STAND_ALONE or DISTRIBUTED logs a warning and returns null without
        // creating anything; a null type makes this switch throw NullPointerException.
        switch (type) {
            case STAND_ALONE:
                managerConfig = new StandardSessionManagerConfigImpl();
                break;
            case DISTRIBUTED:
                // createRedisConfiguration either returns a config or throws, so a missing cluster
                // type surfaces here as a RuntimeException, not as a null result.
                managerConfig = createRedisConfiguration(scope);
                break;
            default:
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, "invalid Session Manager Type.");
                }
                return null;
        }
        if (managerConfig == null) {
            return null;
        }
        // The element order must match the indices allocateObject casts: 0 name, 1 type, 2 servlet
        // context config, 3 manager config. The scope serves both as the key given to createObject
        // and as the manager name.
        return (WebSessionManager) createObject(scope, new Object[] {scope, type, sessionConfig, managerConfig});
    }

    @Override
    public boolean destroySessionManager(String scope)
    {
        return destroyObject(scope);
    }

    /**
     * Releases nothing; managers are only stopped one scope at a time through
     * destroySessionManager.
     */
    @Override
    public void destroyAllSessionManager()
    {
        // do nothing.
    }

    @Override
    protected Object allocateObject(Object[] params)
    {
        if (params == null) {
            return null;
        }

        String managerName;
        SessionManagerType type;
        ServletContextConfig sessionConfig;
        SessionManagerConfig sessionManagerConfig;
        // A params array shorter than four, or holding a value of the wrong type, lands in the
        // catch below and also yields null after the stack trace is printed.
        try {
            managerName = (String) params[0];
            type = (SessionManagerType) params[1];
            sessionConfig = (ServletContextConfig) params[2];
            sessionManagerConfig = (SessionManagerConfig) params[3];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JeusStandardWebSessionManager manager = null;
        JeusRedisWebSessionManagerConfigImpl redisConfig = null;
        // JeusRedisWebSessionManager and its cluster subclass are assignable to this
        // JeusStandardWebSessionManager variable, so one return covers every kind; an architecture
        // type outside the three listed leaves manager null.
        switch (type) {
            case STAND_ALONE:
                manager = new JeusStandardWebSessionManager(managerName, new StandardWebSessionFactory(), sessionConfig, sessionManagerConfig);
                break;
            case DISTRIBUTED:
                redisConfig = (JeusRedisWebSessionManagerConfigImpl)sessionManagerConfig;
                switch (redisConfig.getArchitectureType()) {
                    // REPLICATION and CLUSTER share the cluster manager, which talks through a
                    // Lettuce RedisClusterClient; STANDALONE uses the base Redis manager.
                    case REPLICATION:
                    case CLUSTER:
                        manager = new JeusRedisClusterWebSessionManager(managerName, new JeusRedisWebSessionFactory(), sessionConfig, redisConfig);
                        break;
                    case STANDALONE:
                        manager = new JeusRedisWebSessionManager(managerName, new JeusRedisWebSessionFactory(), sessionConfig, redisConfig);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return manager;
    }

    @Override
    protected void destroyObject(Object object)
    {
        if (object == null) {
            return;
        }

        // Every Throwable from stop is swallowed, including a ClassCastException when the object
        // does not implement LifeCycle, so the caller always continues.
        try {
            ((LifeCycle)object).stop();
        } catch (Throwable throwable) {
            // ignore
        }
    }

    /**
     * Wraps the domain's session cluster type in a new Redis config and gives it a scope label,
     * checking domain-wide first, then a scope-specific cluster entry, then the server's cluster:
     * domain-wide gives "SHARED[DOMAIN_WIDE]", and scope "app1" with its own entry gives
     * "SPECIFIC[app1]".
     */
    private JeusRedisWebSessionManagerConfigImpl createRedisConfiguration(String scope) {
        JEUSDomainDescriptor domainDescriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
        JEUSServerDescriptor serverDescriptor = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();

        SessionClusterDescriptor sessionClusterDescriptor = domainDescriptor.getSessionClusterDescriptor();
        SessionClusterType sessionClusterType = sessionClusterDescriptor.getSessionClusterType();
        JeusRedisWebSessionManagerConfigImpl config = new JeusRedisWebSessionManagerConfigImpl(sessionClusterType);

        String serverName = JeusEnvironment.getCurrentServerName();
        if (sessionClusterDescriptor.isDomainWideSessionCluster()) {
            config.setScope("SHARED[DOMAIN_WIDE]");
        } else if (sessionClusterDescriptor.getSpecificScopeClusterConfigJaxb(scope) != null) {
            config.setScope("SPECIFIC[" + scope + "]");
        } else {
            // Without a cluster type there is no name to build the label from, so config creation
            // stops with a RuntimeException that carries no message.
            ClusterType clusterType = serverDescriptor.getClusterType();
            if (clusterType == null) {
                // this is unexpected
                throw new RuntimeException();
            }

            // For a server in cluster "c1", scope "app1" gets the label "app1[c1]".
            config.setScope(scope + "[" + clusterType.getName() + "]");

            // Overwrites the label just set: with scope equal to the current server name "s1" in
            // cluster "c1", "s1[c1]" becomes "SHARED[c1]".
            if (serverName.equals(scope)) {
                config.setScope("SHARED[" + clusterType.getName() + "]");
            }
        }

        return config;
    }
}
