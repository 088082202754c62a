/*
 * Runs the Redis session manager against a Redis Cluster through Lettuce: createClient builds a
 * RedisClusterClient, initRedisConnection opens the session-data connection with
 * JeusRedisWebSessionCodec, and getSyncCommands and getAsyncCommands give the inherited session
 * logic that connection's command sets. Each override casts the inherited redisClient or
 * redisConnection to its cluster type, so these casts hold only while redisClient is the
 * RedisClusterClient that createClient returns and redisConnection is the connection
 * initRedisConnection opened. rename rebuilds a session under its new id instead of moving the
 * stored key.
 */
package jeus.sessionmanager.servlet.impl.redis;

import io.lettuce.core.AbstractRedisClient;
import io.lettuce.core.ClientOptions;
import io.lettuce.core.cluster.ClusterClientOptions;
import io.lettuce.core.cluster.ClusterTopologyRefreshOptions;
import io.lettuce.core.cluster.RedisClusterClient;
import io.lettuce.core.cluster.api.StatefulRedisClusterConnection;
import io.lettuce.core.cluster.api.async.RedisClusterAsyncCommands;
import io.lettuce.core.cluster.api.sync.RedisClusterCommands;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.logging.Level;

import jeus.sessionmanager.message.JeusMessage_Session_Redis;
import jeus.sessionmanager.servlet.impl.redis.codec.JeusRedisWebSessionCodec;
import jeus.sessionmanager.servlet.impl.redis.config.JeusRedisWebSessionManagerConfigImpl;
import jeus.sessionmanager.servlet.impl.redis.session.JeusRedisWebSession;
import jeus.sessionmanager.servlet.impl.redis.session.JeusRedisWebSessionFactory;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;

public class JeusRedisClusterWebSessionManager extends JeusRedisWebSessionManager
{
    // Constructors /////////////////////////////////////////////////////////////

    public JeusRedisClusterWebSessionManager(String managerName, JeusRedisWebSessionFactory sessionFactory, ServletContextConfig sessionConfig, JeusRedisWebSessionManagerConfigImpl managerConfig)
    {
        super(managerName, sessionFactory, sessionConfig, managerConfig);
    }

    @Override
    protected void rename(JeusRedisWebSession session)
    {
        // UNLINK for the previous id's key is sent asynchronously and its result is not awaited.
        getAsyncCommands().unlink(getRedisSessionKey(session.getPreviousSessionId()));
        // Nothing stored under the old key is moved, and Redis Cluster refuses RENAME between keys
        // in different hash slots; instead creation time and max inactive interval go into
        // session.delta, and every current attribute name is passed to touchAttributes.
        session.delta.put(JeusRedisWebSessionManagerConstants.CREATION_TIME_KEY, session.getCreationTime());
        session.delta.put(JeusRedisWebSessionManagerConstants.MAX_INACTIVE_INTERVAL_KEY, session.getMaxInactiveInterval());
        session.touchAttributes(Collections.list(session.getAttributeNames()));
    }

    @Override
    protected AbstractRedisClient createClient()
    {
        RedisClusterClient redisClusterClient = RedisClusterClient.create(config.getNodes());

        // Topology is re-read every 5 seconds and also on each adaptive trigger Lettuce offers,
        // such as MOVED or ASK redirects, so slot moves and failovers are picked up between
        // periodic refreshes.
        ClusterTopologyRefreshOptions topologyRefreshOptions = ClusterTopologyRefreshOptions.builder()
                .enablePeriodicRefresh(Duration.ofSeconds(5))
                .enableAllAdaptiveRefreshTriggers()
                .build();

        // REJECT_COMMANDS makes commands fail at once while the connection is down instead of
        // queuing them until reconnect.
        redisClusterClient.setOptions(ClusterClientOptions.builder()
                .disconnectedBehavior(ClientOptions.DisconnectedBehavior.REJECT_COMMANDS)
                .topologyRefreshOptions(topologyRefreshOptions)
                .build());

        return redisClusterClient;
    }

    @Override
    protected StatefulRedisPubSubConnection<String, String> connectPubSub()
    {
        // Pub/sub uses the default String codec, on a connection separate from session data.
        // Valid only because createClient returns a RedisClusterClient; the same holds for the
        // other casts of redisClient.
        return ((RedisClusterClient)redisClient).connectPubSub();
    }

    @Override
    protected void initRedisConnection()
    {
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, JeusMessage_Session_Redis.InitialzeConnection_6105_MSG, new Object[]{getInfo()});
        }

        // The codec sets keys as String and values as ByteBuffer, matching the generic types the
        // command getters below cast to; the connection goes into the inherited field those
        // getters read.
        this.redisConnection = ((RedisClusterClient)redisClient).connect(new JeusRedisWebSessionCodec());
    }

    @Override
    protected RedisClusterCommands<String, ByteBuffer> getSyncCommands()
    {
        // sync() commands block the calling thread until Redis replies.
        return ((StatefulRedisClusterConnection<String, ByteBuffer>)redisConnection).sync();
    }

    @Override
    protected RedisClusterAsyncCommands<String, ByteBuffer> getAsyncCommands()
    {
        // async() commands return futures at once; rename relies on this to send UNLINK without
        // waiting.
        return ((StatefulRedisClusterConnection<String, ByteBuffer>)redisConnection).async();
    }

    @Override
    public void setName(String name)
    {
        // The argument is wrapped, not stored as given: name "app1" becomes
        // "JeusRedisClusterWebSessionManager[app1]".
        this.managerName = JeusRedisClusterWebSessionManager.class.getSimpleName() + "[" + name + "]";
    }
}
