package jeus.sessionmanager.servlet.impl.redis;

import static example.host.ExampleHost.configure;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.cluster.RedisClusterClient;
import io.lettuce.core.cluster.api.sync.RedisAdvancedClusterCommands;
import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import jeus.sessionmanager.message.JeusMessage_Session_Redis;
import jeus.sessionmanager.servlet.JeusSessionManagerConstants;
import jeus.sessionmanager.servlet.impl.JeusRedisSessionManagerFactory;
import jeus.sessionmanager.servlet.provider.JeusRedisWebSessionManagerProvider;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory;
import jeus.sessionmanager.servlet.spi.factory.WebSessionManagerFactory.SessionManagerType;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;
import jeus.util.logging.message.ErrorMsgManager;

/** The session jobs against the Redis servers that .ci/run starts. */
class SessionJobsTest {
    /**
     * Properties that make a manager use the three-node cluster.
     */
    private static final String[] CLUSTER = {"redis-architecture=cluster",
            "redis-nodes=redis://127.0.0.1:7000,redis://127.0.0.1:7001,redis://127.0.0.1:7002"};
    private static final JeusRedisWebSessionManagerProvider provider = new JeusRedisWebSessionManagerProvider();

    /**
     * A fresh scope per test instance keeps the Redis keys and cached managers of different tests
     * apart.
     */
    private final String scope = "test" + System.nanoTime();
    private final List<Runnable> cleanUp = new ArrayList<>();
    private final RedisClient redisClient = RedisClient.create("redis://127.0.0.1:6379");
    /**
     * The synchronous commands of one connection, used to inspect what the managers wrote; the
     * connection goes away with the client in tearDown.
     */
    private final RedisCommands<String, String> redis = redisClient.connect().sync();

    @AfterEach
    void tearDown() {
        cleanUp.forEach(Runnable::run);
        redisClient.shutdown();
    }

    private static ServletContextConfig routedTo(String routingId) {
        return provider.createServletContextConfig(new StickyRouter(routingId), null, Collections.emptyList());
    }

    /** A started manager of this test's scope on a server with the routing id, once Redis is connected. */
    private JeusRedisWebSessionManager server(WebSessionManagerFactory factory, String routingId, String... properties) {
        // configure comes first, so that the manager is created against these properties.
        configure("server1", "c1", properties);
        JeusRedisWebSessionManager manager = (JeusRedisWebSessionManager)
                factory.createWebSessionManager(scope, routedTo(routingId), SessionManagerType.DISTRIBUTED);
        manager.start();
        cleanUp.add(() -> factory.destroySessionManager(scope));
        // Up to 20 s, so that no job runs before the manager's publish connection exists.
        awaitTrue(() -> manager.redisPubConnection != null);
        return manager;
    }

    private JeusRedisWebSessionManager server1(String... properties) {
        return server(provider.createSessionManagerFactory(), "server1", properties);
    }

    /** The same scope on another server: another factory, another routing id. */
    private JeusRedisWebSessionManager server2(String... properties) {
        return server(new JeusRedisSessionManagerFactory(), "server2", properties);
    }

    private static WebSession newSession(JeusRedisWebSessionManager manager, String name, Object value) {
        // Always routed to server1, whichever manager creates it. The update writes the session to
        // Redis, so its hash exists before any assertion.
        WebSession session = manager.createSession(routedTo("server1"));
        session.setAttribute(name, value);
        manager.updateSession(session);
        return session;
    }

    private static String externalId(WebSession session, String routingId) {
        return new StickyRouter(routingId).getExternalId(session.getInternalId());
    }

    private String key(WebSession session) {
        // Mirrors the key the manager writes: a prefix, the scope with the cluster name c1 that
        // configure sets in brackets, then the internal id. The tests read Redis only through this
        // key, so a change to the layout must be copied here.
        return "jeus:session:" + scope + "[c1]:" + session.getInternalId();
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // Polls every 20 ms and fails after 20 s. An interrupt becomes an IllegalStateException
        // instead of being swallowed.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static HashSet<String> fields(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    void createAndUpdateWriteTheHashWithTheTimeout() {
        WebSession session = newSession(server1(), "color", "blue");
        // The hash holds three time fields plus one field per attribute, prefixed sessionAttr:.
        assertEquals(fields("creationTime", "lastAccessedTime", "maxInactiveInterval", "sessionAttr:color"),
                new HashSet<>(redis.hkeys(key(session))));
        long ttl = redis.ttl(key(session));
        // The default 1800 s inactive interval becomes the TTL. The window (1790, 1800] allows up
        // to 10 s between the write and this read.
        assertTrue(ttl > 1790 && ttl <= 1800, "ttl " + ttl);
    }

    @Test
    void removedAttributeAndNewTimeoutReachRedis() {
        JeusRedisWebSessionManager manager = server1();
        WebSession session = newSession(manager, "color", "blue");
        session.removeAttribute("color");
        session.setMaxInactiveInterval(100);
        manager.updateSession(session);
        // The removed attribute's field must be gone, not left with an old value. The new interval
        // of 100 s becomes a TTL between 91 and 100.
        assertEquals(fields("creationTime", "lastAccessedTime", "maxInactiveInterval"), new HashSet<>(redis.hkeys(key(session))));
        long ttl = redis.ttl(key(session));
        assertTrue(ttl > 90 && ttl <= 100, "ttl " + ttl);

        // a session that never expires keeps its key, with no TTL
        session.setMaxInactiveInterval(-1);
        manager.updateSession(session);
        // Redis gives -1 for a key without expiry and -2 for a missing key, so -1 also proves the
        // key is kept.
        assertEquals(-1, redis.ttl(key(session)));
    }

    @Test
    void loadOnAnotherServerPublishesRemoveCache() throws Exception {
        WebSession session = newSession(server1(), "color", "blue");
        JeusRedisWebSessionManager server2 = server2();
        BlockingQueue<String> published = new LinkedBlockingQueue<>();
        StatefulRedisPubSubConnection<String, String> subscriber = redisClient.connectPubSub();
        subscriber.addListener(new RedisPubSubAdapter<String, String>() {
            @Override
            public void message(String channel, String message) {
                published.add(message);
            }
        });
        // Subscribed before the load, so the message cannot be sent before anyone listens.
        subscriber.sync().subscribe("jeus:session:remove_cache");

        WebSession loaded = server2.getSession(externalId(session, "server1"));
        assertEquals("blue", loaded.getAttribute("color"));
        // Loading a server1 session on server2 must publish the internal id with the owner's
        // routing id. poll gives null after 10 s, so a missing message fails instead of hanging.
        assertEquals(session.getInternalId() + ":server1", published.poll(10, TimeUnit.SECONDS));

        // a stored session that lacks a time field is not handed out half-loaded
        redis.hdel(key(session), "creationTime");
        assertNull(server2.getSession(externalId(session, "server1")));
    }

    @Test
    void removeCacheFromAnotherServerDropsTheLocalCopy() {
        JeusRedisWebSessionManager manager = server1();
        WebSession session = newSession(manager, "color", "blue");
        WebSession marker = newSession(manager, "color", "red");
        String id = externalId(session, "server1");
        // A message ending in this manager's own routing id, server1, must leave its local copy
        // alone; one ending in another server's id, as for the marker, drops the copy.
        redis.publish("jeus:session:remove_cache", session.getInternalId() + ":server1");
        redis.publish("jeus:session:remove_cache", marker.getInternalId() + ":server2");
        // messages are handled in order: once the marker is dropped, the first message was handled
        awaitTrue(() -> manager.getSession(externalId(marker, "server1")) != marker);
        assertSame(session, manager.getSession(id));

        redis.publish("jeus:session:remove_cache", session.getInternalId() + ":server2");
        awaitTrue(() -> manager.getSession(id) != session);
        // The copy that replaced the dropped one is loaded back from Redis and carries the
        // attribute newSession wrote.
        assertEquals("blue", manager.getSession(id).getAttribute("color"));
    }

    @Test
    void newIdRenamesTheKey() {
        JeusRedisWebSessionManager manager = server1();
        WebSession session = newSession(manager, "color", "blue");
        String oldKey = key(session);
        // changeSessionId alone changes only the local id; the update that follows moves the hash.
        // key(session) now yields the new key.
        manager.changeSessionId(session);
        manager.updateSession(session);
        assertEquals(0, redis.exists(oldKey));
        assertEquals(fields("creationTime", "lastAccessedTime", "maxInactiveInterval", "sessionAttr:color"),
                new HashSet<>(redis.hkeys(key(session))));
    }

    @Test
    void destroyRemovesTheKeyAndTheLocalCopy() {
        JeusRedisWebSessionManager manager = server1();
        WebSession session = newSession(manager, "color", "blue");
        manager.destroySession(session);
        // The key may still exist when destroySession returns, hence the wait. The local map must
        // no longer hold the session either.
        awaitTrue(() -> redis.exists(key(session)) == 0);
        assertNull(manager.removeSession(session.getInternalId()));
        assertNull(manager.getSession(externalId(session, "server1")));
    }

    @Test
    void expiredKeyInvalidatesTheLocalCopy() {
        JeusRedisWebSessionManager manager = server1();
        WebSession session = newSession(manager, "color", "blue");
        // Expiring the key in Redis, with no call on the manager, must make the local copy expire
        // and leave the local map.
        redis.pexpire(key(session), 100);
        awaitTrue(session::isExpired);
        assertNull(manager.removeSession(session.getInternalId()));
    }

    @Test
    void unreachableRedisSkipsEachJobAfterTheConfiguredRetries() {
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // FINE lets records at that level and above reach the handler. Both changes are undone in
        // cleanUp; a null level makes the logger inherit its parent's again.
        JeusSessionManagerConstants.REDIS_SESSION_LOGGER.setLevel(Level.FINE);
        JeusSessionManagerConstants.REDIS_SESSION_LOGGER.addHandler(handler);
        cleanUp.add(() -> JeusSessionManagerConstants.REDIS_SESSION_LOGGER.removeHandler(handler));
        cleanUp.add(() -> JeusSessionManagerConstants.REDIS_SESSION_LOGGER.setLevel(null));

        // Nothing is expected to listen on port 1. With one retry after 1 s, each job tries, waits
        // 1 s, tries again, then is skipped.
        configure("server1", "c1", "redis-nodes=redis://127.0.0.1:1", "redis-failover-retry-count=1",
                "redis-failover-retry-interval=1");
        JeusRedisWebSessionManager manager = (JeusRedisWebSessionManager) provider.createSessionManagerFactory()
                .createWebSessionManager(scope, routedTo("server1"), SessionManagerType.DISTRIBUTED);
        manager.start();
        cleanUp.add(() -> provider.createSessionManagerFactory().destroySessionManager(scope));

        long start = System.currentTimeMillis();
        // Three jobs run here: the update inside newSession, the find for an id routed to server2,
        // and the destruction. Each takes at least 1 s, so at least 3000 ms in all.
        WebSession session = newSession(manager, "color", "blue");
        assertNull(manager.getSession(externalId(session, "server2")));
        manager.destroySession(session);
        assertTrue(System.currentTimeMillis() - start >= 3000, "three jobs, each retried once after 1 s");
        for (int id : new int[] {JeusMessage_Session_Redis.SkipSessionUpdate_6204,
                JeusMessage_Session_Redis.SkipSessionFind_6203, JeusMessage_Session_Redis.SkipSessionDestruction_6208}) {
            // The handler keeps each record's unformatted message, so it is compared with the
            // pattern of each message id. Each skip message must appear exactly twice.
            assertEquals(2, Collections.frequency(logged, ErrorMsgManager.getPattern(id)), ErrorMsgManager.getPattern(id));
        }
    }

    @Test
    void clusterCreatesUpdatesLoadsAndRenames() {
        // A separate cluster client, seeded with one node, reads keys wherever the cluster placed
        // them; it is shut down in cleanUp.
        RedisClusterClient clusterClient = RedisClusterClient.create("redis://127.0.0.1:7000");
        cleanUp.add(clusterClient::shutdown);
        RedisAdvancedClusterCommands<String, String> cluster = clusterClient.connect().sync();

        JeusRedisWebSessionManager manager = server1(CLUSTER);
        WebSession session = newSession(manager, "color", "blue");
        session.setAttribute("size", 3);
        manager.updateSession(session);
        assertEquals(fields("creationTime", "lastAccessedTime", "maxInactiveInterval", "sessionAttr:color", "sessionAttr:size"),
                new HashSet<>(cluster.hkeys(key(session))));

        WebSession loaded = server2(CLUSTER).getSession(externalId(session, "server1"));
        // The Integer attribute must come back on the other server as the Integer 3, not as a
        // string.
        assertEquals(3, loaded.getAttribute("size"));

        String oldKey = key(session);
        manager.changeSessionId(session);
        manager.updateSession(session);
        // The old key is deleted from the cluster at some point after the update, hence the wait
        // before checking the fields under the new key.
        awaitTrue(() -> cluster.exists(oldKey) == 0);
        assertEquals(fields("creationTime", "lastAccessedTime", "maxInactiveInterval", "sessionAttr:color", "sessionAttr:size"),
                new HashSet<>(cluster.hkeys(key(session))));
    }
}
