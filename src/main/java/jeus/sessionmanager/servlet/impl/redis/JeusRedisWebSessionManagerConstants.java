/*
 * Key layout, hash field names, sentinel and channel names shared by the Redis session manager.
 */
package jeus.sessionmanager.servlet.impl.redis;

public class JeusRedisWebSessionManagerConstants {
    public static final String REDIS_KEY_SEPARATOR = ":";
    public static final String KEY_NAME_SPACE = "jeus:session:";
    public static final String CREATION_TIME_KEY = "creationTime";
    public static final String LAST_ACCESSED_TIME_KEY = "lastAccessedTime";
    public static final String MAX_INACTIVE_INTERVAL_KEY = "maxInactiveInterval";
    public static final String ATTRIBUTE_PREFIX = "sessionAttr:";
    /**
     * A unique object compared by identity. A delta value equal to it means "delete this field".
     */
    public static final Object REMOVED_ATTRIBUTE = new Object();
    public static final String REMOVE_CACHE_EVENT = KEY_NAME_SPACE + "remove_cache";



    public static String getExpiredKeyEventChannel(int database) {
        // Database 2 gives "__keyevent@2__:expired".
        return "__keyevent@" + database + "__:expired";
    }

    public static String getEvictedKeyEventChannel(int database) {
        return "__keyevent@" + database + "__:evicted";
    }
}
