/*
 * Stores servlet sessions in Redis as hashes and keeps a local copy of each session it has created
 * or loaded. A single-thread scheduler opens three connections: one for session data, one that
 * subscribes to key-expiry, eviction and cache-removal channels, and one for publishing. Lookups
 * try the local copy first and then load the hash from Redis. Updates write only the session's
 * pending changes (delta) and then reset the key's TTL. Redis calls go through execAndRetry, and
 * the retry settings and first node come from the shared config object. doStart must run before
 * any Redis work, because until then every connection field is null.
 */
package jeus.sessionmanager.servlet.impl.redis;

import io.lettuce.core.AbstractRedisClient;
import io.lettuce.core.LettuceFutures;
import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisException;
import io.lettuce.core.RedisFuture;
import io.lettuce.core.api.StatefulConnection;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.cluster.api.async.RedisClusterAsyncCommands;
import io.lettuce.core.cluster.api.sync.RedisClusterCommands;
import io.lettuce.core.event.Event;
import io.lettuce.core.event.EventBus;
import io.lettuce.core.event.connection.ConnectedEvent;
import io.lettuce.core.event.connection.ConnectionActivatedEvent;
import io.lettuce.core.event.connection.ConnectionDeactivatedEvent;
import io.lettuce.core.event.connection.ConnectionEvent;
import io.lettuce.core.event.connection.DisconnectedEvent;
import io.lettuce.core.event.connection.ReconnectFailedEvent;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.sync.RedisPubSubCommands;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import jeus.sessionmanager.servlet.JeusSessionManagerConstants;
import jeus.sessionmanager.servlet.impl.redis.codec.JeusRedisWebSessionCodec;
import jeus.sessionmanager.servlet.impl.redis.config.JeusRedisWebSessionManagerConfigImpl;
import jeus.sessionmanager.servlet.impl.redis.listener.JeusRedisWebSessionEventListener;
import jeus.sessionmanager.servlet.impl.redis.serializer.JeusRedisWebSessionSerializer;
import jeus.sessionmanager.servlet.impl.redis.session.JeusRedisWebSession;
import jeus.sessionmanager.servlet.impl.standard.JeusStandardWebSessionManager;
import jeus.sessionmanager.servlet.session.factory.SessionFactory;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.sessionmanager.stickyrouter.StickyRouter;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;

import static jeus.sessionmanager.message.JeusMessage_Session_Redis.*;
import static jeus.sessionmanager.servlet.impl.redis.JeusRedisWebSessionManagerConstants.*;

public class JeusRedisWebSessionManager extends JeusStandardWebSessionManager {
    protected static final JeusLogger logger = JeusSessionManagerConstants.REDIS_SESSION_LOGGER;

    /**
     * Built in the constructor by createClient, and shut down in doStop.
     */
    protected AbstractRedisClient redisClient;
    /**
     * Carries session hashes, with String keys and ByteBuffer values through
     * JeusRedisWebSessionCodec. Null until the scheduled init task connects it, and
     * isConnectionReachable checks only this connection.
     */
    protected StatefulConnection<String, ByteBuffer> redisConnection;
    /**
     * Subscribe-only connection whose messages go to JeusRedisWebSessionEventListener. It is kept
     * apart from redisPubConnection because Redis limits a subscribed connection to subscription
     * commands, so it can't also PUBLISH.
     */
    protected StatefulRedisPubSubConnection<String, String> redisSubConnection;
    protected StatefulRedisPubSubConnection<String, String> redisPubConnection;
    protected JeusRedisWebSessionManagerConfigImpl config;
    /**
     * Runs only the connection-init task. One thread means init attempts never overlap.
     */
    protected final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set on the first initConnections call. Because it is non-null afterwards, later calls don't
     * schedule a second init task.
     */
    protected ScheduledFuture<?> initConnectionsScheduledFuture;

    public JeusRedisWebSessionManager(String managerName, SessionFactory sessionFactory, ServletContextConfig sessionConfig, JeusRedisWebSessionManagerConfigImpl managerConfig) {
        super(managerName, sessionFactory, sessionConfig, managerConfig);
        this.config = managerConfig;
        // config is assigned first because createClient reads it. A subclass override of
        // createClient runs here, during construction.
        this.redisClient = createClient();
    }

    public String getRedisKeySpace() {
        // With scope "app1" this gives "jeus:session:app1:". Every session key and
        // removeRedisSessionKeyPrefix rely on this exact layout.
        return KEY_NAME_SPACE + config.getScope() + REDIS_KEY_SEPARATOR;
    }

    public String getRedisSessionKey(String internalId) {
        // Example: internal id "abc" with scope "app1" gives "jeus:session:app1:abc".
        return getRedisKeySpace() + internalId;
    }

    public String removeRedisSessionKeyPrefix(String redisSessionKey) {
        // Removes as many characters as the key-space prefix has, without checking that the key
        // starts with it. "jeus:session:app1:abc" gives "abc", and a key shorter than the prefix
        // throws StringIndexOutOfBoundsException.
        return redisSessionKey.substring((KEY_NAME_SPACE + config.getScope() + REDIS_KEY_SEPARATOR).length());
    }

    public static String getRedisAttributeName(String attributeName) {
        // Example: "user" becomes "sessionAttr:user". removeRedisAttributePrefix reverses this by
        // length alone.
        return ATTRIBUTE_PREFIX + attributeName;
    }

    public static String removeRedisAttributePrefix(String redisAttributedName) {
        return redisAttributedName.substring(ATTRIBUTE_PREFIX.length());
    }

    //////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// LifeCycle impl ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    protected void doStart(Object[] param) throws Throwable {
        // The listener is registered before the connections open, so events from the very first
        // connects are logged too.
        registerConnectionEventListener();
        initConnections();
    }

    protected AbstractRedisClient createClient() {
        // Only the first configured node is used, so an empty node list throws
        // IndexOutOfBoundsException here.
        return RedisClient.create(config.getNodes().get(0));
    }

    protected EventBus getEventBus() {
        return redisClient.getResources().eventBus();
    }

    private void registerConnectionEventListener() {
        // Subscribes to the client's event bus, so connection events from all three connections
        // arrive in one handler.
        getEventBus().get()
                .filter(ConnectionEvent.class::isInstance)
                .subscribe(getConnectionEventHandler());
    }

    protected Consumer<Event> getConnectionEventHandler() {
        // Logs five kinds of connection event, each with its own message and level. Any other
        // ConnectionEvent is ignored.
        return event -> {
            if (event instanceof ConnectedEvent) {
                if (logger.isLoggable(Connected_6100_LEVEL)) {
                    logger.log(Connected_6100_LEVEL, Connected_6100, new Object[]{getInfo(), event.toString()});
                }
            } else if (event instanceof ConnectionActivatedEvent) {
                if (logger.isLoggable(ConnectionActivated_6101_LEVEL)) {
                    logger.log(ConnectionActivated_6101_LEVEL, ConnectionActivated_6101, new Object[]{getInfo(), event.toString()});
                }
            } else if (event instanceof DisconnectedEvent) {
                if (logger.isLoggable(Disconnected_6102_LEVEL)) {
                    logger.log(Disconnected_6102_LEVEL, Disconnected_6102, new Object[]{getInfo(), event.toString()});
                }
            } else if (event instanceof ConnectionDeactivatedEvent) {
                if (logger.isLoggable(ConnectionDeactivated_6103_LEVEL)) {
                    logger.log(ConnectionDeactivated_6103_LEVEL, ConnectionDeactivated_6103, new Object[]{getInfo(), event.toString()});
                }
            } else if (event instanceof ReconnectFailedEvent) {
                if (logger.isLoggable(ReconnectionFailed_6104_LEVEL)) {
                    logger.log(ReconnectionFailed_6104_LEVEL, ReconnectionFailed_6104, new Object[]{getInfo(), event.toString()});
                }
            }
        };
    }

    protected void initConnections() {
        if (initConnectionsScheduledFuture == null) {
            // Runs at once, then every 10 seconds after the previous run ends. Each run opens only
            // the connections that are still null, in the order data, sub, pub, so an open
            // connection is kept across runs. A RedisException stops that run, and the connections
            // after it wait for the next run.
            initConnectionsScheduledFuture = executor.scheduleWithFixedDelay(() -> {
                try {
                    if (redisConnection == null) {
                        initRedisConnection();
                    }
                    if (redisSubConnection == null) {
                        initRedisSubConnection();
                    }
                    if (redisPubConnection == null) {
                        initRedisPubConnection();
                    }
                } catch (RedisException e) {
                    if (logger.isLoggable(ExceptionConnection_6108_LEVEL)) {
                        logger.log(ExceptionConnection_6108_LEVEL, ExceptionConnection_6108, new Object[]{getInfo()}, e);
                    }
                } finally {
                    // The task cancels itself only when all three connections exist. Until then it
                    // keeps retrying every 10 seconds.
                    if (redisConnection != null && redisSubConnection != null && redisPubConnection != null) {
                        initConnectionsScheduledFuture.cancel(false);
                    }
                }
            }, 0, 10, TimeUnit.SECONDS);
        }
    }

    protected void initRedisConnection() {
        if (logger.isLoggable(InitialzeConnection_6105_LEVEL)) {
            logger.log(InitialzeConnection_6105_LEVEL, InitialzeConnection_6105, new Object[]{getInfo()});
        }
        // The cast requires createClient to return a RedisClient, so a subclass with another
        // client must override this method as well.
        redisConnection = ((RedisClient) redisClient).connect(new JeusRedisWebSessionCodec());
    }

    private void initRedisPubConnection() {
        if (logger.isLoggable(InitializeForPub_6107_LEVEL)) {
            logger.log(InitializeForPub_6107_LEVEL, InitializeForPub_6107, new Object[]{getInfo()});
        }
        redisPubConnection = connectPubSub();
    }

    private void initRedisSubConnection() {
        if (logger.isLoggable(InitializeForSub_6106_LEVEL)) {
            logger.log(InitializeForSub_6106_LEVEL, InitializeForSub_6106, new Object[]{getInfo()});
        }
        redisSubConnection = connectPubSub();
        // The listener is added before the SUBSCRIBE calls so that no message arriving right after
        // subscribing is missed.
        redisSubConnection.addListener(new JeusRedisWebSessionEventListener(this));

        RedisPubSubCommands<String, String> pubSubCommands = redisSubConnection.sync();

        // The database number of the first node chooses the keyevent channels. For database 0 they
        // are "__keyevent@0__:expired" and "__keyevent@0__:evicted". Redis publishes on them only
        // if keyspace notifications are enabled on the server.
        int database = config.getNodes().get(0).getDatabase();

        pubSubCommands.subscribe(JeusRedisWebSessionManagerConstants.getExpiredKeyEventChannel(database));
        pubSubCommands.subscribe(JeusRedisWebSessionManagerConstants.getEvictedKeyEventChannel(database));
        pubSubCommands.subscribe(REMOVE_CACHE_EVENT);
    }

    protected StatefulRedisPubSubConnection<String, String> connectPubSub() {
        return ((RedisClient) redisClient).connectPubSub();
    }

    protected void doStop(Object[] param) throws Throwable {
        // Stops further init attempts before the client and its connections are shut down. The
        // connection fields are not reset to null.
        executor.shutdown();
        if (redisClient != null) {
            redisClient.shutdown();
        }
    }



    //////////////////////////////////////////////////////////////////////////////
    ////////////////////////// JeusSessionManager impl ///////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    protected WebSession doCreateSession(ServletContextConfig servletContextConfig, String sessionId) {
        JeusRedisWebSession session = (JeusRedisWebSession) sessionFactory.createSession(servletContextConfig);
        long creationTime = System.currentTimeMillis();
        session.setSessionId(sessionId);
        // previousSessionId is set equal to the id, so the first doUpdateSession doesn't issue a
        // RENAME.
        session.setPreviousSessionId(sessionId);
        // Creation, last-accessed and third time are all the same instant, for example 1000 ms for
        // all three.
        session.initializeTimes(creationTime, creationTime, creationTime, getMaxInactiveInterval());
        session.setNewStatus(true);
        // The three timing fields are put into delta, so the first doUpdateSession writes them
        // into the new Redis hash.
        session.delta.put(JeusRedisWebSessionManagerConstants.CREATION_TIME_KEY, session.getCreationTime());
        session.delta.put(JeusRedisWebSessionManagerConstants.LAST_ACCESSED_TIME_KEY, session.getLastAccessedTime());
        session.delta.put(JeusRedisWebSessionManagerConstants.MAX_INACTIVE_INTERVAL_KEY, session.getMaxInactiveInterval());

        addSession(sessionId, session);
        return session;
    }

    protected WebSession doGetSession(String externalSessionId) {
        // 1. get sessionId using strip method
        StickyRouter router = sessionConfig.getStickyRouter();
        String internalSessionId = router.strip(externalSessionId);
        // use the local session if it exists and the routing id matches
        WebSession session = getLocalSession(internalSessionId);
        // The local copy is used only if the routing part of the external id matches this server.
        // Otherwise the session is reloaded from Redis even when a local copy exists.
        if (session != null && router.isRoutingIdMatched(externalSessionId)) {
            if (logger.isLoggable(FoundSession_6200_LEVEL)) {
                logger.log(FoundSession_6200_LEVEL, FoundSession_6200, new Object[]{getInfo(), externalSessionId});
            }
            return session;
        }
        // 2. if no local then get session from redis
        session = execAndRetry(config.getRetryCount(), Duration.ofSeconds(config.getRetryInterval()), () -> {
            if (!isConnectionReachable()) {
                if (logger.isLoggable(SkipSessionFind_6203_LEVEL)) {
                    logger.log(SkipSessionFind_6203_LEVEL, SkipSessionFind_6203, new Object[]{getInfo(), internalSessionId});
                }
                // Throwing instead of returning null makes execAndRetry wait and try again while
                // the connection is down.
                throw new RuntimeException("Redis connection is not reachable.");
            }
            try {
                // Get all keys and values of internalId session
                RedisClusterCommands<String, ByteBuffer> syncCommands = getSyncCommands();
                // The EXISTS check lets a missing key end as null without building a session. The
                // hash is then read with a second round trip.
                if (syncCommands.exists(getRedisSessionKey(internalSessionId)) <= 0) {
                    return null;
                }
                if (logger.isLoggable(FoundSessionFromServer_6201_LEVEL)) {
                    logger.log(FoundSessionFromServer_6201_LEVEL, FoundSessionFromServer_6201, new Object[]{getInfo(), internalSessionId});
                }
                Map<String, ByteBuffer> sessionValues = syncCommands.hgetall(getRedisSessionKey(internalSessionId));

                JeusRedisWebSession newCachedSession = (JeusRedisWebSession)
                        sessionFactory.createSession(sessionConfig);
                // set sessionId of newCachedSession
                newCachedSession.setSessionId(internalSessionId);
                // initialize newCachedSession on behalf of RedisSession
                newCachedSession.initWithRedis(sessionValues);

                // A session that fails validate is neither cached locally nor announced.
                if (!validate(newCachedSession)) {
                    return null;
                }
                if (logger.isLoggable(SessionValid_6202_LEVEL)) {
                    logger.log(SessionValid_6202_LEVEL, SessionValid_6202, new Object[]{getInfo(), internalSessionId});
                }
                addSession(internalSessionId, newCachedSession);
                if (redisPubConnection != null) {
                    // Sends "id:serverName" on the cache-removal channel, for example
                    // "abc:server1". It is sent only once the pub connection exists, and the
                    // future is not awaited.
                    redisPubConnection.async().publish(REMOVE_CACHE_EVENT, internalSessionId + ":" + JeusEnvironment.getCurrentServerName());
                }
                return newCachedSession;
            } catch (Exception e) {
                // Logging depends on the exception's cause, not on its own type. The exception is
                // rethrown so execAndRetry records it and retries.
                if (e.getCause() instanceof RedisException) {
                    if (logger.isLoggable(RedisExceptionOccurs_6206_LEVEL)) {
                        logger.log(RedisExceptionOccurs_6206_LEVEL, RedisExceptionOccurs_6206, new Object[]{getInfo(), internalSessionId}, e);
                    }
                } else {
                    if (logger.isLoggable(ExceptionOccur_6207_LEVEL)) {
                        logger.log(ExceptionOccur_6207_LEVEL, ExceptionOccur_6207, new Object[]{getInfo()}, e);
                    }
                }
                throw e;
            }
        }, (r, t) -> t == null);
        if (session == null) {
            if (logger.isLoggable(SessionNotExist_6205_LEVEL)) {
                logger.log(SessionNotExist_6205_LEVEL, SessionNotExist_6205, new Object[]{getInfo(), internalSessionId});
            }
        }
        return session;
    }

    @Override
    protected void doDestroySession(WebSession session) {
        // The local destruction runs first, whether or not Redis can be reached afterwards.
        super.doDestroySession(session);
        execAndRetry(config.getRetryCount(), Duration.ofSeconds(config.getRetryInterval()), () -> {
            if (!isConnectionReachable()) {
                if (logger.isLoggable(SkipSessionDestruction_6208_LEVEL)) {
                    logger.log(SkipSessionDestruction_6208_LEVEL, SkipSessionDestruction_6208
                            , new Object[]{getInfo(), session.getInternalId()});
                }
                return false;
            }
            try {
                // UNLINK is issued asynchronously and its future is not awaited. Returning true
                // after issuing it ends the retries, so only errors thrown while issuing the
                // command lead to another attempt.
                getAsyncCommands().unlink(getRedisSessionKey(session.getInternalId()));
                return true;
            } catch (Exception e) {
                if (e.getCause() instanceof RedisException) {
                    if (logger.isLoggable(RedisExceptionOccurs_6206_LEVEL)) {
                        logger.log(RedisExceptionOccurs_6206_LEVEL, RedisExceptionOccurs_6206, new Object[]{getInfo(), session.getInternalId()}, e);
                    }
                } else {
                    if (logger.isLoggable(ExceptionOccur_6207_LEVEL)) {
                        logger.log(ExceptionOccur_6207_LEVEL, ExceptionOccur_6207, new Object[]{getInfo()}, e);
                    }
                }
                // Returning false makes the exit test (r, t) -> r retry until the attempts run
                // out.
                return false;
            }
        }, (r, t) -> r);
    }

    // income session kind should be JeusRedisSession only
    protected void doUpdateSession(WebSession session, boolean synchronousSending) {
        if (session.isExpired()) return;

        JeusRedisWebSession redisWebSession = (JeusRedisWebSession) session;

        // Locking on delta means the read-write-clear sequence below doesn't interleave with
        // another update of the same session that also locks delta.
        synchronized (redisWebSession.delta) {
            // hset (session) + expire (maxInactiveInterval) + rename + (attribute mod)
            execAndRetry(config.getRetryCount(), Duration.ofSeconds(config.getRetryInterval()), () -> {
                if (!isConnectionReachable()) {
                    if (logger.isLoggable(SkipSessionUpdate_6204_LEVEL)) {
                        logger.log(SkipSessionUpdate_6204_LEVEL, SkipSessionUpdate_6204
                                , new Object[]{getInfo(), redisWebSession.getInternalId()});
                    }
                    // Returning null leaves delta unchanged, so the exit test (delta empty) fails
                    // and the call retries while the connection is down. Each attempt also skips
                    // the work when isNeedUpdate is false, because the exit test looks only at
                    // delta.
                    return null;
                }

                RedisClusterAsyncCommands<String, ByteBuffer> redisCommands = getAsyncCommands();

                if (session.isNeedUpdate()) {
                    List<RedisFuture<?>> redisFutures = new ArrayList<>();

                    try {
                        // rename if previous sessionId != internalId
                        if (!redisWebSession.getInternalId().equals(redisWebSession.getPreviousSessionId())) {
                            // RENAME is sent on the same connection before HDEL, HSET and EXPIRE,
                            // and Redis runs a connection's commands in order, so those writes
                            // target the new key. Its future is not added to redisFutures.
                            rename(redisWebSession);
                        }

                        // update last accessed time
                        redisWebSession.delta.put(LAST_ACCESSED_TIME_KEY, session.getLastAccessedTime());

                        String redisSessionKey = getRedisSessionKey(session.getInternalId());

                        // ConcurrentHashMap rejects null keys and values, so a null here throws
                        // and is logged by the catch below with delta kept.
                        Map<String, ByteBuffer> setOnly = new ConcurrentHashMap<>();
                        for (Map.Entry<String, Object> entry : redisWebSession.delta.entrySet()) {
                            // Removals are recognised by identity with the shared sentinel, and
                            // each one becomes a separate HDEL.
                            if (entry.getValue() == REMOVED_ATTRIBUTE) {
                                redisFutures.add(redisCommands.hdel(redisSessionKey, entry.getKey()));
                            } else {
                                setOnly.put(entry.getKey(), JeusRedisWebSessionSerializer.serialize(entry.getKey(), entry.getValue()));
                            }
                        }

                        // set current session object
                        redisFutures.add(redisCommands.hset(redisSessionKey, setOnly));
                        // set expiration. A non-positive interval means no expiry: EXPIRE with it
                        // would delete the key, so the key's TTL is removed instead.
                        redisFutures.add(session.getMaxInactiveInterval() > 0
                                ? redisCommands.expire(redisSessionKey, session.getMaxInactiveInterval())
                                : redisCommands.persist(redisSessionKey));

                        // delta is cleared only if every HDEL, HSET and EXPIRE/PERSIST future
                        // completes within updateTimeout seconds. Otherwise the changes stay in
                        // delta for the next attempt.
                        if (LettuceFutures.awaitAll(Duration.ofSeconds(config.getUpdateTimeout()),
                                redisFutures.toArray(new RedisFuture[0]))) {
                            redisWebSession.delta.clear();
                        }
                    } catch (Exception e) {
                        if (e.getCause() instanceof RedisException) {
                            if (logger.isLoggable(RedisExceptionOccurs_6206_LEVEL)) {
                                logger.log(RedisExceptionOccurs_6206_LEVEL, RedisExceptionOccurs_6206, new Object[]{getInfo(), session.getInternalId()}, e);
                            }
                        } else {
                            if (logger.isLoggable(ExceptionOccur_6207_LEVEL)) {
                                logger.log(ExceptionOccur_6207_LEVEL, ExceptionOccur_6207, new Object[]{getInfo()}, e);
                            }
                        }
                    } finally {
                        // previousSessionId is moved forward even if the writes failed, so a later
                        // update doesn't repeat the RENAME.
                        if (!redisWebSession.isExpired()) {
                            redisWebSession.setPreviousSessionId(redisWebSession.getInternalId());
                        }
                    }
                }
                return null;
            }, (r,s) -> redisWebSession.delta.isEmpty());
        }
    }

    /**
     * Runs the supplier once, then retries it at most retryCount more times, sleeping interval
     * before each retry, until exitCondition(result, throwable) is true or the thread is
     * interrupted while sleeping. With retryCount 3 there are at most 4 attempts. A throwable is
     * never rethrown. If an attempt throws, result keeps the value from the last attempt that
     * returned.
     */
    private <T> T execAndRetry(int retryCount, Duration interval,
                               Supplier<T> supplier, BiFunction<T, Throwable, Boolean> exitCondition) {
        T result = null;
        Throwable throwable = null;
        try {
            result = supplier.get();
        } catch (Throwable t) {
            throwable = t;
        }
        // The exit test runs before each retry, never after the last attempt. With retryCount 0
        // the supplier runs once and the test is never consulted.
        while (retryCount-- > 0 && !exitCondition.apply(result, throwable)) {
            try {
                Thread.sleep(interval.toMillis());
                // a successful retry must not see the previous attempt's failure
                throwable = null;
                try {
                    result = supplier.get();
                } catch (Throwable t) {
                    throwable = t;
                }
            } catch (InterruptedException e) {
                // an interrupted thread stops retrying and keeps its interrupt status
                Thread.currentThread().interrupt();
                break;
            } catch (Throwable t) {
                // Reached only if sleeping throws something other than an interrupt. The loop then
                // goes on, and the supplier isn't run in that round.
                t.printStackTrace();
            }
        }
        return result;
    }

    private boolean isConnectionReachable() {
        // Only the data connection is checked, so missing pub or sub connections don't block reads
        // or writes.
        return redisConnection != null && redisConnection.isOpen();
    }

    protected void rename(JeusRedisWebSession session) {
        // Redis RENAME fails when the old key doesn't exist. This future is not awaited here, so
        // such a failure doesn't reach the caller.
        getAsyncCommands().rename(getRedisSessionKey(session.getPreviousSessionId()), getRedisSessionKey(session.getInternalId()));
    }

    protected RedisClusterCommands<String, ByteBuffer> getSyncCommands() {
        // The cast holds only for the standalone connection opened by initRedisConnection. A
        // subclass with another client type must override both accessors.
        return ((StatefulRedisConnection<String, ByteBuffer>) redisConnection).sync();
    }

    protected RedisClusterAsyncCommands<String, ByteBuffer> getAsyncCommands() {
        // Same cast and the same override rule as getSyncCommands.
        return ((StatefulRedisConnection<String, ByteBuffer>) redisConnection).async();
    }

    /**
     * No periodic sweep happens here, because stored keys expire through the TTL set in
     * doUpdateSession.
     */
    protected void doScavenge() {
    }

    ///////////////////////////////////////////////////////////////////
    //             implement about the named object                  //
    ///////////////////////////////////////////////////////////////////
    public void setName(String name) {
        // Example: "app" becomes "JeusRedisWebSessionManager[app]". getInfo returns this as the
        // first argument of every log message.
        this.managerName = "JeusRedisWebSessionManager[" + name + "]";
    }

    protected String getInfo(){
        return managerName;
    }
}
