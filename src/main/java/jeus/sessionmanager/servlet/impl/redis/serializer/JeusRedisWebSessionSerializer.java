/*
 * Converts session attribute values to and from Java serialized bytes wrapped in ByteBuffers.
 * serialize returns null for a value that cannot be serialized and rethrows other failures.
 * deserialize never throws and returns null when reading fails.
 */
package jeus.sessionmanager.servlet.impl.redis.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import jeus.sessionmanager.message.JeusMessage_Session_Default;
import jeus.sessionmanager.servlet.JeusSessionManagerConstants;
import jeus.util.io.DesignatedObjectInputStream;
import jeus.util.logging.JeusLogger;

public class JeusRedisWebSessionSerializer {
  protected static final JeusLogger logger = JeusSessionManagerConstants.SESSION_LOGGER;

  public static ByteBuffer serialize(String name, Object value) throws Exception {
    // Checked first, so a value that is not Serializable, including null, is logged and yields
    // null without opening any stream.
    if(value instanceof Serializable) {
      try(ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
        try (ObjectOutputStream os = new ObjectOutputStream(bytes)) {
          os.writeObject(value);
          return ByteBuffer.wrap(bytes.toByteArray());
        }
      } catch(NotSerializableException e) {
        if(logger.isLoggable(JeusMessage_Session_Default.SessionAttributeNotSerializable_8001_LEVEL)) {
          logger.log(JeusMessage_Session_Default.SessionAttributeNotSerializable_8001_LEVEL,
              JeusMessage_Session_Default.SessionAttributeNotSerializable_8001, new Object[] {name, value}, e);
        }
      } catch(Exception e) {
        if(logger.isLoggable(JeusMessage_Session_Default.SessionAttributeSerializeException_8002_LEVEL)) {
          logger.log(JeusMessage_Session_Default.SessionAttributeSerializeException_8002_LEVEL,
              JeusMessage_Session_Default.SessionAttributeSerializeException_8002, new Object[] {name, value});
        }
        // Other failures are logged without the stack trace and rethrown to the caller.
        throw e;
      }
    } else {
      if(logger.isLoggable(JeusMessage_Session_Default.SessionAttributeNotSerializable_8001_LEVEL)) {
        logger.log(JeusMessage_Session_Default.SessionAttributeNotSerializable_8001_LEVEL,
            JeusMessage_Session_Default.SessionAttributeNotSerializable_8001, new Object[] {name, value});
      }
    }
    return null;
  }

  public static Object deserialize(ByteBuffer sourceBuffer) {

    // Reads all remaining bytes, leaving the source buffer at its limit.
    byte[] byteArray = new byte[sourceBuffer.remaining()];
    sourceBuffer.get(byteArray);
    try(ObjectInputStream is = new DesignatedObjectInputStream(new ByteArrayInputStream(byteArray))) {
      return is.readObject();
    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
