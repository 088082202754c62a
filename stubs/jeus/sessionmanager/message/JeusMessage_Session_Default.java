// Stand-in for the application server (not part of the plug-in): the default session messages that the serializer logs.
package jeus.sessionmanager.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_Session_Default extends JeusMessage {
    public static final Level SessionAttributeNotSerializable_8001_LEVEL = Level.WARNING;
    public static final String SessionAttributeNotSerializable_8001_MSG = "The session attribute({0}) is not serializable. Value: {1}";
    public static final Level SessionAttributeSerializeException_8002_LEVEL = Level.WARNING;
    public static final String SessionAttributeSerializeException_8002_MSG = "An exception occurs while serializing the session attribute({0}). Value: {1}";

    static {
        ErrorMsgManager.init(JeusMessage_Session_Default.class);
    }

    public static int SessionAttributeNotSerializable_8001;
    public static int SessionAttributeSerializeException_8002;
}
