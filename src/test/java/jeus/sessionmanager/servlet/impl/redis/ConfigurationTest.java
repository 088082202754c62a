/*
 * Tests how the Redis session-manager configuration reads session-cluster properties, and how the
 * provider's factory picks, caches and destroys managers. Configurations come from the ExampleHost
 * helpers: sessionCluster turns key=value strings into a SessionClusterType, and configure puts a
 * server name, a cluster name and a domain descriptor into the process-wide JEUSConfigurationRoot.
 * Tests that create managers call configure first. They destroy what they created, so that a later
 * creation under the same scope name builds a new manager instead of getting the cached one.
 */
package jeus.sessionmanager.servlet.impl.redis;

import static example.host.ExampleHost.configure;
import static example.host.ExampleHost.sessionCluster;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.sessioncluster.SessionClusterDescriptor;
import jeus.sessionmanager.servlet.impl.redis.config.JeusRedisWebSessionManagerConfigImpl;
import jeus.sessionmanager.servlet.impl.redis.config.RedisArchitecture;
import jeus.sessionmanager.servlet.impl.standard.JeusStandardWebSessionManager;
import jeus.sessionmanager.servlet.provider.JeusRedisWebSessionManagerProvider;
import jeus.sessionmanager.servlet.spi.WebSessionManager;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory.SessionManagerType;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;

class ConfigurationTest {
    /**
     * JUnit 5 makes a new test instance per method by default, so each test gets its own provider,
     * factory and servlet context config. The sticky router's id, server1, is the server name that
     * configure is given below.
     */
    private final JeusRedisWebSessionManagerProvider provider = new JeusRedisWebSessionManagerProvider();
    private final WebSessionManagerFactory factory = provider.createSessionManagerFactory();
    private final ServletContextConfig servletContextConfig =
            provider.createServletContextConfig(new StickyRouter("server1"), null, Collections.emptyList());

    /**
     * Builds a configuration straight from a session cluster, with no server or domain descriptor
     * involved. A property string without '=' makes sessionCluster throw IllegalArgumentException.
     */
    private static JeusRedisWebSessionManagerConfigImpl config(String... properties) {
        return new JeusRedisWebSessionManagerConfigImpl(sessionCluster(properties));
    }

    @Test
    void defaults() {
        // also with no session cluster type at all
        for (JeusRedisWebSessionManagerConfigImpl config : new JeusRedisWebSessionManagerConfigImpl[] {
                config(), new JeusRedisWebSessionManagerConfigImpl(null)}) {
            // An empty property list and a null session cluster must both give the same defaults:
            // standalone, one node at localhost:6379, no retries, interval 5 and update timeout
            // 10.
            assertEquals(RedisArchitecture.STANDALONE, config.getArchitectureType());
            assertEquals("localhost", config.getNodes().get(0).getHost());
            assertEquals(6379, config.getNodes().get(0).getPort());
            assertEquals(0, config.getRetryCount());
            assertEquals(5, config.getRetryInterval());
            assertEquals(10, config.getUpdateTimeout());
        }
    }

    @Test
    void architectureNameIgnoresCaseAndAnUnknownOneKeepsTheEarlier() {
        // The mixed case passes only if the architecture name is matched without regard to case.
        assertEquals(RedisArchitecture.CLUSTER, config("redis-architecture=ClUsTeR").getArchitectureType());
        // Properties are applied in the order given. "ring" names no architecture, so the earlier
        // cluster value must survive instead of falling back to the standalone default.
        assertEquals(RedisArchitecture.CLUSTER,
                config("redis-architecture=cluster", "redis-architecture=ring").getArchitectureType());
    }

    @Test
    void negativeNumberKeepsTheEarlierValue() {
        // Traced: retry count 3 and then -1 leaves 3. The interval's only value, -2, is rejected,
        // so the default 5 stays. The timeout 0 is not negative and is taken, so zero counts as
        // valid.
        JeusRedisWebSessionManagerConfigImpl config = config("redis-failover-retry-count=3",
                "redis-failover-retry-count=-1", "redis-failover-retry-interval=-2", "redis-update-timeout=0");
        assertEquals(3, config.getRetryCount());
        assertEquals(5, config.getRetryInterval());
        assertEquals(0, config.getUpdateTimeout());
    }

    @Test
    void clusterTakesEveryNodeAndStandaloneOnlyTheFirst() {
        String nodes = "redis-nodes=redis://127.0.0.1:7000,redis://127.0.0.1:7001,redis://127.0.0.1:7002";
        // The same three node URIs: a cluster keeps all of them, while standalone keeps one, the
        // first listed (port 7000), instead of the default localhost:6379.
        assertEquals(3, config("redis-architecture=cluster", nodes).getNodes().size());
        JeusRedisWebSessionManagerConfigImpl standalone = config(nodes);
        assertEquals(1, standalone.getNodes().size());
        assertEquals(7000, standalone.getNodes().get(0).getPort());
    }

    /**
     * Creates a DISTRIBUTED manager only to read the scope string its configuration derived, then
     * destroys it at once. Otherwise the factory's cached manager, built against an earlier
     * descriptor, would answer the next call with the same scope.
     */
    private String scopeOf(String scope) {
        JeusRedisWebSessionManager manager = (JeusRedisWebSessionManager)
                factory.createWebSessionManager(scope, servletContextConfig, SessionManagerType.DISTRIBUTED);
        factory.destroySessionManager(scope);
        return manager.config.getScope();
    }

    @Test
    void scopeOfEachKindOfSessionCluster() {
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        // configure sets the server name server1 and cluster c1; the domain descriptor it sets is
        // replaced right after.
        configure("server1", "c1");
        root.setRuntimeDomainDescriptor(new JEUSDomainDescriptor(
                new SessionClusterDescriptor(sessionCluster(), true, Collections.emptyMap())));
        // With a domain-wide session cluster the scope is SHARED[DOMAIN_WIDE], whatever the scope
        // or cluster name.
        assertEquals("SHARED[DOMAIN_WIDE]", scopeOf("app"));

        root.setRuntimeDomainDescriptor(new JEUSDomainDescriptor(new SessionClusterDescriptor(
                sessionCluster(), false, Collections.singletonMap("app", sessionCluster()))));
        // Not domain-wide: app has its own entry and gives SPECIFIC[app], a scope with no entry
        // gives its name with the cluster name c1, and the scope equal to the server name gives
        // SHARED[c1].
        assertEquals("SPECIFIC[app]", scopeOf("app"));
        assertEquals("other[c1]", scopeOf("other"));
        assertEquals("SHARED[c1]", scopeOf("server1"));
    }

    @Test
    void managerByTypeAndArchitecture() {
        configure("server1", "c1");
        // STAND_ALONE yields the standard in-memory manager, DISTRIBUTED the Redis one, and a
        // second DISTRIBUTED request for the same scope returns the cached instance.
        WebSessionManager standard = factory.createWebSessionManager("plain", servletContextConfig, SessionManagerType.STAND_ALONE);
        assertEquals(JeusStandardWebSessionManager.class, standard.getClass());
        WebSessionManager redis = factory.createWebSessionManager("standalone", servletContextConfig, SessionManagerType.DISTRIBUTED);
        assertEquals(JeusRedisWebSessionManager.class, redis.getClass());
        assertSame(redis, factory.createWebSessionManager("standalone", servletContextConfig, SessionManagerType.DISTRIBUTED));

        // The new cluster properties reach only managers created from now on; the cached
        // "standalone" manager is untouched, and the new scope "cluster" gets the cluster manager.
        configure("server1", "c1", "redis-architecture=cluster", "redis-nodes=redis://127.0.0.1:7000");
        assertEquals(JeusRedisClusterWebSessionManager.class,
                factory.createWebSessionManager("cluster", servletContextConfig, SessionManagerType.DISTRIBUTED).getClass());
        // Destroys every scope made here, so that other tests reusing these names start afresh.
        for (String scope : new String[] {"plain", "standalone", "cluster"}) {
            factory.destroySessionManager(scope);
        }
    }

    @Test
    void destroyStopsTheManager() {
        configure("server1", "c1");
        JeusRedisWebSessionManager manager = (JeusRedisWebSessionManager)
                factory.createWebSessionManager("destroyed", servletContextConfig, SessionManagerType.DISTRIBUTED);
        // Started first so that there is a running executor for destruction to shut down.
        manager.start();
        assertTrue(factory.destroySessionManager("destroyed"));
        assertTrue(manager.executor.isShutdown());
        // The first destruction reports true; the second finds nothing under the scope and reports
        // false. A creation after it must build a new instance, which is destroyed again at the
        // end.
        assertFalse(factory.destroySessionManager("destroyed"));
        assertNotSame(manager, factory.createWebSessionManager("destroyed", servletContextConfig, SessionManagerType.DISTRIBUTED));
        factory.destroySessionManager("destroyed");
    }
}
