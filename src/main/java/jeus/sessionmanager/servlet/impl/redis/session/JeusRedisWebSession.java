/*
 * Holds servlet session state in memory and records each change in delta, keyed by Redis field
 * name, so the changes can be written to Redis separately from the attribute map. Setting or
 * removing an attribute, changing the inactive interval and touching attribute names each add an
 * entry. Removals store the REMOVED_ATTRIBUTE marker rather than dropping the field. initWithRedis
 * rebuilds a session from a Redis field map, and each id change records the replaced id in
 * previousSessionId.
 */
package jeus.sessionmanager.servlet.impl.redis.session;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.servlet.impl.redis.JeusRedisWebSessionManager;
import jeus.sessionmanager.servlet.impl.redis.JeusRedisWebSessionManagerConstants;
import jeus.sessionmanager.servlet.impl.redis.serializer.JeusRedisWebSessionSerializer;
import jeus.sessionmanager.servlet.session.JeusWebSession;
import jeus.sessionmanager.servlet.spi.session.config.ServletContextConfig;
import jeus.util.ByteArray;

public class JeusRedisWebSession extends JeusWebSession {

    // pending changes keyed by redis field name, flushed to redis later
    public final Map<String, Object> delta = new ConcurrentHashMap<>();
    /**
     * Null until setSessionId, initWithRedis or setPreviousSessionId assigns it.
     */
    private String previousSessionId;

    protected JeusRedisWebSession(ServletContextConfig servletContextConfig) {
        super(servletContextConfig);
    }

    @Override
    protected Object doSetAttribute(String key, Object value) {
        Object ret = super.doSetAttribute(key, value);
        // The delta key is the Redis field name, not the attribute name; initWithRedis maps field
        // names back with removeRedisAttributePrefix.
        delta.put(JeusRedisWebSessionManager.getRedisAttributeName(key), value);
        return ret;
    }

    @Override
    protected Object doRemoveAttribute(String name) {
        Object ret = super.doRemoveAttribute(name);
        // A marker value stands in for removal because ConcurrentHashMap rejects null values.
        delta.put(JeusRedisWebSessionManager.getRedisAttributeName(name),
                JeusRedisWebSessionManagerConstants.REMOVED_ATTRIBUTE);
        return ret;
    }

    @Override
    public void setMaxInactiveInterval(int maxInactiveInterval) {
        super.setMaxInactiveInterval(maxInactiveInterval);
        // Uses the fixed key that initWithRedis reads and removes, with no attribute-name
        // translation.
        delta.put(JeusRedisWebSessionManagerConstants.MAX_INACTIVE_INTERVAL_KEY, maxInactiveInterval);
    }

    public String getPreviousSessionId() {
        return previousSessionId;
    }

    public void setPreviousSessionId(String previousSessionId) {
        this.previousSessionId = previousSessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        setNeedUpdate(true);
        // Read before the superclass call changes the id, so the value kept is the one being
        // replaced.
        previousSessionId = getInternalId();
        super.setSessionId(sessionId);
    }

    /**
     * Consumes the map: the three time fields are removed first, so only attribute fields remain
     * for the loop. Any missing time field makes the cast or unboxing fail, which is rethrown as
     * IllegalStateException. Example: fields for creation time, last access, interval and one
     * attribute give three values to initializeTimes and one entry in attributes.
     */
    public void initWithRedis(Map<String, ByteBuffer> data) {
        try {
            previousSessionId = getInternalId();
            long creationTime = (Long) JeusRedisWebSessionSerializer.deserialize(data.remove(JeusRedisWebSessionManagerConstants.CREATION_TIME_KEY));
            long lastAccessedTime = (Long) JeusRedisWebSessionSerializer.deserialize(data.remove(JeusRedisWebSessionManagerConstants.LAST_ACCESSED_TIME_KEY));
            int maxInactiveInterval = (Integer) JeusRedisWebSessionSerializer.deserialize(data.remove(JeusRedisWebSessionManagerConstants.MAX_INACTIVE_INTERVAL_KEY));
            // The last accessed time fills both the second and third arguments.
            initializeTimes(creationTime, lastAccessedTime, lastAccessedTime, maxInactiveInterval);
            for (Map.Entry<String, ByteBuffer> entry : data.entrySet()) {
                // Written to attributes directly instead of through doSetAttribute, so loading
                // adds nothing to delta.
                attributes.put(JeusRedisWebSessionManager.removeRedisAttributePrefix(entry.getKey()), JeusRedisWebSessionSerializer.deserialize(entry.getValue()));
            }
        } catch (Exception e) {
            // a session that cannot be loaded whole is not handed out half-initialized
            throw new IllegalStateException("Session " + getInternalId() + " could not be loaded from Redis", e);
        }
    }

    /**
     * Throws on every call; this session type does not serialize to byte-array lists.
     */
    protected int writeSession(List<ByteArray> serializedSessionList, boolean forLocal, boolean withoutAttr)
            throws Exception {
        throw new UnsupportedOperationException("Redis session doesn't support this operation");
    }

    protected int writeSessionAttribute(List<ByteArray> byteArrayList, boolean forLocal) throws Exception {
        throw new UnsupportedOperationException("Redis session doesn't support this operation");
    }

    /**
     * Re-queues the current values of the named attributes even when no setter ran; names with no
     * current value are skipped, as a null cannot go into delta.
     */
    public void touchAttributes(Collection<String> names) {
        names.forEach(name -> {
            Object value = attributes.get(name);
            if (value != null) {
                delta.put(JeusRedisWebSessionManager.getRedisAttributeName(name), value);
            }
        });
    }
}
