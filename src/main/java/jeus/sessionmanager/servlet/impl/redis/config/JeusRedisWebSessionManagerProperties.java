/*
 * Defines the Redis session property keys and their default values. It also converts configured
 * key/value strings before they overwrite the defaults in a shared map.
 */
package jeus.sessionmanager.servlet.impl.redis.config;

import java.util.List;
import java.util.Map;

import jeus.xml.binding.jeusDD.PropertyType;

public class JeusRedisWebSessionManagerProperties {
	public static final String REDIS_NODES = "redis-nodes";
	public static final String REDIS_ARCHITECTURE = "redis-architecture";
	public static final String REDIS_FAILOVER_RETRY_COUNT = "redis-failover-retry-count";
	public static final String REDIS_FAILOVER_RETRY_INTERVAL = "redis-failover-retry-interval";
	public static final String REDIS_UPDATE_TIMEOUT = "redis-update-timeout";

	public static void initDefaultPropertyValue(Map<String, Object> properties) {
		properties.put(REDIS_NODES, "redis://localhost:6379");
		properties.put(REDIS_ARCHITECTURE, RedisArchitecture.STANDALONE);
		properties.put(REDIS_FAILOVER_RETRY_COUNT, 0);
		properties.put(REDIS_FAILOVER_RETRY_INTERVAL, 5);
		properties.put(REDIS_UPDATE_TIMEOUT, 10);
	}

	public static void applyProperties(Map<String, Object> properties, List<PropertyType> propertyTypeList) {
		for (PropertyType propertyType: propertyTypeList) {
			String key = propertyType.getKey();
			String value = propertyType.getValue();
			switch(key) {
				case REDIS_ARCHITECTURE:
					// Matches the value against each type name ignoring case, so "Cluster" selects
					// CLUSTER. An unmatched value leaves the earlier entry in place.
					for(RedisArchitecture redisArchitectureType: RedisArchitecture.values()) {
						if(redisArchitectureType.getType().equalsIgnoreCase(value)) {
							properties.put(key, redisArchitectureType);
						}
					}
					break;
				case REDIS_FAILOVER_RETRY_COUNT:
				case REDIS_FAILOVER_RETRY_INTERVAL:
				case REDIS_UPDATE_TIMEOUT:
					// A non-numeric value throws NumberFormatException. A negative value is
					// skipped, so "-1" keeps the earlier value.
					int parsedValue = Integer.parseInt(value);
					if (parsedValue >= 0) {
						properties.put(key, parsedValue);
					}
					break;
				// Node lists and any unrecognised key are stored as the raw string.
				case REDIS_NODES:
				default:
					properties.put(key, value);
			}
		}
	}
}
