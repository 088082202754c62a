// Stand-in for the application server (not part of the plug-in): gives each message of a catalogue an id and keeps its pattern.
package jeus.util.logging.message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ErrorMsgManager {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, String> patterns = new ConcurrentHashMap<>();

    private ErrorMsgManager() {
    }

    /** Each static int field X_NNNN gets a distinct id; its pattern is the field X_NNNN_MSG. */
    public static void init(Class<?> catalogue) {
        for (Field field : catalogue.getFields()) {
            if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                String pattern = (String) catalogue.getField(field.getName() + "_MSG").get(null);
                int id = nextId.getAndIncrement();
                field.setInt(null, id);
                patterns.put(id, "[" + field.getName() + "] " + pattern);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No message pattern for " + field, e);
            }
        }
    }

    public static String getPattern(int id) {
        return patterns.getOrDefault(id, "unknown message " + id);
    }
}
