package jeus.sessionmanager.servlet.impl.redis.config;

/**
 * Lists the Redis deployment types, each with a lowercase name used to match the configured
 * architecture value.
 */
public enum RedisArchitecture {
    STANDALONE("standalone")
  , REPLICATION("replication")
  , SENTINEL("sentinel")
  , CLUSTER("cluster")
  ;

  private String type;

  RedisArchitecture(String type) {
    this.type = type.toLowerCase();
  }

  public String getType() {
    return type;
  }
}
