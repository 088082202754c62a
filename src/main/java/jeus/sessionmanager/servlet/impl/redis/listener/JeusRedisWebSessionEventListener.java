/*
 * Reacts to Redis pub/sub messages on behalf of one session manager. Expiry and eviction
 * notifications for keys in the manager's key space remove the matching local session and
 * invalidate it. Remove-cache messages from other servers only drop the locally held copy.
 * Messages on any other channel are just logged.
 */
package jeus.sessionmanager.servlet.impl.redis.listener;

import io.lettuce.core.pubsub.RedisPubSubAdapter;

import jeus.sessionmanager.message.JeusMessage_Session_Redis;
import jeus.sessionmanager.servlet.JeusSessionManagerConstants;
import jeus.sessionmanager.servlet.impl.redis.JeusRedisWebSessionManager;
import jeus.sessionmanager.servlet.impl.redis.JeusRedisWebSessionManagerConstants;
import jeus.sessionmanager.servlet.session.JeusWebSession;
import jeus.sessionmanager.servlet.spi.session.WebSession;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;

public class JeusRedisWebSessionEventListener extends RedisPubSubAdapter<String, String> {

    private static final JeusLogger logger = JeusSessionManagerConstants.REDIS_SESSION_LOGGER;
    private JeusRedisWebSessionManager manager;

    public JeusRedisWebSessionEventListener(JeusRedisWebSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void message(String channel, String message) {
        if(logger.isLoggable(JeusMessage_Session_Redis.ReceiveEvent_6300_LEVEL)) {
            logger.log(JeusMessage_Session_Redis.ReceiveEvent_6300_LEVEL, JeusMessage_Session_Redis.ReceiveEvent_6300, new Object[]{manager.getName(), channel, message});
        }

        // Only the channels built for database 0 are compared, so notifications for another
        // database fall through to the unhandled branch.
        if(channel.equals(JeusRedisWebSessionManagerConstants.getExpiredKeyEventChannel(0)) ||
                channel.equals(JeusRedisWebSessionManagerConstants.getEvictedKeyEventChannel(0)) ) {
            // The message is the full Redis key. Keys outside this manager's key space are
            // ignored.
            if (!message.startsWith(manager.getRedisKeySpace())) return;

            String internalId = manager.removeRedisSessionKeyPrefix(message);
            if(logger.isLoggable(JeusMessage_Session_Redis.SessionWillRemove_6301_LEVEL ))
            {
                logger.log(JeusMessage_Session_Redis.SessionWillRemove_6301_LEVEL, JeusMessage_Session_Redis.SessionWillRemove_6301, new Object[]{manager.getName(), internalId});
            }
            // invalidateInternal runs only when the manager still held the session locally; the
            // Redis entry itself has already expired or been evicted.
            JeusWebSession session = (JeusWebSession)manager.removeSession(internalId);
            if (session != null) {
                session.invalidateInternal();
            }
        } else if (channel.equals(JeusRedisWebSessionManagerConstants.REMOVE_CACHE_EVENT)) {
            // message format: <internalId>:<serverName>
            String[] messages = message.split(":");
            // Messages naming this server as the sender are skipped. For example, "abc:server1"
            // does nothing when received on server1, while server2 removes session abc.
            if (JeusEnvironment.getCurrentServerName().equals(messages[1])) return;

            String internalId = messages[0];
            if(logger.isLoggable(JeusMessage_Session_Redis.CacheSessionWillRemove_6302_LEVEL)) {
                logger.log(JeusMessage_Session_Redis.CacheSessionWillRemove_6302_LEVEL, JeusMessage_Session_Redis.CacheSessionWillRemove_6302, new Object[]{manager.getName(), internalId});
            }
            // Unlike the expiry branch, the session is only removed from the manager and not
            // invalidated; the log line records that it was present.
            WebSession session = manager.removeSession(internalId);
            if (session != null) {
                if(logger.isLoggable(JeusMessage_Session_Redis.CacheSessionRemoved_6303_LEVEL)) {
                    logger.log(JeusMessage_Session_Redis.CacheSessionRemoved_6303_LEVEL, JeusMessage_Session_Redis.CacheSessionRemoved_6303, new Object[]{manager.getName(), internalId});
                }
            }

        } else {
            if(logger.isLoggable(JeusMessage_Session_Redis.MessageNotHandle_6304_LEVEL)) {
                logger.log(JeusMessage_Session_Redis.MessageNotHandle_6304_LEVEL, JeusMessage_Session_Redis.MessageNotHandle_6304,new Object[]{manager.getName(), message});
            }
        }
    }
}
