/*
 * Maps Redis keys to Strings in the platform default charset and passes session values through as
 * raw ByteBuffers.
 */
package jeus.sessionmanager.servlet.impl.redis.codec;

import io.lettuce.core.codec.RedisCodec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class JeusRedisWebSessionCodec implements RedisCodec<String, ByteBuffer> {

  private final Charset charset = Charset.defaultCharset();

  public JeusRedisWebSessionCodec() {
  }

  @Override
  public String decodeKey(ByteBuffer byteBuffer) {
    return charset.decode(byteBuffer)
        .toString();
  }

  @Override
  public ByteBuffer decodeValue(ByteBuffer byteBuffer) {
    // Copies only the remaining bytes, so the returned buffer has its own array and starts at
    // position zero, while the source buffer ends up fully consumed.
    byte[] byteArray = new byte[byteBuffer.remaining()];
    byteBuffer.get(byteArray);
    return ByteBuffer.wrap(byteArray);
  }

  @Override
  public ByteBuffer encodeKey(String key) {
    return charset.encode(key);
  }

  @Override
  public ByteBuffer encodeValue(ByteBuffer byteBuffer) {
    return byteBuffer;
  }
}
