/*
 * Declares the log message catalogue for the Redis-backed session manager, grouped under the
 * module name R_SESSION. Each message has three members with one shared name: a _LEVEL giving its
 * java.util.logging severity, a _MSG pattern whose {n} placeholders are filled from the Object[]
 * passed to logger.log, and a plain int field. The static block hands the class to
 * ErrorMsgManager.init once, when the class is first initialized. Callers such as
 * JeusRedisClusterWebSessionManager check the level with isLoggable and then log the _MSG text
 * with their arguments.
 */
package jeus.sessionmanager.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_Session_Redis extends JeusMessage {
    public static final String moduleName = "R_SESSION";
    // 6000 ~ 6099. Set by property
    public static final Level ApplyPropertySessionStorage_6000_LEVEL = Level.FINE;
    /**
     * {0} is the property key and {1} its value. Placeholders follow java.text.MessageFormat
     * rules, where a single quote starts literal text, so an apostrophe added to any pattern here
     * must be written twice.
     */
    public static final String ApplyPropertySessionStorage_6000_MSG ="Apply property. Key: {0}, Value: {1}.";
    public static final Level NotSupportedType_6001_LEVEL = Level.SEVERE;
    public static final String NotSupportedType_6001_MSG ="This type({0}) is not supported.";
    // 6100 ~ 6199. Connect/Disconnect
    public static final Level Connected_6100_LEVEL = Level.INFO;
    /**
     * In the connection messages {0} is the manager's info text; JeusRedisClusterWebSessionManager
     * passes getInfo() as the only argument for 6105. {1} carries extra connection detail where
     * the pattern has it.
     */
    public static final String Connected_6100_MSG ="{0}: Redis is connected. Info: {1}";
    public static final Level ConnectionActivated_6101_LEVEL = Level.FINE;
    public static final String ConnectionActivated_6101_MSG ="{0}: Redis connection is activated. Info: {1}";
    public static final Level Disconnected_6102_LEVEL = Level.INFO;
    public static final String Disconnected_6102_MSG ="{0}: Redis connection is disconnected. Info: {1}";
    public static final Level ConnectionDeactivated_6103_LEVEL = Level.FINE;
    public static final String ConnectionDeactivated_6103_MSG ="{0}: Redis connection is deactivated. Info: {1}";
    public static final Level ReconnectionFailed_6104_LEVEL = Level.WARNING;
    public static final String ReconnectionFailed_6104_MSG ="{0}: Reconnecting is failed. Info: {1}";
    public static final Level InitialzeConnection_6105_LEVEL = Level.INFO;
    public static final String InitialzeConnection_6105_MSG ="{0}: Initializing redis connection.";
    public static final Level InitializeForSub_6106_LEVEL = Level.INFO;
    public static final String InitializeForSub_6106_MSG ="{0}: Initializing redis connection for subscription.";
    public static final Level InitializeForPub_6107_LEVEL = Level.INFO;
    public static final String InitializeForPub_6107_MSG ="{0}: Initializing redis connection for publication.";
    public static final Level ExceptionConnection_6108_LEVEL = Level.WARNING;
    public static final String ExceptionConnection_6108_MSG ="{0}: An exception occurs while connecting to redis.";
    // 6200 ~ 6299. Session load/create/update/destroy
    public static final Level FoundSession_6200_LEVEL = Level.FINE;
    /**
     * For session messages {0} is the manager and {1} the session id; 6200 and 6201 tell a session
     * found in the local copy apart from one read back from the Redis server.
     */
    public static final String FoundSession_6200_MSG ="{0}: Finding the session({1}) and it was found locally.";
    public static final Level FoundSessionFromServer_6201_LEVEL = Level.FINE;
    public static final String FoundSessionFromServer_6201_MSG ="{0}: Finding the session({1}) and it was found from redis server.";
    public static final Level SessionValid_6202_LEVEL = Level.FINE;
    public static final String SessionValid_6202_MSG ="{0}: The session({1}) is valid.";
    public static final Level SkipSessionFind_6203_LEVEL = Level.FINE;
    /**
     * The skip messages 6203, 6204 and 6208 log only at FINE, below the WARNING used for 6104 and
     * 6108, so an unreachable Redis is reported mainly through the connection messages.
     */
    public static final String SkipSessionFind_6203_MSG ="{0}: Skipping session finding(id:{1}) because Redis connection is not reachable.";
    public static final Level SkipSessionUpdate_6204_LEVEL = Level.FINE;
    public static final String SkipSessionUpdate_6204_MSG ="{0}: Skipping session update(id:{1}) because Redis connection is not reachable.";
    public static final Level SessionNotExist_6205_LEVEL = Level.FINE;
    public static final String SessionNotExist_6205_MSG ="{0}: The session({1}) does not exist anywhere.";
    public static final Level RedisExceptionOccurs_6206_LEVEL = Level.INFO;
    public static final String RedisExceptionOccurs_6206_MSG ="{0}: A redis exception occurs while updating session. id: {1}.";
    public static final Level ExceptionOccur_6207_LEVEL = Level.INFO;
    /**
     * Takes only {0}, the manager; unlike 6206 it has no slot for a session id.
     */
    public static final String ExceptionOccur_6207_MSG ="{0}: : An exception occurs.";
    public static final Level SkipSessionDestruction_6208_LEVEL = Level.FINE;
    public static final String SkipSessionDestruction_6208_MSG ="{0}: Skipping session destruction(id:{1}) because Redis connection is not reachable.";
    // 6300 ~ 6399. Event Sub/Pub
    public static final Level ReceiveEvent_6300_LEVEL = Level.FINEST;
    /**
     * {1} is the channel name and {2} the received message text; FINEST keeps this per-event trace
     * below every other level in this class.
     */
    public static final String ReceiveEvent_6300_MSG ="{0}: Received event from channel -> {1}, message -> {2}";
    public static final Level SessionWillRemove_6301_LEVEL = Level.FINE;
    public static final String SessionWillRemove_6301_MSG ="{0}: The session(id={1}) will be removed.";
    public static final Level CacheSessionWillRemove_6302_LEVEL = Level.FINE;
    public static final String CacheSessionWillRemove_6302_MSG ="{0}: The cached session(id={1}) will be removed.";
    public static final Level CacheSessionRemoved_6303_LEVEL = Level.FINE;
    public static final String CacheSessionRemoved_6303_MSG ="{0}: The cached session(id={1})  was removed.";
    public static final Level MessageNotHandle_6304_LEVEL = Level.INFO;
    public static final String MessageNotHandle_6304_MSG ="{0}: This message({1}) could not be handled.";


    static {
        // Runs once, during class initialization, before any code outside this class can read the
        // fields below.
        ErrorMsgManager.init(JeusMessage_Session_Redis.class);
    }

    /**
     * These int fields have no initializers, so any value given to them while the static block
     * runs is kept; an explicit initializer such as = 0 would run after the block, in textual
     * order, and overwrite it.
     */
    public static int ApplyPropertySessionStorage_6000;
    public static int NotSupportedType_6001;
    public static int Connected_6100;
    public static int ConnectionActivated_6101;
    public static int Disconnected_6102;
    public static int ConnectionDeactivated_6103;
    public static int ReconnectionFailed_6104;
    public static int InitialzeConnection_6105;
    public static int InitializeForSub_6106;
    public static int InitializeForPub_6107;
    public static int ExceptionConnection_6108;
    public static int FoundSession_6200;
    public static int FoundSessionFromServer_6201;
    public static int SessionValid_6202;
    public static int SkipSessionFind_6203;
    public static int SkipSessionUpdate_6204;
    public static int SessionNotExist_6205;
    public static int RedisExceptionOccurs_6206;
    public static int ExceptionOccur_6207;
    public static int SkipSessionDestruction_6208;
    public static int ReceiveEvent_6300;
    public static int SessionWillRemove_6301;
    public static int CacheSessionWillRemove_6302;
    public static int CacheSessionRemoved_6303;
    public static int MessageNotHandle_6304;
}
