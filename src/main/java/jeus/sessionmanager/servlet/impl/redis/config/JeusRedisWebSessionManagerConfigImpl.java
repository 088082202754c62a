/*
 * Builds the Redis session manager settings from a session cluster definition. The constructor
 * first fills a property map with defaults and overlays any configured properties. It then reads
 * the architecture from that map to build the node URI list. The typed getters read the same map
 * afterwards, so every key with a default is present when they run. Scope lives outside the map
 * and is only set and read through its accessors.
 */
package jeus.sessionmanager.servlet.impl.redis.config;

import io.lettuce.core.RedisURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.message.JeusMessage_Session_Redis;
import jeus.sessionmanager.servlet.JeusSessionManagerConstants;
import jeus.sessionmanager.servlet.impl.standard.config.StandardSessionManagerConfigImpl;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.SessionClusterType;

public class JeusRedisWebSessionManagerConfigImpl extends StandardSessionManagerConfigImpl {

	private static final JeusLogger logger = JeusSessionManagerConstants.REDIS_SESSION_LOGGER;
	private static final String LIST_SEPARATOR = ",";

	private RedisArchitecture architectureType;
	/**
	 * Filled once by the constructor, and left empty for architectures other than standalone and
	 * cluster.
	 */
	private List<RedisURI> nodes = new ArrayList<RedisURI>();
	private String scope;
	private SessionClusterType sessionClusterConfigType;

	/**
	 * Holds defaults overlaid by configured values. Keys are the names in
	 * JeusRedisWebSessionManagerProperties, and values are Strings, Integers or a
	 * RedisArchitecture.
	 */
	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	public JeusRedisWebSessionManagerConfigImpl(SessionClusterType sessionClusterType) {
		sessionClusterConfigType = sessionClusterType;
		// Order matters: initConfiguration reads the architecture and node list from the map that
		// initProperties fills.
		initProperties();
		initConfiguration();
	}

	private void initConfiguration() {
		setArchitectureType(getProperty(JeusRedisWebSessionManagerProperties.REDIS_ARCHITECTURE, RedisArchitecture.class));
		RedisArchitecture architectureType = getArchitectureType();
		switch(architectureType) {
			case CLUSTER:
				// Every comma-separated URI becomes a node. Entries are trimmed, so "a, b" yields "b"
				// as the second entry.
				String[] nodeUris = getProperty(JeusRedisWebSessionManagerProperties.REDIS_NODES, String.class).split(LIST_SEPARATOR);
				for(String nodeUri: nodeUris) {
					nodes.add(RedisURI.create(nodeUri.trim()));
				}
				break;
			case STANDALONE:
				nodeUris = getProperty(JeusRedisWebSessionManagerProperties.REDIS_NODES, String.class).split(LIST_SEPARATOR);
				if(nodeUris.length > 0) {
					nodes.add(RedisURI.create(nodeUris[0]));
				}
				break;
			// Replication and sentinel land here: they are logged as unsupported and the node list
			// stays empty.
			default:
				// not supported yet
				if(logger.isLoggable(JeusMessage_Session_Redis.NotSupportedType_6001_LEVEL)) {
					logger.log(JeusMessage_Session_Redis.NotSupportedType_6001_LEVEL, JeusMessage_Session_Redis.NotSupportedType_6001, new String[] {architectureType.getType()});
				}
				break;
		}
	}

	public RedisArchitecture getArchitectureType() {
		return architectureType;
	}

	public void setArchitectureType(RedisArchitecture architectureType) {
		this.architectureType = architectureType;
	}

	public List<RedisURI> getNodes() {
		return nodes;
	}


	public String getScope() {
		return scope;
	}

	public int getRetryCount() {
		// Unboxes the stored Integer. The default 0 applies unless a non-negative configured value
		// replaced it.
		return getProperty(JeusRedisWebSessionManagerProperties.REDIS_FAILOVER_RETRY_COUNT, Integer.class);
	}

	public int getRetryInterval() {
		return getProperty(JeusRedisWebSessionManagerProperties.REDIS_FAILOVER_RETRY_INTERVAL, Integer.class);
	}
	
	/**
	 * Returns the configured redis update timeout.
	 */
	public int getUpdateTimeout() {
		return getProperty(JeusRedisWebSessionManagerProperties.REDIS_UPDATE_TIMEOUT, Integer.class);
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * Casts the stored value to the requested type, which throws ClassCastException if the value
	 * has another type, and returns null for an unknown key.
	 */
	public <T> T getProperty(String key, Class<T> type) {
		return type.cast(properties.get(key));
	}

	private void initProperties() {
		// Defaults go in first so configured properties overwrite them key by key. With no cluster
		// configuration only the defaults apply.
		JeusRedisWebSessionManagerProperties.initDefaultPropertyValue(properties);
		if (sessionClusterConfigType != null && sessionClusterConfigType.isSetProperties()) {
			JeusRedisWebSessionManagerProperties.applyProperties(properties, sessionClusterConfigType.getProperties().getProperty());
		}

		// Logs each effective key and value, defaults included.
		if (properties.size() > 0) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				if(logger.isLoggable(JeusMessage_Session_Redis.ApplyPropertySessionStorage_6000_LEVEL)) {
					logger.log(JeusMessage_Session_Redis.ApplyPropertySessionStorage_6000_LEVEL, JeusMessage_Session_Redis.ApplyPropertySessionStorage_6000, new String[] {entry.getKey(), entry.getValue().toString()});
				}
			}
		}
	}

}
